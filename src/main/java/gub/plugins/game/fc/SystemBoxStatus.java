package gub.plugins.game.fc;

import java.io.Serializable;

/**
 * Per-box usage record of a weapon or system of a ship, with the weapon state diagram state
 * the box is in. Coordinates, kind and turn/impulse are narrowed to short.
 */
public class SystemBoxStatus implements Serializable {

    static final long serialVersionUID = -2846312040218657735L;

    short x, y, kind, usedAs;
    String lastUsedMode;
    /**
     * -1 means never used.
     */
    short lastUsedTurn = -1;
    short lastUsedImpulse = -1;
    short usedThisTurn;
    short status;
    int useArc;
    String label;
    String currentState;

    public SystemBoxStatus(int x, int y, int kind, int useArc, String label) {
        this.x = (short)x;
        this.y = (short)y;
        this.kind = (short)kind;
        this.useArc = useArc;
        this.label = label;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getKind() {
        return kind;
    }

    public int getUsedAs() {
        return usedAs;
    }

    public void setUsedAs(int kind) {
        usedAs = (short)kind;
    }

    public String getLastUsedMode() {
        return lastUsedMode;
    }

    public void setLastUsedMode(String mode) {
        lastUsedMode = mode;
    }

    public int getLastUsedTurn() {
        return lastUsedTurn;
    }

    public void setLastUsedTurn(int turn) {
        lastUsedTurn = (short)turn;
    }

    public int getLastUsedImpulse() {
        return lastUsedImpulse;
    }

    public void setLastUsedImpulse(int imp) {
        lastUsedImpulse = (short)imp;
    }

    public void incrementUse() {
        usedThisTurn++;
    }

    /** -1 means the box is destroyed. */
    public short getStatus() {
        return status;
    }

    public void setStatus(short value) {
        status = value;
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
