/*
 * Progress bar of a ship's total energy left against its total energy available, kept current by
 * listening to that piece's events. init sets both once; pieceEvent then refreshes the maximum
 * when availability or doubling changes, the value when energy or battery left changes, and both
 * on whole-piece updates or changes. The maximum is the available total cast to int, so 12.5
 * becomes 12.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

/**
 *  Shows remaining vs. available energy
 */
public class EnergyStatusPanel  extends ProgressPanel implements PieceListener {

	FCShipGamePiece gp;
	
	public EnergyStatusPanel(FCShipGamePiece gp) {
		super("Total Energy :", 'E');
		gp.addPieceListener(this);
		this.gp = gp;
		init();
	}
	
	
	protected void init() {
		setMaximum((int)gp.getTotalEnergyAvailable());
		setValue(gp.getTotalEnergyLeft());
		
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	}


	/**
	 * For the "hidden" attribute the old and new values are strings of hidden names; both bars are
	 * refreshed only when "energy_available" or "energy_left" drops out of that string, and a null
	 * on either side skips the check.
	 */
	public void pieceEvent(PieceEvent pe) {
		if(PieceEvent.PIECE_UPDATE.equals(pe.getType())) {
			if("hidden".equals(pe.getAttribute())) {
				String oldValue = (String)pe.getOldValue();
				String newValue = (String)pe.getNewValue();
				System.out.println("EnergyStatus: hidden oldValue = " + oldValue);
				System.out.println("EnergyStatus: hidden newValue = " + newValue);
				if(pe.getOldValue() == null || pe.getNewValue() == null) return;
				
				if( oldValue.indexOf("energy_available") >= 0 && newValue.indexOf("energy_available") < 0 ) {
					setMaximum((int)gp.getTotalEnergyAvailable());
					setValue(gp.getTotalEnergyLeft());
				}
				if( oldValue.indexOf("energy_left") >= 0 && newValue.indexOf("energy_left") < 0 ) {
					setMaximum((int)gp.getTotalEnergyAvailable());
					setValue(gp.getTotalEnergyLeft());
				}
			} else if("energy_available".equals(pe.getAttribute())) {
				Double newValue = (Double)pe.getNewValue();
				setMaximum((int)gp.getTotalEnergyAvailable());
			} else if("energy_doubled".equals(pe.getAttribute())) {
				Boolean newValue = (Boolean)pe.getNewValue();
				setMaximum((int)gp.getTotalEnergyAvailable());
			} else if("energy_left".equals(pe.getAttribute())) {
				Double newValue = (Double)pe.getNewValue();
				setValue(gp.getTotalEnergyLeft());
			} else if("btty_left".equals(pe.getAttribute())) {
				Double newValue = (Double)pe.getNewValue();
				setValue(gp.getTotalEnergyLeft());
			}
		} else if(PieceEvent.PIECE_UPDATE_ALL.equals(pe.getType()) ||
				PieceEvent.PIECE_CHANGE.equals(pe.getType())
		) {
			setMaximum((int)gp.getTotalEnergyAvailable());
			setValue(gp.getTotalEnergyLeft());
		}
	}

}
