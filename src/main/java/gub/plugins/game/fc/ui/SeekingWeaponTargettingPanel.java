/*
 * Handles the launch action shared by seeking-weapon targeting panels. It adds up an energy cost
 * for each firing piece over all chosen targets. It refuses the launch if any piece lacks the
 * energy. Otherwise it runs the parent action and then launches one expendable per selection. The
 * two validation passes must both finish before anything fires, so a refusal leaves every piece
 * untouched.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.gp.FCMovingGamePiece;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Base class for all seeking weapons
 */
public abstract class SeekingWeaponTargettingPanel extends TargettingPanel {

	public SeekingWeaponTargettingPanel(GameController gc) {
		super(gc);
	}

	protected String getButtonMessage() {
		return "Launch !!";
	}

	/**
	 * Selections come from targetTable, and each one names a firing piece, a system box and a
	 * requested status. The selection list is walked twice, once to validate and once to launch,
	 * so it must not change in between.
	 */
	protected void executeAction() {
		//Validate the selected targets before deciding to do this or not
		final List targets = targetTable.getTargetSelection();
		StringBuffer sbErr = new StringBuffer();
		final Iterator iter = targets.iterator();
		final Map totalCost = new HashMap();
		System.out.println("targets = " + targets.size());
		while(iter.hasNext()) {
			MultiTargetSelection sel = (MultiTargetSelection) iter.next();
			final FCMovingGamePiece gp = (FCMovingGamePiece) sel.getGamePiece();
			SystemBoxStatus box = null;
			final SystemBoxStatus[] boxes = gp.getSystemBoxStatus();
			// Finds the piece's own box that has the same label and kind as the selected box. If
			// nothing matches, box stays null when it is passed on to the cost call.
			for (int i = 0; i < boxes.length; i++) {
				if (boxes[i].getLabel().equals(sel.getBox().getLabel())
					&& boxes[i].getKind() == sel.getBox().getKind()) {
					box = boxes[i];
					break;
				}
			}
			double sumCost = 0;
			// Costs build up per piece, so several selections on one ship are checked against that
			// ship's single energy pool.
			if (totalCost.containsKey(sel.getGamePiece())) {
				sumCost = ((Double) totalCost.get(sel.getGamePiece())).doubleValue();
			}
			// For example, selections on one piece costing 1.5 and 2.0 leave 3.5 in the map for
			// that piece.
			sumCost += gp.costOfChangeSystemBoxState(box, sel.getStatus(), 2);
			totalCost.put(sel.getGamePiece(), new Double(sumCost));
		}
		//now validate the total cost
		for (final Iterator iterCost = totalCost.keySet().iterator(); iterCost.hasNext();) {
			FCMovingGamePiece gp = (FCMovingGamePiece) iterCost.next();
			double sumCost = ((Double) totalCost.get(gp)).doubleValue();
			System.out.println("Launching " + gp.getLabel() + ": Cost = " + sumCost + " energy Left = " + gp.getTotalEnergyLeft()); 
			// Continuing the example, 3.5 against 3.0 energy left refuses the launch, while
			// exactly 3.5 left is allowed because the test is strictly greater.
			if (sumCost > gp.getTotalEnergyLeft()) {
				// not enough energy
				JOptionPane.showMessageDialog(this,
											  gp.getLabel() + " does not have energy to launch the weapons selected.");
				// The throw happens before super.executeAction, so on refusal neither the parent
				// action nor any launch runs.
				throw new IllegalArgumentException("Not Energy Energy to launch selected weapons from " + gp.getLabel());
			}
		}
		// The parent action runs first, and only then does each selection launch its expendable
		// from its own piece.
		super.executeAction();
		//Now launch the expendable for each selected target
		for (final Iterator iter1 = targets.iterator(); iter1.hasNext();) {
			MultiTargetSelection sel = (MultiTargetSelection) iter1.next();
			final FCMovingGamePiece gp = (FCMovingGamePiece) sel.getGamePiece();
			gp.launchExpendable(sel);
		}
	}
}
