/*
 * Builds the view's background from the SSD's image file, falling back to a blank white sheet
 * sized to the boxes when the SSD names no image or the file is missing. The SSD is shared with
 * the click handling, which changes box state or the SSD's selection in place. The handler returns
 * the area to repaint, or null when nothing changed.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.gp.ImageFileDefinition;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;

import javax.swing.ImageIcon;

/**
 * Shows a drawn SSD: its image, or for an SSD without one (abbreviated SSDs) a blank sheet the
 * size of its boxes, with the boxes painted over it. In EDIT_MODE a click steps the box's state,
 * in SELECTION_MODE it toggles the box in the SSD's selection.
 */
public class SSDComponent extends BaseSSDComponent implements SSDModify {
    /**
     * Padding beyond the boxes' far edges. For example, box extent x=10 and width=300 gives a
     * sheet 330 pixels wide.
     */
    static final int MARGIN = 20;

    SSD ssd;

    public SSDComponent(SSD ssd, String baseDir, boolean loadAsResource) {
        this.ssd = ssd;
        this.loadAsResource = loadAsResource;
        if ("none".equals(ssd.getImageFilename())) {
            setImageIcon(createBlankImage(ssd));
        } else {
            ImageFileDefinition def = new ImageFileDefinition(ssd.getImageFilename());
            try {
                setImageIcon(def.getImage(baseDir, loadAsResource));
            } catch (FileNotFoundException e) {
                Util.debug("Image " + def.getFullPath(baseDir, loadAsResource) + " not found");
                setImageIcon(createBlankImage(ssd));
            }
        }
        setSsdUserInterface(ssd);
        showCopyrightText = !ssd.getTournamentShip();
    }

    static ImageIcon createBlankImage(SSD ssd) {
        Rectangle extent = ssd.getBoxExtent();
        BufferedImage image = new BufferedImage(extent.x + extent.width + MARGIN, extent.y + extent.height + MARGIN, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        // Filled explicitly because a new TYPE_INT_RGB image starts black.
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        return new ImageIcon(image);
    }

    public SSD getSSD() {
        return ssd;
    }

    public void setSSD(SSD ssd) {
        this.ssd = ssd;
        setSsdUserInterface(ssd);
        repaint();
    }

    protected Rectangle editMouseClick(int x, int y) {
        SSD.Box box = ssd.findBoxByLocation(x, y);
        if (box == null)
            return null;
        boolean changed = false;
        // In EDIT_MODE, a box that cannot be edited is left unchanged, but listeners are still
        // told of the click.
        if (getMode() == EDIT_MODE && box.canBeEditted()) {
            box.incrementState();
            changed = true;
        } else if (getMode() == SELECTION_MODE) {
            if (ssd.isSelectedBox(box))
                ssd.removeSelectedBoxList(box);
            else
                ssd.addSelectedBoxList(box);
            changed = true;
        }
        // Listeners fire for every box hit, including unchanged ones.
        fireSSDBoxSelectionListeners(box.getX(), box.getY());
        // the whole view, since a box's name and arc text lie outside its rectangle
        return changed ? new Rectangle(0, 0, getWidth(), getHeight()) : null;
    }
}
