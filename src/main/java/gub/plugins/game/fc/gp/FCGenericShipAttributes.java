/*
 * Attribute store for generic ships, marked library-based, that exposes the generated image, its
 * generated name and an SSD image by attribute key.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePiece;

import java.awt.Color;

import pd.pfranz.ui.SerializableImage;

public class FCGenericShipAttributes extends FCShipGamePieceAttributes {
	static final long serialVersionUID = 866834098024905700L;

	public FCGenericShipAttributes(GamePiece gp) {
		super(gp);
		setLibraryBased(true);
	}

	public String getGenerateImageName() {
		return (String) getAttribute("generated_image_name");
	}

	public SerializableImage getGenericImage() {
		return (SerializableImage) getAttribute("generic_image");
	}

	public SerializableImage getGenericSSDImage() {
		return (SerializableImage) getAttribute("generic_ssd_image");
	}

	public void setGenericSSDImage(SerializableImage image) {
		setAttribute("generic_ssd_image", image);
	}

	/**
	 * Supplies white as the rotation background colour.
	 */
	public Color getRotateBackground() {
		return Color.white;
	}

}
