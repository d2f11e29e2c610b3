/*
 * Matches alarms against a target turn and impulse: an event matches only when it is a
 * MsgBoardSetAttribute event setting the board attribute current_turn_impulse to a value that
 * TurnImpulse.equals reports equal to the target, and a null target never matches.
 */
package gub.plugins.game.fc.alarm;

import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmCriteria;
import gub.event.BaseGUBEvent;
import gub.event.BoardEvent;
import gub.plugins.game.fc.FCGameBoardAttributes;

public class ImpulseAlarmCriteria extends AlarmCriteria
{
  FCGameBoardAttributes.TurnImpulse turnImp;

  public ImpulseAlarmCriteria(FCGameBoardAttributes.TurnImpulse ti)
  {
    setTurnImpulse( ti );
  }

  public void setTurnImpulse(FCGameBoardAttributes.TurnImpulse ti)
  {
    turnImp = ti;
  }

  public FCGameBoardAttributes.TurnImpulse getTurnImpulse()
  {
    return turnImp;
  }

  public boolean match(Alarm alarm, BaseGUBEvent event)
  {
    if (turnImp == null)
      return false;
      
    if (event.getType().equals( "MsgBoardSetAttribute" ))
    {
        // The event is cast to BoardEvent on the strength of its type name alone.
        BoardEvent be = (BoardEvent)event;
        if (be.getAttribute() != null && be.getAttribute().equals( "current_turn_impulse" ))
        {
            FCGameBoardAttributes.TurnImpulse ti = (FCGameBoardAttributes.TurnImpulse)event.getNewValue();
        
            if (turnImp.equals( ti ))
                return true; 
        }
    }
    return false;
  }

  public String toString()
  {
    if (turnImp == null)
      return "Waiting for Nothing";
    
    // The text relies on TurnImpulse.toString for the target.
    return "Waiting for Impulse " + turnImp;
  }
}
