/*
 * Launches fighters. It accepts only boxes that pass the base panel's checks and are of kind 59,
 * and it builds its table as MultiTargetTable(5). On execute it runs the base action, then marks
 * each selected target as "Fighter" and passes it to its ship's launchShuttle.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.util.Iterator;
import java.util.List;

public class FighterTargettingPanel extends TargettingPanel
{
   public FighterTargettingPanel(GameController gc_)
   {
      super(gc_);
      // The target control inherited from the base panel starts disabled for this panel.
      targets.setEnabled(false);
   }

   protected MultiTargetTable createTable()
   {
      return new MultiTargetTable(5);
   }

   protected String getButtonMessage()
   {
      return "Launch !!";
   }

   protected boolean validBox(GamePiece gp, SSD.Box box)
   {
      // The base checks run first, so a box that fails them is rejected whatever its kind.
      boolean result = super.validBox(gp,box);
      if (!result)
         return false;

      // only fighter boxes can be launched from here
      return box.getKind() == 59;
   }   

   protected void executeAction()
   {
      List targets = targetTable.getTargetSelection();
      StringBuffer info = new StringBuffer();
      Iterator iter = targets.iterator();

      super.executeAction();

      // for fighters
      iter = targets.iterator();
      while (iter.hasNext())
      {
         // Each selection's piece is cast to FCShipGamePiece, so every selected target must come
         // from a ship piece or a ClassCastException stops the loop.
         MultiTargetSelection targetSelection = (MultiTargetSelection) iter.next();
         FCShipGamePiece gp = (FCShipGamePiece) targetSelection.getGamePiece();
         // The type is set before launchShuttle so the launch receives a selection already marked
         // as a fighter.
         targetSelection.setType("Fighter");
         gp.launchShuttle(targetSelection);
      }
   }
}
