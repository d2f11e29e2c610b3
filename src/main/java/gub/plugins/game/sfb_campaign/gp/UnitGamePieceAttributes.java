/*
 * Holds a campaign unit's attributes under the named keys through the base attribute store.
 * Numeric values default to 0 and visible_to defaults to an empty vector. decode removes four
 * trailing pipe-separated fields before passing the rest to the base decoder. visible_to holds
 * UserAction entries that getVisibilityAction searches by username. visibility holds the unit's
 * own range array, which the visibility dialogs read.
 */
package gub.plugins.game.sfb_campaign.gp;

import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoardAttributes;

import java.util.Vector;

/**
 * A campaign unit: race, ship type, bpv/epv, condition, the player it belongs to, its own
 * visibility ranges and what each user may see of it (visible_to, a list of UserAction).
 */
public class UnitGamePieceAttributes extends GamePieceAttributes {
    static final long serialVersionUID = 1L;

    public static final String BPV = "bpv";
    public static final String EPV = "epv";
    public static final String UNIT_TYPE = "unit_type";
    public static final String RACE = "race";
    public static final String CONDITION = "condition";
    public static final String STATUS = "status";
    public static final String CREW = "crew";
    public static final String REFIT = "refit";
    public static final String FIGHTERS_PFS = "fighters_pfs";
    public static final String MAX_SPEED = "max_speed";
    public static final String PLAYER = "player";
    public static final String VISIBLE_TO = "visible_to";
    public static final String VISIBILITY = "visibility";

    public UnitGamePieceAttributes() {
        super();
    }

    public UnitGamePieceAttributes(GamePiece gp) {
        super(gp);
    }

    protected void initAttributes() {
        super.initAttributes();
        // Numeric attributes start as Integer 0, so they have a value even before decode or an
        // edit sets one.
        setAttribute(BPV, new Integer(0), false);
        setAttribute(EPV, new Integer(0), false);
        setAttribute(CONDITION, new Integer(0), false);
        setAttribute(MAX_SPEED, new Integer(0), false);
        setAttribute(VISIBLE_TO, new Vector(), false);
    }

    /**
     * Takes race|ship type|bpv|epv off the end, then reads the rest.
     */
    public boolean decode(String encoded, String pluginId) {
        String[] fields = encoded.split("\\|", -1);
        // With fewer than five fields there is no room for the four trailing values plus at least
        // one base field, so the whole string goes to the base decoder unchanged.
        if (fields.length < 5) {
            return super.decode(encoded, pluginId);
        }
        int n = fields.length;
        // Fields are read from the end. For example, "a|b|Fed|CA|120|x" gives EPV -1 (x is not a
        // number), BPV 120, type CA and race Fed, and the base decoder receives "a|b|".
        setAttribute(EPV, parseInt(fields[n - 1]), false);
        setAttribute(BPV, parseInt(fields[n - 2]), false);
        setAttribute(UNIT_TYPE, fields[n - 3], false);
        setAttribute(RACE, fields[n - 4], false);
        StringBuffer rest = new StringBuffer();
        for (int i = 0; i < n - 4; i++) {
            // Each kept field is followed by '|', so the rebuilt string ends with a separator.
            rest.append(fields[i]).append('|');
        }
        return super.decode(rest.toString(), pluginId);
    }

    static Integer parseInt(String str) {
        try {
            return Integer.valueOf(str.trim());
        } catch (NumberFormatException e) {
            // An unparsable number becomes -1 instead of failing the decode.
            return new Integer(-1);
        }
    }

    public String getRace() {
        return getStringAttribute(RACE, null);
    }

    public String getUnitType() {
        return getStringAttribute(UNIT_TYPE, null);
    }

    /** The player the unit belongs to; its owner when no player is set. */
    public String getPlayer() {
        String player = getStringAttribute(PLAYER, "");
        // An empty or unset player falls back to getOwner.
        return player.length() == 0 ? getOwner() : player;
    }

    public void setPlayer(String player) {
        setAttribute(PLAYER, player);
    }

    public Vector getVisibleTo() {
        Object obj = getAttribute(VISIBLE_TO);
        // Any value that is not a Vector reads as empty. The fresh Vector returned in that case is
        // not stored, so adding to it changes nothing.
        return obj instanceof Vector ? (Vector) obj : new Vector();
    }

    public void setVisibleTo(Vector list) {
        setAttribute(VISIBLE_TO, list);
    }

    public void clearVisibleTo() {
        setAttribute(VISIBLE_TO, new Vector());
    }

    /**
     * The RANGE_ACTION_* of the user; RANGE_ACTION_UNSEEN when the user is not in visible_to.
     */
    public int getVisibilityAction(String user) {
        Vector list = getVisibleTo();
        for (int i = 0; i < list.size(); i++) {
            UserAction action = (UserAction) list.elementAt(i);
            // The first entry for the user wins.
            if (action.getUsername().equals(user)) {
                return action.getAction();
            }
        }
        return SFBCampaignGameBoardAttributes.RANGE_ACTION_UNSEEN;
    }

    /** The unit's own ranges (-1 where undefined), or null. */
    public int[] getVisibility() {
        return (int[]) getAttribute(VISIBILITY);
    }

    public void setVisibility(int[] ranges) {
        setAttribute(VISIBILITY, ranges);
    }
}
