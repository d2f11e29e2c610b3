/*
 * Shows a ship's probe count as a progress bar with a maximum of 5, kept current from piece
 * events. A probe count update uses the event's new value, which must be a Double. Full updates
 * and piece changes read the count from the ship again.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

public class ProbeStatusPanel extends ProgressPanel implements PieceListener {

	FCShipGamePiece gp;

	public ProbeStatusPanel(FCShipGamePiece gp) {
		super("Probes :", 'E');
		gp.addPieceListener(this);
		this.gp = gp;
		this.init();
	}

	protected void init() {
		this.setMaximum(5);
		this.setValue(gp.getNumOfProbes());
		this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	}
	
	public void pieceEvent(PieceEvent pe) {
		if (PieceEvent.PIECE_UPDATE.equals( pe.getType() )) {
			if ( "num_of_probes".equals( pe.getAttribute() ) ) {
				Double newValue = (Double)pe.getNewValue();
				this.setValue(newValue.doubleValue());
			}
		}
		else if ( PieceEvent.PIECE_UPDATE_ALL.equals(pe.getType()) ||
				   PieceEvent.PIECE_CHANGE.equals(pe.getType()) ) {
					   
						this.setValue(gp.getNumOfProbes());
				   }
	}
	
}
