/*
 * Holds one scatter-pack target choice: a name, an expendable type definition, a facing letter and
 * a target piece entry, each set and read through plain accessors.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;

public class ScatterPackTargetSelection {
	public static final String DEFAULT_FACING = " ";
	
	String name = "";
	ExpendableTypeDef typeDef;
	String facing = " ";
	GamePieceListInfo target;

	static final String facings = "ABCDEF";

	public ScatterPackTargetSelection(ExpendableTypeDef def) {
		typeDef = def;
	}

	public void setExpendableTypeDef(ExpendableTypeDef d) {
		typeDef = d;
	}

	public ExpendableTypeDef getExpendableTypeDef() {
		return typeDef;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public int getNumFacing() {
		// Maps the facing letter to its position in "ABCDEF", so "C" gives 2; the default blank
		// facing gives -1.
		return facings.indexOf(facing);
	}

	public String getFacing() {
		return facing;
	}

	public void setFacing(String value) {
		facing = value;
	}

	public GamePieceListInfo getTarget() {
		return target;
	}

	public void setTarget(GamePieceListInfo value) {
		target = value;
	}

}
