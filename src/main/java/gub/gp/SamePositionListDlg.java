/*
 * A modal or modeless dialog that lists the attributes of several pieces in a table and acts on
 * the selected rows. It adds a "Tops Only" check box and Bring To Top and Remove buttons, and it
 * handles commands for creating and destroying stack pieces. actionPerformed first passes each
 * event to the parent class and then switches on the action command. Each handler reads the
 * selected table rows as indexes into the table model's piece array. Handlers that take rows out
 * of the table sort those row numbers and remove them from last to first. The table starts
 * filtered to pieces that are not in a stack, and toggling the check box adds the stacked pieces
 * at the same location back or filters them out again.
 */
package gub.gp;

import gub.GameController;
import gub.Util;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.pfranz.util.SortUtil;

public class SamePositionListDlg extends MultiPieceAttributeDlg {
    public static final String ACTION_BRING_TO_TOP="ACTION_BRING_TO_TOP";
    public static final String ACTION_REMOVE="ACTION_REMOVE";
    public static final String ACTION_CREATE_STACK="ACTION_CREATE_STACK";
    public static final String ACTION_DESTROY_STACK = "ACTION_DESTROY_STACK";
    public static final String ACTION_SHOW_TOPS_CHANGED = "ACTION_SHOW_TOPS_CHANGED";

    public SamePositionListDlg(Frame frame,
            GameController gc, GamePieceAttributes[] gpa, String[] attributes,
            String title, boolean modal) {
        super(frame, gc, gpa, attributes, title, modal);
    }
    public SamePositionListDlg(GameController gc,
            GamePieceAttributes[] gpa, String[] attributes, String title,
            boolean modal) {
        super(gc, gpa, attributes, title, modal);
    }

    public SamePositionListDlg(GameController gc, GamePieceAttributes[] gpa,
            String[] attributes, String title) {
        this(gc, gpa, attributes, title, true);
    }


    public void addButtons(JPanel panel) {
        JCheckBox checkBox = new JCheckBox("Tops Only", true);
        checkBox.setActionCommand(ACTION_SHOW_TOPS_CHANGED);
        checkBox.addActionListener(this);
        panel.add(checkBox);
        // The check box starts selected, so the rows are filtered to pieces not in a stack to
        // match it before the dialog is used.
        showTopsChanged(true);
        JButton btn = new JButton("Bring To Top");
        btn.addActionListener(this);
        btn.setActionCommand(ACTION_BRING_TO_TOP);
        panel.add(btn);
        btn = new JButton("Remove");
        btn.addActionListener(this);
        btn.setActionCommand(ACTION_REMOVE);
        panel.add(btn);
        super.addButtons(panel);
        // Zeroes the margins of every button in the panel, including any that the parent class
        // added.
        for (int i=0;i<panel.getComponentCount();i++) {
            if (panel.getComponent(i) instanceof JButton) {
                ((JButton)panel.getComponent(i)).setMargin(new Insets(0,0,0,0));
            }
        }
    }

    public void actionPerformed(ActionEvent ae) {
        // The parent class sees every command first, and the commands below are then handled here
        // as well.
        super.actionPerformed(ae);
        if (ae.getActionCommand().equals(ACTION_BRING_TO_TOP)) {
            // bring the selected pieces to the top
            JTable table = getTable();
            int[] rows = table.getSelectedRows();
            if (rows == null || rows.length == 0) {
                return;
            }
            for (int i=0;i<rows.length;i++) {
                GamePieceAttributes attribs = ((MultiGamePieceAttributeTableModel)table.getModel()).getGamePieces()[rows[i]];
                if (attribs == null) {
                    continue;
                }
                // bring it to the front
                GamePiece gp = gc.getGamePiece(attribs.getID());
                gp.moveToFront();
            }
        } else if (ae.getActionCommand().equals(ACTION_CREATE_STACK)) {
            JTable table = getTable();
            int[] rows = table.getSelectedRows();
            if (rows == null || rows.length == 0) {
                return;
            }
            // vec and ids grow in step and hold only pieces that the controller can still resolve,
            // so the stack's ID list matches its member pieces.
            Vector vec = new Vector();
            Vector ids = new Vector();
            for (int i=0;i<rows.length;i++) {
                GamePieceAttributes attribs = ((MultiGamePieceAttributeTableModel)table.getModel()).getGamePieces()[rows[i]];
                if (attribs == null) {
                    continue;
                }
                // make sure this is a valid piece, etc
                GamePiece gp = gc.getGamePiece(attribs.getID());
                if (gp != null) {
                    vec.addElement(gp);
                    ids.addElement(attribs.getID());
                }
            }
            String label = JOptionPane.showInputDialog(table, "Name of the Stack Piece:", "", -1);
            // A cancelled input dialog returns null, and nothing is created.
            if (label == null) {
                return;
            }
            // Stack names must be unique among piece labels, so a duplicate stops here before any
            // piece is built.
            if (gc.gamePieceExistsByAttribute("Label", label)) {
                JOptionPane.showMessageDialog(table, "Sorry but the name \"" + label + "\" is already used.");
                return;
            }
            GamePiece stackPiece = gc.getGamePlugin().createStackPiece(Util.getFirstFrame(this), vec, label);
            // The new stack piece is put on the board before it records its members. Each member
            // then stores the stack's ID, which links the pieces in both directions.
            gc.addPieceToBoard(stackPiece);
            stackPiece.setStackPieceIds(ids);
            // go through the other pieces, and set their parent ID to be the stack piece
            for (int i=0;i<vec.size();i++) {
                GamePiece gp = (GamePiece)vec.elementAt(i);
                gp.setStackPiece(stackPiece.getID());
            }
        } else if (ae.getActionCommand().equals(ACTION_DESTROY_STACK)) {
            JTable table = getTable();
            int[] rows = table.getSelectedRows();
            if (rows == null || rows.length == 0) {
                return;
            }
            Vector vec = new Vector();
            for (int i=0;i<rows.length;i++) {
                GamePieceAttributes attribs = ((MultiGamePieceAttributeTableModel)table.getModel()).getGamePieces()[rows[i]];
                if (attribs == null) {
                    continue;
                }
                // Rows that are not stack pieces are skipped. Their rows stay in the table.
                if (!attribs.isStackPiece()) continue;
                // make sure this is a valid piece, etc
                GamePiece gp = gc.getGamePiece(attribs.getID());
                if (gp != null) {
                    // ok.. clear the stack piece for all pieces
                    // remove the stack piece, etc
                    Vector ids = gp.getStackPieceIds();
                    for (int j=0;j<ids.size();j++) {
                        GamePiece pc = gc.getGamePiece((String)ids.elementAt(j));
                        if (pc != null) {
                            // Setting an empty stack ID takes each member out of the stack before
                            // the stack piece itself is discarded.
                            pc.setStackPiece("");
                        }
                    }
                    gp.setStackPieceIds(new Vector());
                    gp.discardPiece();
                    vec.addElement(new Integer(rows[i]));
                }
            }
            // now remove all the destroyed guys... need to remove from last
            // line on up
            SortUtil.bubbleSort(vec, SortUtil.intCompare);
            for (int i=vec.size()-1;i>=0;i--) {
                ((MultiGamePieceAttributeTableModel)table.getModel()).removeGamePiece(
                        ((Integer)vec.elementAt(i)).intValue());
            }
        } else if (ae.getActionCommand().equals(ACTION_REMOVE)) {
            JTable table = getTable();
            int[] rows = table.getSelectedRows();
            if (rows == null || rows.length == 0) {
                return;
            }
            Vector vec = new Vector();
            for (int i=0;i<rows.length;i++) {
                GamePieceAttributes attribs = ((MultiGamePieceAttributeTableModel)table.getModel()).getGamePieces()[rows[i]];
                if (attribs == null) {
                    continue;
                }
                // remove it from the board!
                GamePiece gp = gc.getGamePiece(attribs.getID());
                // Only a piece whose removePiece returns true has its row dropped from the table.
                if (gp.removePiece(table)) {
                    vec.addElement(new Integer(rows[i]));
                }
            }
            // now remove all the destroyed guys... need to remove from last
            // line on up
            SortUtil.bubbleSort(vec, SortUtil.intCompare);
            for (int i=vec.size()-1;i>=0;i--) {
                ((MultiGamePieceAttributeTableModel)table.getModel()).removeGamePiece(
                        ((Integer)vec.elementAt(i)).intValue());
            }
        } else if (ae.getActionCommand().equals(ACTION_SHOW_TOPS_CHANGED)) {
            showTopsChanged(((JCheckBox)ae.getSource()).isSelected());
        }
    }

    /**
     * Shows only the top pieces, or adds back the stacked pieces at the
     * same board location.
     */
    private void showTopsChanged(boolean newValue) {
        MultiGamePieceAttributeTableModel workingModel =
            (MultiGamePieceAttributeTableModel)table.getModel();
        // Tops only: the index advances only when a row is kept, because removing row i moves the
        // next row into position i.
        if (newValue) {
            int i=0;
            while (i < workingModel.getRowCount()) {
                GamePieceAttributes attribs =
                    workingModel.getGamePieceAttribute(i);
                if (!attribs.inStack()) {
                    i++;
                } else {
                    workingModel.removeGamePiece(i);
                }
            }
        } else {
            // With no rows there is no location to use. Row 0 stands in for the location shared by
            // the whole list.
            if (workingModel.getRowCount() == 0) {
                return;
            }
            GamePieceAttributes samplePiece =
                workingModel.getGamePieceAttribute(0);
            // Pieces found at the sample's board location are scanned, and only stacked ones are
            // added, because the rows not in a stack are already shown.
            Vector pcs = gc.findGamePieceExistsByAttribute(
                    "boardLocation",
                    samplePiece.getBoardLocation(),
                    2);
            for (int i=0;i<pcs.size();i++) {
                GamePieceAttributes newPiece =
                    ((GamePiece)pcs.get(i)).attribs;

                if (newPiece.inStack()) {
                    workingModel.addPiece(newPiece);
                }
            }
        }

    }

}
