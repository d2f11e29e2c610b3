/*
 * Shows one ship's remaining marines (getBoardParties) as a progress bar against its starting
 * boarding parties. The bar is filled from the ship at construction, then kept current from the
 * ship's piece events.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

/**
/* This panel is the set of information for the marines not being used for
/* boarding parties.
**/
public class MarinesStatusPanel
    extends ProgressPanel
    implements PieceListener
{
   FCShipGamePiece gp;

   public MarinesStatusPanel(FCShipGamePiece gp)
   {
      super("Marines :",'E');

      // The panel registers itself on the ship so later changes to marines or starting parties
      // reach pieceEvent.
      gp.addPieceListener(this);
      this.gp = gp;

      init();
   }

   protected void init()
   {
      // The starting boarding parties set the bar's maximum and the current parties set its value.
      setMaximum(gp.getStartingBoardingParties());
      setValue(gp.getBoardParties());
      setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
   }

   public void pieceEvent(PieceEvent pe)
   {
      // A single-attribute update changes only the bound it names; other attribute names are
      // ignored.
      if (PieceEvent.PIECE_UPDATE.equals(pe.getType()))
      {
         if ("starting_boarding_parties".equals(pe.getAttribute()))
         {
            Integer newValue = (Integer) pe.getNewValue();
            setMaximum(newValue);
         }
         else if ("marines".equals(pe.getAttribute()))
         {
            Integer newValue = (Integer) pe.getNewValue();
            setValue(newValue.intValue());
         }
      }
      else if (PieceEvent.PIECE_UPDATE_ALL.equals(pe.getType()) ||
               PieceEvent.PIECE_CHANGE.equals(pe.getType()))
      {
         // A bulk update or a piece change may touch both figures, so both are read again from the
         // ship.
         setMaximum(gp.getStartingBoardingParties());
         setValue(gp.getBoardParties());
      }
   }
}
