/*
 * Shows a table of attribute objects for the game pieces that pass a subclass filter, with columns
 * named by the subclass and an optional image above. The remaining methods keep the table in step
 * as pieces are added, selected, updated, removed or cleared. New pieces go through the same
 * filter.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.MultiGamePieceAttributeTableModel;
import gub.gpanel.MultiPiecePanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public abstract class UnitTypePanel extends JPanel implements MultiPiecePanel {

    GameController gc;
    JTable table;

    public UnitTypePanel(GameController gc) {
	this.gc = gc;
	// This runs during construction, so a subclass's filter, attribute list and image must not
	// depend on its own fields, which aren't set yet.
	init(gc);
    }

    protected void init(GameController gc) {
	Vector pieces = gc.getGamePieces(true);
	ArrayList list = new ArrayList();
	for (int i = 0; i < pieces.size(); i++) {
	    if (matchesListFilter(((GamePiece) pieces.elementAt(i)))) {
		list.add(((GamePiece) pieces.elementAt(i)).getAttributeObject());
	    }
	}
	// The table columns come from getAttributesList.
	MultiGamePieceAttributeTableModel model = new MultiGamePieceAttributeTableModel(gc, list, getAttributesList(), true);

	table = new JTable(model);
	setLayout(new BorderLayout());
	setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	ImageIcon icon = getTopImage();
	if (icon != null) {
	    JLabel label = new JLabel(icon, SwingConstants.CENTER);
	    label.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
	    add(label, BorderLayout.NORTH);
	}
	add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public GameController getGameController() {
	return gc;
    }

    public MultiGamePieceAttributeTableModel getTableModel() {
	return (MultiGamePieceAttributeTableModel) table.getModel();
    }

    protected abstract boolean matchesListFilter(GamePiece gp);

    protected abstract String[] getAttributesList();

    protected abstract ImageIcon getTopImage();

    public int getNumOfPieces() {
	return table.getRowCount();
    }

    /**
     * Looks the piece up by the ID in the attributes; unknown pieces and pieces that fail the
     * filter are ignored.
     */
    public void addPiece(GamePieceAttributes attribs) {
	GamePiece gp = gc.getGamePiece(attribs.getID());
	if ((gp != null) && matchesListFilter(gp)) {
	    getTableModel().addPiece(attribs);
	}
    }

    /**
     * Replaces any current selection with this piece's single row. An index below zero means the
     * piece isn't listed, and nothing changes.
     */
    public void selectPiece(GamePieceAttributes attribs) {
	int index = getTableModel().findPiece(attribs.getID());
	if (index >= 0) {
	    table.clearSelection();
	    table.addRowSelectionInterval(index, index);
	}
    }

    public void renamePiece(String fromName, String toName) {
    }

    /**
     * Always returns false after passing the attributes to the model.
     */
    public boolean updatePiece(GamePieceAttributes attribs) {
	getTableModel().updatePiece(attribs);
	return false;
    }

    public void removePiece(GamePieceAttributes attribs) {
	getTableModel().removePiece(attribs);
    }

    public void clearPieceList() {
	getTableModel().clearPieceList();
    }

}
