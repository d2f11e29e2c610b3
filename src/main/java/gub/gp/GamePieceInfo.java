/*
 * Entries of the add-piece lists: each says whether it comes from the library, gives its name and
 * icon, and builds a new piece.
 */
package gub.gp;

import javax.swing.ImageIcon;

/**
 * A piece offered in an add-piece list: from the plug-in's pieces file or from its library.
 */
public interface GamePieceInfo {
    public boolean isLibraryPiece();

    public String getPieceName();

    public ImageIcon getImageIcon();

    public GamePiece createGamePiece();
}
