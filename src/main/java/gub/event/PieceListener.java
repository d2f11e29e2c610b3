/*
 * Callback that receives each PieceEvent about a game piece.
 */
package gub.event;

public interface PieceListener {
    public void pieceEvent(PieceEvent event);
}
