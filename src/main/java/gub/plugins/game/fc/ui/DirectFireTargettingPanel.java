/*
 * Targetting panel for direct-fire weapons. It limits selectable boxes to direct-fire kinds and
 * picks a default fire mode for each added target row. On execution it builds a fire announcement
 * and totals each firing piece's energy cost, refusing the whole fire if any piece lacks the
 * energy. Only when every piece passes does it run the parent's executeAction and post the text to
 * the "Fire Announcements" board.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.WeaponStateDiagram;
import gub.plugins.game.fc.gp.FCMovingGamePiece;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import pd.pfranz.util.HexMapUtil;

public class DirectFireTargettingPanel extends TargettingPanel {
	public DirectFireTargettingPanel(GameController gc) {
		super(gc);
	}

	protected MultiTargetTable createTable() {
		return new MultiTargetTable(1);
	}

	protected String getButtonMessage() {
		return "Fire !!";
	}

	protected boolean validBox(GamePiece gp, SSD.Box box) {
		boolean result = super.validBox(gp, box);
		if (!result)
			return false;
		// A box must pass the parent's check and also be a direct-fire kind.
		return SSD.isDirectFire(box.getKind());
	}

	protected void addTarget(GamePiece gp, SSD.Box box, GamePieceListInfo targetInfo) {
		super.addTarget(gp, box, targetInfo);
		// figure out which fire mode to use
		String[] modes = targetTable.getModes(targetTable.getRowCount()-1);
		// The parent has just appended a row, so the last row index is the new target. Modes are
		// chosen in this order: the weapon's kind name, then "Standard" or "Fire", then the first
		// listed mode. For example, modes {"Overload","Standard"} for a weapon whose name is not
		// listed give "Standard".
		String weapon = SSD.getKindName(box.getKind());
		boolean modeSet = false;
		for(int i = 0; i < modes.length; i++) {
			if(weapon.equals(modes[i])) {
				targetTable.setMode(targetTable.getRowCount()-1, weapon);
				modeSet = true;
				break;
			}
		}
		// no specific match of weapon name
		if(!modeSet) {
			// Fallback when no mode carries the weapon's own name; the first "Standard" or "Fire"
			// in list order wins.
			for(int i = 0; i < modes.length; i++) {
				if("Standard".equals(modes[i]) || "Fire".equals(modes[i])) {
					targetTable.setMode(targetTable.getRowCount()-1, modes[i]);
					modeSet = true;
					break;
				}
			}
			if(!modeSet) {
				// no standard match, so default to the first
				if(modes.length > 0) {
					// Last fallback; a weapon with no modes leaves the row's mode unset and only
					// logs the problem.
					targetTable.setMode(targetTable.getRowCount()-1, modes[0]);
				} else {
					// problem. why would there not be any modes?
					System.err.println("DirectFireTargetting: Weapon " + weapon + " (" + box.getKind() + ") has no firing modes");
				}
			} 
		}
	}
	
    protected void executeAction() {
        // send message to message board
        List targets = targetTable.getTargetSelection();
        StringBuffer buf = new StringBuffer();
        Iterator iter = targets.iterator();
        // key = FCMovingGamePiece
        // value = Double
        Map totalCost = new HashMap();
        while(iter.hasNext()) {
            MultiTargetSelection targetSelection = (MultiTargetSelection) iter.next();
            FCMovingGamePiece gp = (FCMovingGamePiece) targetSelection.getGamePiece();
            SystemBoxStatus box = null;
            SystemBoxStatus[] boxes = gp.getSystemBoxStatus();
            // Finds the piece's status box matching the selected SSD box by both label and kind;
            // if none matches, box stays null and is passed to the cost call as is.
            for(int i = 0; i < boxes.length; i++) {
                if(boxes[i].getLabel().equals(targetSelection.getBox().getLabel())
                   && boxes[i].getKind() == targetSelection.getBox().getKind()) {
                    box = boxes[i];
                    break;
                }
            }

            double sumCost = 0;
            if(totalCost.containsKey(targetSelection.getGamePiece())) {
            	sumCost = ((Double)totalCost.get(targetSelection.getGamePiece())).doubleValue();
            }
            buf.append(targetSelection.getGamePiece().getLabel());
            buf.append(" fires ");
            buf.append(targetSelection.getBox().getLabel());
            buf.append(" at ");
            buf.append(targetSelection.getTarget().getGamePiece().getLabel());
            boolean mode = false;
            buf.append(" using ");
            mode = true;
            // Plasma boxes are announced as "Bolt (mode)" and other weapons with the mode name
            // alone, followed by " mode" and the hex range.
            if(SSD.isPlasmaBox(targetSelection.getBox().getKind())) {
                buf.append("Bolt (");
                buf.append(WeaponStateDiagram.getFireMode(targetSelection.getBox().getKind(),targetSelection.getStatus()));
                buf.append(")");
            } else {
                buf.append(WeaponStateDiagram.getFireMode(targetSelection.getBox().getKind(),targetSelection.getStatus()));
            }
            if(mode) {
            	buf.append(" mode");
            }
            int range = HexMapUtil.range(targetSelection.getGamePiece().getBoardLocation(),
                    targetSelection.getTarget().getGamePiece().getBoardLocation());
            buf.append("(Range: "+ range + ")\n");
            
            // The cost of moving this box to the selected status is added to the piece's running
            // total.
            sumCost += gp.costOfChangeSystemBoxState(box, targetSelection.getStatus(), 2);
            totalCost.put(targetSelection.getGamePiece(), new Double(sumCost));
            
        }
        
        // this is where we check the ammount of energy needed to fire these weapons
        
        // do we have enough energy to fire?
        iter = totalCost.keySet().iterator();
        
        while(iter.hasNext()) {
        	FCMovingGamePiece gp = (FCMovingGamePiece) iter.next();
        	double sumCost = ((Double) totalCost.get(gp)).doubleValue();
        	System.out.println("Firing " + gp.getLabel() + ": Cost = " + sumCost + " energy Left = " + gp.getTotalEnergyLeft());
        	// On the first piece found short of energy, the user is told and the exception aborts
        	// the method, so neither the parent action nor the announcement happens. The map's
        	// iteration order decides which piece is reported.
        	if(sumCost > gp.getTotalEnergyLeft()) {
        		JOptionPane.showMessageDialog(this,gp.getLabel() + " does not have energy to fire the weapons selected.");
              	throw new IllegalArgumentException("Not Energy Energy to fire selected weapons from " + gp.getLabel());
        	}
        }
        
        // The parent action runs before the announcement is posted.
        super.executeAction();
        gc.getGamePlugin().sendMessage(buf.toString(),"Fire Announcements",true);
    }

}
