/*
 * Serializable record for one system box: its position, kind, firing arc, designation, a status
 * value and its usage history. Each setter for used-as kind, mode, turn and impulse first shifts
 * the current value into its prev field, keeping one step of history per field; the four shift
 * independently, so callers set them together to keep the previous turn, impulse, kind and mode
 * describing the same use. Turn and impulse are zero-based with -1 meaning never used. The nested
 * comparator orders weapon boxes by weapon group, then by designation.
 */
package gub.plugins.game.sfb;

import java.io.Serializable;

import pd.pfranz.util.SortUtil;
import pd.pfranz.util.ValueUtil;

public class SystemBoxStatus implements Serializable {

    static final long serialVersionUID = -6229849730268569548L;

    public static SortUtil.Compare getWeaponComparator() {
        return weaponComparator;
    }
    
    /**
     * A single shared comparator instance; it holds no state.
     */
    static final WeaponStatusComparator weaponComparator = new WeaponStatusComparator();

    /**
     * Held as shorts; the constructor narrows int arguments, so values outside the short range
     * wrap.
     */
    short x, y, kind, usedAs;
    String lastUsedMode;
    /**
     * -1 marks a box that has not been used yet; getLastUsedTurnImpulse reports it as "Never".
     */
    short lastUsedTurn = -1;
    short lastUsedImpulse = -1;
    short prevUsedAs;
    String prevUsedMode;
    short prevUsedTurn = -1;
    short prevUsedImpulse = -1;
    short usedThisTurn;
    short status;
    int useArc;
    String designation;
    
    public SystemBoxStatus(int x, int y, int kind, int useArc, String desig) {
        this.x = (short)x;
        this.y = (short)y;
        this.kind = (short)kind;
        this.useArc = useArc;
        this.designation = desig;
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
        prevUsedAs = usedAs;
        usedAs = (short)kind;
    }
    
    public int getPrevUsedAs() {
        return prevUsedAs;
    }
    
    public String getLastUsedMode() {
        return lastUsedMode;
    }

    public void setLastUsedMode(String mode) {
        prevUsedMode = lastUsedMode;
        lastUsedMode = mode;
    }
    
    public String getPrevUsedMode() {
        return prevUsedMode;
    }
    
    public int getLastUsedTurn() {
        return lastUsedTurn;
    }

    public void setLastUsedTurn(int turn) {
        prevUsedTurn = lastUsedTurn;
        lastUsedTurn = (short)turn;
    }
    
    public int getPrevUsedTurn() {
        return prevUsedTurn;
    }
    
    public int getLastUsedImpulse() {
        return lastUsedImpulse;
    }

    public int getPrevUsedImpulse() {
        return prevUsedImpulse;
    }

    /**
     * Stored values are zero-based and shown one-based: turn 2, impulse 7 gives "3.8". "Never"
     * appears only when both turn and impulse are -1.
     */
    public String getLastUsedTurnImpulse() {
        if (lastUsedTurn == -1 && lastUsedImpulse == -1) return "Never";
        return ""+(lastUsedTurn +1)+"."+(lastUsedImpulse +1);
    }

    public void setLastUsedImpulse(int imp) {
        prevUsedImpulse = lastUsedImpulse;
        lastUsedImpulse = (short)imp;
    }

    public String getPrevUsedTurnImpulse() {
        if (prevUsedTurn == -1 && prevUsedImpulse == -1) return "Never";
        return ""+(prevUsedTurn +1)+"."+(prevUsedImpulse +1);
    }

    public short getUsedThisTurn() {
        return usedThisTurn;
    }
    
    /**
     * Clears the per-turn use counter that incrementUse raises.
     */
    public void resetTurnUse() {
        usedThisTurn = 0;
    }
    
    public void incrementUse() {
        usedThisTurn++;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short value) {
        status = value;
    }

    public int getUseArc() {
        return useArc;
    }

    public String getLabel() {
        return SSD.getLabel(kind, designation, useArc);
    }

    public String getDesignation() {
        return designation;
    }

    /**
     * Kind is not compared. A box with an empty designation never equals one with a non-empty
     * designation; two empty designations match on position alone, otherwise position and
     * designation must both match.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SystemBoxStatus)) return false;
        SystemBoxStatus comp = (SystemBoxStatus)obj;
        if (!SSD.isEmptyString(comp.getDesignation()) && SSD.isEmptyString(getDesignation())) return false;
        if (SSD.isEmptyString(comp.getDesignation()) && !SSD.isEmptyString(getDesignation())) return false;
        if (SSD.isEmptyString(comp.getDesignation()) && SSD.isEmptyString(getDesignation())) 
            return comp.x == this.x && comp.y == this.y;
        return comp.x == this.x && comp.y == this.y && comp.getDesignation().equals(getDesignation());
    }

    public static class WeaponStatusComparator implements SortUtil.Compare {

        public WeaponStatusComparator() {
        }

        /**
         * Nulls sort before non-null boxes. Same kind with the same normalised designation gives
         * 0; otherwise lower group numbers come first and equal groups fall back to designation
         * text order.
         */
        public int compare(Object obj1, Object obj2) {
            if (obj1 == obj2) return 0;
            if (obj1 != null && obj2 == null) return 1;
            if (obj1 == null && obj2 != null) return -1;
            SystemBoxStatus box1 = (SystemBoxStatus)obj1;
            SystemBoxStatus box2 = (SystemBoxStatus)obj2;
            String desig1 = getDesignation(box1);
            String desig2 = getDesignation(box2);
            if (box1.getKind() == box2.getKind() && desig1.equals(desig2)) return 0;

            int order1 = getOrderNum(box1);
            int order2 = getOrderNum(box2);
            if (order1 == order2) return desig1.compareTo(desig2);
            if (order1 < order2) return -1;
            return 1;
        }

        public static String getDesignation(SystemBoxStatus box) {
            if (box.getDesignation() != null) {
                String trimmed = box.getDesignation().trim();
                if (!"".equals(trimmed) && ValueUtil.isNumber(trimmed)) {
                    // Numeric designations are left-padded to five characters so text order
                    // matches number order: "7" becomes "00007" and sorts before "00012".
                    String num = "00000"+trimmed;
                    return num.substring(num.length()-5);
                }
                return trimmed;
            }
            return "";
        }
        
        public static int getOrderNum(SystemBoxStatus box) {
            // Phasers get 3, plasma racks and drones 4, ADD 5, and all other kinds, plasma
            // included, 0, so those others sort first.
            if (SSD.isPhaserBox(box.getKind())) return 3;
            if (SSD.isADDBox(box.getKind())) return 5;
            if (SSD.isPlasmaRackBox(box.getKind())) return 4;
            if (SSD.isDroneBox(box.getKind())) return 4;
            if (SSD.isPlasmaBox(box.getKind())) return 0;
            return 0;
        }
    }
}
