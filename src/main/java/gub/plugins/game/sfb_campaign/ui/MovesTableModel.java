/*
 * Table model for plotting each game piece's location pulse by pulse, with one row per piece: a
 * name column, a starting-location column and one column per pulse. Each PieceMoves holds the
 * piece, the location the piece had when the model was built, and a fixed-size array of per-pulse
 * locations that cell edits fill in. updatePath turns one row's moves into the piece's drawn
 * movement path and board location. resetPositions returns every piece to its start with an empty
 * path.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.gp.GamePiece;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.map.BoardLocation;

public class MovesTableModel extends AbstractTableModel {
    /**
     * Null when the model was built from a null vector, which getRowCount reports as zero rows;
     * otherwise one entry per piece, in the vector's order, matching the table rows.
     */
    PieceMoves[] pieces;
    /**
     * Set once in the constructor; it fixes both the length of every moves array and the number of
     * pulse columns.
     */
    int numOfPulses;

    public MovesTableModel(Vector pieces, int numOfPulses) {
        this.numOfPulses = numOfPulses;
        init(pieces);
    }

    protected void init(Vector gps) {
        if(gps == null) {
            return;
        }
        pieces = new PieceMoves[gps.size()];
        for(int i = 0; i < pieces.length; i++) {
            pieces[i] = new PieceMoves((GamePiece) gps.elementAt(i), numOfPulses);
        }
    }

    public void updatePath(int row, boolean trailingPath) {
        updatePath(row, trailingPath, true);
    }

    /**
     * In trailing mode the path is the start plus each non-null move in pulse order, and the last
     * point is taken off to become the piece's location: start A with moves B, empty, C leaves the
     * piece on C with path A, B. Otherwise the piece is put back on its start and the path lists
     * the non-null moves from last pulse to first, C then B. Empty pulses are skipped in both
     * modes, and the piece's parent is repainted at the end.
     */
    public void updatePath(int row, boolean trailingPath, boolean repaint) {
        java.util.ArrayList path = new ArrayList();
        BoardLocation[] moves = pieces[row].getMoves();
        if(trailingPath) {
            path.add(pieces[row].getStartLocation());
            for(int i = 0; i < moves.length; i++) {
                if(moves[i] != null) {
                    path.add(moves[i]);
                }
            }
            // With no moves the path holds only the start, and the piece's location is left
            // unchanged.
            if(path.size() > 1) {
                BoardLocation newLoc = (BoardLocation) path.get(path.size() - 1);
                path.remove(path.size() - 1);
                pieces[row].getGp().setBoardLocation(newLoc);
            }
        } else {
            for(int i = moves.length - 1; i >= 0; i--) {
                if(moves[i] != null) {
                    path.add(moves[i]);
                }
            }
            pieces[row].getGp().setBoardLocation(pieces[row].getStartLocation());
        }
        pieces[row].getGp().setMovementPath(path);
        pieces[row].getGp().getParent().repaint();
    }

    public void resetPositions() {
        for(int i = 0; i < pieces.length; i++) {
            pieces[i].getGp().setBoardLocation(pieces[i].getStartLocation());
            pieces[i].getGp().setMovementPath(new ArrayList());
        }
    }

    public PieceMoves[] getMoves() {
        return pieces;
    }

    public int getRowCount() {
        if(pieces == null) {
            return 0;
        }
        return pieces.length;
    }

    public int getColumnCount() {
        // Two fixed columns, Name and Starting, come before the pulse columns.
        return numOfPulses + 2;
    }

    public boolean isCellEditable(int row, int col) {
        if(col < 2) {
            return false;
        }
        return true;
    }

    public String getColumnName(int col) {
        switch(col) {
            case 0:
                return "Name";
            case 1:
                return "Starting";
            default:
                // Pulse columns are numbered from 1, so column 2 is Pulse 1 and column 3 is Pulse
                // 2.
                return "Pulse " + (col - 1);
        }
    }

    public Object getValueAt(int row, int col) {
        switch(col) {
            case 0:
                return pieces[row].getLabel();
            case 1:
                return pieces[row].getFormattedPosition(pieces[row].getStartLocation());
            default:
                // Column col reads moves[col - 2], and an unset pulse shows as an empty string.
                return pieces[row].getFormattedPosition(pieces[row].getMoves()[col - 2]);
        }
    }

    public void setValueAt(Object obj, int row, int col) {
        // The text is parsed into a location, and the move is stored and the cell event fired only
        // when it differs from the current one. An empty pulse takes any parsed location. A filled
        // pulse ignores text that yields no location, so a set move is not cleared by blanking the
        // cell here.
        BoardLocation newLoc = pieces[row].getBoardLocation((String) obj);
        BoardLocation oldLoc = pieces[row].getMoves()[col - 2];
        if(newLoc == oldLoc) {
            return;
        }
        if(oldLoc != null) {
            if(oldLoc.equals(newLoc)) {
                return;
            }
            if(newLoc == null) {
                return;
            }
        }
        pieces[row].getMoves()[col - 2] = newLoc;
        fireTableCellUpdated(row, col);
    }

    public static class PieceMoves {
        private GamePiece gp;
        private BoardLocation startLocation;
        private BoardLocation[] moves;

        public PieceMoves(GamePiece gp, int numOfPulses) {
            setGp(gp);
            // The start is the piece's location when this object is made; resetPositions and
            // non-trailing updatePath put the piece back there.
            setStartLocation(gp.getBoardLocation());
            setMoves(new BoardLocation[numOfPulses]);
        }

        public GamePiece getGp() {
            return gp;
        }

        public void setGp(GamePiece gp) {
            this.gp = gp;
        }

        public BoardLocation getStartLocation() {
            return startLocation;
        }

        public void setStartLocation(BoardLocation startLocation) {
            this.startLocation = startLocation;
        }

        public BoardLocation[] getMoves() {
            return moves;
        }

        public void setMoves(BoardLocation[] moves) {
            this.moves = moves;
        }

        public void clearMoves() {
            for(int i = 0; i < moves.length; i++) {
                moves[i] = null;
            }
        }

        public String getLabel() {
            return gp.getLabel();
        }

        public String getFormattedPosition(BoardLocation loc) {
            if(loc == null) {
                return "";
            }
            return gp.getGameBoard().formatBoardLocation(loc);
        }

        public BoardLocation getBoardLocation(String str) {
            // Null or empty text gives null without consulting the map.
            if(str == null || str.length() == 0) {
                return null;
            }
            return gp.getGameBoard().getMap().convertStringToBoardLocation(str);
        }
    }
}
