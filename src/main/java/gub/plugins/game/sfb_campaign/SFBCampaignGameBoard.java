/*
 * Exposes the campaign settings held in SFBCampaignGameBoardAttributes: getters read the
 * attributes, and setters publish. publish stores the value through apply and then fires a board
 * set-attribute event with the name and value. A value from another player arrives through
 * updateSharedAttribute, which also runs apply before the base class handles it, so both paths
 * leave the same value in the attributes. The name constants are the keys used both in the events
 * and in apply.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameController;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.GameBoardPopupMenu;

import java.util.List;

/**
 * The campaign board. Its rules, ranges, range actions and visibility lists live in the campaign
 * board attributes; a change made here goes to the other players as a shared board attribute.
 */
public class SFBCampaignGameBoard extends GameBoard {
    /**
     * The sender and the receiver must use these same strings, since apply picks the field by an
     * exact match on the name.
     */
    public static final String PULSES_PER_TURN = "pulsesPerTurn";
    public static final String MOVES_PER_PULSE = "movesPerPulse";
    public static final String NUM_OF_RANGES = "numOfRanges";
    public static final String ACTIONS = "actions";
    public static final String TERRAIN_MOD_OPTION = "terrainModOption";
    public static final String HEX_VISIBILITY = "hexVisibility";
    public static final String SHIP_TYPE_VISIBILITY = "shipTypeVisibility";
    public static final String TERRAIN_VISIBILITY = "terrainVisibility";

    public SFBCampaignGameBoard(GameController gc) {
        super(gc);
    }

    public GameBoardAttributes createAttributes() {
        // campaign() relies on the attributes being of this type.
        return new SFBCampaignGameBoardAttributes(getGamePlugin().getPluginId());
    }

    public GameBoardPopupMenu createPopupMenu() {
        return new SFBCampaignGameBoardPopupMenu(this);
    }

    SFBCampaignGameBoardAttributes campaign() {
        // The cast holds only because createAttributes builds SFBCampaignGameBoardAttributes for
        // the inherited attribs field.
        return (SFBCampaignGameBoardAttributes) attribs;
    }

    public int getPulsesPerTurn() {
        return campaign().getPulsesPerTurn();
    }

    public void setPulsesPerTurn(int n) {
        // The int goes out boxed; apply reads any Number through intValue, so it does not depend
        // on Integer in particular.
        publish(PULSES_PER_TURN, new Integer(n));
    }

    public int getMovesPerPulse() {
        return campaign().getMovesPerPulse();
    }

    public void setMovesPerPulse(int n) {
        publish(MOVES_PER_PULSE, new Integer(n));
    }

    public int getNumOfRanges() {
        return campaign().getNumOfRanges();
    }

    public void setNumOfRanges(int n) {
        publish(NUM_OF_RANGES, new Integer(n));
    }

    public int getTerrainModOption() {
        return campaign().getTerrainModOption();
    }

    public void setTerrainModOption(int n) {
        publish(TERRAIN_MOD_OPTION, new Integer(n));
    }

    public int[] getActions() {
        return campaign().getActions();
    }

    public void setActions(int[] actions) {
        publish(ACTIONS, actions);
    }

    public List getHexVisibility() {
        return campaign().getHexVisibility();
    }

    public void setHexVisibility(List list) {
        publish(HEX_VISIBILITY, list);
    }

    public List getShipTypeVisibility() {
        return campaign().getShipTypeVisibility();
    }

    public void setShipTypeVisibility(List list) {
        publish(SHIP_TYPE_VISIBILITY, list);
    }

    public List getTerrainVisibility() {
        return campaign().getTerrainVisibility();
    }

    public void setTerrainVisibility(List list) {
        publish(TERRAIN_VISIBILITY, list);
    }

    /**
     * Sets the value here and sends it to the other players.
     */
    protected void publish(String name, Object value) {
        // Stores the value before the event goes out, so the value is already in place here when
        // listeners are told about it.
        apply(name, value);
        // No old value is sent with the event; only the name and the new value.
        fireBoardSetAttributeEvent(name, null, value);
    }

    protected void updateSharedAttribute(String name, Object value) {
        // Keeps the campaign attributes in step with a received value before the base class
        // handles the shared attribute.
        apply(name, value);
        super.updateSharedAttribute(name, value);
    }

    /**
     * Stores a campaign value in the board attributes; other names are left to the shared
     * attributes.
     */
    protected void apply(String name, Object value) {
        // A name that matches none of the constants falls through every branch and changes nothing
        // here.
        SFBCampaignGameBoardAttributes attrs = campaign();
        if (PULSES_PER_TURN.equals(name)) {
            // The numeric settings expect a Number; any other value type fails with a
            // ClassCastException.
            attrs.setPulsesPerTurn(((Number) value).intValue());
        } else if (MOVES_PER_PULSE.equals(name)) {
            attrs.setMovesPerPulse(((Number) value).intValue());
        } else if (NUM_OF_RANGES.equals(name)) {
            attrs.setNumOfRanges(((Number) value).intValue());
        } else if (TERRAIN_MOD_OPTION.equals(name)) {
            attrs.setTerrainModOption(((Number) value).intValue());
        } else if (ACTIONS.equals(name)) {
            attrs.setActions((int[]) value);
        } else if (HEX_VISIBILITY.equals(name)) {
            attrs.setHexVisibility((List) value);
        } else if (SHIP_TYPE_VISIBILITY.equals(name)) {
            attrs.setShipTypeVisibility((List) value);
        } else if (TERRAIN_VISIBILITY.equals(name)) {
            attrs.setTerrainVisibility((List) value);
        }
    }
}
