package gub.gp;

import java.awt.Color;

/**
 * Attributes for {@link CalcFacingGamePiece}; the rotate background is white.
 */
public class CalcFacingGamePieceAttributes extends FacingGamePieceAttributes {
	static final long serialVersionUID = -9054465465497621858L;

	public CalcFacingGamePieceAttributes() { super(); }
	
	public CalcFacingGamePieceAttributes(GamePiece gp) { 
		super(gp);
	}
	/**
	 * Always white, whatever the piece's own background colour.
	 */
	public Color getRotateBackground() {
		
		return Color.white;
	}
}
