/*
 * Attributes for a generic seeking weapon: the seeking type, a white rotation background, and a
 * generic image that is registered with an image holder under a name generated when the image is
 * set.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePiece;

import java.awt.Color;

import pd.pfranz.ui.SerializableImage;

public class FCGenericSeekingWeaponAttributes extends FCSeekingWeaponGamePieceAttributes {
    final static long serialVersionUID = 3610911390956189160L;

    public FCGenericSeekingWeaponAttributes (GamePiece gp)
    {
        super(gp);
    }

    public SerializableImage getGenericImage() {
        return (SerializableImage) getAttribute("generic_image");
    }

    public String getGenerateImageName() {
        return (String) getAttribute("generated_image_name");
    }

    public void setGenericImage(SerializableImage image) {
        setAttribute("generic_image", image);
        // The name comes from the clock in milliseconds, for example 1000 gives "image1000".
        String generateImageName = "image" + System.currentTimeMillis();
        setAttribute("generated_image_name", generateImageName);
        setImagePatternName(generateImageName + "#");
        System.out.println("generateImageName = " + generateImageName);
        // With no piece attached yet, the image goes into the static image holder.
        if (getGamePiece() != null){
            getGamePiece().getImageHolder().addImage(image.getImage(), getImageFilename(generateImageName + "a"));
        } else GamePiece.getStaticImageHolder().addImage(image.getImage(), getImageFilename(generateImageName + "a"));
    }

    /**
     * Get the seeking weapon type.
     */
    public String getSeekingWeaponType()
    {
        return (String) getAttribute("seeking_type");
    }

    /**
     * Set the seeking weapon type.
     */
    public void setSeekingWeaponType(String type)
    {
        // Stored as the seeking_type attribute, which getSeekingWeaponType reads back.
        setAttribute("seeking_type", type);
    }

    /**
     * Get the background color for a rotation.
     */
    public Color getRotateBackground()
    {
        return Color.white;
    }

}
