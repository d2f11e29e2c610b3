/*
 * Prompt dialog for a generic misc piece. If the piece already has a counter file, only the
 * inherited fields are shown and OK goes straight to the superclass. Otherwise a path selector
 * with a live image preview is added. OK then requires an existing file under the FC library
 * directory and stores its library-relative path prefixed with "~".
 */
package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.sgbeal.ui.PathSelector;
import pd.sgbeal.ui.PathSelectorListener;

public class FCGenericMiscPromptDlg extends GamePiecePromptDlg implements PathSelectorListener {
    PathSelector imageFile;
    ImageIcon icon;
    /**
     * Set when the piece already had a counter file, which makes handleOk skip all path checks.
     */
    boolean hiddenFileField;

    public FCGenericMiscPromptDlg(Frame frame, String title, GameController game, GamePiece gp) {
        super(frame, title, game, gp);
    }

    protected JComponent getAdditionalFields() {
        JPanel outerPanel = new JPanel();
        FCGenericMisc pc = (FCGenericMisc) gp;
        icon = new ImageIcon();
        imageFile = new PathSelector("Enter ship counter-image filename: ", 0);
        imageFile.setPathSelectorListener(this);


        if (pc.getCounterFile() != null) {
            // The selector is filled in but not added to any panel, because only the inherited
            // fields are returned.
            imageFile.setPath(Util.getFullPath(GUB.getLibraryDir("FC"), pc.getCounterFile(), false));
            hiddenFileField = true;
            return super.getAdditionalFields();
        }

        // image select field
        outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
        outerPanel.add(imageFile);
        outerPanel.add(new JLabel(icon));

        return addSuperComponent(super.getAdditionalFields(), outerPanel);
    }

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
        FCGenericMisc pc = (FCGenericMisc) gp;

        if (hiddenFileField) {
            super.handleOk(e);
            return;
        }

        // The path must be an existing regular file. If it is not, a message is shown and
        // super.handleOk is not called.
        if (new File(imageFile.getPath()).isFile()) {
            String path = imageFile.getPath();
            if (!Util.inLibrary(path, "FC")) {
                JOptionPane.showMessageDialog(this,
                        "Sorry all counters need to be located under the " + GUB.getLibraryDir("FC") + " directory.");
                return;
            }
            // Strips the library directory prefix, so library "/lib/FC" and path
            // "/lib/FC/misc/a.gif" leave "/misc/a.gif", which is stored as "~/misc/a.gif".
            path = path.substring(GUB.getLibraryDir("FC").length());
            // The counter file is set only when a preview image loaded, though super.handleOk runs
            // either way.
            if (icon.getImage() != null) pc.setCounterFile("~" + path);
            super.handleOk(e);
        } else {
            JOptionPane.showMessageDialog(this, "A game piece image needs to be specified");
        }
    }
}
