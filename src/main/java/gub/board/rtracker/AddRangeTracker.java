/*
 * Non-modal dialog in which the user picks the two ends of a range to track, each either a game
 * piece from a shared list or a typed board location. The constructor builds and shows it at once.
 * On OK both ends are checked against the board map, then the AddEntry callback gets this dialog
 * and reads the ends through getFrom and getTo. The dialog is disposed only after the callback
 * returns, so the callback can still read both panels.
 */
package gub.board.rtracker;

import gub.GameController;
import gub.gp.GamePiece;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.pfranz.ui.JTextComboPanel;
import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class AddRangeTracker extends JDialog implements ActionListener {

    /**
     * Filled once by fillPieces and shared by both selectors and both toggles.
     */
    Vector pieces = new Vector();
    JTextComboPanel from;
    JTextComboPanel to;
    GameController gc;
    AddEntry exec;

    public AddRangeTracker(Frame frame, String title, GameController gc, AddEntry exec) {
	super(frame, title, false);
	this.gc = gc;
	this.exec = exec;
	init();
    }

    public RangeTracker.Position getFrom() {
	return getRangeTracker(from);
    }

    public RangeTracker.Position getTo() {
	return getRangeTracker(to);
    }

    /**
     * Text input is parsed by the board map into a Position fixed to that location, and any
     * failure is printed and gives null. A piece selection keeps only the piece's ID, so its
     * location is looked up again each time the range is computed.
     */
    protected RangeTracker.Position getRangeTracker(JTextComboPanel panel) {
	if (panel.isTextField()) {
	    try {
		return new RangeTracker.Position (gc.getGameBoard().getMap().convertStringToBoardLocation(panel.getText()));
	    } catch (Throwable t) {
		t.printStackTrace();
		return null;
	    }
	}
	return new RangeTracker.Position(((GamePieceName)panel.getSelectedItem()).getGamePiece().getID());
    }
    
    /**
     * Only typed text is checked, and it passes when the map parses it to a non-null location
     * without throwing; a piece selection always passes.
     */
    protected boolean isValid(JTextComboPanel panel) {
	if (panel.isTextField()) {
	    try {
		return gc.getGameBoard().getMap().convertStringToBoardLocation(panel.getText()) != null;
	    } catch (Throwable t) {
		return false;
	    }
	}
	return true;
    }


    /**
     * fillPieces must run before the selectors are built, since both are made from its list.
     */
    protected void init() {
	JPanel outerPanel = new JPanel();
	JPanel panel = new JPanel(new BorderLayout());
	JCheckBox box;
	fillPieces(gc);
	from = new JTextComboPanel(pieces);
	to = new JTextComboPanel(pieces);
	box = new JCheckBox(" Position ");
	box.addItemListener(new TogglePosition(from));
	outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));

	panel.add(new JLabel("From : "), BorderLayout.WEST);
	panel.add(from, BorderLayout.CENTER);
	panel.add(box, BorderLayout.EAST);
	outerPanel.add(panel);

	panel = new JPanel(new BorderLayout());
	box = new JCheckBox(" Position ");
	panel.add(new JLabel("To : "), BorderLayout.WEST);
	panel.add(to, BorderLayout.CENTER);
	panel.add(box, BorderLayout.EAST);
	box.addItemListener(new TogglePosition(to));
	outerPanel.add(panel);
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(outerPanel, BorderLayout.NORTH);
	getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);

	pack();
	UIUtils.centerDialog(this);
	show();
    }

    /**
     * The flag counts the box's state changes rather than reading the box. It starts false, so
     * checking the box sets it true and gives the panel empty text, and unchecking hands the piece
     * list back through setData.
     */
    class TogglePosition implements ItemListener {
	boolean position;
	JTextComboPanel panel;
	
	public TogglePosition(JTextComboPanel panel) {
	    this.panel = panel;
	}

	public void itemStateChanged(ItemEvent e) {
	    position = !position;
	    if (position) {
		panel.setText("");
	    } else {
		panel.setData(pieces);
	    }
	}
    }
    
    /**
     * A null result from the controller leaves the list empty.
     */
    protected void fillPieces(GameController gc) {
	Vector pcs = gc.getGamePieces(true);
	if (pcs == null) {
	    return;
	}
	for (int i=0; i<pcs.size(); i++) {
	    pieces.addElement(new GamePieceName((GamePiece)pcs.elementAt(i)));
	}
    }

    /**
     * Cancel closes without calling back. On OK, From is checked before To, and a failing end
     * shows an error anchored to its own panel and leaves the dialog open.
     */
    public void actionPerformed(ActionEvent  ae) {
	if ("CANCEL".equals(ae.getActionCommand())) {
	    dispose();
	} 
	if ("OK".equals(ae.getActionCommand())) {
	    if (!isValid(from)) {
		JOptionPane.showMessageDialog(from, "From position has invalid format!",
					      "Invalid Format", JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    if (!isValid(to)) {
		JOptionPane.showMessageDialog(to, "To position has invalid format!",
					      "Invalid Format", JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    exec.execute(this);
	    dispose();
	}
    }
    
    /**
     * Combo entry whose toString shows the piece's label, or an empty label when it holds no
     * piece.
     */
    public static class GamePieceName {
	GamePiece gp;

	public GamePieceName(GamePiece gp) {
	    this.gp = gp;
	}

	public GamePiece getGamePiece() {
	    return gp;
	}

	public String toString() {
	    if (gp != null) {
		return gp.getLabel();
	    }
	    return "";
	}
    }

    interface AddEntry {
	public void execute(AddRangeTracker dlg);
    }
}
