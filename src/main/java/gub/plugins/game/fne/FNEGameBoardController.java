/*
 * Creates the game-specific board and adds terrain for factions: adding a province first places a
 * nation piece for the faction when no terrain of type "Province" exists yet, then places the
 * province. Syncing is left to the base controller.
 */
package gub.plugins.game.fne;

import gub.GameBoardController;
import gub.board.GameBoard;
import gub.event.BoardEvent;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fne.tp.NationPiece;
import gub.plugins.game.fne.tp.ProvincePiece;
import gub.tp.TerrainPiece;

import java.util.List;
import java.util.Properties;

public class FNEGameBoardController extends GameBoardController {

	public FNEGameBoardController(GenericMessageListener l, Properties p,
			GamePlugin currPlugin) {
		super(l, p, currPlugin);
	}

	public GameBoard createGameBoard() {
		// The base controller calls this factory, so every board it manages is an FNEGameBoard.
		return new FNEGameBoard(this);
	}

	@Override
	public void syncBoard(BoardEvent e) {
		super.syncBoard(e);
	}
	
	public void addProvinceToFaction(String factionName, ProvincePiece province) {
		FNEGameBoard board = (FNEGameBoard) getGameBoard();
		List<TerrainPiece> pieces = findTerrainPieceExistsByAttribute("type", "Province", false);
		//if no province exists yet, add a nation piece for the faction first
		if (pieces.size() == 0) {
			NationPiece nationPiece = new NationPiece();
			nationPiece.setNation(factionName);
			addTerrainToBoard(nationPiece);
		}
		//now add the province piece for the faction
		addTerrainToBoard(province);
	}

}
