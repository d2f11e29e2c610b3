/*
 * Subclasses build their items with createItem, which registers this menu as each item's listener,
 * and override actionPerformed to act on the action command. setGamePiece must be called before an
 * item fires, because the handlers work on gp.
 */
package gub.gp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Base of the right-click menus of the pieces: it knows its piece and listens to its items.
 */
public class GamePiecePopupMenu extends JPopupMenu implements ActionListener {
    protected GamePiece gp;

    public GamePiecePopupMenu() {
        super();
    }

    public void setGamePiece(GamePiece gp) {
        this.gp = gp;
    }

    public GamePiece getGamePiece() {
        return gp;
    }

    protected JMenuItem createItem(String text, char mnemonic, String action) {
        JMenuItem item = new JMenuItem(text);
        item.setMnemonic(mnemonic);
        item.setActionCommand(action);
        item.addActionListener(this);
        return item;
    }

    /**
     * Does nothing; subclasses handle the commands of their items.
     */
    public void actionPerformed(ActionEvent e) {
    }
}
