/*
 * Keeps running combat totals for a group of unit game pieces, alongside the list of pieces they
 * came from. addShip appends a piece and adds its values through incrementShipTotals, while
 * removeShip subtracts them again. refresh rebuilds most totals from the list. Resupply counts are
 * not cached: they are summed from the list on each call. getSummaryText and getShipEquivalents
 * turn the totals into the short strength line and the ship-equivalent count that callers display.
 */
package gub.plugins.game.fne.gp;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class FNEPiecesSummary
{
	/**
	 * The pieces whose values are currently counted in the totals, in the order they were added;
	 * refresh and the resupply getters scan it.
	 */
	Vector pieces;

	// Summary information
	short totAttack;
	/**
	 * Totals are shorts, and compound += and -= narrow the int result to short without any range
	 * check.
	 */
	short totDefense;
	double totFighters;
	/**
	 * Maps a heavy-fighter type character to an Integer count. An entry stays in the map after
	 * removals bring its count to zero.
	 */
	HashMap heavyFighterMap;
	short totPFs;
	short maxCommandRating;
	short numFastShips;
	short numNormalXShips;	// For all XShips
	short numCrippledXShips;  // For all XShips
	short numNormalSEs;		// For ships that are Normal
	short numCrippledSEs;	// For ships that are Crippled
	short numScouts;
	short totEW;
	short totDrones;

	public FNEPiecesSummary()
	{
		this.totAttack = 0;
		this.totDefense = 0;
		this.totFighters = 0;
		this.heavyFighterMap = new HashMap();
		this.totPFs = 0;
		this.maxCommandRating = 0;
		this.numFastShips = 0;
		this.numNormalXShips = 0;
		this.numCrippledXShips = 0;
		this.numNormalSEs = 0;
		this.numCrippledSEs = 0;
		this.numScouts = 0;
		this.totEW = 0;
		this.totDrones = 0;

		pieces = new Vector();
	}

	public FNEPiecesSummary(UnitGamePiece gp)
	{
		this();
		addShip(gp);
	}

	/**
	 * Each element is cast to UnitGamePiece, so any other element type throws ClassCastException
	 * partway through, leaving the earlier pieces added.
	 */
	public FNEPiecesSummary(Vector v)
	{
		this();

		Enumeration e = v.elements();
		while (e.hasMoreElements())
		{
			addShip((UnitGamePiece)e.nextElement());
		}
	}

	public void addShips(Vector v)
	{
		Enumeration e = v.elements();
		while (e.hasMoreElements())
		{
			addShip((UnitGamePiece)e.nextElement());
		}
	}

	public void addShip(UnitGamePiece gp)
	{
		pieces.addElement(gp);
		incrementShipTotals(gp);
	}

	public void removeShips(Vector v)
	{
		Enumeration e = v.elements();
		while (e.hasMoreElements())
		{
			removeShip((UnitGamePiece)e.nextElement());
		}
	}

	public void removeShip(UnitGamePiece gp)
	{
		// removeElement matches with equals. A piece that was never added, or was already removed,
		// returns here and leaves every total unchanged.
		if(!pieces.removeElement(gp))
		{
			return;
		}
		this.totAttack -= gp.getAttack();
		this.totDefense -= gp.getDefense();
		this.totFighters -= gp.getFighters();
		if (gp.getHeavyFighters() > 0)
		{
			// The heavy count is subtracted from the entry for this piece's current heavy-fighter
			// type. If that type has no entry, nothing is subtracted.
			Character ftrType = new Character(((UnitGamePieceAttributes)gp.getAttributeObject()).getHeavyFighterType());
			if(heavyFighterMap.containsKey(ftrType))
			{
				int ftrs = ((Integer) heavyFighterMap.get(ftrType)).intValue();
				heavyFighterMap.put(ftrType, ftrs - gp.getHeavyFighters());
			}
		}
		this.totPFs -= gp.getNumOfPFs();
		this.numFastShips -= (gp.isFast() ? 1 : 0);
		this.numScouts -= (gp.isScout() ? 1 : 0);
		this.totEW -= gp.getEWFactors();
		this.totDrones -= gp.getDroneFactors();

		// The maxCommandRating needs to be recalculated... but only if the rating about to be removed was
		// the max rating (otherwise, a rating lower than the max is being removed, there's no question
		// that all ships of that rating just got decremented, and a lower rating is being eliminated, so
		// the maxCommandRating stays the same).
		if(gp.getCommandRating() >= maxCommandRating)
		{
			// The piece has already left the vector, so the rescan sees only the remaining pieces
			// and drops to 0 when none are left.
			recalcCommandRating();
		}
		if(gp.getStatus().equals("Normal"))
		{
			System.out.println("STBTMP:Decrementing shipEquivalents:"+gp.getDesignator()+","+gp.getNormalShipEquivalents());
			numNormalSEs-=gp.getNormalShipEquivalents();
		}
		if(gp.getStatus().equals("Crippled"))
		{
			numCrippledSEs-=gp.getNormalShipEquivalents();
		}
	}

	public void refresh()
	{
		maxCommandRating = 0;
		totAttack = 0;
		totDefense = 0;
		totFighters = 0;
		heavyFighterMap.clear();
		totPFs = 0;
		numFastShips = 0;
		numScouts = 0;
		totEW = 0;
		totDrones= 0;
		numNormalSEs=0;
		numCrippledSEs=0;

		// Every piece still listed is counted again from its current values, so a piece whose
		// attributes changed after it was added is counted with its new numbers.
		Enumeration e = pieces.elements();
		while(e.hasMoreElements())
		{
			UnitGamePiece gp = (UnitGamePiece)e.nextElement();
			incrementShipTotals(gp);
		}
	}

	public String getSummaryText()
	{
		StringBuffer buf = new StringBuffer();

		// Builds the form "SE:attack(heavies fighters)[resupply]{PF=n}". For example, 4 ship
		// equivalents, attack 20, three 'H' heavies and 12.0 fighters give "4:20(3H12.0)". Heavy
		// types appear in HashMap iteration order.
		buf.append(getShipEquivalents() + ":" + getAttack() + "(");

		Iterator i = getHeavyFighterTypes();
		while (i.hasNext())
		{
			char ftrType = ((Character)i.next()).charValue();
			int ftrs = getHeavyFighters(ftrType);
			if (ftrs > 0) buf.append("" + ftrs + ftrType);
		}

		buf.append(getFighters() + ")");

		int resftrs = this.getResupplyFighters();
		// The bracket part appears only when some resupply exists. For example, 2 'H' resupply
		// heavies and 6 resupply fighters add "[2H6]".
		if (resftrs > 0 || this.getResupplyHeavyFighters() > 0)
		{
			buf.append("[");

			Iterator i2 = getHeavyFighterTypes();
			while (i2.hasNext())
			{
				char ftrType = ((Character)i2.next()).charValue();
				int ftrs = this.getResupplyHeavyFighters(ftrType);
				if (ftrs > 0) buf.append("" + ftrs + ftrType);
			}
			if (resftrs > 0) buf.append("" + resftrs);

			buf.append("]");
		}

		short pfs = getPFs();
		if(pfs > 0) buf.append("{PF=" + pfs + "}");

		return buf.toString();
	}

	public short getAttack()
	{
		return totAttack;
	}

	public short getDefense()
	{
		return totDefense;
	}

	public short getMaxCommandRating()
	{
		return maxCommandRating;
	}

	public double getFighters()
	{
		return totFighters;
	}

	public int getTotalHeavyFighters()
	{
		int total = 0;

		Iterator i = getHeavyFighterTypes();
		while (i.hasNext())
		{
			char ftrType = ((Character)i.next()).charValue();
			total += getHeavyFighters(ftrType);
		}
		return total;
	}

	public int getHeavyFighters(char heavyFighterType)
	{
		// A type that was never seen gives 0 instead of a null lookup.
		if(heavyFighterMap.containsKey((Character)new Character(heavyFighterType)))
		{
			return ((Integer) heavyFighterMap.get((Character)new Character(heavyFighterType))).intValue();
		}
		return 0;
	}

	public Iterator getHeavyFighterTypes()
	{
		return heavyFighterMap.keySet().iterator();
	}

	public short getPFs()
	{
		return totPFs;
	}

	public short getEW()
	{
		return totEW;
	}

	public short getDrones()
	{
		return totDrones;
	}

	// Currently, ship equivalents are computed as follows:
	// Every 2 Crippled SEs of ships count as 1 ship equivalent
	// Every 6 fighters count as 1 ship equivalent
	// Every 6 PFs count as 1 ship equivalent
	// H Fighters and Zero Force Fighters do not count for this
	public short getShipEquivalents()
	{
		// Each part is truncated before the parts are added. For example, 3 normal SEs, 5 crippled
		// SEs (giving 2), 13.5 fighters (giving 2) and 7 PFs (giving 1) give 8.
		return (short)(numNormalSEs+
                                  (short)(numCrippledSEs/2)+
                                  (short)((int)(totFighters/6))+
                                  (short)(totPFs/6));
	}

	public short getResupplyFighters()
	{
		short resupply = 0;
		// The sum is taken from the pieces at call time, so it needs no refresh after a piece
		// changes.
		Enumeration e = pieces.elements();
		while (e.hasMoreElements())
		{
			UnitGamePiece gp = (UnitGamePiece)e.nextElement();
			resupply += gp.getResupplyFighters();
		}

		return resupply;
	}

	public short getResupplyHeavyFighters()
	{
		short resupply = 0;
		Enumeration e = pieces.elements();
		while (e.hasMoreElements())
		{
			UnitGamePiece gp = (UnitGamePiece)e.nextElement();
			resupply += gp.getResupplyHeavyFighters();
		}

		return resupply;
	}

	public short getResupplyHeavyFighters(char heavyFighterType)
	{
		short resupply = 0;
		Enumeration e = pieces.elements();
		while (e.hasMoreElements())
		{
			UnitGamePiece gp = (UnitGamePiece)e.nextElement();
			UnitGamePieceAttributes att = (UnitGamePieceAttributes)gp.getAttributeObject();
			// Only pieces whose heavy-fighter type equals the argument add their resupply heavies.
			if (att.getHeavyFighterType() == heavyFighterType) resupply += gp.getResupplyHeavyFighters();
		}

		return resupply;
	}

	public short getNumScouts()
	{
		return numScouts;
	}

	/**
	 * Shared by addShip and refresh. The caller decides whether the piece is also added to the
	 * list.
	 */
	protected void incrementShipTotals(UnitGamePiece gp)
	{
		totAttack += gp.getAttack();
		totDefense += gp.getDefense();
		totFighters += gp.getFighters();
		if (gp.getHeavyFighters() > 0)
		{
			Character ftrType = new Character(((UnitGamePieceAttributes)gp.getAttributeObject()).getHeavyFighterType());
			if(heavyFighterMap.containsKey(ftrType))
			{
				int ftrs = ((Integer) heavyFighterMap.get(ftrType)).intValue();
				heavyFighterMap.put(ftrType, ftrs + gp.getHeavyFighters());
			}
			else heavyFighterMap.put(ftrType, gp.getHeavyFighters());
		}
		totPFs += gp.getNumOfPFs();
		numFastShips += (gp.isFast() ? 1 : 0);
		numScouts += (gp.isScout() ? 1 : 0);
		totEW += gp.getEWFactors();
		totDrones += gp.getDroneFactors();
		numNormalXShips += (gp.isXShip() && gp.getStatus().equals("Normal") ? 1 : 0);
		numCrippledXShips += (gp.isXShip() && gp.getStatus().equals("Crippled") ? 1 : 0);
		// Only a strictly higher rating replaces the maximum, so the first ship with the top
		// rating sets it and ties leave it the same.
		if(gp.getCommandRating() > maxCommandRating)
		{
			maxCommandRating = gp.getCommandRating();
		}
		// A piece whose status is neither "Normal" nor "Crippled" adds attack and the other totals
		// but no ship equivalents.
		if(gp.getStatus().equals("Normal"))
		{
			System.out.println("STBTMP:Accumulating shipEquivalents:"+gp.getDesignator()+","+gp.getNormalShipEquivalents());
			numNormalSEs+=gp.getNormalShipEquivalents();
		}
		if(gp.getStatus().equals("Crippled"))
		{
			numCrippledSEs+=gp.getNormalShipEquivalents();
		}
	}

	private void recalcCommandRating()
	{
		maxCommandRating = 0;
		Enumeration e = pieces.elements();
		while(e.hasMoreElements())
		{
			UnitGamePiece gp = (UnitGamePiece)e.nextElement();
			if(gp.getCommandRating() >= maxCommandRating)
			{
				maxCommandRating = gp.getCommandRating();
			}
		}
	}
};
