/*
 * Marks a window by the name its saved position is kept under.
 */
package gub.board;

/**
 * A window whose position the game board keeps under its window name.
 */
public interface RestoreSavePosition {
    public String getWindowName();
}
