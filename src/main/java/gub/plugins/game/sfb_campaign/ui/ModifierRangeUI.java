/*
 * Contract for a ModifierRangeDlg tab: a component and title, file import and export by path, and
 * save, called on every tab at OK.
 */
package gub.plugins.game.sfb_campaign.ui;

import java.io.IOException;

import javax.swing.JComponent;

/**
 * A tab of the modifier and visibility dialogs: it imports and exports its rows as a file and
 * saves them to the game.
 */
public interface ModifierRangeUI {
    public JComponent getComponent();

    public String getTitle();

    public void importFile(String filename) throws IOException;

    public void exportFile(String filename) throws IOException;

    public void save();
}
