package gub.board.alarm;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

//------------------------------------------------------------------------------
//
/**
*	The table model used by DlgAlarmList to display a list of registered alarms.
*/
//
//------------------------------------------------------------------------------
public class AlarmTableModel extends AbstractTableModel {

  //---------------------------------------------------------------------------
  // table columns
  public final int TYPE_COLUMN     = 0;
  /**
   * These are constant expressions, so they can serve as case labels. getColumnCount must stay one
   * above the highest index.
   */
  public final int REPEAT_COLUMN   = 1; // true/false
  public final int TRIGGER_COLUMN  = 2; // description of trigger
  public final int CRITERIA_COLUMN = 3; // description of criteria
  public final int MESSAGE_COLUMN  = 4;

  AlarmDefinition[] defs;
  ArrayList alarms; // current registerd alarms at start of DlgAlarmList

  // ---------------------------------------------------------------------------
  public AlarmTableModel(AlarmDefinition[] defs, ArrayList alarms) {
    this.defs = defs;
    // Keeps the given list itself. Null is allowed and reads as zero rows until addAlarm creates a
    // list.
    this.alarms = alarms;
  }

  /** Add a new alarm to end of table */
  public void addAlarm(Alarm alarm) {
    if (alarms == null) alarms = new ArrayList();
    alarms.add(alarm);
    // Example: after an add brings the list to size 3, row 2 is reported as inserted.
    fireTableRowsInserted(alarms.size() - 1, alarms.size() - 1);
  }

  /** get an alarm at a given index */
  public Alarm getAlarm(int index) {
    if (alarms == null) return null;
    return (Alarm) alarms.get(index);
  }

  /** Remove an alarm at a given index */
  public Alarm deleteAlarm(int index) {
    if (alarms == null) return null;
    Alarm alarm = (Alarm) alarms.remove(index);
    // Listeners are notified after the removal, so they see the new row count.
    fireTableRowsDeleted(index, index);
    return alarm;
  }

  /** Notify of an Alarm being updated */
  public void updateAlarm(int index) {
    fireTableRowsUpdated(index, index);
  }

  //---------------------------------------------------------------------------

  public int getColumnCount() {
    return 5; // kind, repeating, trigger, criteria & message
  }

  /** return the name of a given column.*/
  public String getColumnName(int col) {
    switch (col) {
      case TYPE_COLUMN: return "Kind";
      case REPEAT_COLUMN: return "Repeating";
      case TRIGGER_COLUMN: return "Trigger";
      case CRITERIA_COLUMN: return "Criteria";
      case MESSAGE_COLUMN: return "Message";
    }
    return "";
  }

  public int getRowCount() {
    if (alarms == null)
      return 0;
    return alarms.size();
  }

  /**
   *	get a column data for a given row.
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    // Only called for rows below getRowCount, so alarms is not null here.
    Alarm alarm = (Alarm) alarms.get(rowIndex);
    switch (columnIndex) {
      case TYPE_COLUMN:
        return getDefinitionName(alarm.getKind());
      case REPEAT_COLUMN:
        return alarm.isRepeating() ? "true" : "false";
      case TRIGGER_COLUMN:
        // Objects are returned rather than text, and the table renders them with toString. The
        // criteria may be null.
        return alarm; // model will use .toString() of alarm
      case CRITERIA_COLUMN:
        return alarm.getCriteria();
      case MESSAGE_COLUMN:
        return alarm.getMessage();
    }

    return "";
  }

  //---------------------------------------------------------------------------
  /**
   * return the name of the alarm definition given a alarm kind.
   */
  public String getDefinitionName(short kind) {
    // A missing definition list and an unknown kind both give a label such as "Kind #3".
    if (defs == null) {
      return "Kind #"+kind;
    }

    for (int i = 0; i < defs.length; i++) {
      if (defs[i].getKind() == kind) {
        return defs[i].getName();
      }
    }
    return "Kind #"+kind;
  }

}
