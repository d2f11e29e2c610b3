/*
 * Follows the same flow as the generic ship dialog, but for a shuttle. It collects a fighter
 * definition and a counter image under the FC library, and hides both fields when the piece
 * already has a non-generic definition and a counter. In handleOk it converts the chosen paths to
 * library-relative names before the superclass applies its own settings.
 */
package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.sgbeal.ui.PathSelector;
import pd.sgbeal.ui.PathSelectorListener;

/**
 * This class is used to generate the prompt dialog that asks the user for the
 * fighter definition file and an image.
 * 
 */
public class FCGenericShuttlePromptDlg extends FCShuttlePromptDlg implements
		PathSelectorListener {

	PathSelector fighterDef;

	PathSelector imageFile;

	ImageIcon icon;

	/**
	 * Set when both files are already known; handleOk then skips all file validation.
	 */
	boolean hiddenFileField;

	public FCGenericShuttlePromptDlg(Frame frame, String title,
			GameController game, GamePiece gp) {
		super(frame, title, game, gp);
	}

	protected JComponent getAdditionalFields() {
		int match = 0;
		JPanel outerPanel = new JPanel();
		FCGenericShuttle pc = (FCGenericShuttle) gp;
		icon = new ImageIcon();

		fighterDef = new PathSelector("Enter shuttle definition filename: ",
				JFileChooser.FILES_ONLY);
		fighterDef.setColumns(20);
		imageFile = new PathSelector("Enter shuttle counter-image filename: ",
				JFileChooser.FILES_ONLY);
		if (GUB.getLibraryDir("FC") != null) {
			fighterDef.setPath(GUB.getLibraryDir("FC"));
			imageFile.setPath(GUB.getLibraryDir("FC"));
		}
		String defFile = pc.getFighterDefFilename();
		// A name containing generic.fighter_def counts as no definition chosen, leaving the
		// selector on the library directory.
		if (defFile.indexOf("generic.fighter_def") < 0) {
			fighterDef.setPath(Util.getFullPath(GUB.getLibraryDir("FC"),
					defFile, false));
			match++;
		}
		imageFile.setPathSelectorListener(this);
		if (pc.getCounterFile() != null) {
			imageFile.setPath(Util.getFullPath(GUB.getLibraryDir("FC"), pc
					.getCounterFile(), false));
			match++;
		}
		if (match == 2) {
			hiddenFileField = true;
			return super.getAdditionalFields();
		}
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
		outerPanel.add(fighterDef);
		outerPanel.add(imageFile);
		outerPanel.add(new JLabel(icon));

		return addSuperComponent(super.getAdditionalFields(), outerPanel);
	}

	/**
	 * Unlike the ship dialog, a load failure keeps the previous preview instead of showing a
	 * default counter.
	 */
	public void pathSelectorUpdated(PathSelector p) {
		ImageIcon newIcon;
		try {
			newIcon = Util.loadImage(p.getPath(), false);
		} catch (Throwable t) {
			repaint();
			return;
		}
		icon.setImage(newIcon.getImage());
		repaint();
	}

	public void handleOk(ActionEvent e) {
		if (hiddenFileField) {
			super.handleOk(e);
			return;
		}

		FCGenericShuttle pc = (FCGenericShuttle) gp;

		// A path that is not an existing file, such as the library directory itself, leaves the
		// counter unchanged without a warning.
		if (new File(imageFile.getPath()).isFile()) {
			String path = imageFile.getPath();
			if (!Util.inLibrary(path, "FC")) {
				JOptionPane.showMessageDialog(this,
						"Sorry all counters need to be located under the "
								+ GUB.getLibraryDir("FC") + " directory.");
				return;
			}
			// Library "/lib/fc" and path "/lib/fc/sh/f.gif" give "/sh/f.gif", stored as
			// "~/sh/f.gif".
			path = path.substring(GUB.getLibraryDir("FC").length());
			if (icon.getImage() != null) {
				pc.setCounterFile("~" + path);
			}
		}

		if (fighterDef.getPath() == null || fighterDef.getPath().length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please specify a ship definition.");
			return;
		} else {
			String path = fighterDef.getPath();
			if (!Util.inLibrary(path, "FC")) {
				JOptionPane
						.showMessageDialog(this,
								"Sorry all ship definitions need to be located under the "
										+ GUB.getLibraryDir("FC")
										+ " directory.");
				return;
			}
			path = path.substring(GUB.getLibraryDir("FC").length());
			// Empty here means the library directory itself was selected, which is rejected like
			// an empty field.
			if (path.length() == 0) {
				JOptionPane.showMessageDialog(this,
						"Please specify a ship definition.");
				return;
			}
			// Reached only after every check passes; any earlier return leaves super.handleOk
			// uncalled.
			pc.setFighterDefFilename(path, GUB.getLibraryDir("FC"), false);
			super.handleOk(e);
		}
	}
}
