/*
 * Prompt dialog for a generic ship that asks for a ship definition file and a counter image, both
 * of which must lie under the FC library directory. When the piece already has both a non-generic
 * definition and a counter file, the file fields are hidden and only the superclass fields are
 * shown. Otherwise handleOk validates the chosen paths and stores them on the piece relative to
 * the library, then lets the superclass finish.
 */
package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;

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

public class FCGenericShipPromptDlg extends FCShipPromptDlg implements
		PathSelectorListener {
	PathSelector shipDef;

	PathSelector imageFile;

	ImageIcon icon;

	boolean hideFileFields;

	String raceSelected;

	public FCGenericShipPromptDlg(Frame frame, String title,
			GameController game, GamePiece gp) {
		super(frame, title, game, gp);
	}

	protected JComponent getAdditionalFields() {
		// Counts how many of the two files the piece already has; a count of 2 hides the file
		// fields.
		int match = 0;
		JPanel outerPanel = new JPanel();
		shipDef = new PathSelector("Enter ship definition filename: ",
				JFileChooser.FILES_ONLY);
		shipDef.setColumns(20);
		imageFile = new PathSelector("Enter ship counter-image filename: ",
				JFileChooser.FILES_ONLY);
		imageFile.setColumns(20);
		icon = new ImageIcon();
		imageFile.setPathSelectorListener(this);

		if (GUB.getLibraryDir("FC") != null) {
			shipDef.setPath(GUB.getLibraryDir("FC"));
			imageFile.setPath(GUB.getLibraryDir("FC"));
		}
		FCGenericShip pc = (FCGenericShip) gp;
		String defFile = pc.getShipDefFilename();

		SSD ssd = null;

		System.out.println("FCGenericShip: defFile = " + defFile);

		// A name containing generic.def means no real definition is chosen yet, so the selector
		// keeps the library directory.
		if (defFile.indexOf("generic.def") < 0) {
			shipDef.setPath(Util.getFullPath(GUB.getLibraryDir("FC"), defFile,
					false));
			ssd = new SSD(defFile, GUB.getLibraryDir("FC"), false);
			match++;

		}

		if (pc.getCounterFile() != null) {
			imageFile.setPath(Util.getFullPath(GUB.getLibraryDir("FC"), pc
					.getCounterFile(), false));
			match++;
		}

		if (match == 2) {
			hideFileFields = true;
			return super.getAdditionalFields();
		}
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
		outerPanel.add(shipDef);
		outerPanel.add(imageFile);
		outerPanel.add(new JLabel(icon));
		return addSuperComponent(super.getAdditionalFields(), outerPanel);
	}

	public void pathSelectorUpdated(PathSelector p) {
		ImageIcon newIcon;
		File file = new File(p.getPath());
		// A missing file or a failed load previews the default ship counter instead of an empty
		// label.
		if (!file.exists()) {
			icon.setImage(FCPlugin.getDefaultShipCounterImage());
			repaint();
			return;
		}
		try {
			newIcon = Util.loadImage(p.getPath(), false);
		} catch (Throwable t) {
			icon.setImage(FCPlugin.getDefaultShipCounterImage());
			repaint();
			return;
		}
		icon.setImage(newIcon.getImage());
		repaint();
	}

	public void handleOk(ActionEvent e) {
		// Hidden fields hold nothing to validate, so only the superclass settings are applied.
		if (hideFileFields) {
			super.handleOk(e);
			return;
		}

		FCGenericShip pc = (FCGenericShip) gp;

		if (new File(imageFile.getPath()).isFile()) {
			String path = imageFile.getPath();
			if (!Util.inLibrary(path, "FC")) {
				JOptionPane.showMessageDialog(this,
						"Sorry all counters need to be located under the "
								+ GUB.getLibraryDir("FC") + " directory.");
				return;
			}
			// Stored relative to the library with a '~' prefix: library "/lib/fc" and path
			// "/lib/fc/ships/a.gif" give "~/ships/a.gif".
			path = path.substring(GUB.getLibraryDir("FC").length());
			// The counter is applied here even if the definition checks below reject the input.
			if (icon.getImage() != null) {
				pc.setCounterFile("~" + path);
			}
		}

		if (shipDef.getPath() == null || shipDef.getPath().length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please specify a ship definition.");
			return;
		} else {
			String path = shipDef.getPath();
			if (!Util.inLibrary(path, "FC")) {
				JOptionPane
						.showMessageDialog(this,
								"Sorry all ship definitions need to be located under the "
										+ GUB.getLibraryDir("FC")
										+ " directory.");
				return;
			}
			path = path.substring(GUB.getLibraryDir("FC").length());
			// Empty after trimming the library prefix means the library directory itself was left
			// selected.
			if (path.length() == 0) {
				JOptionPane.showMessageDialog(this,
						"Please specify a ship definition.");
				return;
			}
			pc.setShipDefFilename(path, GUB.getLibraryDir("FC"), false);
			super.handleOk(e);
		}
	}
}
