/*
 * Callback that receives each BoardEvent describing a change of the board.
 */
package gub.event;

public interface BoardListener {
    public void boardEvent(BoardEvent event);
}
