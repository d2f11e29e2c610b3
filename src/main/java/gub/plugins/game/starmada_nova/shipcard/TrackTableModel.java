/*
 * Shows an int array as a fixed grid filled row by row. Cells past the array's end show a dash,
 * and cells past the damage index show X; each setter notifies table listeners.
 */
package gub.plugins.game.starmada_nova.shipcard;

import javax.swing.table.AbstractTableModel;

public class TrackTableModel extends AbstractTableModel {
  int[] track;
  int damageIndex;
  int maxRow, maxCol;

  public TrackTableModel(int[] track, int row, int col) {
    this.track = track;
    maxCol = col;
    maxRow = row;
  }

  public void setTrack(int[] t) {
    track = t;
    fireTableDataChanged();
  }

  public void setDamageIndex(int d) {
    damageIndex = d;
    fireTableDataChanged();
  }

  public int getRowCount() {
    return maxRow;
  }

  public int getColumnCount() {
    return maxCol;
  }

  /**
   * In a 4-column grid, row 1 col 2 maps to index 6; with damageIndex 5 it shows X, and with
   * damageIndex 0 (the default) only index 0 shows its number.
   */
  public Object getValueAt(int row, int col) {
    if (track == null) {
      return "-";
    } else if ((row * maxCol + col) >= track.length) {
      return "-";
    } else if (((row * maxCol) + col) > damageIndex) {
      return "X";
    } else {
      return "" + track[row * maxCol + col];
    }
  }
}
