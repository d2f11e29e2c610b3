/*
 * Keeps a list of MultiTargetSelection rows and one shared currentTarget, and shows them as a
 * table whose columns and editable cells depend on the mode fixed at construction. Ticking the
 * first column gives the row currentTarget and adds its box to the SSD's selected box list.
 * Unticking, removeTarget and clearTargets take the box off that list again, so setCurrentTarget
 * must be called before a tick has any effect. Fire mode and plasma size edits go through
 * getNewState, which asks the box kind's WeaponStateDiagram to map the row's starting state and
 * the chosen mode to a new state. getTargetSelection returns only the rows that currently have a
 * target.
 */
package gub.plugins.game.fc.ui;

import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.WeaponStateDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.HexMapUtil;

public class MultiTargetTableModel extends AbstractTableModel {
	/**
	 * The target assigned when a row is ticked or re-added; while it is null, ticks are ignored.
	 */
	GamePieceListInfo currentTarget;

	List<MultiTargetSelection> targets = new ArrayList<MultiTargetSelection>();

    int mode;

	/**
	 * Base columns; getColumnCount adds one or two more depending on mode, and getColumnName
	 * relabels some of them.
	 */
	static String[] columns = { "Selected", "From", "Weapon", "Target" };

	public static final int SELECTED_COLUMN = 0;

	public static final int FROM_COLUMN = 1;

	public static final int WEAPON_COLUMN = 2;

	/**
	 * Several indices share a value: column 3 is the target or fighter type, column 4 the facing
	 * or fire mode, and column 5 the range or size. The mode decides which meaning applies.
	 */
	public static final int FIGHTER_TYPE_COLUMN = 3;

	public static final int FACING_COLUMN = 4;

	public static final int MODE_COLUMN = 4;

	public static final int RANGE_COLUMN = 5;

    public static final int SIZE_COLUMN = 5;

    public static final int LAUNCH_MODE = 0;

    public static final int DIRECT_FIRE_MODE = 1;

    public static final int SYSTEM_MODE = 2;

    public static final int SIZE_LAUNCH_MODE = 3;

    public static final int PLASMA_SIZE_LAUNCH_MODE = 4;

    public static final int FIGHTER_LAUNCH_MODE = 5;


    public MultiTargetTableModel(int mode) {
        this.mode = mode;
    }

	/**
	 * Rows are keyed by box identity. If a row for the same box object exists, that row is
	 * retargeted to currentTarget, not to the passed selection's target, and the passed selection
	 * is discarded. Otherwise the selection is appended. The index equals the list size after the
	 * loop only when no match broke out.
	 */
	public void addTarget(MultiTargetSelection target) {
		int i = 0;
		for (i = 0; i < targets.size(); i++) {
			if (targets.get(i).getBox() == target.getBox()) {
				targets.get(i).setTarget(currentTarget);
				fireTableRowsUpdated(i, i);
				break;
			}
		}

		if (i >= targets.size()) {
			targets.add(target);
			fireTableRowsInserted(targets.size() - 1, targets.size() - 1);
		}
	}

	/**
	 * Keeps the row in the list and only clears its target and box selection, so the row count is
	 * unchanged and an update event is fired rather than a delete.
	 */
	public void removeTarget(int row) {
		MultiTargetSelection target = targets.get(row);

		if (target.getBox() != null)
			target.getBox().getSSD().removeSelectedBoxList(target.getBox());
		target.setTarget(null);
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Clears every row the way removeTarget does, then fires one update event covering rows 0 to
	 * size-1. The size check skips the event for an empty list.
	 */
	public void clearTargets() {
		int size = targets.size();
		for (int i = 0; i < size; i++) {
			MultiTargetSelection target = (MultiTargetSelection) targets.get(i);
			if (target.getBox() != null)
				target.getBox().getSSD().removeSelectedBoxList(target.getBox());
			target.setTarget(null);
		}
		if (size > 0)
			fireTableRowsUpdated(0, size - 1);
	}

	/**
	 * Clears selections first so every box leaves its SSD's selected list. The size is read before
	 * the list is emptied so the delete event spans the old rows.
	 */
	public void removeAllTargets() {
		this.clearTargets();
		int size = targets.size();
		targets.clear();
		if (size > 0)
			fireTableRowsDeleted(0, size - 1);
	}

	/**
	 * A row at or past the end returns null instead of throwing; a negative row still throws from
	 * the list.
	 */
	public MultiTargetSelection getTarget(int row) {
		if (row >= targets.size())
			return null;
		return targets.get(row);
	}

	/**
	 * Builds a new list on each call, so callers can change it without touching the table's rows.
	 */
	public List getTargetSelection() {
		List result = new ArrayList();
		Iterator iter = targets.iterator();

		while (iter.hasNext()) {
			MultiTargetSelection sel = (MultiTargetSelection) iter.next();

			if (sel.getTarget() != null)
				result.add(sel);
		}

		return result;
	}

	/**
	 * SYSTEM_MODE shows 4 columns. Direct fire, shuttle size and plasma size show 6. Launch and
	 * fighter launch show 5.
	 */
	public int getColumnCount() {
		if ( this.mode == SYSTEM_MODE )
			return columns.length;
        if ( this.mode == DIRECT_FIRE_MODE ||
             this.mode == SIZE_LAUNCH_MODE ||
             this.mode == PLASMA_SIZE_LAUNCH_MODE )
		    return columns.length + 2; // two extra columns
		return columns.length + 1;
	}

	public Class getColumnClass(int column) {
		if (column == SELECTED_COLUMN) {
			return Boolean.class;
		} else
			return Object.class;
	}
	/**
	 * Checks run in order: the first column and the mode-specific relabels of columns 2 and 3 come
	 * before the base names, and only columns past the base four fall through to Mode, Range, Size
	 * or Facing. For example, in SIZE_LAUNCH_MODE column 4 reaches the final else and reads
	 * "Facing", while column 5 reads "Size".
	 */
	public String getColumnName(int col) {
	    if (col == SELECTED_COLUMN) {
        	switch (this.mode) {
            case DIRECT_FIRE_MODE :
                return "Fire";
            case SIZE_LAUNCH_MODE :
            case PLASMA_SIZE_LAUNCH_MODE :
            case FIGHTER_LAUNCH_MODE :
                return "Launch";
            case LAUNCH_MODE :
            case SYSTEM_MODE :
            default :
                return "Use";
			}
		} else if (this.mode == SYSTEM_MODE && col == WEAPON_COLUMN) {
			return "System";
        } else if (this.mode == FIGHTER_LAUNCH_MODE && col == FIGHTER_TYPE_COLUMN) {
            return "Type";
		} else if (col < columns.length)
			return columns[col];
		else if (this.mode == DIRECT_FIRE_MODE && col == 4)
			return "Mode";
        else if (this.mode == DIRECT_FIRE_MODE) {
            return "Range";
        } else if ((this.mode == SIZE_LAUNCH_MODE || this.mode == PLASMA_SIZE_LAUNCH_MODE) && col == 5)
            return "Size";
		else
			return "Facing";
	}

	public int getRowCount() {
		if (this.targets == null)
			return 0;
		return this.targets.size();
	}

	/**
	 * In direct fire mode, column 4 shows the fire mode the diagram gives for the row's current
	 * status. Column 5 shows the hex range from the firing piece to the target's piece, or "0"
	 * when either is missing. Plasma size mode shows a fire mode in column 5, and shuttle size
	 * mode shows the size. Combinations with no branch, such as column 5 in LAUNCH_MODE, return
	 * null.
	 */
	public Object getValueAt(int row, int col) {
		MultiTargetSelection selected = (MultiTargetSelection) targets.get(row);

		if (selected == null)
			return "";

		switch (col) {
		case SELECTED_COLUMN:
			return selected.getTarget() != null;
		case FROM_COLUMN:
			if (selected.getGamePiece() == null)
				return "";
			else
				return selected.getGamePiece().getLabel();
		case WEAPON_COLUMN:
			if (selected.getBox() == null)
				return "";
			else
				return selected.getBox().getLabel();
		// Fighter launch mode shows a fixed label. Other modes return the target info object
		// itself, which the default renderer shows through its toString.
		case FIGHTER_TYPE_COLUMN:
            if (this.mode == FIGHTER_LAUNCH_MODE) {
                return "Fighter";
            } else if (selected.getTarget() == null) {
				return "";
			} else {
				return selected.getTarget();
            }
		case FACING_COLUMN:
			if (this.mode == DIRECT_FIRE_MODE) {
				return WeaponStateDiagram.getFireMode(selected.getBox()
						.getKind(), selected.getStatus());
			} else {
				return selected.getFacing();
			}
		case RANGE_COLUMN:
		    if (this.mode == PLASMA_SIZE_LAUNCH_MODE)
		        return WeaponStateDiagram.getFireMode(selected.getBox()
                        .getKind(), selected.getStatus());
            if (this.mode == SIZE_LAUNCH_MODE) {
                return "" + selected.getSize();
		    } else if (this.mode == DIRECT_FIRE_MODE) {
				if (selected.getGamePiece() != null && selected.getTarget() != null) {
					int dist = HexMapUtil.range(selected.getGamePiece()
									.getBoardLocation(), selected.getTarget()
									.getGamePiece().getBoardLocation());
					return "" + dist;
				} else {
					return "0";
				}
		    }

		}

		return null;
	}

	public void setValueAt(Object obj, int row, int col) {
		MultiTargetSelection selected = (MultiTargetSelection) targets.get(row);

		if (selected == null)
			return;

		if (col == SELECTED_COLUMN) {
			// Ticking with no currentTarget returns without any change or event, so the cell stays
			// unticked because its value comes from getTarget. Unticking removes the box from the
			// SSD selection before the target is cleared.
			Boolean b = (Boolean) obj;

			if (b.booleanValue()) {
				if (currentTarget == null)
					return;

				selected.setTarget(currentTarget);
				selected.getBox().getSSD().addSelectedBoxList(selected.getBox());
			} else {
				selected.getBox().getSSD().removeSelectedBoxList(selected.getBox());
				selected.setTarget(null);
			}
		    fireTableRowsUpdated(row, row);
		}

		if ((this.mode == LAUNCH_MODE || this.mode == SIZE_LAUNCH_MODE ||
             this.mode == PLASMA_SIZE_LAUNCH_MODE || this.mode == FIGHTER_LAUNCH_MODE) &&
                col == FACING_COLUMN) {
			selected.setFacing((String) obj);
			fireTableCellUpdated(row, col);
		}

		// The new state is derived from startingStatus, not the current status, so each choice is
		// applied to the original state instead of stacking on the last one. For plasma size, the
		// state's extra info is parsed as the size; a null or non-numeric value is swallowed and
		// the previous size remains.
		if ((this.mode == DIRECT_FIRE_MODE && col == FACING_COLUMN) ||
            (this.mode == PLASMA_SIZE_LAUNCH_MODE && col == SIZE_COLUMN) ) {
		    String state = getNewState((selected.getBox().getKind()),
                    							selected.getStartingStatus(),
                    							(String)obj);
            selected.setStatus(state);
            if (this.mode == PLASMA_SIZE_LAUNCH_MODE && col == SIZE_COLUMN) {
                String size = getExtraInfo((selected.getBox().getKind()), state);
                try {
                    selected.setSize(Integer.valueOf(size).intValue());
                } catch (Throwable e) {};
            }
			fireTableCellUpdated(row, col);
		}
        // Parses the chosen entry from the fixed size list; if the parse fails, the error is
        // swallowed and no event fires.
        if (this.mode == SIZE_LAUNCH_MODE && col == SIZE_COLUMN) {
            try {
                selected.setSize(Integer.valueOf((String)obj).intValue());
			    fireTableCellUpdated(row, col);
            } catch (Throwable e) {};
		}
	}

	/**
	 * Does the same state lookup as a direct fire edit, but driven by the caller with a mode
	 * string. The event names column 4, where direct fire mode shows the mode.
	 */
	public void setMode(int row, String mode) {
		MultiTargetSelection selected = (MultiTargetSelection) targets.get(row);

		if (selected == null)
			return;

		String status = getNewState((selected.getBox().getKind()), selected
				.getStartingStatus(), mode);
		System.out.println("setMode: row = " + row + " mode = " + mode
				+ " status = " + status);
		selected.setStatus(status);
		fireTableCellUpdated(row, FACING_COLUMN);
	}

	/**
	 * Returns null when the box kind has no state diagram, and callers then store that null as the
	 * row's status.
	 */
	public static String getNewState(int kind, String startingState,
			String fireMode) {
		WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram(kind);
		if (wsd == null) {
			System.out
					.println("MultiTargetTableModel: Unable to find Weapon. Kind = "
							+ kind);
			return null;
		}

		return wsd.getStateFromFireMode(startingState, fireMode);
	}

	/**
	 * Returns the given state's extra info, which the plasma code parses as a size, or null when
	 * the kind has no diagram.
	 */
	public static String getExtraInfo(int kind, String state) {
		WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram(kind);
		if (wsd == null) {
			System.out
					.println("MultiTargetTableModel: Unable to find Weapon. Kind = "
							+ kind);
			return null;
		}

		return wsd.getState(state).getExtraInfo();
	}

	public String[] getModes(int row) {
		return getPossibleModes(row);
	}

	public boolean isCellEditable(int row, int col) {
		if (col == SELECTED_COLUMN)
			return true;
		else if ( (this.mode == LAUNCH_MODE ||
                  this.mode == SIZE_LAUNCH_MODE ||
                  this.mode == PLASMA_SIZE_LAUNCH_MODE ||
                  this.mode == FIGHTER_LAUNCH_MODE) &&
                 col == FACING_COLUMN) {
			return true;
		} else if ((this.mode == SIZE_LAUNCH_MODE ||
                    this.mode == PLASMA_SIZE_LAUNCH_MODE ) &&
                    col == SIZE_COLUMN) {
            return true;
        } else if ( this.mode == DIRECT_FIRE_MODE &&
                    col == FACING_COLUMN) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shared empty result for box kinds without a diagram.
	 */
	static String[] NO_MODES = new String[0];

	/**
	 * The starting state's own fire mode goes first when the diagram's list for that state lacks
	 * it. For example, own mode M with a list [N, P] gives [M, N, P], so the current mode stays
	 * selectable. A null list gives an empty array.
	 */
	public String[] getPossibleModes(int row) {
		MultiTargetSelection selected;

		selected = (MultiTargetSelection) targets.get(row);

		int kind = selected.getBox().getKind();

		WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram(kind);

		if (wsd == null) {
			System.err.println("No Possible Modes: kind = " + kind);
			return NO_MODES;
		}

		WeaponStateDiagram.State state = wsd.getState(selected
				.getStartingStatus());
		List modes = wsd.getFireModes(selected.getStartingStatus());
		List fireModes = new ArrayList();
				
		if (modes != null) {
			if (state != null && ! modes.contains(state.getFireMode())) {
				fireModes.add(state.getFireMode());
			}
			fireModes.addAll(modes);
		} else {
			System.err.println("No Modes: kind = " + kind + " status = "
					+ selected.getStartingStatus());
		}
		return (String[])fireModes.toArray(new String[0]);
	}

	/**
	 * A non-negative mode indexes the box definition's mode names. A negative mode stands for a
	 * fired-as kind, so -3 yields the name of kind 3. A non-negative mode with no box definition
	 * gives "", and an index past the names array throws.
	 */
	public static String getMode(int kind, int mode) {
		SSD.BoxDefinition boxDef = SSD.getBoxDefinition(kind);

		String[] strModes;

		if (mode >= 0) {
			
			if (boxDef != null) {
				strModes = boxDef.getModes();
				return strModes[mode];
			}
		} else {
			int fired = Math.abs(mode);
			
			return SSD.getKindName(fired);
		}
		
		return "";
	}

	/**
	 * Reverses getMode(int,int): a name found in the mode list returns its index. Otherwise a name
	 * matching a fired-as kind returns that kind negated. No match returns 0, the same value as
	 * the first mode, and the fired-as search runs whenever a box definition exists and no mode
	 * name matched.
	 */
	public static int getMode(int kind, String mode) {
		SSD.BoxDefinition boxDef = SSD.getBoxDefinition(kind);

		String[] strModes;
		ArrayList modes = new ArrayList();

		if (boxDef != null) {
			strModes = boxDef.getModes();
			if (strModes != null) {
				for (int i = 0; i < strModes.length; i++) {
					if (strModes[i].equals(mode))
						return i;
				}
			}
		}

		if (modes.size() == 0 && boxDef != null) {
			int[] firedAs = boxDef.getFireAs();

			for (int i = 0; i < firedAs.length; i++) {
				if (SSD.getKindName(firedAs[i]).equals(mode)) {
					return firedAs[i] * -1;
				}
			}

		}
		return 0;
	}

	public void setCurrentTarget(GamePieceListInfo target) {
		this.currentTarget = target;
	}


}
