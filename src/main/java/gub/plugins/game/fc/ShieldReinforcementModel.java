/*
 * A Swing table model listing a ship's shields, used to allocate damage and reinforcement among
 * them. `initArray` asks the SSD for the boxes matching hit code 29 and reads each box designation
 * as a shield number. It creates one `Shield` row for each number from `startingShield` to
 * `endingShield`, and counts boxes in state 1 as that shield's strength. Users edit the damage and
 * reinforcement columns. Each `Shield` then derives internals, shield damage and remaining
 * strength from those values. `getTotalInternals` sums the internals and, when no damage gets
 * through but the total damage reaches 10, flags one shield for leak damage.
 */
package gub.plugins.game.fc;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ShieldReinforcementModel extends AbstractTableModel
{
	Vector shields = new Vector();
	SSD ssd;
	int startingShield;
	int endingShield;

	public ShieldReinforcementModel(SSD ssd)
	{
		// An ending shield of -1 is replaced in `initArray` by the highest shield number found.
		this(ssd, 1, -1);
	}

	public ShieldReinforcementModel(SSD ssd, int startingShield, int endingShield)
	{
		super();
		this.startingShield = startingShield;
		this.endingShield = endingShield;
		this.ssd = ssd;
		initArray();
	}

	protected void initArray()
	{
		SSD.Box[] boxes = ssd.findBoxByHit(29, false);
		// With no matching boxes, `shields` stays empty, so the table has no rows and
		// `getShieldAllocation` returns null.
		if(boxes == null || boxes.length == 0)
			return;

		int maxShield = 0;

		for(int i = 0; i < boxes.length; i++)
		{
			String str;
			int num;

			str = boxes[i].getDesignation();

			// A designation that is not a number counts as shield 0.
			try
			{
				num = Integer.valueOf(str).intValue();
			}
			catch(Throwable th)
			{
				num = 0;
			}

			if(num > maxShield)
				maxShield = num;
		}

		// -1 means "up to the highest shield number found"
		if(endingShield == -1)
			endingShield = maxShield;

		// Rows cover the inclusive range, so row index is the shield number minus
		// `startingShield`; range 1..6 gives 6 rows.
		for(int i = startingShield; i <= endingShield; i++)
		{
			shields.addElement(createShield());
		}

		for(int i = 0; i < boxes.length; i++)
		{
			String str;
			int num;

			str = boxes[i].getDesignation();

			try
			{
				num = Integer.valueOf(str).intValue();
			}
			catch(Throwable th)
			{
				num = 0;
			}



			// Boxes outside the range are skipped; this includes unparsable designations (counted
			// as 0) whenever `startingShield` is above 0.
			if(num < startingShield || num > endingShield)
				continue;

			// Each box in state 1 adds one strength; e.g. four such boxes designated "3", with
			// `startingShield` 1, give row 2 a strength of 4.
			if(boxes[i].getState() == 1)
			{
				Shield shield = (Shield) shields.elementAt(num - startingShield);
				shield.strength++;
			}
		}
	}
	/**
	 * `initArray` and `getShieldAllocation` build shields and arrays only through these two
	 * protected factories.
	 */
	protected Shield createShield()
	{
		return new Shield();
	}
	protected Shield[] createShieldArray(int size)
	{
		return new Shield[size];
	}
	/**
	 * @return java.lang.String
	 * @param column int
	 */
	public String getColumnName(int column)
	{
		switch(column)
		{
			case 0:
				return "Shield #";

			case 1:
				return "Strength";

			case 2:
				return "Damage";

			case 3:
				return "Leak Damage";
			case 4:
				return "Reinforcement";
			case 5:
				return "Internals";

			default:
				return "";
		}
	}
	/**
	 * @return int
	 */
	public int getColumnCount()
	{
		return 6;
	}
	/**
	 * @return int
	 */
	public int getRowCount()
	{
		if(shields == null)
			return 0;

		else
			return shields.size();
	}
	/**
	 * @return java.lang.Class
	 * @param col int
	 */
	public Class getColumnClass(int col)
	{
		// A Boolean class lets `JTable` draw the leak column as a checkbox.
		if(col == 3)
			return Boolean.class;

		return Object.class;
	}
	/**
	 * @return java.lang.Object
	 * @param row int
	 * @param col int
	 */
	public Object getValueAt(int row, int col)
	{
		Shield shield = (Shield) shields.elementAt(row);

		switch(col)
		{
			case 0:
				return new Integer(row + startingShield).toString();
			case 1:
				return new Integer(shield.strength).toString();
			case 2:
				return new Integer(shield.damage).toString();
			case 3:
				return shield.leakDamage ? Boolean.TRUE : Boolean.FALSE;
			case 4:
				return new Integer(shield.reinforcement).toString();
			case 5:
				// Internals shown here add one when the shield is flagged for leak damage, unlike
				// `getInternals` itself.
				return new Integer(shield.getInternals() + (shield.isLeakDamage() ? 1 : 0)).toString();
			default:
				return "";
		}
	}
	/**
	 * @param obj java.lang.Object
	 * @param row int
	 * @param col int
	 */
	public void setValueAt(Object obj, int row, int col)
	{
		Shield shield = (Shield) shields.elementAt(row);
		// Only columns 2 and 4 are editable. Text that fails to parse leaves the old value but
		// still fires a row update.
		String str = (String) obj;

		switch(col)
		{
			case 2:
				try
				{
					shield.damage = Integer.valueOf(str).intValue();
				}
				catch(Throwable th)
				{
				}

				fireTableRowsUpdated(row, row);
				break;

			case 4:
				try
				{
					shield.reinforcement = Integer.valueOf(str).intValue();
				}
				catch(Throwable th)
				{
				}

				fireTableRowsUpdated(row, row);
				break;
		}
	}
	/**
	 * @return boolean
	 * @param row int
	 * @param col int
	 */
	public boolean isCellEditable(int row, int col)
	{
		switch(col)
		{
			case 0:
				return false;

			case 1:
				return false;
			case 2:
				return true;

			case 3:
				return false;

			case 4:
				return true;

			case 5:
				return false;

			default:
				return false;
		}
	}
	/**
	 * Returns null when there are no rows. The array holds the model's own `Shield` references, so
	 * changes to them show in the table.
	 */
	public Shield[] getShieldAllocation()
	{
		if(shields == null || shields.size() == 0)
			return null;

		Shield shieldArray[] = createShieldArray(shields.size());

		shields.copyInto(shieldArray);

		return shieldArray;
	}
	/**
	 * Returns the damage that passes the shield (internals), not the raw `damage` field.
	 */
	public int getDamage(int row)
	{
		Shield shield = (Shield) shields.elementAt(row);
		return shield.getInternals();
	}
	/**
	 * When no shield lets damage through and the total damage is at least 10, the shield with the
	 * largest `getShieldDamage` becomes the only leaking one, and the result is 1. On a tie, the
	 * earlier shield wins. For example, two strength-10 shields taking 6 and 5 damage give a total
	 * of 11 with no internals, so the first shield leaks. The comparison uses the current leak
	 * flags, so an already-leaking shield counts one point less. Listeners are told only when the
	 * leaking shield changes.
	 */
	public int getTotalInternals()
	{
		int totalInternals = 0; 

		for(int i = 0; i < shields.size(); i++)
		{
			Shield shield = (Shield) shields.elementAt(i); 
			totalInternals += shield.getInternals();
		}

		if(totalInternals == 0)
		{
			int totalDamage = 0;
			Shield initialLeak = null;

			for(int i = 0; i < shields.size(); i++)
			{
				Shield shield = (Shield) shields.elementAt(i); 
				totalDamage += shield.getDamage();

				if(shield.isLeakDamage())
					initialLeak = shield;
			}

			if(totalDamage >= 10 && shields.size() > 0)
			{
				Shield maxDamage = (Shield) shields.elementAt(0);

				for(int i = 1; i < shields.size(); i++)
				{
					Shield shield = (Shield) shields.elementAt(i); 

					if(maxDamage.getShieldDamage() < shield.getShieldDamage())
						maxDamage = shield;
				}

				for(int i = 0; i < shields.size(); i++)
				{
					Shield shield = (Shield) shields.elementAt(i); 
					shield.leakDamage = false;
				}

				maxDamage.leakDamage = true;

				if (maxDamage != initialLeak)
					fireTableDataChanged();

				totalInternals = 1;
			}
		}

		return totalInternals;
	}
	public boolean isLeakDamage()
	{
		for(int i = 0; i < shields.size(); i++)
		{
			Shield shield = (Shield) shields.elementAt(i);

			if(shield.isLeakDamage())
				return true;
		}

		return false;
	}

	public class Shield
	{
		public int strength;  // strength of this shield
		public int reinforcement; // reinforcement applied to this shield
		public int damage;    // damage that will be applied to this shield
		public boolean leakDamage; // whether this shield takes leak damage

		public int getDamage()
		{
			return damage;
		}
		public void setDamage(int d)
		{
			damage = d;
		}
		/**
		 * Damage beyond strength plus reinforcement, floored at 0; e.g. damage 12, strength 8,
		 * reinforcement 2 gives 2.
		 */
		public int getInternals()
		{
			int internals;

			internals = damage - (strength + reinforcement);

			if(internals < 0)
				return 0;

			return internals;
		}
		/**
		 * Damage the shield itself absorbs: reinforcement, and one point for a leak, are taken off
		 * first, and the result is clamped to 0..strength. For example, damage 12, reinforcement 2
		 * and a leak give 9, capped at strength 8.
		 */
		public int getShieldDamage()
		{
			int shieldDamage;

			shieldDamage = damage - reinforcement - (isLeakDamage() ? 1 : 0);

			if(shieldDamage < 0)
				return 0;

			if(shieldDamage > strength)
				return strength;

			return shieldDamage;
		}
		public boolean isLeakDamage()
		{
			return leakDamage;
		}
		/**
		 * Strength left after damage, with reinforcement used first, clamped to 0..strength; e.g.
		 * strength 5, reinforcement 2, damage 1 gives 5, not 6.
		 */
		public int getRemainingShield()
		{
			int shieldStrength;

			shieldStrength = strength + reinforcement - damage;

			if(shieldStrength < 0)
				return 0;

			if(shieldStrength > strength)
				return strength;

			return shieldStrength;
		}
	}

	public int getStartingShield()
	{
	    return startingShield;
	}

	/**
	 * Changing this after construction does not rebuild the rows; only the shield numbers shown in
	 * column 0 follow it.
	 */
	public void setStartingShield(int value)
	{
	    this.startingShield = value;
	}

	public int getEndingShield()
	{
	    return endingShield;
	}

	public void setEndingShield(int value)
	{
	    this.endingShield = value;
	}
}
