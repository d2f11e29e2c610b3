/*
 * Base type of an order given for an impulse: a subclass supplies the input component, checks the
 * entries, saves them as a text order, and carries out the order. validate and save take the input
 * component back, so one subclass instance works with the component it made. The type is
 * Serializable so the order can be sent between clients. The game board controller is passed into
 * every step.
 */
package gub.plugins.game.sfb.iaction;

import gub.plugins.game.sfb.SFBGameBoardController;

import java.io.Serializable;

import javax.swing.JComponent;

/**
 * An action a player orders for an impulse segment: it shows its own input component, checks and
 * saves what was entered as a text order, and is executed on every client.
 */
public abstract class ImpulseAction implements Serializable
{
    static final long serialVersionUID = -2755106478232018730L;

    public abstract JComponent getUI(SFBGameBoardController gc);

    /**
     * True when the entries in the component make a valid order.
     */
    public abstract boolean validate(SFBGameBoardController gc, JComponent comp);

    /**
     * The order as text: a summary for every player and the details, which privateLog keeps to
     * the ordering player.
     */
    public abstract TextOrder save(SFBGameBoardController gc, JComponent comp, boolean privateLog);

    /**
     * Carries out the order on the board through the controller.
     */
    public abstract void execute(SFBGameBoardController gc);

    /**
     * Holds the two texts an order is shown as: a summary and its details.
     */
    public static class TextOrder implements Serializable
    {
        static final long serialVersionUID = 3341855640317870163L;
        private String summary;
        private String details;

        public TextOrder(String summary, String details)
        {
            this.summary = summary;
            this.details = details;
        }

        public String getSummary()
        {
            return summary;
        }

        public String getDetails()
        {
            return details;
        }
    }
}
