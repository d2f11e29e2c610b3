/*
 * Attributes for miscellaneous pieces, adding a type string that defaults to empty, is shown as an
 * info column and is carried after the last '|' of the encoded form.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class FCMiscGamePieceAttributes extends FCBaseGamePieceAttributes {
	static final long serialVersionUID = -1463820630372137558L;

	public FCMiscGamePieceAttributes(GamePiece gp) {
		super(gp);
	}

	protected void initAttributes() {
		super.initAttributes();
		setAttribute("type", "");
	}

	public Vector getInfoColumns() {
		Vector vec = super.getInfoColumns();
		vec.addElement("type");
		return vec;
	}

	public String getType() {
		return this.getStringAttribute("type", "");
	}

	public boolean decode(String s, String pluginId) {
		if (s.indexOf("|") < 0) {
			return false;
		}
		// "a|b|Point of Turn" gives type "Point of Turn"; "a|b" goes to the superclass, and the
		// type is set whatever that call returns.
		String type = s.substring(s.lastIndexOf("|") + 1);
		boolean ret = super.decode(s.substring(0, s.lastIndexOf("|")),
				pluginId);
		setAttribute("type", type);
		return ret;
	}
}
