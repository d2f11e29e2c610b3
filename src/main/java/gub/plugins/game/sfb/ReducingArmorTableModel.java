/*
 * Table model of ReducingArmor rows, one per distinct designation on the boxes that
 * MultiSSD.findBoxByKind returns for kind 319 from the given SSDs. Rows are built once in the
 * constructor and show designation, strength and an editable Active checkbox.
 * getTotalInternalReduction sums the strength of active rows, and getArmorAllocation returns the
 * rows as an array. getBoxes, createArmor and createArmorArray are protected so a subclass can
 * change the box source and the row type.
 */
package gub.plugins.game.sfb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ReducingArmorTableModel extends AbstractTableModel {

	/**
	 * Filled only by initArray; rows follow HashSet iteration order, so they are not sorted.
	 */
	List<ReducingArmor> sidesOfArmor = new ArrayList<ReducingArmor>();
	
	Vector ssds;	
	public ReducingArmorTableModel(Vector ssds) {
		this.ssds = ssds;
		initArray();
	}

	protected void initArray() {
		SSD.Box[] boxes = getBoxes();
		Set<String> designators = new HashSet<String>();
		Map<String,ReducingArmor> armors = new HashMap<String,ReducingArmor>();
		
		// No boxes means no rows: getRowCount returns 0 and getArmorAllocation returns null.
		if (boxes == null || boxes.length == 0) {
			return;
		}
		
		for (int i = 0; i < boxes.length; i++) {
			for(String str : boxes[i].getDesignations()) {
				designators.add(str);
			}
		}
		
		Iterator<String> iter = designators.iterator();
		ReducingArmor armor;
		
		while (iter.hasNext()) {
			armor = createArmor();
			armor.desig = iter.next();
			armors.put(armor.desig, armor);
		}
		
		// Strength comes from a box carrying the designation that can be destroyed; a later such
		// box overwrites an earlier one, and a designation with none keeps strength 0.
		for (int i = 0; i < boxes.length; i++) {
			for(String str : boxes[i].getDesignations()) {
				armor = armors.get(str);
				if (boxes[i].canBeDestroyed()) {
					armor.strength = boxes[i].getNumOfBoxes();
				}
			}
		}
		
		iter = designators.iterator();
		while(iter.hasNext()) {
			armor = armors.get(iter.next());
			sidesOfArmor.add(armor);
		}
		return;
	}

	protected SSD.Box[] getBoxes() {
		return MultiSSD.findBoxByKind(ssds,319,false);
	}

	protected ReducingArmor createArmor() {
		return new ReducingArmor();
	}

	protected ReducingArmor[] createArmorArray(int size) {
		return new ReducingArmor[size];
	}

	public String getColumnName(int column) {
		switch (column) {
			case 0:
				return "Armor #";
			case 1:
				return "Strength";
			case 2:
				return "Active";
			default:
				return "";
		}
		
	}

	public int getColumnCount() {
		return 3;
	}

	/**
	 * Reporting Boolean lets JTable show and edit the Active column as a checkbox.
	 */
	public Class<?> getColumnClass(int column) {
		if (column == 2) {
			return Boolean.class;
		}
		return super.getColumnClass(column);
	}

	public int getRowCount() {
		if (sidesOfArmor == null) {
			return 0;
		}
		return sidesOfArmor.size();
	}

	public Object getValueAt(int row, int col) {
		ReducingArmor armor = sidesOfArmor.get(row);
		switch (col) {
			case 0:
				return armor.desig;
			case 1:
				// Strength is returned as a String, not a number.
				return new Integer(armor.strength).toString();
			case 2:
				return new Boolean(armor.active);
			default:
				return "";
		}
	}

	/**
	 * Only the Active column is written; a null or non-Boolean value is caught and ignored, with
	 * no update event.
	 */
	public void setValueAt(Object obj, int row, int col) {
		ReducingArmor armor = sidesOfArmor.get(row);
		switch (col) {
			case 2:
				try {
					Boolean b = (Boolean)obj;
					armor.active = b;
					fireTableRowsUpdated(row,row);
				} catch (Throwable e) {
				};
				break;
		}
	}

	public boolean isCellEditable(int row, int col) {
		if (col < 2) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null rather than an empty array when there are no rows.
	 */
	public ReducingArmor[] getArmorAllocation() {
		if (sidesOfArmor != null && sidesOfArmor.size() != 0) {
			ReducingArmor[] armorArray = createArmorArray(sidesOfArmor.size());
			return  sidesOfArmor.toArray(armorArray);
		}
		return null;
	}

	/**
	 * Rows of strength 4 active and 2 inactive give a total of 4.
	 */
	public int getTotalInternalReduction() {
		int totalReduction = 0;
		
		for (int i = 0; i < sidesOfArmor.size(); i++) {
			ReducingArmor armor = sidesOfArmor.get(i);
			totalReduction += armor.getInternalReduction();
		}
		return totalReduction;
	}

	public class ReducingArmor {
		public String desig;
		public int strength;
		public boolean active;

		public int getInternalReduction() {
			if (active) {
				return strength;
			} else {
				return 0;
			}
		}
	}
	
}
