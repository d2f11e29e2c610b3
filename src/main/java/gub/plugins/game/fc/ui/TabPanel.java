/*
 * Contract for panels that set up board state when shown and undo it when hidden.
 */
package gub.plugins.game.fc.ui;

public interface TabPanel {

    public void selectPanel();

    public void unselectPanel();
}
