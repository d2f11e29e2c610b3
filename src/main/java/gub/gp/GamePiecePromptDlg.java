/*
 * The constructor fills the fields from the piece's attributes, then packs and centres the dialog.
 * OK checks that the label is given and not already used and that the location parses. Only then
 * does it write label, owner and location into the attributes and hand the piece to the game, on
 * or off the board. A failed check shows a message and leaves the dialog open, with the piece
 * unchanged.
 */
package gub.gp;

import gub.GUB;
import gub.GameController;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.map.BoardLocation;
import pd.sgbeal.ui.UIUtils;

/**
 * Asks for the label, owner and hex of a new piece; OK adds it to the board. Subclasses add their
 * fields with getAdditionalFields() and read them in handleOk(). The caller shows the dialog.
 */
public class GamePiecePromptDlg extends JDialog implements ActionListener {
    protected GameController game;
    protected GamePiece gp;
    protected JTextField label;
    protected JTextField owner;
    protected JTextField location;
    /**
     * Read only in handleOk, so it must be set before the user presses OK.
     */
    protected boolean addOffBoard;

    public GamePiecePromptDlg(Frame frame, String title, GameController game, GamePiece gp) {
        super(frame, title, true);
        this.game = game;
        this.gp = gp;
        // init runs from this constructor, so a subclass's getAdditionalFields is called before
        // that subclass's own field initialisers and constructor body have run.
        init();
        postInit();
    }

    protected void init() {
        GamePieceAttributes attrs = gp.getAttributeObject();
        JPanel fields = new JPanel();
        fields.setLayout(new BoxLayout(fields, BoxLayout.Y_AXIS));
        label = new JTextField(attrs.getLabel(), 15);
        fields.add(addField("Label: ", label));
        String user = attrs.getOwner();
        // When the piece has no owner, the current user's name is offered.
        owner = new JTextField(user == null ? GUB.getGUB().getUserName() : user, 15);
        fields.add(addField("Owner: ", owner));
        BoardLocation loc = attrs.getBoardLocation();
        // When the piece has no location, the board's add-piece location is used. When that is
        // null too, the field starts empty.
        if (loc == null) {
            loc = game.getGameBoard().getAddPieceLocation();
        }
        location = new JTextField(loc == null ? "" : game.getGameBoard().formatBoardLocation(loc), 6);
        fields.add(addField("Location: ", location));
        // A subclass's fields go under the three standard rows.
        JComponent more = getAdditionalFields();
        if (more != null) {
            fields.add(more);
        }
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.CENTER);
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // A button's action command defaults to its text, which actionPerformed compares with
        // "OK".
        JButton btn = new JButton("OK");
        btn.addActionListener(this);
        btnPanel.add(btn);
        // Enter in any field presses OK.
        getRootPane().setDefaultButton(btn);
        btn = new JButton("Cancel");
        btn.addActionListener(this);
        btnPanel.add(btn);
        getContentPane().add(btnPanel, BorderLayout.SOUTH);
    }

    /** OK puts the piece off the board instead. */
    public void setAddOffBoard(boolean offBoard) {
        addOffBoard = offBoard;
    }

    /** Packs and centres the dialog; subclasses may do more once it is built. */
    protected void postInit() {
        pack();
        UIUtils.centerDialog(this);
    }

    /** A row of the dialog: the text, then the field. */
    protected JPanel addField(String text, JComponent field) {
        JPanel panel = new JPanel(new BorderLayout());
        JLabel lbl = new JLabel(text);
        lbl.setLabelFor(field);
        panel.add(lbl, BorderLayout.WEST);
        panel.add(field, BorderLayout.CENTER);
        return panel;
    }

    /** The superclass's fields above the panel (the panel alone when there are none). */
    protected JComponent addSuperComponent(JComponent superFields, JPanel panel) {
        if (superFields == null) {
            return panel;
        }
        JPanel both = new JPanel(new BorderLayout());
        both.add(superFields, BorderLayout.NORTH);
        both.add(panel, BorderLayout.CENTER);
        return both;
    }

    /** The fields of the kind of piece; none here. */
    protected JComponent getAdditionalFields() {
        return null;
    }

    public void actionPerformed(ActionEvent e) {
        // Cancel disposes the dialog without touching the piece.
        if ("OK".equals(e.getActionCommand())) {
            handleOk(e);
        } else {
            dispose();
        }
    }

    /** Checks the fields, sets them on the piece and adds it to the board. */
    public void handleOk(ActionEvent e) {
        String text = label.getText().trim();
        if (text.length() == 0) {
            JOptionPane.showMessageDialog(this, "The piece needs a label.");
            return;
        }
        // Labels must be unique in the game: a label already held by a piece is refused.
        if (game.gamePieceExistsByAttribute(GamePieceAttributes.LABEL, text)) {
            JOptionPane.showMessageDialog(this, "Sorry but the name \"" + text + "\" is already used.");
            return;
        }
        // The board's map parses the text; null means it could not be parsed.
        BoardLocation loc = game.getGameBoard().getMap().convertStringToBoardLocation(location.getText());
        if (loc == null) {
            JOptionPane.showMessageDialog(this, "The format for the position is bad.", "Position Format Error",
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The attributes are written only after every check has passed.
        GamePieceAttributes attrs = gp.getAttributeObject();
        attrs.setAttribute(GamePieceAttributes.LABEL, text, false);
        attrs.setAttribute(GamePieceAttributes.OWNER, owner.getText().trim(), false);
        // The parsed location is stored even when addOffBoard is set.
        attrs.setAttribute(GamePieceAttributes.BOARD_LOCATION, loc, false);
        if (addOffBoard) {
            game.addPieceOffBoard(gp);
        } else {
            game.addPieceToBoard(gp);
        }
        // The dialog closes only on success; each failed check above returns with it still open.
        dispose();
    }
}
