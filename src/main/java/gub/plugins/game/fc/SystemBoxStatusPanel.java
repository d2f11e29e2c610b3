/*
 * Shows a scrollable Swing table of system box usage for a set of units, drawn from the
 * controller's game pieces at construction and changed later through addPiece, removePiece and
 * updatePiece. The table model keeps a flat list of rows, each pairing a piece id with a box, and
 * a null box marks a unit's header row. A unit's rows always sit together, with the header first,
 * which removal and rebuilding depend on. The renderer reads the same model to colour header and
 * destroyed-box rows. The hiding flag is fixed at construction for the whole panel.
 */
package gub.plugins.game.fc;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.fc.gp.FCMovingGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The weapon status window: for each unit a header row, then one row per system box with its
 * weapon state and last use. Destroyed boxes are red. The opponents' view hides the weapon
 * states and the modes of seeking weapons.
 */
public class SystemBoxStatusPanel extends JPanel {

    BoxStatusTableModel model;

    public SystemBoxStatusPanel(GameController gc) {
        this(gc, true);
    }

    public SystemBoxStatusPanel(GameController gc, boolean myPieces) {
        // The opponents' panel, built with myPieces false, gets hideFireInfo true.
        model = new BoxStatusTableModel(gc, !myPieces);
        if (gc != null) {
            Vector pieces = gc.getGamePieces(false);
            for (int i = 0; i < pieces.size(); i++) {
                GamePiece gp = (GamePiece)pieces.elementAt(i);
                // A piece is listed only if its attribute object is an FCMovingGamePieceAttributes
                // and its local ownership matches myPieces, so the two views never share units.
                if (gp.getAttributeObject() instanceof FCMovingGamePieceAttributes && gp.isLocalOwner() == myPieces)
                    model.addPiece((FCMovingGamePieceAttributes)gp.getAttributeObject());
            }
        }
        JTable table = new JTable(model);
        table.setDefaultRenderer(Object.class, new BoxStatusRenderer());
        setLayout(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
        // The viewport is sized from the rows present now, so rows added later scroll rather than
        // grow the window.
        table.setPreferredScrollableViewportSize(table.getPreferredSize());
    }

    public void addPiece(FCMovingGamePieceAttributes gp) {
        model.addPiece(gp);
    }

    public void removePiece(String id) {
        model.removePiece(id);
    }

    public void updatePiece(String id) {
        model.updatePiece(id);
    }

    public boolean isPieceListed(String id) {
        return model.indexOf(id) >= 0;
    }

    static class BoxStatusTableModel extends AbstractTableModel {
        static final String[] colNames = { "Unit", "System", "State", "Last Used", "Used As", "Mode" };

        GameController gc;
        boolean hideFireInfo;
        /** Rows of [piece id, SystemBoxStatus or null for the header row]. */
        ArrayList rows = new ArrayList();

        BoxStatusTableModel(GameController gc, boolean hideFireInfo) {
            this.gc = gc;
            this.hideFireInfo = hideFireInfo;
        }

        /**
         * Linear scan returning the first row for the id, which is the unit's header row because
         * insertRows puts it first; the id must not be null, since equals is called on it.
         */
        int indexOf(String id) {
            for (int i = 0; i < rows.size(); i++) {
                if (id.equals(((Object[])rows.get(i))[0]))
                    return i;
            }
            return -1;
        }

        /** Units without system boxes are not listed. */
        void addPiece(FCMovingGamePieceAttributes gp) {
            // Duplicate adds are ignored, so a unit is never listed twice.
            if (indexOf(gp.getID()) >= 0)
                return;
            insertRows(rows.size(), gp.getID(), gp.getSystemBoxStatus());
            fireTableDataChanged();
        }

        void insertRows(int at, String id, SystemBoxStatus[] status) {
            // A null status array adds no rows at all, not even a header.
            if (status == null)
                return;
            // A unit with 3 boxes gets 4 rows: the header with a null box, then one row per box in
            // array order.
            rows.add(at++, new Object[] { id, null });
            for (int i = 0; i < status.length; i++)
                rows.add(at++, new Object[] { id, status[i] });
        }

        int removeRows(String id) {
            int start = indexOf(id);
            // Repeatedly removing at the same index works because a unit's rows are contiguous;
            // returns -1 when the id is absent.
            while (start >= 0 && start < rows.size() && id.equals(((Object[])rows.get(start))[0]))
                rows.remove(start);
            return start;
        }

        void removePiece(String id) {
            if (removeRows(id) >= 0)
                fireTableDataChanged();
        }

        /** Rebuilds the unit's rows from its current system boxes. */
        void updatePiece(String id) {
            // Rows are reinserted at the old start index so the unit keeps its place; if the piece
            // is gone or is no longer an FC unit, its rows stay removed.
            int start = removeRows(id);
            if (start < 0)
                return;
            GamePiece gp = gc.getGamePiece(id);
            if (gp != null && gp.getAttributeObject() instanceof FCMovingGamePieceAttributes)
                insertRows(start, id, ((FCMovingGamePieceAttributes)gp.getAttributeObject()).getSystemBoxStatus());
            fireTableDataChanged();
        }

        SystemBoxStatus getBox(int row) {
            return (SystemBoxStatus)((Object[])rows.get(row))[1];
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return colNames.length;
        }

        public String getColumnName(int col) {
            return colNames[col];
        }

        public Object getValueAt(int row, int col) {
            String id = (String)((Object[])rows.get(row))[0];
            SystemBoxStatus box = getBox(row);
            if (col == 0) {
                // Falls back to the raw id when there is no controller or the piece is no longer
                // found.
                GamePiece gp = gc == null ? null : gc.getGamePiece(id);
                return gp == null ? id : gp.getLabel();
            }
            // Header rows show only the unit column.
            if (box == null)
                return "";
            boolean seeking = SSD.isDroneBox(box.getKind()) || SSD.isPlasmaBox(box.getKind()) || SSD.isPlasmaRackBox(box.getKind());
            switch (col) {
            case 1:
                return box.getLabel();
            case 2:
                return hideFireInfo || box.getCurrentState() == null ? "" : box.getCurrentState();
            case 3:
                // A negative last-used turn means the box has not been used, so the cell is blank.
                if (box.getLastUsedTurn() < 0)
                    return "";
                // Shown as one-based turn and impulse quarter: turn 2, impulse 13 gives "3.4",
                // since 13 / 4 = 3 plus 1.
                return (box.getLastUsedTurn() + 1) + "." + (box.getLastUsedImpulse() / 4 + 1);
            case 4:
                return box.getUsedAs() == 0 ? "" : SSD.getKindName(box.getUsedAs());
            case 5:
                // In the opponents' view the mode is hidden only for drone, plasma and plasma rack
                // boxes; other modes remain visible.
                return (hideFireInfo && seeking) || box.getLastUsedMode() == null ? "" : box.getLastUsedMode();
            default:
                return "";
            }
        }
    }

    /** Header rows inverted, destroyed boxes red. */
    static class BoxStatusRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            // The super call sets the cell text and the default or selection colours, which the
            // lines below then override.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            SystemBoxStatus box = ((BoxStatusTableModel)table.getModel()).getBox(row);
            if (box == null) {
                // Header rows swap foreground and background whether or not they are selected.
                setForeground(table.getBackground());
                setBackground(table.getForeground());
            } else if (!isSelected) {
                // A negative box status draws the row in red; selected box rows keep the selection
                // colours set by super.
                setForeground(box.getStatus() < 0 ? Color.red : table.getForeground());
                // The background is reset because one renderer component is reused for every cell.
                setBackground(table.getBackground());
            }
            return this;
        }
    }
}
