/*
 * Draws a seeking weapon piece from a counter image file in the library named by the counter_file
 * attribute, or from a generic image held in the attributes when no file is set. loadBaseImage
 * fetches the file image once per instance, checking the image holder cache before the library. If
 * nothing loads, it uses the plugin's default drone image. getCurrentImage registers that image
 * under the piece's pattern name, with '#' turned into 'a', before the superclass chooses what to
 * draw. The settings dialog is where the counter file gets set.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.fc.FCPlugin;

import java.awt.Frame;
import java.awt.Image;

import pd.pfranz.ui.SerializableImage;

public class FCGenericSeekingWeapon extends FCSeekingWeaponGamePiece implements FCGenericUnit {

    /**
     * Transient, so it is not serialized and is reloaded lazily by loadBaseImage.
     */
    transient Image baseImage;

    public FCGenericSeekingWeapon(String name, String lbl) {
        super(name, lbl);
    }

    public FCGenericSeekingWeapon(GamePieceAttributes attribs) {
        super(attribs);
    }

    public FCGenericSeekingWeapon() {
    }

    protected GamePieceAttributes createAttributes() {
        return new FCGenericSeekingWeaponAttributes(this);
    }


    public Image getGenericImage() {
        SerializableImage image = ((FCGenericSeekingWeaponAttributes) attribs).getGenericImage();
        if (image == null) return null;
        return image.getImage();
    }

    public void setCounterFile(String file) {
        attribs.setAttribute("counter_file", file);
        // Pattern is the file plus '#', for example "~sw/d.gif" gives "~sw/d.gif#".
        setImagePatternName(file + "#");
    }

    public String getCounterFile() {
        return (String) attribs.getAttribute("counter_file");
    }

    public String getImageFilename() {
        // The file name and the facing are joined with no separator.
        return getCounterFile() + getFacing();
    }

    protected void loadBaseImage() {
        String imageFilename = getCounterFile();
        String pluginId = null;

        // With no counter file the method returns at once, and getCurrentImage takes the generic
        // image branch.
        if (imageFilename == null) return; /* set in prompt dialog */
        if (baseImage != null) return;

        // Cache key is the part before the first '#'. The library check and load use the full
        // counter file.
        if (imageFilename.indexOf("#") >= 0)
            imageFilename = imageFilename.substring(0, imageFilename.indexOf("#"));

        if (getGamePlugin() == null) pluginId = "FC";
        else pluginId = getGamePlugin().getPluginId();

        if (Util.existsInLibrary(pluginId, getCounterFile())) {
            try {
                baseImage = getImageHolder().getImage(imageFilename);
                if (baseImage == null) {
                    baseImage = Util.loadLibraryImage(pluginId, getCounterFile()).getImage();
                    // Caches the library image so later instances using the same file skip the
                    // load.
                    getImageHolder().addImage(baseImage, imageFilename);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (baseImage == null) {
            // Drone default whenever a counter file is set but no image could be got.
            baseImage = FCPlugin.getDefaultDroneCounterImage();
        }
    }


    protected Image getCurrentImage() {
        loadBaseImage();
        if (baseImage != null) {
            String imageFilename = getImageFilename(getImagePatternName().replace('#', 'a'));
            if (!getImageHolder().isImageAvailable(imageFilename)) {
                getImageHolder().addImage(baseImage, imageFilename);
            }
        } else if (getCounterFile() == null) {
            String generatedImageName = ((FCGenericSeekingWeaponAttributes) attribs).getGenerateImageName();
            if (generatedImageName != null && getGenericImage() != null) {
                String file = getImageFilename(generatedImageName + "a");
                if (!getImageHolder().isImageAvailable(file)) {
                    getImageHolder().addImage(getGenericImage(), file);
                }
            }
        }
        return super.getCurrentImage();
    }

    protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc) {
        return new FCGenericSeekingWeaponPromptDlg(frame, "Seeking Weapon Settings", gc, this);
    }
}
