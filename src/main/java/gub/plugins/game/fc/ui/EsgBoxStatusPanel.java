/*
 * Progress bar, from 0 to 5, for one designated box of kind 43 on a ship, filled according to the
 * box's current state. The box is found by matching its label with the one SSD builds for the
 * designation, and update re-reads it on box-status, whole-piece and change events.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.WeaponStateDiagram;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

public class EsgBoxStatusPanel  extends ProgressPanel implements PieceListener {

	FCShipGamePiece gp;
	String desig;
	String label;
	
	public EsgBoxStatusPanel(FCShipGamePiece gp, String desig) {
		super(SSD.getLabel(43, desig, 0)+" :", ' ');
		gp.addPieceListener(this);
		this.gp = gp;
		this.desig = desig;
		
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		label = SSD.getLabel(43, desig, 0);
		
		update();
	}
	
	/**
	 * Nothing changes if the box or the state diagram is missing; the value is the state's extra
	 * info read as an integer, or 0 when that text is not a number.
	 */
	protected void update() {
		SystemBoxStatus box = getEsgStatus();
		
		if(box != null) {
			setMaximum(5);
			
			WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram(43);
			if(wsd != null) {
				WeaponStateDiagram.State state = wsd.getState(box.getCurrentState());
				if(state != null)  {
					int result = 0;
					try {
						result = Integer.valueOf(state.getExtraInfo());
					} catch(NumberFormatException nfe) { }
					setValue(result);
				}
			}
		}
	}
	
	protected SystemBoxStatus getEsgStatus() {
		SystemBoxStatus boxes[] = gp.getSystemBoxStatus();
		
		for(int i=0;i<boxes.length;i++) {
			if(boxes[i].getKind() == 43 && label.equals(boxes[i].getLabel()) ) return boxes[i];
		}
		return null;
	}

	public void pieceEvent(PieceEvent pe) {
		if(PieceEvent.PIECE_UPDATE.equals(pe.getType())) {
			if("system_box_status".equals(pe.getAttribute())) {
				update();
			}
		} else if(PieceEvent.PIECE_UPDATE_ALL.equals(pe.getType()) ||
				PieceEvent.PIECE_CHANGE.equals(pe.getType())
		) {
			update();
		}
	}

}
