package gub.plugins.game.fne.econ;

import java.io.Serializable;

import pd.pfranz.form.Form;

/** A wrapper class for a form whose contents are relevant to an empire's economic status */
public class EconomicsForm implements Serializable {
    /**
     * Holds no logic; owner names the empire whose economy the form describes.
     */
    Form form;
    String owner;

    public EconomicsForm(Form form,String owner) {
        this.form = form;
        this.owner = owner;
    }
}
