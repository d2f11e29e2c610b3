/*
 * Base dialog for choosing pieces to add; selectAddPosition does nothing here, so subclasses that
 * follow the board's picked hex override it.
 */
package gub.plugins.game;

import java.awt.Frame;

import javax.swing.JDialog;

import pd.pfranz.map.BoardLocation;

/**
 * A dialog that chooses pieces to add; the board tells it the hex picked.
 */
public class SelectorDlg extends JDialog
{
    public SelectorDlg(Frame parent, String title, boolean modal)
    {
        super(parent, title, modal);
    }

    /**
     * The hex the user picked on the board for the next piece.
     */
    public void selectAddPosition(BoardLocation hex)
    {
    }
}
