package gub.plugins.game.fc;

import gub.GUB;
import gub.Util;
import gub.plugins.game.sfb.BaseSSDComponent;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.FileNotFoundException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Shows an SSD image and, depending on the mode, lets the user cycle box states or pick boxes.
 */
public class SSDComponent extends BaseSSDComponent
                          implements SSDModify {
    SSD ssd;

    /**
     * Construct a new SSDComponent for the SSD loaded from the given file.
     *
     * @param fileName The .def filename.
     * @param baseDir The base directory to use.
     * @param loadAsResource <code>true</code> to load the files as
     * resources.  Otherwise, <code>false</code> to treat them as
     * filenames.
     */
    public SSDComponent(final String fileName,
                        final String baseDir,
                        final boolean loadAsResource) {
        // Loads the SSD from the .def file, then passes it on with the same base directory and
        // resource flag.
        this(new SSD(fileName, baseDir, loadAsResource), baseDir, loadAsResource);
    }

    /**
     * Construct a new SSDComponent for the given SSD.
     *
     * @param ssd
     */
    public SSDComponent(final SSD ssd, final String baseDir, final boolean loadAsResource) {
        this.ssd = ssd;
        this.loadAsResource = loadAsResource;

        ImageIcon img;
        // If the image is not found, construction stops here, so the component gets no image icon
        // and no SSD UI hookup, and showCopyrightText keeps its inherited value.
        try {
            img = ssd.getImageFileDefinition().getImage(baseDir, loadAsResource);
        } catch (FileNotFoundException e) {
            Util.debug("Image " + ssd.getImageFileDefinition().getFullPath(baseDir, loadAsResource) + " not found");
            return;
        }

        setImageIcon(img);
        setSsdUserInterface(ssd);

        showCopyrightText = !ssd.getTournamentShip();
    }

    public SSD getSSD() { return ssd; }

    public void setSSD(final SSD ssd) {
        this.ssd = ssd;
        setSsdUserInterface(ssd);
    }

    /**
     * Handles a click at scaled coordinates. Returns the bounds of the box at the current scale
     * when edit or selection mode acted on it, or null when no box was hit or the mode did
     * nothing. Selection listeners fire for any box that was hit, whatever the mode.
     */
    protected Rectangle editMouseClick(final int scaledX, final int scaledY) {
        final SSD.Box box = ssd.findBoxByLocation(scaledX, scaledY);
        Rectangle rect = null;

        if (box != null) {
            if (getMode() == EDIT_MODE && box.canBeEditted()) {
                // cycle the box state, wrapping from the last state back to the first
                if (box.getState() == 3) {
                    box.setState(1);
                } else {
                    // Any state other than 3 steps up by one, so the cycle runs 1 -> 2 -> 3 -> 1
                    // and a state of 0 moves to 1.
                    box.setState(box.getState() + 1);
                }

                rect = box.getBoundRectangle(getScaleX(), getScaleY());
            } else if (getMode() == SELECTION_MODE) {
                // In selection mode a click toggles the box in or out of the SSD's selected list.
                if (ssd.isSelectedBox(box)) {
                    ssd.removeSelectedBoxList(box);
                } else {
                    ssd.addSelectedBoxList(box);
                }

                rect = box.getBoundRectangle(getScaleX(), getScaleY());
            }

            // notify any widgets to update
            fireSSDBoxSelectionListeners(box.getX(), box.getY());
        }

        return rect;
    }




    /**
     * Display an interactive SSD panel.
     *
     * @param ssd SSD to display
     * @return the frame component which can be closed, or whatever.
     */

    public static JFrame viewSSD(final SSD ssd) {
	// Opens the SSD in edit mode, with images loaded from the FC library directory as files rather
	// than resources.
	JFrame frame = new JFrame();
	String baseDir = GUB.getLibraryDir("FC");

	SSDComponent ssdComp = new SSDComponent(ssd, baseDir, false);
	ssdComp.setLocation(10,10);
	ssdComp.setMode(SSDComponent.EDIT_MODE);

	JScrollPane scroller = new JScrollPane(ssdComp);
	// Caps the scroller at the component's own size so it does not grow past the image.
	Dimension dim = new Dimension(ssdComp.getWidth(), ssdComp.getHeight());
	scroller.setMaximumSize(dim);
        System.out.println("width = "+ssdComp.getWidth() + " height = "+ssdComp.getHeight());
	frame.setSize(ssdComp.getWidth(), ssdComp.getHeight());
	frame.getContentPane().add(scroller);
	frame.show();
	return frame;
    }

    /**
     * Expects args[0] to be the base directory and args[1] the ship to load. Fewer than two
     * arguments throws ArrayIndexOutOfBoundsException.
     */
    public static void main(final String[] args) {
        final JFrame frame = new JFrame();
        final SSD ssd = new SSD();
        ssd.loadShip(args[1], args[0], false, true);

        final SSDComponent ssdComp = new SSDComponent(ssd, args[0], false);
        ssdComp.setLocation(10, 10);
        ssdComp.setMode(EDIT_MODE);
        final JScrollPane scroller = new JScrollPane(ssdComp);
        final Dimension dim = new Dimension(ssdComp.getWidth(), ssdComp.getHeight());
        scroller.setMaximumSize(dim);
        frame.setSize(ssdComp.getWidth(), ssdComp.getHeight());
        frame.getContentPane().add(scroller);
        frame.show();
    }
}
