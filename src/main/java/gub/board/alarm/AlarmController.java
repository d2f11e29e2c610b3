package gub.board.alarm;

import gub.GameController;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class AlarmController {
  GameController gc;
  ArrayList registeredAlarms;

  public static final short RANGE_ALARM = 1;

  //---------------------------------------------------------------------------
  public AlarmController(GameController gc) {
    this.gc = gc;
  }

  /**
   *	Return the associated game controller that has this alarm controller
   *	attached to it.
   */
  public GameController getGameController() {
    return gc;
  }

  //---------------------------------------------------------------------------
  public void addAlarm(Alarm alarm) {
    // The list is created on first use; before that, getRegisteredAlarms returns null.
    if (registeredAlarms == null) registeredAlarms = new ArrayList();

    // The controller is set before the alarm joins the list, because displaying its message needs
    // it.
    alarm.registeredHandler(this);
    registeredAlarms.add(alarm);
    // The board receives this same list object.
    gc.getGameBoard().setAlarms(registeredAlarms);
  }

  //---------------------------------------------------------------------------
  public void deleteAlarm(Alarm alarm) {
    alarm.unregisteredHandler(this);
    if (registeredAlarms != null) {
      // Removes the first entry equal to alarm. unregisteredHandler runs even when no list exists
      // yet.
      registeredAlarms.remove(alarm);
    }
  }

  public void editAlarm(Alarm alarm) {
    alarm.unregisteredHandler(this);
    alarm.registeredHandler(this);
  }

  //---------------------------------------------------------------------------
  public ArrayList getRegisteredAlarms() {
    return registeredAlarms;
  }

  //---------------------------------------------------------------------------
  public List findAlarms(String key) {
    ArrayList results = new ArrayList();

    if (registeredAlarms==null) registeredAlarms = new ArrayList();

    for (int i = 0; i < registeredAlarms.size(); i++) {
      Alarm alarm = (Alarm) registeredAlarms.get(i);

      // A null key finds only alarms that have no key. The result is a new list, so changing it
      // leaves the registered alarms as they are.
      if (key == null && alarm.getKey() == null) {
        results.add(alarm);
      }
      else if (key != null && key.equals(alarm.getKey())) {
        results.add(alarm);
      }
    }

    return results;
  }

  //---------------------------------------------------------------------------
  /**
   *	Register the alarms added to the alarm controller with the
   *	alarm controller.
   */
  public void registerAlarms() {
    ArrayList alarms = gc.getGameBoard().getAlarms();

    if (registeredAlarms==null) registeredAlarms = new ArrayList();

    // Appends to whatever is already registered; nothing is cleared or checked for duplicates
    // first.
    for (int i = 0; i < alarms.size(); i++) {
      ( (Alarm) alarms.get(i)).registeredHandler(this);
      registeredAlarms.add(alarms.get(i));
    }
  }

  //---------------------------------------------------------------------------
  public void unregisterAlarms() {
    if (registeredAlarms == null) return;

    for (int i = 0; i < registeredAlarms.size(); i++) {
      ( (Alarm) registeredAlarms.get(i)).unregisteredHandler(this);
    }
    // Empties the list in place, so anyone holding this same list sees it empty.
    registeredAlarms.clear();
  }

  //---------------------------------------------------------------------------
  /**
  * call the user to display the alarm and have the user respond
  * to the feedback.
  * @param message Message to display in the alarm window
  * @param askForRepeat if true, give the user a choice to see the alarm
  * or not, otherwise, just display an OK button.
  * @return true if the alarm should be called again, or false if it should not.
  */
  public boolean displayAlarmMessage(String message, boolean askForRepeat) {
    // Returns true only when the user picks Yes. No, Cancel, closing the dialog, and the plain
    // message path all give false.
    if (askForRepeat) {
      int result = JOptionPane.showConfirmDialog(
          getGameController().getGameBoard().getUserInterface(),
          "AlarmL "+message+"\n Do you want to see this again?");

      if (result == JOptionPane.YES_OPTION)
        return true;
    }
    else {
      JOptionPane.showMessageDialog(
          getGameController().getGameBoard().getUserInterface(),
          "Alarm: "+message);
    }

    return false;
  }

} // end of class
