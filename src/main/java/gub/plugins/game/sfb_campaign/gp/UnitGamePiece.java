/*
 * Represents a campaign unit as a game piece whose extra data lives in UnitGamePieceAttributes;
 * visibility reads and writes pass straight through to it. When drawing, it may swap its image for
 * one from the plug-in's library, which is looked up only once. It draws a blue line along its
 * movement path to its current location before drawing the piece itself.
 */
package gub.plugins.game.sfb_campaign.gp;

import gub.Util;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.io.IOException;
import java.util.List;

import pd.pfranz.map.BoardLocation;

/**
 * A campaign unit (ship or fleet). A plotted move is drawn as a line through its hexes.
 */
public class UnitGamePiece extends GamePiece {
    private Image libraryImage;
    private boolean libraryChecked;

    public UnitGamePiece() {
        super();
    }

    /**
     * The base class builds the attribute object through this hook, and getUnitAttributes casts it
     * back, so the cast depends on this override.
     */
    protected GamePieceAttributes createAttributes() {
        return new UnitGamePieceAttributes(this);
    }

    public UnitGamePieceAttributes getUnitAttributes() {
        return (UnitGamePieceAttributes) getAttributeObject();
    }

    public void setVisibility(int[] ranges) {
        getUnitAttributes().setVisibility(ranges);
    }

    public int[] getVisibility() {
        return getUnitAttributes().getVisibility();
    }

    /** The board the unit is drawn on. */
    public Container getParent() {
        return getGameBoard();
    }

    /** A unit whose image the plug-in does not hold draws the library file of that name. */
    protected Image getCurrentImage() {
        String file = getImageFilename();
        // libraryChecked is set before the load is attempted, so the library is looked up at most
        // once per piece, even when loading fails. Later calls reuse libraryImage or fall back to
        // the base image.
        if (!libraryChecked && file != null && !getImageHolder().isImageAvailable(file)) {
            libraryChecked = true;
            String pluginId = getAttributeObject().getPluginId();
            if (Util.existsInLibrary(pluginId, getImagePatternName())) {
                try {
                    libraryImage = Util.loadLibraryImage(pluginId, getImagePatternName()).getImage();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return libraryImage != null ? libraryImage : super.getCurrentImage();
    }

    public void renderComponent(Graphics g, int x, int y) {
        List path = getMovementPath();
        if (path != null && path.size() > 0 && getGameBoard() != null && getBoardLocation() != null) {
            g.setColor(Color.blue);
            Point from = getGameBoard().getCenterOfBoardLocation((BoardLocation) path.get(0));
            // The loop runs one step past the path's end so the last segment joins the final path
            // hex to the unit's current location. A 2-hex path A,B draws A→B and then B→current.
            for (int i = 1; i <= path.size(); i++) {
                BoardLocation loc = i < path.size() ? (BoardLocation) path.get(i) : getBoardLocation();
                Point to = getGameBoard().getCenterOfBoardLocation(loc);
                g.drawLine(from.x, from.y, to.x, to.y);
                from = to;
            }
        }
        // The base piece is drawn after the path line, so it sits on top of it.
        super.renderComponent(g, x, y);
    }
}
