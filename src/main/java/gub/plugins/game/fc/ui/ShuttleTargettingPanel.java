package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class ShuttleTargettingPanel extends TargettingPanel {

  public ShuttleTargettingPanel(GameController gc) {
    super(gc);
  }

  protected MultiTargetTable createTable() {
    return new MultiTargetTable(3);
  }

  protected String getButtonMessage() {
    return "Launch !!";
  }

  /**
   * Is current SystemBox valid to be targetable.
   * @param box
   * @return boolean - true if valid; false if invalid.
   */
  protected boolean validBox(GamePiece gp, final SSD.Box box) {
    // A box must pass the base checks and also be of kind 9.
    boolean result = super.validBox(gp, box);
    if (! result) return false;
    // only suicide shuttle bays can be launched from
    return ( box.getKind() == 9);
  }
  protected void executeAction() {
    //Validate the selected targets before deciding to do this or not
    final List targets = targetTable.getTargetSelection();
    StringBuffer sbErr = new StringBuffer();
    final Iterator iter = targets.iterator();
    final HashMap map = new HashMap();
    while(iter.hasNext()) {
      MultiTargetSelection sel = (MultiTargetSelection) iter.next();
      final FCShipGamePiece gp = (FCShipGamePiece) sel.getGamePiece();
      // Energy is accumulated per ship, keyed by its ID, adding sel.getSize()/3 for each
      // selection.
      Double energy = (Double) map.get(gp.getID());
      if (energy == null) {
        energy = new Double(0);
      }
      energy = new Double((energy.doubleValue() + sel.getSize()/3));
      // The running total is checked after each selection, so the first one that exceeds the
      // ship's energy aborts before anything is launched.
      if (energy.doubleValue() > gp.getTotalEnergyLeft()) {
        // not enough energy
        JOptionPane.showMessageDialog(this, 
          gp.getLabel()+" does not have energy to launch the Suicide Shuttle(s).");
        throw new IllegalStateException(gp.getLabel()+" not enough energy");
      }
      map.put(gp.getID(), energy);
    }


    // Reached only when every ship passed the energy check.
    super.executeAction();

    //Now use the energy and launch the shuttles
    for (final Iterator iter1 = targets.iterator(); iter1.hasNext();) {
      MultiTargetSelection sel = (MultiTargetSelection) iter1.next();
      final FCShipGamePiece gp = (FCShipGamePiece) sel.getGamePiece();
      gp.useEnergy (sel.getSize()/3);
      gp.launchShuttle(sel);
    }
  }
}
