/*
 * Attribute store for generic shuttles, marked library-based, that holds a generic image under a
 * generated name.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePiece;

import java.awt.Color;

import pd.pfranz.ui.SerializableImage;

public class FCGenericShuttleAttributes extends FCShuttleGamePieceAttributes {
	static final long serialVersionUID = -3868406189591940935L;

	public FCGenericShuttleAttributes(GamePiece gp) {
		super(gp);
		setLibraryBased(true);
	}

	public SerializableImage getGenericImage() {
		return (SerializableImage) getAttribute("generic_image");
	}

	public String getGenerateImageName() {
		return (String) getAttribute("generated_image_name");
	}

	public void setGenericImage(SerializableImage image) {
		setAttribute("generic_image", image);
		// The name is 'image' plus the current time in milliseconds, e.g. 1000 gives "image1000"
		// and pattern "image1000#".
		String generateImageName = "image" + System.currentTimeMillis();
		setAttribute("generated_image_name", generateImageName);
		setImagePatternName(generateImageName + "#");
		System.out.println("generateImageName = " + generateImageName);
		// The image is registered right away, in the piece's holder or, with no piece, in the
		// static holder, under the same 'a' name that getCurrentImage looks up.
		if (getGamePiece() != null) {
			getGamePiece().getImageHolder().addImage(image.getImage(),
					getImageFilename(generateImageName + "a"));
		} else {
			GamePiece.getStaticImageHolder().addImage(image.getImage(),
					getImageFilename(generateImageName + "a"));
		}
	}

	public Color getRotateBackground() {
		return Color.white;
	}
}
