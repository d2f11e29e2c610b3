/*
 * Displays a fighter SSD's image with its boxes and turns clicks on boxes into selection changes.
 * The constructor loads the image through the SSD's image file definition, falling back to a blank
 * 100 by 100 image when the file is missing, then hands the SSD over as the user interface.
 * editMouseClick toggles the selected box on the SSD, repaints and notifies the selection
 * listeners.
 */
package gub.plugins.game.fc;

import gub.Util;
import gub.plugins.game.sfb.BaseSSDComponent;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;

import javax.swing.ImageIcon;

/**
 * Shows a fighter SSD image with its boxes. A click on a box selects it (a second click clears
 * the selection) and tells the selection listeners.
 */
public class FighterSSDComponent extends BaseSSDComponent {
    FighterSSD ssd;

    public FighterSSDComponent(FighterSSD ssd, String baseDir, boolean loadAsResource) {
        this.ssd = ssd;
        this.loadAsResource = loadAsResource;

        ImageIcon img;
        try {
            img = ssd.getImageFileDefinition().getImage(baseDir, loadAsResource);
        } catch (FileNotFoundException e) {
            Util.debug("Fighter SSD image " + ssd.getImageFilename() + " not found");
            // blank placeholder, so the component still has a size
            img = new ImageIcon(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB));
        }
        setImageIcon(img);
        setSsdUserInterface(ssd);
    }

    protected Rectangle editMouseClick(int x, int y) {
        FighterSSD.Box box = ssd.findBoxByLocation(x, y);
        if (box == null)
            return null;
        // Clicking the already selected box clears the selection; clicking any other box replaces
        // it.
        ssd.setSelectedBox(ssd.getSelectedBox() == box ? null : box);
        repaint();
        // Listeners get the clicked box's position even when the click only cleared the selection.
        fireSSDBoxSelectionListeners(box.getX(), box.getY());
        // Returns null whether or not a box was hit.
        return null;
    }
}
