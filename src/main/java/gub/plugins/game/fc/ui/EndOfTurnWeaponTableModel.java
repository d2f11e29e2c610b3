/*
 * Table model for end-of-turn arming choices, with one row for each multi-turn arming weapon box
 * on each ship in the unit list. Each row keeps the state it started with and the currently chosen
 * state. Editing column 2 maps the chosen mode to a new state through the weapon's state diagram,
 * always starting from the starting state. getChangedWeapons returns the rows whose chosen state
 * differs from the start, which DlgEndOfTurn then applies.
 */
package gub.plugins.game.fc.ui;

import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.WeaponStateDiagram;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class EndOfTurnWeaponTableModel extends AbstractTableModel {
    // cols: ship, weapon, state (weapons that need to be prepared at end of turn)
    static final String[] columns = { "Ship", "Weapon", "State" };

    /**
     * WeaponEOTState rows, built once by init.
     */
    List weapons;
    public EndOfTurnWeaponTableModel(List units) {
        init(units);
    }

    /**
     * Looks through the list of units, and finds all weapons that
     * may need end of turn actions performed.
     */
    protected void init(List units) {
        weapons = new ArrayList();

        // populate weapons
        for (int i = 0; i < units.size(); i++) {
            // Entries that are not FCShipGamePieceAttributes are skipped, and a ship with null
            // status boxes contributes no rows.
            if (units.get(i) instanceof FCShipGamePieceAttributes) {
                FCShipGamePieceAttributes attribs = (FCShipGamePieceAttributes) units.get(i);
                SystemBoxStatus[] boxes = attribs.getSystemBoxStatus();
                if (boxes != null) {
                    for (int j = 0; j < boxes.length; j++) {
                        if (WeaponStateDiagram.isMultiTurnArmingWeapon(boxes[j].getKind())) {
                            WeaponEOTState state = new WeaponEOTState();
                            state.setGamePiece(attribs);
                            // The starting and chosen states begin equal, so a new row does not
                            // count as changed.
                            state.setStartingState(boxes[j].getCurrentState());
                            state.setState(boxes[j].getCurrentState());
                            state.setBox(boxes[j]);
                            weapons.add(state);
                        }
                    }
                }
            }
        }
    }

    public int getRowCount() {
        if(weapons == null) { return 0; }
        return weapons.size();
    }

    public int getColumnCount() {
        return columns.length;
    }
    public String getColumnName(int col) { return columns[col]; }

    public Object getValueAt(int rowIndex, int columnIndex) {
        WeaponEOTState state = (WeaponEOTState) weapons.get(rowIndex);
        switch(columnIndex) {
            case 0 : return state.getGamePiece().getLabel();
            case 1 : return state.getBox().getLabel();
            case 2 : return state.getState();
        }
        // A column outside 0 to 2 yields an empty string.
        return "";
    }

    public void setValueAt(Object obj, int rowIndex, int columnIndex) {
        // The editor's value is cast to String and treated as a mode, not a state.
        setMode(rowIndex,(String) obj);
    }

    public void setMode(int row, String mode) {
        WeaponEOTState selected = (WeaponEOTState) weapons.get(row);
        if(selected == null) {
            return;
        }
        // The new state is always derived from the starting state, never from the previous choice,
        // so choosing one mode and then another gives the second mode's state from the start.
        String status= getNewState(selected.getBox().getKind(), selected.getStartingState(), mode);
        System.out.println("setMode: row = " + row + " mode = " + mode + " status = " + status);
        selected.setState(status);
        // Only the State cell is repainted.
        fireTableCellUpdated(row,2);
    }

    public boolean isCellEditable(int row, int col) {
        // Only the State column is editable.
        if(col == 2) { return true; }
            return false;
    }

    public String[] getPossibleModes(int row) {

        WeaponEOTState selected = (WeaponEOTState) weapons.get(row);
        int kind = selected.getBox().getKind();
        WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram(kind);

        WeaponStateDiagram.State state = wsd.getState(selected.getStartingState());

        // The choices are built from the starting state: its default fire mode and "Empty" come
        // first when the linked modes lack them, then the linked modes. For example, linked
        // ["Overload"] with default "Standard" gives ["Standard","Empty","Overload"].
        List modes = wsd.getLinkedStates(selected.getStartingState(), 4);
        List states = new ArrayList();

        // ensure defualt mode and empty are in list
        if(!modes.contains(state.getFireMode())) {
            states.add(state.getFireMode());
        }
        if(!modes.contains("Empty")) {
            states.add("Empty");
        }
        // add modes
        states.addAll(modes);

        return (String[]) states.toArray(new String[0]);
    }

    public static String getNewState(int kind, String startingState, String fireMode) {
        WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram(kind);
        // Delegates to the weapon kind's state diagram to turn a starting state and a chosen mode
        // into the resulting state.
        return wsd.getStateFromEndOfTurnMode(startingState, fireMode);
    }

    public List getWeapons() {
        return weapons;
    }

    public List getChangedWeapons() {
        // A new list on each call; it is empty when the model has no rows.
        List result = new ArrayList();
        if (weapons == null) {
            return result;
        }
        for (int i = 0; i < weapons.size(); i++) {
            WeaponEOTState state = (WeaponEOTState) weapons.get(i);
            if (state.isChanged()) {
                result.add(state);
            }
        }
        return result;
    }

    /**
     * Holds one row: the ship, its status box, the state at load time and the currently chosen
     * state.
     */
    public static class WeaponEOTState {
        private FCShipGamePieceAttributes gamePiece;
        private SystemBoxStatus box;
        private String state;
        private String startingState;

        public FCShipGamePieceAttributes getGamePiece() {
            return gamePiece;
        }

        public void setGamePiece(FCShipGamePieceAttributes gamePiece) {
            this.gamePiece = gamePiece;
        }

        public SystemBoxStatus getBox() {
            return box;
        }

        public void setBox(SystemBoxStatus box) {
            this.box = box;
        }

        public boolean isChanged() {
            // A null chosen state never counts as changed; otherwise the chosen and starting
            // strings are compared.
            if (state == null) { return false; }
            return !state.equals(getStartingState());
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getStartingState() {
            return startingState;
        }

        public void setStartingState(String startingState) {
            this.startingState = startingState;
        }

    }
}
