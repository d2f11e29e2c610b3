/*
 * The constructor builds the standard items, each wired by createItem to actionPerformed.
 * actionPerformed dispatches on the action command to the piece set with setGamePiece. Subclasses
 * can fetch the two info items to place or change them.
 */
package gub.gp;

import gub.Util;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * The menu of a piece: Info, Reveal Info, Move To Front and Remove.
 */
public class StandardGamePiecePopupMenu extends GamePiecePopupMenu {
    static final String ACTION_INFO = "ACTION_INFO";
    static final String ACTION_REVEAL = "ACTION_REVEAL";
    static final String ACTION_TO_FRONT = "ACTION_TO_FRONT";
    static final String ACTION_REMOVE = "ACTION_REMOVE";

    /**
     * Kept so getInfoMenuItems can return them; the other items are not kept.
     */
    protected JMenuItem menuInfo, menuReveal;

    public StandardGamePiecePopupMenu() {
        super();
        menuInfo = createItem("Info...", 'I', ACTION_INFO);
        menuReveal = createItem("Reveal Info...", 'V', ACTION_REVEAL);
        add(menuInfo);
        add(menuReveal);
        add(createItem("Move To Front", 'F', ACTION_TO_FRONT));
        addSeparator();
        add(createItem("Remove", 'M', ACTION_REMOVE));
    }

    /** The items about the piece: Info and Reveal Info. */
    public JMenuItem[] getInfoMenuItems() {
        return new JMenuItem[] {menuInfo, menuReveal};
    }

    public void actionPerformed(ActionEvent e) {
        // Each branch needs gp to be set; an unknown command does nothing.
        String action = e.getActionCommand();
        if (ACTION_INFO.equals(action)) {
            // Opens the attribute dialog over the frame that holds the component the menu was
            // shown on. It gets the plug-in's columns and the piece's info columns, and its title
            // comes from the piece name.
            GamePieceAttributes attrs = gp.getAttributeObject();
            new SinglePieceAttributeDlg(Util.getFirstFrame(getInvoker()), gp.getGamePlugin().getColumnsList(),
                attrs, attrs.getInfoColumnsArray(), attrs.getPieceName() + " Info", false);
        } else if (ACTION_REVEAL.equals(action)) {
            gp.revealInfo();
        } else if (ACTION_TO_FRONT.equals(action)) {
            gp.moveToFront();
        } else if (ACTION_REMOVE.equals(action)) {
            gp.removePiece(getInvoker());
        }
    }
}
