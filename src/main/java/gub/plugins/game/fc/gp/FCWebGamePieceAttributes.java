/*
 * Declares the web attributes with their defaults (empty type and impulse, strength 0, unit type
 * Web) and appends type, impulse_cast and strength after the inherited info columns.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class FCWebGamePieceAttributes extends FCBaseGamePieceAttributes {

	static final long serialVersionUID = 3379746573255115844L;

	public FCWebGamePieceAttributes(GamePiece gp) {
		super(gp);
	}

	protected void initAttributes() {
		super.initAttributes();
		
		setAttribute("type", "");
		setAttribute("impulse_cast", "");
		setAttribute("strength", new Integer(0));
		setAttribute("unit_type", "Web");
	}

	public Vector getInfoColumns() {
		Vector vec = super.getInfoColumns();
		vec.addElement("type");
		vec.addElement("impulse_cast");
		vec.addElement("strength");
		return vec;
	}

}
