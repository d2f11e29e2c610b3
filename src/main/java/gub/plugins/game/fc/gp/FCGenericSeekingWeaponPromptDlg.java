package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.sgbeal.ui.PathSelector;
import pd.sgbeal.ui.PathSelectorListener;

/**
 * This class is the prompt dialog for an individual seeking weapon. This
 * specifies the type of seeking weapon and other attribute. You may wonder why
 * one would assign a counter for an individual type of warhead. It allows A
 * player to make a different counter for each type of seeking weapon for their
 * own usage.
 * 
 */
public class FCGenericSeekingWeaponPromptDlg extends
		gub.plugins.game.fc.gp.FCSeekingWeaponPromptDlg implements
		PathSelectorListener {
	PathSelector imageFile;

	ImageIcon icon;

	JComboBox typeOfSeekingWeapon;

	boolean hideFileFields;

	public FCGenericSeekingWeaponPromptDlg(Frame frame, String title,
			GameController game, GamePiece gp) {
		super(frame, title, game, gp);
	}

	/**
	 * Shows only the parent's fields when a counter file and a weapon type are both already set.
	 * hideFileFields then stops handleOk from changing the counter file.
	 */
	protected JComponent getAdditionalFields() {
		JPanel outerPanel = new JPanel();
		FCGenericSeekingWeapon pc = (FCGenericSeekingWeapon) gp;
		Vector vec = new Vector();
		vec.addElement("Drone");
		vec.addElement("Plasma");
		if (pc.getSeekingWeaponType() != null
				&& !vec.contains(pc.getSeekingWeaponType())) {
			vec.addElement(pc.getSeekingWeaponType());
		}
		typeOfSeekingWeapon = new JComboBox(vec);
		if (pc.getSeekingWeaponType() != null) {
			typeOfSeekingWeapon.setSelectedItem(pc.getSeekingWeaponType());
		}
		icon = new ImageIcon();

		imageFile = new PathSelector("Enter ship counter-image filename: ",
				JFileChooser.FILES_ONLY);
		imageFile.setPathSelectorListener(this);

		// Stored counter paths are relative to the FC library, so they are expanded to a full path
		// for the selector.
		if (pc.getCounterFile() != null) {
			imageFile.setPath(Util.getFullPath(GUB.getLibraryDir("FC"), pc
					.getCounterFile(), false));
		}

		if (pc.getCounterFile() != null && pc.getSeekingWeaponType() != null) {
			hideFileFields = true;
			return super.getAdditionalFields();
		}

		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
		outerPanel.add(addField("Type Of Seeking Weapon: ", typeOfSeekingWeapon));
		outerPanel.add(imageFile);
		outerPanel.add(new JLabel(icon));
		return addSuperComponent(super.getAdditionalFields(), outerPanel);
	}

	/**
	 * If the chosen file cannot be loaded, the previous preview stays as it was.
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
		FCGenericSeekingWeapon pc = (FCGenericSeekingWeapon) gp;

		// The counter is only replaced when the path names an existing file under the library. It
		// is stored as "~" plus the path relative to the library, e.g. "/lib/FC" and
		// "/lib/FC/ships/a.gif" give "~/ships/a.gif".
		if (!hideFileFields && new File(imageFile.getPath()).isFile()) {
			String path = imageFile.getPath();
			if (!Util.inLibrary(path, "FC")) {
				JOptionPane.showMessageDialog(this,
						"Sorry all counters need to be located under the "
								+ GUB.getLibraryDir("FC") + " directory.");
				return;
			}
			path = path.substring(GUB.getLibraryDir("FC").length());
			if (icon.getImage() != null) {
				pc.setCounterFile("~" + path);
			}
		}

		// This is skipped when the file fields are hidden.
		if (!hideFileFields) {
			pc.setSeekingWeaponType((String) typeOfSeekingWeapon.getSelectedItem());
		}

		super.handleOk(e);
	}
}
