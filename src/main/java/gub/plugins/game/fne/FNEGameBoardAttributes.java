/*
 * Holds this game's board state: hex and planet ownership, factions, alliance (side) names, the
 * current turn phase, per-race orders and per-user window settings. Hex, faction and alliance data
 * live in named board lists. Each accessor first calls a convert method that creates the list if
 * needed and copies any entries still held in the plain fields into it. The turn phase is kept as
 * a shared attribute, and every change goes through the protected setCurrentTurnPhase, which
 * stores a clone. Window sizes and the cell size are read from user properties in the constructor
 * and written back by saveDefaults.
 */
package gub.plugins.game.fne;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoardAttributes;
import gub.board.list.BoardList;
import gub.board.list.BoardListEntry;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.ValueUtil;

public class FNEGameBoardAttributes extends GameBoardAttributes {
	static final long serialVersionUID = 52526946L;
	public static final String HEXINFO_LIST = "HexInfo";
	public static final String FACTIONS_LIST = "Factions";
	public static final String ALLIANCES_LIST = "AllianceNames";

	protected TurnPhase turnPhase = new TurnPhase("", 0, 0, 0);
	/**
	 * Only read by convertHexOwnerToBoardList, which copies its entries into the HexInfo list and
	 * then sets it to null.
	 */
	protected HashMap hexOwners;

	protected HashMap constructionOrders = new HashMap();
	protected HashMap conversionOrders = new HashMap();

	/**
	 * Only read by convertFactionsToBoardList, which moves its entries into the Factions list and
	 * then sets it to null.
	 */
	protected ArrayList factions = new ArrayList();
	protected ArrayList alliances = new ArrayList(); // storing just names of
														// sides for now

	// restore the floating state of windows upon board creation (mostly to
	// maintain
	// it when opening and closing the board/environment windows.)
	protected boolean isBattleBoardFloating = false;
	protected boolean isInfoPanelFloating = false;
	
	protected Rectangle newManageFleetBounds;
	protected int newManageFleetShipsPerRow;

	public FNEGameBoardAttributes(String pluginId) {
		// Loads the cell size and the fleet dialog settings from user properties as soon as the
		// attributes exist.
		super(pluginId);
		readDefaults();
	}

	public void convertSharedAttributes() {
		// Reads the phase first so its team name is filled in, then ensures that all three board
		// lists exist.
		getCurrentTurnPhase();
		convertHexOwnerToBoardList();
		convertAlliancesToBoardList();
		convertFactionsToBoardList();
	}

	// construction orders are keyed by race
	public void setConstructionOrder(String race,
			ActivationConstructionEntry[] orders) {
		constructionOrders.put(race, orders);
	}

	public ActivationConstructionEntry[] getConstructionOrder(String race) {
		// Returns null when no orders have been stored for the race.
		return (ActivationConstructionEntry[]) constructionOrders.get(race);
	}

	// conversion orders are keyed by race
	public void setConversionOrder(String race, ConversionEntry[] orders) {
		conversionOrders.put(race, orders);
	}

	public ConversionEntry[] getConversionOrder(String race) {
		return (ConversionEntry[]) conversionOrders.get(race);
	}

	public boolean isInfoPanelFloating() {
		return isInfoPanelFloating;
	}

	public void setIsInfoPanelFloating(boolean b) {
		isInfoPanelFloating = b;
	}

	public boolean isBattleBoardFloating() {
		return isBattleBoardFloating;
	}

	public void setIsBattleBoardFloating(boolean b) {
		isBattleBoardFloating = b;
	}

	// moves the old hexOwners map into the HexInfo board list
	protected BoardList convertHexOwnerToBoardList() {
		// With no map left to copy, this only finds the list or creates it, so every caller gets a
		// non-null list.
		if (hexOwners == null) {
			BoardList list = getBoardList(HEXINFO_LIST);
			if (list == null)
				return addBoardList(HEXINFO_LIST);
			else
				return list;
		}
		BoardList hexInfoList = getBoardList(HEXINFO_LIST);
		if (hexInfoList == null) hexInfoList = addBoardList(HEXINFO_LIST);
		Iterator iter = hexOwners.keySet().iterator();
		while (iter.hasNext()) {
			BoardLocation loc = (BoardLocation) iter.next();
			// Entries are keyed by the location's toString form, the same key used by every lookup
			// in this class.
			hexInfoList.addEntry(loc.toString(), hexOwners.get(loc));
		}
		// Dropping the map ensures the copy runs only once.
		hexOwners = null;
		return hexInfoList;
	}

	public BoardListEntry changeHexOwner(BoardLocation loc, String owner) {
		BoardList hexInfoList = convertHexOwnerToBoardList();
		BoardListEntry entry = (BoardListEntry) hexInfoList.get(loc.toString());
		// A missing hex is created with the owner already set; an existing hex only has its owner
		// race replaced.
		if (entry == null) {
			entry = hexInfoList.addEntry(loc.toString(), new HexInfo(loc, null,
					owner));
		}
		HexInfo info = (HexInfo) entry.getValue();
		if (info != null) info.setOwnerRace(owner);
		return entry;
	}

	public BoardListEntry changePlanetOwner(BoardLocation loc,
			String planetId, String owner) {
		BoardList hexInfoList = convertHexOwnerToBoardList();
		BoardListEntry entry = (BoardListEntry) hexInfoList.get(loc.toString());
		// Returns null when there is no hex at the location or the planet id is not found; the
		// entry is returned unchanged if the hex value is null.
		if (entry == null) return entry;
		HexInfo info = (HexInfo) entry.getValue();
		if (info != null) {
			PlanetInfo planet = info.findPlanet(planetId);
			if (planet == null) return null;
			planet.setOwnerRace(owner);
		}
		return entry;
	}

	public BoardListEntry updatePlanetInfo(BoardLocation loc,
			PlanetInfo planet) {
		BoardList hexInfoList = convertHexOwnerToBoardList();
		BoardListEntry entry = (BoardListEntry) hexInfoList.get(loc.toString());
		// Unlike changePlanetOwner, an unknown location gets a new hex so the planet can be
		// stored.
		if (entry == null) {
			entry = hexInfoList.addEntry(loc.toString(), new HexInfo(loc));
		}
		HexInfo info = (HexInfo) entry.getValue();
		info.updatePlanet(planet);
		return entry;
	}

	public HexInfo getHexInfo(BoardLocation loc) {
		// A null location yields null rather than a lookup with a null key.
		if (loc == null) return null;
		BoardList hexInfoList = convertHexOwnerToBoardList();
		BoardListEntry entry = (BoardListEntry) hexInfoList.get(loc.toString());
		if (entry == null) return null;
		return (HexInfo) entry.getValue();
	}
	public PlanetInfo getPlanetInfo(BoardLocation loc, String planetId) {
		HexInfo info = getHexInfo(loc);
		if (info == null) return null;
		return info.findPlanet(planetId);
	}
	public String[] getSystems(BoardLocation loc) {
		HexInfo hex = getHexInfo(loc);
		if (hex == null) return null;
		// Returns the hex's systems array directly, or null when no hex is stored at the location.
		return hex.systems;
	}

	public List<HexInfo> getHexInfo() {
		// Builds a new list holding the stored HexInfo values.
		BoardList hexInfoList = convertHexOwnerToBoardList();
		List<BoardListEntry> entries = hexInfoList.getValues();
		List<HexInfo> list = new ArrayList<HexInfo>();
		for (BoardListEntry entry : entries) {
			list.add((HexInfo) entry.getValue());
		}
		return list;
	}

	protected BoardList convertFactionsToBoardList() {
		if (factions == null) {
			BoardList list = getBoardList(FACTIONS_LIST);
			if (list == null)
				return addBoardList(FACTIONS_LIST);
			else
				return list;
		}
		BoardList factionList = getBoardList(FACTIONS_LIST);
		if (factionList == null) factionList = addBoardList(FACTIONS_LIST);
		for (Object obj : factions) {
			FactionInfo faction = (FactionInfo) obj;
			factionList.addEntry(faction.getName(), faction);
		}
		// Nulling the field ensures later calls only look up the list, so factions are never added
		// twice.
		factions = null;
		return factionList;
	}

	public BoardListEntry addFaction(FactionInfo faction) {
		// Blank and whitespace-only names are rejected; a null name throws NullPointerException
		// from trim.
		if (faction.getName().trim().equals(""))
			throw new IllegalArgumentException("Faction name can not be null");
		BoardList factionList = convertFactionsToBoardList();
		// A duplicate name keeps the existing faction and returns null.
		if (!factionList.containsKey(faction.getName())) return factionList
				.addEntry(faction.getName(), faction);
		return null;
	}

	public void removeFaction(FactionInfo faction) {
		BoardList factionList = convertFactionsToBoardList();
		if (factionList.containsKey(faction.getName())) factionList
				.remove(faction.getName());
	}

	public FactionInfo getFaction(String name) {
		BoardList factionList = convertFactionsToBoardList();
		BoardListEntry entry = (BoardListEntry) factionList.get(name);
		if (entry != null)
			return (FactionInfo) entry.getValue();
		else
			return null;
	}
	
	// looks up a faction by name, then by 3-letter and 1-letter abbreviation
	public FactionInfo resolveFaction(String abbr) {
		// Order matters: an exact name wins, then any 3-letter abbreviation, and only then a
		// 1-letter one; if "ABC" is one faction's name and another's abbreviation, the named
		// faction is returned.
		FactionInfo f = getFaction(abbr);
		if (f != null) return f;
		BoardList factionList = convertFactionsToBoardList();
		List<BoardListEntry> entries = factionList.getValues();
		for (BoardListEntry entry : entries) {
			f = (FactionInfo) entry.getValue();
			if (f.getAbbr3().equals(abbr)) return f;
		}
		for (BoardListEntry entry : entries) {
			f = (FactionInfo) entry.getValue();
			if (f.getAbbr1().equals(abbr)) return f;
		}
		return null;
	}

	public List<String> getFactionList() {
		BoardList factionList = convertFactionsToBoardList();
		return factionList.getKeys();
	}

	// Phases
	public TurnPhase getCurrentTurnPhase() {
		// Falls back to the turnPhase field when no shared value is stored. A phase from another
		// player comes without its transient team and takes the name of its side.
		TurnPhase tp = (TurnPhase) getSharedAttribute("current_turn_phase", turnPhase);
		// Alliance names are keyed by the side as a string, so side 2 takes the name stored under
		// "2".
		if (tp.team == null) tp.team = getAllianceNames().get("" + tp.side);
		return tp;
	}

	public int getCurrentSide() {
		return getCurrentTurnPhase().getSide();
	}

	public int getCurrentTurn() {
		return getCurrentTurnPhase().getTurn();
	}

	public int getCurrentPhase() {
		return getCurrentTurnPhase().getPhase();
	}

	// stores a copy of the turn phase as shared attribute
	protected void setCurrentTurnPhase(TurnPhase ti) {
		try {
			if (ti != null) {
				// A clone is stored, so changes to the caller's object afterwards do not alter the
				// shared value.
				setSharedAttribute("current_turn_phase", ti.clone());
			} else {
				setSharedAttribute("current_turn_phase", null);
			}
		} catch (CloneNotSupportedException ex) {
			// If cloning fails, the stack trace is printed and the stored phase is left unchanged.
			ex.printStackTrace();
		}
	}

	// applies ti to the current turn phase and stores the result
	public void setCurrentTurnPhase(GameController gc, TurnPhase ti) {
		// Applies ti to the current phase with the alliance names available, then stores a copy of
		// the result.
		TurnPhase curr = getCurrentTurnPhase();
		curr.set(gc, ti, getAllianceNames());
		setCurrentTurnPhase(curr);
	}

	/**
	 * Advances from the current phase with the alliance names available and stores a copy;
	 * previousPhase works the same way in reverse.
	 */
	public void nextPhase(GameController gc) {
		TurnPhase curr = getCurrentTurnPhase();
		curr.nextPhase(gc, getAllianceNames());
		setCurrentTurnPhase(curr);
	}

	public void previousPhase(GameController gc) {
		TurnPhase curr = getCurrentTurnPhase();
		curr.previousPhase(gc, getAllianceNames());
		setCurrentTurnPhase(curr);
	}

	// Alliances (side names), keyed by their index in the list

	private BoardList convertAlliancesToBoardList() {
		BoardList allyNames = getBoardList(ALLIANCES_LIST);
		// An existing list is returned as is, so the alliances field is copied only when the list
		// is first created.
		if (allyNames != null) return allyNames;
		allyNames = addBoardList(ALLIANCES_LIST);
		if (alliances == null) return allyNames;
		for (int i = 0; i < alliances.size(); i++) {
			// Sides are numbered by their position in the field, 0, 1, 2 and so on.
			allyNames.addEntry("" + i, alliances.get(i));
		}
		return allyNames;
	}

	public void setAlliance(int index, String allianceName) {
		BoardList allyNames = convertAlliancesToBoardList();
		// Stores the name under the index as a string key.
		allyNames.addEntry("" + index, allianceName);
		TurnPhase curr = getCurrentTurnPhase();
		// After a name change the current phase reconciles its sides with the new names and is
		// stored again, so the shared phase reflects the change.
		curr.reconcileSides(getAllianceNames());
		setCurrentTurnPhase(curr);
	}

	public Map<String, String> getAllianceNames() {
		BoardList allyNames = convertAlliancesToBoardList();
		// Builds a fresh map from side-index strings to names, so changes to it do not touch the
		// stored list.
		Map<String, String> names = new HashMap<String, String>();
		if (allyNames == null) return names;
		List<BoardListEntry> entries = allyNames.getValues();
		for (BoardListEntry entry : entries) {
			names.put(entry.getKey(), (String) entry.getValue());
		}
		return names;
	}
	
	public Rectangle getNewManageFleetBounds() {
		return newManageFleetBounds;
	}
	public void setNewManageFleetBounds(Rectangle rect) {
		newManageFleetBounds = rect;
	}
	
	public int getNewManageFleetShipsPerRow() {
		return newManageFleetShipsPerRow;
	}
	public void setNewManageFleetShipsPerRow(int val) {
		newManageFleetShipsPerRow = val;
	}

	@Override
	public void readDefaults() {
		super.readDefaults();
		// The cell size defaults to 45 when the user has no stored value.
		cellSize = ValueUtil.getIntValue(GUB.getUserInfoProp(
				pluginId + ".cellSize", "45"));
		newManageFleetBounds = GUB.getUserInfoPropRectangle(pluginId + ".newManageFleetBounds", null);
		// The fleet dialog bounds default to null and ships per row to 10.
		newManageFleetShipsPerRow = GUB.getUserInfoPropInt(pluginId + ".newManageFleetShipsPerRow", 10);
	}
	
	@Override
	public void saveDefaults() {
		// Only the fleet dialog settings are written here; super then saves the settings it
		// handles.
		GUB.setUserInfoProp(pluginId + ".newManageFleetBounds", newManageFleetBounds);
		GUB.setUserInfoProp(pluginId + ".newManageFleetShipsPerRow", newManageFleetShipsPerRow);
		super.saveDefaults();
	}

}
