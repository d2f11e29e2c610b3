/*
 * Board piece for miscellaneous markers, such as point-of-turn and point-of-slip counters, whose
 * type string decides which board visibility switch hides it.
 */
package gub.plugins.game.fc.gp;

import gub.board.GameBoard;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.FCGameBoard;

import java.awt.Graphics;

/**
 * Miscelleaneous units go here.
 * 
 */
public class FCMiscGamePiece extends FCBaseGamePiece {
	public static final String POINT_OF_TURN = "Point of Turn";
	public static final String POINT_OF_SLIP = "Point of Slip";

	public FCMiscGamePiece(String name, String lbl) {
		super(name, lbl);
	}

	public FCMiscGamePiece(GamePieceAttributes attribs) {
		super(attribs);
	}

	public FCMiscGamePiece() {
	}

	protected GamePieceAttributes createAttributes() {
		return new FCMiscGamePieceAttributes(this);
	}

	public String getType() {
		return (String) attribs.getAttribute("type");
	}

	public void setType(String type) {
		attribs.setAttribute("type", type);
	}

	public void renderComponent(Graphics g, int offsetX, int offsetY) {
		if (g == null) {
			return;
		}

		GameBoard gb = getGameBoard();
		String type = getType();
		// Off any board the piece always draws. On an FC board, point counters follow the point
		// switch, and all other types follow the misc switch, as do point counters when the point
		// switch is off.
		if (gb != null) {
			FCGameBoard board = (FCGameBoard) gb;
			if (type != null
					&& (type.equals(POINT_OF_SLIP) || type
							.equals(POINT_OF_TURN))
					&& board.isHidePointCounters()) {
				return;
			} else {
				if (board.isHideMiscCounters()) {
					return;
				}
			}
		}
		super.renderComponent(g, offsetX, offsetY);
	}
}
