/*
 * Contract for a component that shows an SSD and may change it: it is handed the SSD through
 * setSSD, refreshed through update, and switched among the mode constants below.
 */
package gub.plugins.game.sfb;

/**
 * Basics of someone who understands how to modify a SSD
 * that they are displaying to the user.
 *
 */

public interface SSDModify {
    /**
     * Values for setMode. In SSDComponent, a click in NO_MODE changes no box.
     */
    public static final int NO_MODE = 0;
    public static final int EDIT_MODE = 1;
    public static final int SELECTION_MODE = 2;

    public void setSSD(SSD ssd);
    public void update();
    /**
     * Takes NO_MODE, EDIT_MODE or SELECTION_MODE.
     */
    public void setMode(int mode);
}
