/*
 * Holds one system box's usage record plus its label and weapon state-diagram state, building on
 * the sfb record with a null final argument; the panel reads these to fill its rows.
 */
package gub.plugins.game.fc;

/**
 * The sfb usage record of a box with the fc label (SSD.Box.getLabel, stored as given) and the
 * weapon state diagram state the box is in.
 */
public class SystemBoxStatus extends gub.plugins.game.sfb.SystemBoxStatus {

    static final long serialVersionUID = -2846312040218657735L;

    String label;
    /**
     * Null until setCurrentState is called; the status panel shows an empty State cell while it is
     * null.
     */
    String currentState;

    public SystemBoxStatus(int x, int y, int kind, int useArc, String label) {
        super(x, y, kind, useArc, null);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** The weapon state diagram state, e.g. "Empty", "Pre-Load", "1st Turn". */
    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String state) {
        currentState = state;
    }
}
