/*
 * Specializes the shared game board for this game, keeping all game state in the
 * FNEGameBoardAttributes held in attribs and casting to it wherever that state is read. Turn-phase
 * changes follow one path: the attributes are mutated, the old and new phase are broadcast with
 * fireBoardSetAttributeEvent, then updateTurnPhase refreshes each info panel. Remote changes
 * arrive through updateSharedAttribute and take the same refresh path. The board also builds a map
 * overlay that colours hexes by owning faction and marks each hex by its highest planet type, and
 * it opens fleet dialogs for selected pieces.
 */
package gub.plugins.game.fne;

import gub.GameController;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.GameBoardPopupMenu;
import gub.plugins.game.fne.dlg.NewManageFleet;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;

public class FNEGameBoard extends GameBoard {
	public FNEGameBoard(GameController gc) {
		super(gc);
	}

	public GameBoardAttributes createAttributes() {
		// Attributes are keyed by the plugin definition id, which FNEGameBoardAttributes uses as
		// the prefix for its per-user property names.
		return new FNEGameBoardAttributes(getGamePlugin().getGamePluginDefinition().getId()); 
	}

	@Override
	public void setBoardAttributeObject(GameBoardAttributes obj) {
		// super must run first because it installs attribs, which the cast below reads.
		super.setBoardAttributeObject(obj);
		FNEGameBoardAttributes fattribs = (FNEGameBoardAttributes) attribs;

		// Reapplies the stored phase and floating states so the info panel and battle boards match
		// the attributes just installed.
		updateTurnPhase();

		setInfoPanelFloating(fattribs.isInfoPanelFloating());
		setBattleBoardFloating(fattribs.isBattleBoardFloating());
	}

	// factory method for popup menus
	public GameBoardPopupMenu createPopupMenu() {
		return new FNEGameBoardPopupMenu(this);
	}
	
	public JComponent createActionBar(boolean onPiecesDlg) {
		// The third argument is true only for the board's own action bar, not for the copy shown
		// on the pieces dialog.
		FNEInfoPanel impPanel = new FNEInfoPanel(
			(FNEGamePlugin) getGamePlugin(), this, !onPiecesDlg);
		impPanel.setCurrentTurnPhase(getCurrentTurnPhase());
		return impPanel;
	}
	
	public boolean isInfoPanelFloating() {
		return ((FNEGameBoardAttributes) attribs).isInfoPanelFloating();
	}
	/**
	 * Stores the flag before the panel is converted, so the state survives the board window being
	 * closed and reopened.
	 */
	public void setInfoPanelFloating(boolean b) {
		((FNEGameBoardAttributes) attribs).setIsInfoPanelFloating(b);
		((FNEGamePanel) getGamePanel()).convertInfoPanelToFloating(b);
	}
	
	public boolean isBattleBoardFloating() {
		return ((FNEGameBoardAttributes) attribs).isBattleBoardFloating();
	}
	/**
	 * Same order as setInfoPanelFloating: persist the flag, then convert the battle boards.
	 */
	public void setBattleBoardFloating(boolean b) {
		((FNEGameBoardAttributes) attribs).setIsBattleBoardFloating(b);
		((FNEGamePanel) getGamePanel()).convertBattleBoardsToFloating(b);
	}

	@Override
	public void setCurrentMode(String mode) {
		super.setCurrentMode(mode);
		// Mode can be set before the plugin or panel exists; in that case only the base class
		// state changes.
		if (getGamePlugin() == null || getGamePanel() == null) {
			return;
		}
		// Entering a player mode builds the economics form; observer and other modes skip it.
		if (getGamePlugin().isPlayerMode(mode)) {
			((FNEGamePanel) getGamePanel()).createEconomicsForm();
		}
	}
	
	@Override
	protected void updateSharedAttribute(String name, Object value) {
		super.updateSharedAttribute(name, value);
		// A phase change from another player is echoed by the plugin and then pushed to every info
		// panel.
		if ("current_turn_phase".equals(name)) {
			((FNEGamePlugin) getGamePlugin()).echoPhase();
			updateTurnPhase();
		} else if (FNEGameBoardAttributes.ALLIANCES_LIST.equals(name)) {
			// Keys are side indexes as strings, so an entry "1" -> "Blue" sets side 1; a
			// non-numeric key throws NumberFormatException. The call goes to the attributes
			// directly rather than this.setAlliance, so applying a remote change does not
			// broadcast it again.
			for (Map.Entry<String, String> side : ((Map<String, String>) value).entrySet())
				((FNEGameBoardAttributes) attribs).setAlliance(Integer.parseInt(side.getKey()), side.getValue());
		}
	}

	/** Names a side, for the other players too. */
	public void setAlliance(int index, String allianceName) {
		((FNEGameBoardAttributes) attribs).setAlliance(index, allianceName);
		// Sends the whole name map, not just the changed side; receivers apply every entry through
		// updateSharedAttribute.
		fireBoardSetAttributeEvent(FNEGameBoardAttributes.ALLIANCES_LIST, null,
			((FNEGameBoardAttributes) attribs).getAllianceNames());
	}

	public TurnPhase getCurrentTurnPhase() {
		return ((FNEGameBoardAttributes) attribs).getCurrentTurnPhase();
	}
	
	public String[] getSystems(BoardLocation loc) {
		return ((FNEGameBoardAttributes) attribs).getSystems(loc); 
	}
	
	public void updateActionBar() {
		// Player modes enable the next/previous buttons and observer modes disable them; any other
		// mode leaves them as they are.
		if (getGamePlugin().isPlayerMode(getCurrentMode())) {
			FNEInfoPanel panel = (FNEInfoPanel) getActionBar();
			if (panel != null) panel.enableNextPrevButtons();
			// The pieces dialog carries its own action bar, which must be kept in step with the
			// main one.
			if (getPieceDlg() != null)
				panel = (FNEInfoPanel) getPieceDlg().getActionBar();
			else panel = null;
			if (panel != null) panel.enableNextPrevButtons();
		} else if (getGamePlugin().isObserverMode(getCurrentMode())) {
			FNEInfoPanel panel = (FNEInfoPanel) getActionBar();
			if (panel != null) panel.disableNextPrevButtons();
			if (getPieceDlg() != null)
				panel = (FNEInfoPanel) getPieceDlg().getActionBar();
			else panel = null;
			if (panel != null) panel.disableNextPrevButtons();
		}
	}
	
	public void setCurrentTurnPhase(TurnPhase ti) {
		// A null phase is ignored, leaving the current phase and the panels unchanged.
		if (ti == null) return;
		// The previous phase is read before the update so the event carries both old and new
		// values.
		TurnPhase curr = ((FNEGameBoardAttributes) attribs).getCurrentTurnPhase();
		((FNEGameBoardAttributes) attribs).setCurrentTurnPhase(getGameController(), ti);
		fireBoardSetAttributeEvent("current_turn_phase", curr, ti);
		updateTurnPhase();
	}
	
	public TurnPhase getCurrentTurnPhase(TurnPhase ti) {
		return ((FNEGameBoardAttributes) attribs).getCurrentTurnPhase();
	}

	public void disableNextPrevButtons() {
		((FNEInfoPanel) getActionBar()).disableNextPrevButtons();
		if (getPieceDlg() != null) {
			((FNEInfoPanel) getPieceDlg().getActionBar()).disableNextPrevButtons();
		}
	}
	
	public void enableNextPrevButtons() {
		((FNEInfoPanel) getActionBar()).enableNextPrevButtons();
		if (getPieceDlg() != null) {
			((FNEInfoPanel) getPieceDlg().getActionBar()).enableNextPrevButtons();
		}
	}
	
	// update all actionbars with current turn phase
	protected void updateTurnPhase() {
		// Refreshes the main action bar and, when the pieces dialog is open, its action bar too.
		updateTurnPhase((FNEInfoPanel) getActionBar());
		if (getPieceDlg() != null) {
			updateTurnPhase((FNEInfoPanel) getPieceDlg().getActionBar());
		}
	}
	// update actionbar with current turn phase
	protected void updateTurnPhase(FNEInfoPanel impPanel) {
		// Each refresh also resets the personal log's lock key to the plugin's current lock event
		// key.
		impPanel.setCurrentTurnPhase(getCurrentTurnPhase());
		// lock the personal log with the plugin's lock event key
		getGameController().getPersonalLog().setLockKey(getGamePlugin().getLockEventKey());
	}

	public void nextPhase() {
		// Captures the phase before advancing so listeners receive the transition; previousPhase
		// follows the same order.
		TurnPhase prev = ((FNEGameBoardAttributes) attribs).getCurrentTurnPhase();
		((FNEGameBoardAttributes) attribs).nextPhase(getGameController());
		TurnPhase curr = ((FNEGameBoardAttributes) attribs).getCurrentTurnPhase();
		fireBoardSetAttributeEvent("current_turn_phase", prev, curr);
		updateTurnPhase();
	}
	public void previousPhase() {
		TurnPhase prev = ((FNEGameBoardAttributes) attribs).getCurrentTurnPhase();
		((FNEGameBoardAttributes) attribs).previousPhase(getGameController());
		TurnPhase curr = ((FNEGameBoardAttributes) attribs).getCurrentTurnPhase();
		fireBoardSetAttributeEvent("current_turn_phase", prev, curr);
		updateTurnPhase();
	}
	
	public Map<String, Color> getRaceHexColors() {
		// Builds a map from faction name to that faction's hex owner colour, based on the current
		// faction list.
		Map<String, Color> hash = new HashMap<String, Color>();
		FNEGameBoardAttributes att = (FNEGameBoardAttributes) attribs;
		List<String> factions = att.getFactionList();
		for (String name : factions) {
			FactionInfo faction = att.getFaction(name);
			hash.put(name, faction.getHexOwnerColor());
		}
		return hash;
	}
	
	public Map<String, Color> getRacePlanetColors() {
		Map<String, Color> hash = new HashMap<String, Color>();
		// Fixed planet-symbol colours keyed by race name; races missing from this map get a null
		// symbol colour in the overlay.
		hash.put("Klingon", new Color(128,128,128)); //gray
		hash.put("Romulan", new Color(255,98,98)); //light red
		hash.put("Federation", new Color(0,0,255)); //blue
		hash.put("Kzinti", new Color(228,228,228)); //ghost white
		hash.put("Lyran", new Color(255,255,128)); //Yellow opposite Blue
		hash.put("ISC", new Color(255,0,255)); //Magenta opposite green
		hash.put("Hydran", new Color(0,255,0)); //Green
		hash.put("Orion", new Color(255,198,225)); //Pink
		hash.put("Tholian", new Color(255,128,64));
		hash.put("Gorn", new Color(128,255,255));
		hash.put("WYN", new Color(255,164,209));
		hash.put("LDR", new Color(253,255,151));
		hash.put("Seltorian", new Color(10,10,10));
		hash.put("Andromedan", new Color(180, 180, 180)); //gray
		return hash;
	}
	
	public MapOverlay createOverlayFromHexInfo() {
		MapOverlay overlay = new MapOverlay();
		List<HexInfo> hexes = ((FNEGameBoardAttributes) attribs).getHexInfo();
		// Without hex data no overlay is built and null is returned.
		if (hexes == null) {
			return null;
		}

		Map<String, Color> hashHexes = getRaceHexColors();
		Map<String, Color> hashPlanets = getRacePlanetColors();
		for (HexInfo hex : hexes) {
			PlanetInfo[] planets = hex.getPlanets();
			// The hex colour is null when the owner race has no matching faction.
			Color color = hashHexes.get(hex.getOwnerRace());
			if (planets != null) {
				short symbolType = 0;
				short selectedType = -1;
				int selected = 0;
				//find the highest level of planet in the hex
				for (int j = 0; j < planets.length; j++) {
					// Strict comparison keeps the first planet when types tie; for types [0, 2, 1]
					// index 1 is selected with type 2.
					if (planets[j].getType() > selectedType) {
						selectedType = planets[j].getType();
						selected = j;
					}
				}
				// Maps the highest planet type to a symbol: 2 gives 6, 1 gives 2, 0 gives 1, and
				// any other type leaves symbol 0.
				if (selectedType == 2) {
						symbolType = 6;
				} else if (selectedType == 1) {
						symbolType = 2;
				} else if (selectedType == 0) {
						symbolType = 1;
				}
				// The symbol takes the colour of the selected planet's owner, which can differ
				// from the hex owner.
				Color symbolColor = hashPlanets.get(planets[selected].getOwnerRace());
				System.out.println("Planet Color = " + symbolColor + "race =" + planets[selected].getOwnerRace());
				//add the color symbol
				overlay.addCellOverlay(hex.getLocation(), color, symbolType, symbolColor);
			} else {
				// Hexes without planets get only the owner colour, with symbol 0 and no symbol
				// colour.
				overlay.addCellOverlay(hex.getLocation(), color, (short) 0, null);
			}
		}
		return overlay;
	}

	public void changeHexOwner(BoardLocation loc, String owner) {
		((FNEGameBoardAttributes) attribs).changeHexOwner(loc, owner);
		// An existing overlay is patched in place; without one, the whole overlay is rebuilt from
		// the attributes.
		if (getMapOverlay() != null) {
			MapOverlay.CellOverlay cell = getMapOverlay().findCellOverlay(loc);
			Map<String, Color> hashHexes = getRaceHexColors();
			// An owner with no faction colour leaves the cell as it was, though the map is still
			// redrawn.
			if (hashHexes.get(owner) != null) {
				if (cell == null) {
					getMapOverlay().addCellOverlay(loc, hashHexes.get(owner), (short) 0, (Color) null);
				} else {
					cell.setColor(hashHexes.get(owner));
				}
			}
			// The cached map image is reset so the repaint picks up the new cell colour.
			resetMapImage();
			repaint();
		} else setMapOverlay(createOverlayFromHexInfo());
	}
	
	public String getHexOwner(BoardLocation loc) {
		HexInfo info = ((FNEGameBoardAttributes) attribs).getHexInfo(loc);
		if (info == null) return null;
		return info.getOwnerRace();
	}
	
	public void changePlanetOwner(BoardLocation loc, String planetId, String owner) {
		((FNEGameBoardAttributes) attribs).changePlanetOwner(loc, planetId, owner);
	}
	
	public void updatePlanetInfo(BoardLocation loc, PlanetInfo planet) {
		((FNEGameBoardAttributes) attribs).updatePlanetInfo(loc, planet);
	}
	
	public void newManageFleet() {
		//one dialog per location of the selected pieces
		List selectedPieceList = getSelectedGamePieces();
		List<BoardLocation> processLocations = new ArrayList<BoardLocation>();
		for (int i = 0; i < selectedPieceList.size(); i++) {
			UnitGamePiece gp = (UnitGamePiece) selectedPieceList.get(i);
			// Only the first selected piece at each location opens a dialog, and that piece's
			// frame becomes the dialog's parent.
			if (!processLocations.contains(gp.getBoardLocation())) {
				processLocations.add(gp.getBoardLocation());
				NewManageFleet dlg = new NewManageFleet(gp.notifyFrame(), gp.getBoardLocation(), getGameController());
				dlg.setVisible(true);
			}
		}
	}

}
