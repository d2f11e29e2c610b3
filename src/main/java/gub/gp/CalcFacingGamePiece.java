package gub.gp;

import java.awt.Color;
import java.awt.Image;

/**
 * Facing game piece whose rotation angle is calculated from its facing.
 */
public class CalcFacingGamePiece extends FacingGamePiece {

	public CalcFacingGamePiece(String pieceName, String name, int CalcFacing) {
		super(pieceName,name);
	}
	public CalcFacingGamePiece(String pieceName, String name) {
		super(pieceName,name);
	}
	public CalcFacingGamePiece(GamePieceAttributes attribs) {
		super(attribs);
	}
	public CalcFacingGamePiece(int facing) { super(facing); }
	public CalcFacingGamePiece() {
		super();
	}
	protected GamePieceAttributes createAttributes() {
		return new CalcFacingGamePieceAttributes(this);		
	}
	public Color getRotateBackground() {
		return ((CalcFacingGamePieceAttributes)attribs).getRotateBackground();
	}
	/**
	 * Each facing step is 360/nf whole degrees, and facings at or above nf wrap. With 6 facings,
	 * facing 8 becomes 2, giving 120. With 7 facings the step truncates to 51. Zero facings throws
	 * ArithmeticException.
	 */
	public double getRotateAngleBasedOnFacing(int f) { 
		int nf = getNumberOfFacings(); int rf = 360/nf; 
		while (f>=nf) f = f-nf;
		double r = rf*f;
		return r; 
	}
	public double getRotation() {
		return getRotateAngleBasedOnFacing(getFacing());
	}
	
	/**
	 * Uses the image for the current facing if available, otherwise falls back to the
	 * base image (pattern with '#' replaced by 'a').
	 */
	protected Image getCurrentImage() {
		String imageName;
		Image image;

		imageName = getImageFilename();
		if (getImageHolder().isImageAvailable(imageName)) {
			image = getImageHolder().getImage(imageName);
		} else {
			String imageFullPName= getImageFilename(getImagePatternName().replace('#', 'a'));
			if (getImageHolder().isImageAvailable(imageFullPName)) {
				image = getImageHolder().getImage(imageFullPName);
			} else {
				// The base image is registered in the holder on first use, so later calls take the
				// cached branch above.
				getImageHolder().addImage(imageFullPName); image = getImageHolder().getImage(imageFullPName);
			}
		}
		return image;	
	}

}
