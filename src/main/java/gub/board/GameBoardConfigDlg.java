/*
 * Builds a dialog owned by the given frame and stores the game board taken from the controller,
 * passing that board to init during construction.
 */
package gub.board;

import gub.GameController;

import java.awt.Frame;

import javax.swing.JDialog;

public class GameBoardConfigDlg extends JDialog {

    GameBoard board;

    public GameBoardConfigDlg(Frame jf, GameController gc, String maptitle) {
        super(jf);
        board = gc.getGameBoard();
        init(board);
    }

    private void init(GameBoard board) {
    }
}
