/*
 * Alarm that reacts to board events: while registered with an AlarmController it listens on that
 * controller's game controller, hands every board event to testCriteriaAndDisplay, and opens
 * DlgImpAlarm for editing.
 */
package gub.plugins.game.fc.alarm;

import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmEditDlg;
import gub.event.BoardEvent;
import gub.event.BoardListener;

import java.awt.Frame;

public class ImpulseAlarm extends Alarm implements BoardListener
{

  public ImpulseAlarm()
  {
    super( (short) 2 );
  }

  public AlarmEditDlg editDialog(Frame frame, AlarmController ac)
  {
    return new DlgImpAlarm( frame, "Impulse Alarm", this, ac );
  }

    public void registeredHandler(AlarmController ac)
    {
        super.registeredHandler( ac );
        // Base-class registration runs first; from here on each board event reaches boardEvent
        // until unregisteredHandler removes this listener.
        ac.getGameController().addBoardListener( this );
    }

    public void unregisteredHandler(AlarmController ac)
    {
        ac.getGameController().removeBoardListener( this );
    }

  public String toString()
  {
    if (getCriteria() == null)
      return "Nothing";
      
    ImpulseAlarmCriteria crit = (ImpulseAlarmCriteria)getCriteria();
    return crit.toString();
  }

  public void boardEvent(BoardEvent pe)
  {
      testCriteriaAndDisplay( pe );
  }
}
