/*
 * Models a shuttle or fighter whose counter image is loaded from a library file chosen by the
 * player, using the same caching scheme as the generic ship. setCounterFile stores the path and
 * clears the cached image. loadBaseImage lazily reloads it through the image holder or falls back
 * to the default shuttle counter. getCurrentImage registers the result before the superclass
 * draws.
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
 * This class represents a shuttle that the player loads up a library counter
 * for. If no library counter can be found, the default shuttle counter is used.
 * 
 */
public class FCGenericShuttle extends FCShuttleGamePiece implements
		FCGenericUnit {
	/**
	 * Transient cache; null after deserialization until loadBaseImage runs again.
	 */
	transient Image baseImage;

	public FCGenericShuttle(String name, String lbl) {
		super(name, lbl);
	}

	public FCGenericShuttle(GamePieceAttributes attribs) {
		super(attribs);
	}

	public FCGenericShuttle() {
	}

	protected GamePieceAttributes createAttributes() {
		return new FCGenericShuttleAttributes(this);
	}

	public Image getGenericImage() {
		SerializableImage image = ((FCGenericShuttleAttributes) attribs)
				.getGenericImage();
		if (image == null) {
			return null;
		}
		return image.getImage();
	}

	public void setCounterFile(String file) {
		attribs.setAttribute("counter_file", file);
		baseImage = null;
		// The '#' placeholder becomes 'a' in getCurrentImage, e.g. pattern "~/sh/f.gif#" yields
		// "~/sh/f.gifa".
		setImagePatternName(file + "#");
	}

	public String getCounterFile() {
		return (String) attribs.getAttribute("counter_file");
	}

	public String getImageFilename() {
		return getCounterFile() + getFacing();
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
			// Cut at '#' so the holder key matches the bare file name: "~/sh/f.gif#x" gives
			// "~/sh/f.gif".
			imageFilename = imageFilename.substring(0, imageFilename
					.indexOf("#"));
		}

		// Unattached pieces use the FC library.
		if (getGamePlugin() == null) {
			pluginId = "FC";
		} else {
			pluginId = getGamePlugin().getPluginId();
		}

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
			// A counter file that is set but cannot be found or loaded still gets the default
			// shuttle counter.
			baseImage = FCPlugin.getDefaultShuttleCounterImage();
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
			// Without a counter file, a generic image from the attributes is registered under its
			// generated name plus 'a'.
			String generatedImageName = (((FCGenericShuttleAttributes) attribs)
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

	/**
	 * Opens the shuttle dialog that edits this piece's definition and counter.
	 */
	protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc) {
		return new FCGenericShuttlePromptDlg(frame, "Shuttle/Fighter Settings",
				gc, this);
	}
}
