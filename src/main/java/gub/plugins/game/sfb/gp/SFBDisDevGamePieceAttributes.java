package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class SFBDisDevGamePieceAttributes extends SFBBaseGamePieceAttributes
{
	static final long serialVersionUID = 6452534499713283478L;
	
	public SFBDisDevGamePieceAttributes(GamePiece gp)
	{
		super(gp);
	}
	
	protected void initAttributes()
	{
		super.initAttributes();
		
		setAttribute("displacement_hex","");
		// The column name is stored under "hidden" so the target hex starts out hidden.
		// getRevealColumns lists it for reveal.
		setAttribute("hidden","displacement_hex");
		
		// Set the unit type for the DisDev
		setAttribute("unit_type","DisDev");
	}

	// Reveal the displacement hex along with the inherited columns
	public Vector getRevealColumns()
	{
		Vector vec = super.getRevealColumns();
		vec.addElement("displacement_hex");
		return(vec);
	}

	public Vector getInfoColumns()
	{
		Vector vec = super.getInfoColumns();
		vec.addElement("displacement_hex");
		return(vec);
	}
	
}
