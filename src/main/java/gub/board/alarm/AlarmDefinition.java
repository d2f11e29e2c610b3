/*
 * Describes one kind of alarm a game plug-in offers, pairing a kind code, name and description
 * with the class name that implements it. The alarm list dialog shows these definitions for the
 * user to pick one, and createAlarm turns the chosen one into a new Alarm instance.
 */
package gub.board.alarm;

import gub.Util;

//------------------------------------------------------------------------------
//
/**
*	Defines what the plug-in game provides as an alarm definition.
*/
//
//------------------------------------------------------------------------------
public class AlarmDefinition {
  protected short kind;
  protected String name;
  protected String description;
  protected String className;

  //---------------------------------------------------------------------------

  public AlarmDefinition(short kind, String name, String desc, String className) {
    this.kind = kind;
    this.description = desc;
    this.className = className;
    this.name = name;

  }

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the description, so a list or combo box showing these definitions displays their
   * descriptions.
   */
  public String toString() {
    return getDescription();
  }

  public short getKind() {
    return kind;
  }

  /**
   *	Returns the main class name that defines the alarm.
  */
  public String getClassName() {
    return className;
  }

  /**
   *	Create the alarm of this kind
   */
  public Alarm createAlarm() {
    Alarm alarm = null;

    if (className == null)
      return null;

    // newInstance needs a public no-argument constructor; any failure to load, instantiate or cast
    // is printed and yields null, as a null class name does.
    try {
      Class clazz = Util.loadClass(className);
      alarm = (Alarm) clazz.newInstance();
    }
    catch (Exception e) {
      e.printStackTrace();
      System.out.println("Can not find class " + className);
    }

    return alarm;
  }

}
