/*
 * Shows how full one of a ship's plasma racks is as a progress bar, finding the rack by designator
 * among the ship's plasma racks. It registers itself as a listener on the ship and recomputes on
 * plasma rack updates, full updates and piece changes. Both the maximum and the value are counted
 * in units of one D torpedo's size.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.expendable.Plasma;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.util.Vector;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

public class PlasmaRackStatusPanel extends ProgressPanel implements PieceListener {

	FCShipGamePiece gp;

	String desig;

	public PlasmaRackStatusPanel(FCShipGamePiece gp, String desig) {
		super("Load " + desig + ":", ' ');
		gp.addPieceListener(this);
		this.gp = gp;
		this.desig = desig;
		this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		this.update();
	}

	protected void update() {
		ExpendableBox box = this.getPlasmaRack();
		if ( box != null ) {
			// The maximum is how many D torpedoes the rack holds, e.g. a size of 6 over a torpedo
			// size of 2 gives 3. With no matching rack, the bar keeps its earlier values.
			this.setMaximum( (int)(box.getSize() / Plasma.dTorp.getSize()) );
			this.setValue( box.getTotalSizeUsed() / Plasma.dTorp.getSize() );
		}
	}

	protected ExpendableBox getPlasmaRack() {
		Vector racks = gp.getPlasmaRacks();
		for (int i=0; i<racks.size(); i++) {
			ExpendableBox box = (ExpendableBox) racks.get(i);
			// Compares designators with desig first, so a null desig throws here.
			if ( desig .equals( box.getDesignator() ) ) {
				return box;
			}
		}
		return null;
	}

	public void pieceEvent(PieceEvent pe) {
		if (PieceEvent.PIECE_UPDATE.equals( pe.getType() )) {
			if ( "plasma_racks".equals( pe.getAttribute() ) ) {
				this.update();
			}
		}
		else if ( PieceEvent.PIECE_UPDATE_ALL.equals(pe.getType()) ||
					PieceEvent.PIECE_CHANGE.equals(pe.getType()) ) {

				this.update();
		}
	}
}
