/*
 * Models a ship whose counter image comes from a user-chosen file in the plugin library.
 * setCounterFile stores the path and clears the cached image. loadBaseImage then lazily reloads
 * it, preferring the image holder's copy and falling back to the default ship counter.
 * getCurrentImage registers that image under the pattern-derived name before the superclass draws.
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

/**
 * This class models a ship that uses an image specified by the user.
 * 
 */
public class FCGenericShip extends FCShipGamePiece implements FCGenericUnit {
	/**
	 * Transient cache, so it is null after deserialization and reloaded by loadBaseImage.
	 */
	transient Image baseImage;

	public FCGenericShip(String name, String lbl, String shipDefFile) {
		super(name, lbl, shipDefFile);
	}

	public FCGenericShip(GamePieceAttributes attribs) {
		super(attribs);
	}

	public FCGenericShip() {
	}

	protected GamePieceAttributes createAttributes() {
		return new FCGenericShipAttributes(this);
	}

	protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc) {
		return new FCGenericShipPromptDlg(frame, "Generic Ship", gc, this);
	}

	public Image getGenericImage() {
		SerializableImage image = ((FCGenericShipAttributes) attribs)
				.getGenericImage();
		if (image == null) {
			return null;
		}
		return image.getImage();
	}

	/**
	 * sets the user selectable ship counter file.
	 * 
	 * @param file
	 */
	public void setCounterFile(String file) {
		attribs.setAttribute("counter_file", file);
		// Clearing the cache makes loadBaseImage pick up the new file instead of drawing the old
		// counter.
		baseImage = null;
		// The '#' is the placeholder getCurrentImage turns into 'a': "~/ships/a.gif" gives pattern
		// "~/ships/a.gif#", then "~/ships/a.gifa".
		setImagePatternName(file + "#");
	}

	/**
	 * @return the file name for the new counter
	 */
	public String getCounterFile() {
		return (String) attribs.getAttribute("counter_file");
	}

	public String getImageFilename() {
		return getCounterFile() + getFacing();
	}

	public Image getGenericSSDImage() {
		SerializableImage image = ((FCGenericShipAttributes) attribs)
				.getGenericSSDImage();
		if (image == null) {
			return null;
		}
		return image.getImage();
	}

	public void setGenericSSDImage(Image image) {
		((FCGenericShipAttributes) attribs)
				.setGenericSSDImage(new SerializableImage(image, this));
	}

	protected void loadBaseImage() {
		String imageFilename = getCounterFile();
		String pluginId = null;
		if (imageFilename == null) {
			return;
		}

		if (baseImage != null) {
			return;
		}

		// truncate the # for the filename.
		if (imageFilename.indexOf("#") >= 0) {
			imageFilename = imageFilename.substring(0, imageFilename
					.indexOf("#"));
		}

		if (getGamePlugin() == null) {
			pluginId = "FC";
		} else {
			pluginId = getGamePlugin().getPluginId();
		}

		// The existence check uses the full stored name, while the holder key uses the name cut at
		// '#'.
		if (Util.existsInLibrary(pluginId, getCounterFile())) {
			try {
				baseImage = getImageHolder().getImage(imageFilename);
				if (baseImage == null) {
					baseImage = Util.loadLibraryImage(pluginId,
							getCounterFile()).getImage();
					getImageHolder().addImage(baseImage, imageFilename);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		// fall back to the default counter image if we
		// can't find it in the library.
		if (baseImage == null) {
			// Reached when the file is missing or loading threw, so a piece with a counter file
			// set still gets the default counter.
			baseImage = FCPlugin.getDefaultShipCounterImage();
		}
	}

	protected Image getCurrentImage() {
		loadBaseImage();

		if (baseImage != null) {
			String imageFilename = getImageFilename(getImagePatternName()
					.replace('#', 'a'));
			if (!getImageHolder().isImageAvailable(imageFilename)) {
				getImageHolder().addImage(baseImage, imageFilename);
			}
		} else if (getCounterFile() == null) {
			// With no counter file, a generated image from the attributes is registered under its
			// generated name plus 'a'.
			String generatedImageName = (((FCGenericShipAttributes) attribs)
					.getGenerateImageName());
			if (generatedImageName != null && getGenericImage() != null) {
				String file = getImageFilename(generatedImageName + "a");
				if (!getImageHolder().isImageAvailable(file)) {
					getImageHolder().addImage(getGenericImage(), file);
				}
			}
		}
		return super.getCurrentImage();
	}
}
