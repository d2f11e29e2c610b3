/*
 * Holds PDU piece attributes, adding a "num_of_pdus" count that starts at 1. Most unit values are
 * multiplied by that count. EW factors stop growing after 4 PDUs.
 */
package gub.plugins.game.fne.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class PDUGamePieceAttributes extends UnitGamePieceAttributes
{

	static final long serialVersionUID = 3651250571398947530L;

    public PDUGamePieceAttributes(GamePiece gp)
    {
        super(gp);
    }
    
	protected void initAttributes()
	{
		super.initAttributes();
		setAttribute("num_of_pdus", new Integer(1));

	}
	
	public Vector getInfoColumns()
	{
		Vector vec = super.getInfoColumns();
		vec.addElement("num_of_pdus");
		return vec;
	}
	
	// Returns the string to use when looking in the piece image pattern for a
	// character in ths ship class and type
	protected String getPatternReplacementString()
	{
	    // A destroyed status is checked before the count. For example, 3 PDUs that are not
	    // destroyed give "3front".
	    if ("Destroyed".equals(this.getStatus())) return "dest";
	    if(getNumberOfPDUs() == 1)
	    {
	    	return "front";
	    }
	    else
	    {
	    	return ""+getNumberOfPDUs()+"front";
	    }
	}

	// Scale the static attributes by the number of pdus.
    public short getAttack()
    {
    	// For example, 3 PDUs with a base attack of 4 give 12. The product is narrowed to short.
    	return (short)(getNumberOfPDUs()*super.getAttack());
    }

	public short getDefense()
	{
		return (short)(getNumberOfPDUs()*super.getDefense());
	}

	public int getDamageResolvePossibility(String status)
	{
		return getNumberOfPDUs()*super.getDamageResolvePossibility(status);
	}

	public int getPFCapacity()
	{
		return getNumberOfPDUs()*super.getPFCapacity();
	}

	// EW factors scale with the number of pdus, capped at 4.
	public short getEWFactors()
	{
		short ewFactors = super.getEWFactors();
		// For example, with base EW 2, 2 PDUs give 4, while 6 PDUs give 4×2 = 8.
		if(getNumberOfPDUs() < 4)
		{
			return (short)(getNumberOfPDUs()*ewFactors);
		}
		else
		{
			return (short)(4*ewFactors);
		}
	}

	public short getDroneFactors()
	{
		return (short)(getNumberOfPDUs()*super.getDroneFactors());
	}

	public float getFighterCapacity()
	{
		return getNumberOfPDUs()*super.getFighterCapacity();
	}

	public int getHeavyFighterCapacity()
	{
		return getNumberOfPDUs()*super.getHeavyFighterCapacity();
	}

	public int getResupplyFighterCapacity()
	{
		return getNumberOfPDUs()*super.getResupplyFighterCapacity();
	}

	public short getResupplyHeavyFighterCapacity()
	{
		return (short)(getNumberOfPDUs()*super.getResupplyHeavyFighterCapacity());
	}

	public int getNormalShipEquivalents()
	{
		// FNEPiecesSummary adds this scaled value, so 3 PDUs count as three times the base ship
		// equivalents.
		return  getNumberOfPDUs()*super.getNormalShipEquivalents();
	}

}
