/*
 * Holds one row of a multi-target table: the firing piece, the SSD box it fires from, the chosen
 * target, and that row's facing, status, size and type. On construction it copies the box's
 * current state into startingStatus. It finds that state by matching the box's x/y coordinates
 * against the piece's system box status list. Status stays null until a caller sets it. The table
 * model reads startingStatus to work out fire modes, and writes status and size back as the user
 * edits.
 */
package gub.plugins.game.fc.ui;

import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.gp.FCMovingGamePiece;

/**
 * Holds data about targets that are selected for seeking weapons advanced fire control.
 */
public class MultiTargetSelection {
	public static final String DEFAULT_FACING = "D";

	GamePiece gp;

	SSD.Box box;

	String facing;

	GamePieceListInfo target;

    static final String facings = "ABCDEF";

    String status;

    String startingStatus;


	private String type;

	private int size = 0;

	public MultiTargetSelection(GamePiece gp, SSD.Box box, GamePieceListInfo target) {
		facing = DEFAULT_FACING;
		this.gp = gp;
		this.box = box;
		this.target = target;
        init();
	}

    /**
     * Casts gp to FCMovingGamePiece, so a piece of another type throws ClassCastException. If
     * several status entries share the box coordinates, the last match wins. With no match, or a
     * null list, startingStatus stays null.
     */
    protected void init() {
        SystemBoxStatus[] boxStatus = ((FCMovingGamePiece)gp).getSystemBoxStatus();
        if (boxStatus == null)
            return;

        for (int i=0; i<boxStatus.length; i++) {
            if (boxStatus[i].getX() == box.getX() &&
                boxStatus[i].getY() == box.getY()) {

                startingStatus = boxStatus[i].getCurrentState();
            }
        }
    }

    public String getStatus() {
        return status;
    }

    public String getStartingStatus() {
        return startingStatus;
    }

    public void setStatus(String value) {
        this.status = value;
    }

	/**
	 * Returns the facing's position in "ABCDEF": "A" gives 0 and the default "D" gives 3. A facing
	 * outside that string, such as the blank choice the table editor offers, gives -1.
	 */
	public int getNumFacing() {
		return facings.indexOf(facing);
	}

	public String getFacing() {
		return facing;
	}

	public void setFacing(String value) {
		this.facing = value;
	}

	public void setTarget(GamePieceListInfo t) {
		this.target = t;
	}

	public GamePieceListInfo getTarget() {
		return target;
	}

	public SSD.Box getBox() {
		return box;
	}

	public GamePiece getGamePiece() {
		return gp;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Get the type of ship that this missile is targeted
	 * against.
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Set the type of ship that this missile is targeted
	 * against.
	 */
	public void setType(String type) {
		this.type = type;
	}

}
