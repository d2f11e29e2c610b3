/*
 * Holds a comparison code and up to two integer bounds, and decides whether a RangeAlarm's current
 * range meets them.
 */
package gub.board.alarm;

import gub.event.BaseGUBEvent;

//------------------------------------------------------------------------------
//
/**
*	Compares the range of a RangeAlarm with one or two values, using the
*	comparison codes of CriteriaPanel (1 =, 2 <, 3 <=, 4 >, 5 =>, 9 <>,
*	16 Between, 24 Not Between). Between includes both values.
*/
//
//------------------------------------------------------------------------------
public class RangeAlarmCriteria extends AlarmCriteria {
  static final long serialVersionUID = 3170214863502758814L;

  short compareType;
  int value1;
  int value2;

  //---------------------------------------------------------------------------
  public RangeAlarmCriteria(short compareType, int value1, int value2) {
    this.compareType = compareType;
    this.value1 = value1;
    this.value2 = value2;
  }

  public short getCompareType() {
    return compareType;
  }

  public int getValue1() {
    return value1;
  }

  public int getValue2() {
    return value2;
  }

  //---------------------------------------------------------------------------
  public boolean match(Alarm alarm, BaseGUBEvent event) {
    int range = ((RangeAlarm) alarm).getRange();
    // An undefined range (-1) never matches, not even for <> or Not Between.
    if (range < 0)
      return false;

    // min and max make the order of the two values irrelevant. For example, values 5 and 2 with a
    // range of 3 count as between, and so does a range of 2 or 5.
    boolean between = range >= Math.min(value1, value2) && range <= Math.max(value1, value2);
    switch (compareType) {
      case 1:  return range == value1;
      case 2:  return range < value1;
      case 3:  return range <= value1;
      case 4:  return range > value1;
      case 5:  return range >= value1;
      case 9:  return range != value1;
      case 16: return between;
      case 24: return !between;
    }
    // Any code not listed never matches.
    return false;
  }

  public String toString() {
    String text = "Range " + CriteriaPanel.getCompareStringForType(compareType, true) + " " + value1;
    // The second value is written only for the two comparisons that use it.
    if (compareType == 16 || compareType == 24)
      text += " and " + value2;
    return text;
  }
}
