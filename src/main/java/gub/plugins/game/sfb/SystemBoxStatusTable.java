/*
 * Table over SystemBoxStatusTableModel that gathers each piece's box status array by piece ID and
 * hands the map to the model, then forwards piece add, remove, update and lookup calls to it. Its
 * renderer shows unit header rows in inverted colours and destroyed boxes in red.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class SystemBoxStatusTable extends JTable {
    
    TPUCellRenderrer cellRenderer;
    
    public SystemBoxStatusTable(GameController gc, Vector pieces) {
        this(gc, pieces, false);
    }

    public SystemBoxStatusTable(GameController gc, Vector pieces, boolean hideSWLastUsed) {
        init(gc, pieces, hideSWLastUsed);
    }

    protected void init(GameController gc, Vector pieces, boolean hideSWLastUsed) {
        HashMap hash = new HashMap();
        if (pieces != null) {
            for (int i=0; i<pieces.size(); i++) {
                // Every element must be an SFBMovingGamePiece or the cast fails; pieces with no
                // box status array are left out.
                SFBMovingGamePiece gp = (SFBMovingGamePiece)pieces.elementAt(i);
                SystemBoxStatus[] boxes = gp.getSystemBoxStatus();
                if (boxes != null) {
                    hash.put(gp.getID(), boxes);
                }
            }
        }
        // The model walks the map's key order, so pieces appear in HashMap order rather than the
        // Vector's order.
        setModel(new SystemBoxStatusTableModel(gc, hash, hideSWLastUsed));
    }
    
    public void addPiece(SFBMovingGamePieceAttributes gp) {
        ((SystemBoxStatusTableModel)getModel()).addPiece(gp);
    }
    
    public void removePiece(String id) {
        ((SystemBoxStatusTableModel)getModel()).removePiece(id);
    }
    
    public void updatePiece(String id) {
        ((SystemBoxStatusTableModel)getModel()).updatePiece(id);
    }

    public boolean isPieceListed(String id) {
        return ((SystemBoxStatusTableModel)getModel()).isPieceListed(id);
    }
    
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // One renderer is made on first use, wrapping whatever default renderer the first
        // requested cell had, and is then returned for every cell.
        if (cellRenderer == null)
            cellRenderer = 
                new TPUCellRenderrer(super.getCellRenderer(row, column));
        return cellRenderer;
    }

    /**
     * Lets the wrapped renderer prepare its component first; for header or destroyed-box rows it
     * replaces that component with this label so its colours apply, and otherwise returns the
     * wrapped component unchanged.
     */
    public class TPUCellRenderrer extends JLabel implements TableCellRenderer {

        TableCellRenderer wrappedRenderer;

        public TPUCellRenderrer(TableCellRenderer wrappedRenderer) {
            this.wrappedRenderer = wrappedRenderer;
            this.setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            SystemBoxStatusTableModel boxModel = (SystemBoxStatusTableModel)table.getModel();
            Component comp =
                wrappedRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Null cell values are drawn as empty text.
            if (value == null) value = "";
            if (boxModel.isInverse(row)) {
                comp = this;
                this.setText(value.toString());
                comp.setFont(table.getFont());
                // Header rows swap the table's foreground and background colours; a focused cell
                // shows the normal colours so focus stays visible.
                if (!hasFocus) {
                    comp.setForeground(table.getBackground());
                    comp.setBackground(table.getForeground());
                }
                else {
                    comp.setForeground(table.getForeground());
                    comp.setBackground(table.getBackground());
                }
            }
            else {
                if (boxModel.isBoxDestroyed(row)) {
                    comp = this;
                    this.setText(value.toString());
                    comp.setFont(table.getFont());
                    // Destroyed boxes show red text on the table background, or, when focused,
                    // table-background text on red.
                    if (hasFocus) {
                        comp.setForeground(table.getBackground());
                        comp.setBackground(Color.RED);
                    }
                    else {
                        comp.setForeground(Color.RED);
                        comp.setBackground(table.getBackground());
                    }
                }
            }
            return comp;
        }

    }
}
