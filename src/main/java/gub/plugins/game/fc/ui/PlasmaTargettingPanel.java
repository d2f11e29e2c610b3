/*
 * Plasma variant of the seeking weapon targeting panel. Its table runs in plasma size mode, and it
 * accepts plasma boxes plus only those plasma racks that hold a load. Each added row starts with
 * the box's current state and the size read from that state's extra info.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.gp.FCMovingGamePiece;

public class PlasmaTargettingPanel extends SeekingWeaponTargettingPanel {

	public PlasmaTargettingPanel(GameController gc) {
		super(gc);
	}

	protected MultiTargetTable createTable() {
		return new MultiTargetTable(MultiTargetTableModel.PLASMA_SIZE_LAUNCH_MODE);
	}

	/**
	 * Plasma boxes pass before the superclass check runs. A rack box passes when the piece has no
	 * rack under that designation or the rack holds anything. The final line is reached only for
	 * non-rack boxes the superclass accepted, or when gp is null.
	 */
	protected boolean validBox(GamePiece gp, SSD.Box box) {
        if (SSD.isPlasmaBox(box.getKind()))
            return true;
        boolean result = super.validBox(gp, box);

        if (result == false)
            return false;

        if (SSD.isPlasmaRackBox(box.getKind()) && gp != null) {
            ExpendableBox expBox = ((FCMovingGamePiece)gp).getPlasmaRack(box.getDesignation());

            if (expBox == null)
                return true;

            if (expBox.getTotalSizeUsed() > 0 )
                return true;
            else
                return false;
        }

		return SSD.isPlasmaBox(box.getKind()) || SSD.isPlasmaRackBox(box.getKind());
	}

    /**
     * Seeds the row's status and size from the piece's current box state, so the table shows the
     * loaded size before any edit. With no matching status, the status stays null and the size 0;
     * non-numeric extra info also leaves the size at 0.
     */
    protected void addTarget(GamePiece gp, SSD.Box box, GamePieceListInfo targetInfo) {
        MultiTargetSelection target =
                     new MultiTargetSelection(gp, box, targetInfo);

        SystemBoxStatus sysBox = ((FCMovingGamePiece)gp).findSystemBoxStatus(box.getX(), box.getY());
        if (sysBox != null) {
            target.setStatus(sysBox.getCurrentState());
            String size = MultiTargetTableModel.getExtraInfo(box.getKind(), sysBox.getCurrentState());
            try {
                target.setSize(Integer.valueOf(size).intValue());
            } catch (Throwable e) {};

        }
        targetTable.addTarget(target);
    }


}
