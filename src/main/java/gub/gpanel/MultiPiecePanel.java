/*
 * Methods of a panel that shows several pieces: select, update, remove and rename a piece's view,
 * and count the pieces it shows.
 */
package gub.gpanel;

import gub.gp.GamePieceAttributes;

/**
 * A panel that shows several pieces, one view per piece.
 */
public interface MultiPiecePanel {
    public void selectPiece(GamePieceAttributes attribs);

    public boolean updatePiece(GamePieceAttributes attribs);

    public void removePiece(GamePieceAttributes attribs);

    public void renamePiece(String oldName, String newName);

    public int getNumOfPieces();
}
