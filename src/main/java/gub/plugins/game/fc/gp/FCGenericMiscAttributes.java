/*
 * Attributes for the generic misc piece: read access to the stored generic image and its generated
 * name, and a white rotation background.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePiece;

import java.awt.Color;

import pd.pfranz.ui.SerializableImage;

public class FCGenericMiscAttributes extends FCMiscGamePieceAttributes {
    final static long serialVersionUID = 7368561929437005065L;

    public FCGenericMiscAttributes (GamePiece gp)
    {
        super(gp);
    }

    public SerializableImage getGenericImage() {
        return (SerializableImage) getAttribute("generic_image");
    }

    public String getGenerateImageName() {
        // FCGenericMisc uses this name as the key prefix for the generic image. This class only
        // reads it.
        return (String) getAttribute("generated_image_name");
    }
    /**
     * Get the background color for a rotation.
     */
    public Color getRotateBackground()
        { return Color.white; }

}
