/*
 * Builds the panel for adding a new piece: a group combo over the plug-in's piece definitions, the
 * filtered list, and fields for hex and label. Choosing a group refilters the list through
 * actionPerformed. addSelectedPiece checks the selection, the position and the label, then creates
 * the piece, sets its label, location and owner, and adds it through the controller. A location
 * picked on the board fills the hex field when the panel is built and is stored back after a
 * successful add.
 */
package gub;

import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.map.BoardLocation;

/**
 * Chooses a kind of piece, by the first part of its breakdown, and the hex
 * and label of the new piece; addSelectedPiece() puts it on the board.
 */
public class GamePieceSelector extends JPanel implements ActionListener
{
    /**
     * First combo entry; selecting it lists every definition.
     */
    static final String ALL = "All";

    protected GameController gc;
    protected JComboBox groups = new JComboBox();
    protected GamePieceList pieceList = new GamePieceList();
    protected JTextField boardHex = new JTextField();
    protected JTextField label = new JTextField();
    /**
     * Fetched once in the constructor and used by every later filtering.
     */
    protected GamePlugin.GamePieceDefinition[] defs;

    public GamePieceSelector(GameController gc, boolean hideIcon)
    {
        super(new BorderLayout());
        this.gc = gc;
        defs = gc.getGamePlugin().getGamePieceDefs();
        groups.addItem(ALL);
        for(int i = 0; i < defs.length; i++)
        {
            String group = defs[i].getFirstBreakdown();
            // Each first breakdown is added once, in the order first met. For example, breakdowns
            // A, B, A give the entries All, A, B.
            if(((javax.swing.DefaultComboBoxModel) groups.getModel()).getIndexOf(group) < 0)
                groups.addItem(group);
        }
        // The listener is attached only after the items are added, and filterPieces is called
        // directly to fill the list for the first entry, All, which the combo selects on its first
        // add.
        groups.addActionListener(this);
        pieceList.setPreview(!hideIcon);
        filterPieces();

        JPanel fields = new JPanel(new GridLayout(2, 2));
        fields.add(new JLabel("Hex:"));
        fields.add(boardHex);
        fields.add(new JLabel("Label:"));
        fields.add(label);
        BoardLocation loc = gc.getGameBoard().getAddPieceLocation();
        if(loc != null)
            boardHex.setText(gc.getGameBoard().formatBoardLocation(loc));

        add(groups, BorderLayout.NORTH);
        add(pieceList.getUserInterface(), BorderLayout.CENTER);
        add(fields, BorderLayout.SOUTH);
    }

    public JTextField getBoardHex()
    {
        return boardHex;
    }

    public void actionPerformed(ActionEvent e)
    {
        filterPieces();
    }

    protected void filterPieces()
    {
        Object group = groups.getSelectedItem();
        Vector vec = new Vector();
        for(int i = 0; i < defs.length; i++)
        {
            if(ALL.equals(group) || defs[i].getFirstBreakdown().equals(group))
                vec.addElement(defs[i]);
        }
        pieceList.setListData(vec);
    }

    /**
     * Puts a piece of the selected kind at the hex typed or picked on the
     * board; an empty label becomes the piece name and a free number.
     */
    public boolean addSelectedPiece()
    {
        GamePlugin.GamePieceDefinition def = (GamePlugin.GamePieceDefinition) pieceList.getSelectedValue();
        if(def == null)
        {
            JOptionPane.showMessageDialog(this, "Select a piece first.");
            return false;
        }
        // Starts from the board's pick. A non-empty hex field overrides it and must parse.
        BoardLocation loc = gc.getGameBoard().getAddPieceLocation();
        String str = boardHex.getText().trim();
        if(str.length() > 0)
        {
            loc = gc.getGameBoard().getMap().convertStringToBoardLocation(str);
            if(loc == null)
            {
                JOptionPane.showMessageDialog(this, "The format for the position is bad.", "Position Format Error",
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        // Reached when there is neither a typed hex nor a board pick.
        if(loc == null)
        {
            JOptionPane.showMessageDialog(this, "Type a hex or click one on the board.");
            return false;
        }
        String text = label.getText().trim();
        if(text.length() == 0)
        {
            // Finds the lowest free number. For example, with "Tank 1" and "Tank 2" taken, the new
            // label is "Tank 3".
            int n = 1;
            while(gc.gamePieceExistsByAttribute(GamePieceAttributes.LABEL, def.getPieceName() + " " + n))
                n++;
            text = def.getPieceName() + " " + n;
        } else if(gc.gamePieceExistsByAttribute(GamePieceAttributes.LABEL, text))
        {
            // A typed label must not match the label of any existing piece.
            JOptionPane.showMessageDialog(this, "Sorry but the name \"" + text + "\" is already used.");
            return false;
        }
        GamePiece gp = def.createGamePiece();
        if(gp == null)
        {
            JOptionPane.showMessageDialog(this, "Problem with creating the piece " + def.getPieceName());
            return false;
        }
        // The location is stored only after every check has passed, so a failed add leaves the
        // board's pick unchanged.
        gc.getGameBoard().setAddPieceLocation(loc);
        GamePieceAttributes attrs = gp.getAttributeObject();
        attrs.setAttribute(GamePieceAttributes.LABEL, text, false);
        attrs.setAttribute(GamePieceAttributes.BOARD_LOCATION, loc, false);
        // The owner becomes the current user only when the piece has none yet.
        if(attrs.getOwner() == null && GUB.getGUB() != null)
            attrs.setAttribute(GamePieceAttributes.OWNER, GUB.getGUB().getUserName(), false);
        gc.addPieceToBoard(gp);
        // The label is cleared but the hex is kept, so the next piece defaults to the same hex.
        label.setText("");
        return true;
    }
}
