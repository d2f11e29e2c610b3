package gub.plugins.game.fne;

import gub.GameController;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePiece;
import gub.plugins.game.fne.gp.UnitGamePiece;
import gub.plugins.game.fne.tp.PlanetPiece;
import gub.plugins.game.fne.tp.ProvincePiece;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceDefinition;

import java.io.FileNotFoundException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pd.pfranz.map.BoardLocation;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * Loader for the FNE game section files.
 */
public class GameReader {

	private GameController gc = null;
	
	public GameReader(GameController gc) {
		this.gc = gc;
	}
	
	/**
	 * Reads the game file and sets up the board, alliances, factions, fleets,
	 * planets and provinces from its sections.
	 * 
	 * @param filename
	 *            name of the game file
	 * @param baseDir
	 *            directory the file name is resolved against
	 * @param loadAsResource
	 *            whether the file is loaded as a resource
	 * @throws LoadFailedException
	 *             if the file cannot be found or read
	 */
	public void readFileIntoGame(String filename, String baseDir, boolean loadAsResource) throws LoadFailedException {
		DelimitedFile file = null;
		try {
			file = new DelimitedFile(Util.getFullPath(baseDir, filename, loadAsResource), ",", false, loadAsResource);
			file.readFile();
		} catch (FileNotFoundException e) {
			throw new LoadFailedException("The game file named " + filename + " was not found.");
		} catch (Throwable t) {
			t.printStackTrace();
			throw new LoadFailedException("Problem loading Game " + filename, t);
		}
		DelimitedLine line;

		// Now we go in and deal with each line in turn from the saved game file.
		String commentCharacter = ";";

		String currentSection = "";
		// Section header lines only switch the current section (Factions also calls
		// processFactionHeader). Every other line goes to the current section's handler. Lines
		// before any header fall to the error branch and are only logged.
		for (int i = 0; i < file.getRowCount(); i++) {
			line = file.getRow(i);

			// Ignore blank lines.
			if (line.size() == 0)
				continue;

			// Ignore comment lines.
			if (line.elementAt(0).startsWith(commentCharacter))
				continue;

			if (line.elementAt(0).equals("Board")) {
				currentSection = "Board";
				continue;
			} else if (line.elementAt(0).equals("Alliances")) {
				currentSection = "Alliances";
				continue;
			} else if (line.elementAt(0).equals("Factions")) {
				processFactionHeader(line);
				currentSection = "Factions";
				continue;
			} else if (line.elementAt(0).equals("Fleets")) {
				currentSection = "Fleets";
				continue;
			} else if (line.elementAt(0).equals("Planets")) {
				currentSection = "Planets";
				continue;
			} else if (line.elementAt(0).equals("Provinces")) {
				currentSection = "Provinces";
				continue;
			} else if (currentSection.equals("Board")) {
				processBoardLine(line);
			} else if (currentSection.equals("Alliances")) {
				processAllianceLine(line);
			} else if (currentSection.equals("Factions")) {
				processFactionLine(line);
			} else if (currentSection.equals("Fleets")) {
				processFleetLine(line);
			} else if (currentSection.equals("Planets")) {
				processPlanetLine(line);
			} else if (currentSection.equals("Provinces")) {
				processProvinceLine(line);
			} else {
				System.err.println("I do not understand " + line + " in the game " + filename);
				System.err.println("Element 0 is /" + line.elementAt(0) + "/");
			}

		} // end for i - processing single line of input file.

	}
	

	/**
	 * Column 0 is parsed as an int and passed with column 1 to setAlliance; a non-number throws
	 * NumberFormatException.
	 */
	public void processAllianceLine(DelimitedLine line) {
		FNEGameBoard board = (FNEGameBoard) gc.getGameBoard();
		board.setAlliance(Integer.parseInt(line.getElementAt(0)), line.getElementAt(1));
	}
	

	public void processFactionHeader(DelimitedLine line) {
		//not needed - field order is defined
	}
	

	/**
	 * Fixed column order: 0 name, 1 abbr3, 2 abbr1, 4 shipyard, 5 treasury, 6-8 background RGB,
	 * 9-11 foreground RGB. Column 3 is not read. Parse errors are not caught here and stop the
	 * load.
	 */
	public void processFactionLine(DelimitedLine line) {
		FactionInfo faction = new FactionInfo(line.elementAt(0));
		faction.setAbbr3( line.elementAt(1));
		faction.setAbbr1( line.elementAt(2));
		faction.setShipyard(BoardLocation.decode(line.elementAt(4)));
		faction.setTreasury(Float.parseFloat(line.elementAt(5)));
		faction.setBackColor(Integer.parseInt(line.elementAt(6)), Integer.parseInt(line.elementAt(7)), Integer.parseInt(line.elementAt(8)));
		faction.setForeColor(Integer.parseInt(line.elementAt(9)), Integer.parseInt(line.elementAt(10)), Integer.parseInt(line.elementAt(11)));
		// The hex-owner colour is optional, but once column 12 is present, columns 13 and 14 are
		// read as well.
		if (line.size() > 12) {
			faction.setHexOwnerColor(Integer.parseInt(line.elementAt(12)), Integer.parseInt(line.elementAt(13)), Integer.parseInt(line.elementAt(14)));
		}
		((FNEGamePlugin) gc.getGamePlugin()).addFaction(faction);
	}
	
	
	/**
	 * Sets the size of the board for the game.<br>This processing must happen before the Planets can be processed.
	 */
	public void processBoardLine(DelimitedLine line) {
		FNEGameBoard board = (FNEGameBoard) gc.getGameBoard();
		FNEGameBoardAttributes att = (FNEGameBoardAttributes) board.getBoardAttributeObject();
		// Columns 0 and 1 are not read.
		int width = Integer.parseInt(line.elementAt(2));
		int height = Integer.parseInt(line.elementAt(3));
		BoardLocation bl = new BoardLocation();
		bl.x = width;
		bl.y = height;
		board.setBoardSize(bl, true);
	}
	
	/**
	 * Valid formats for the ships:<p/>
	 * 2-SD<br/>
	 * 5x3-DE<br/>
	 * 2x(S)SC<br/>
	 * PDU<br/>
	 * 2x(S)PDU<br/>
	 * PDU Flimis<br/>
	 * 2x(I)PDU Tolian<br/>
	 * OWNER (9)<br/>
	 * Tridar SC<br/>
	 * @param line
	 */
	public void processFleetLine(DelimitedLine line) {
		//Pull location first - make the fleet, if needed
		BoardLocation loc = BoardLocation.decode(line.elementAt(1));
		String fleetID = "";
		GamePiece fleetPiece = null;
		// An empty column 2 creates no fleet: fleetID stays "" and ships are not added to any
		// fleet stack.
		if (line.elementAt(2) != null && !line.elementAt(2).equals("")) {
			fleetID = ((FNEGamePlugin) gc.getGamePlugin()).createFleet(line.elementAt(0), line.elementAt(2), loc, true);
			System.out.println("STB:processFleetline:FleetID = " + fleetID);
			fleetPiece = ((FNEGamePlugin) gc.getGamePlugin()).getGameController().getGamePiece(fleetID);
		}
		
		String race;
		//Pull ships
		for (int i = 3; i < line.size(); i ++) {
			System.out.println("STB:processFleetline:processShip " + i);
			ProcessedShip ship = new ProcessedShip(line.elementAt(i));
			System.out.println("STB:processFleetline:processShip type is " + ship.getSitType());
			// A race abbreviation inside the ship entry overrides the fleet owner in column 0.
			race = ship.getRaceAbbr().equals("") ? line.elementAt(0) : ship.getRaceAbbr();
			//Some of the races have to be mapped to others
			race = resolveRace(race);
			System.out.println("STB:processFleetline:processShip count is " + ship.getCount());
			// Any type starting with "PDU", such as "PDU Flimis", makes a single piece carrying
			// the whole count, stacked on terrain rather than in the fleet. Other types make one
			// piece per count.
			if (ship.getSitType().startsWith("PDU")) {
				//We use a special case for this
				UnitGamePiece gp = (UnitGamePiece) ((FNEGamePlugin) gc.getGamePlugin()).createShipPiece(race, "PDU", loc, "", fleetID, "");
				//TODO: The Space pdu factory needs to check the total number; so needs total size
				gp.setNumberOfPDUs(ship.getCount());
				stackGamePieceWithTerrain(gp);
			} else {
				if (ship.getSitType().trim().equals("")) {
					//Skip it
					continue;
				}
				for (int j = 0; j < ship.getCount(); j ++) {
					// A failure creating one ship is logged and the loop moves on to the next
					// copy.
					try {
						UnitGamePiece gp = (UnitGamePiece) ((FNEGamePlugin) gc.getGamePlugin()).createShipPiece(race, ship.getSitType(), loc, "", fleetID, "");
						if (ship.isCrippled()) {
							gp.setStatus("Crippled");
						} else {
							gp.setStatus("Normal");
						}
						gp.refillFighters();
						System.out.println("STB:processFleetline:processShip created ID is " + gp.getID());
						if (fleetPiece != null) {
							fleetPiece.addPieceToStack(gp.getID());
						}
					} catch (Exception e) {
						System.err.println("Failed to add piece from file " + race + ship.getSitType());
					}
				} //end of for
			}
		}
	}
	
	/**
	 * The file has to have been loaded first
	 * @param race
	 * @return the resolved faction name, or the given race if no faction matches
	 */
	protected String resolveRace(String race) {
		FNEGameBoard board = (FNEGameBoard) gc.getGameBoard();
		FNEGameBoardAttributes att = (FNEGameBoardAttributes) board.getBoardAttributeObject();
		FactionInfo f = att.resolveFaction(race);
		if (f != null) {
			return f.getName();
		}
		return race;
	}
	
	/**
	 * This is a workaround to stacking ship and terrain pieces; need to use this
	 * @param gp
	 */
	protected void stackGamePieceWithTerrain(GamePiece gp) {
		// Among stackable terrain at the piece's location, a planet wins outright; otherwise the
		// first stackable piece found is used. With none, the piece stays unstacked.
		TerrainPiece bestMatch = null;
		TerrainPiece[] pieces = gc.getTerrainPiecesAt(gp.getBoardLocation());
		for (int i = 0; i < pieces.length; i ++) {
			if (pieces[i].getAttributes().isStackPiece()) {
				//If Planet - this is best
				if (pieces[i] instanceof PlanetPiece) {
					bestMatch = pieces[i];
					break;
				} else {
					//This is just a guess
					if (bestMatch == null) {
						bestMatch = pieces[i];
					}
				}
			}
		}
		if (bestMatch == null) {
			return;
		}
		// The link is recorded both ways: the piece names its stack owner and the terrain lists
		// the piece.
		gp.setStackPiece(bestMatch.getId());
		bestMatch.getAttributes().addPieceToStack(gp.getID());
	}
	
	/**
	 * Does NOT add pieces to stacking; just to the board
	 * @param line
	 */
	public void processPlanetLine(DelimitedLine line) {
		String race = "";
		String type = "";
		BoardLocation loc = null;
		int pdus = 0;
		// Missing trailing columns keep the defaults: empty race and type, null location, zero
		// PDUs. Extra columns are ignored.
		for (int i = 0; i < line.size(); i ++) {
			switch (i) 
			{
			case 0:
				race = line.elementAt(i);
				break;
			case 1:
				type = line.elementAt(i);
				break;
			case 2:
				loc = BoardLocation.decode(line.elementAt(i));
				break;
			case 3:
				// Integer.decode honours prefixes: "0x10" reads as 16 and "010" as octal 8.
				pdus = Integer.decode(line.elementAt(i));
				break;
			default:
				break;
			}
		}
		
		TerrainPieceDefinition def = gc.getGamePlugin().getTerrainPieceDef(type);
		if (def == null) {
			System.err.println("Cannot find the terrain piece " + type + " in the terrain list.");
			return;
		}
		// The definition found for this type must create a PlanetPiece, or the cast throws
		// ClassCastException.
		PlanetPiece piece = (PlanetPiece) def.createTerrainPiece(gc.getGamePlugin());
		piece.getAttributes().setBoardLocation(loc);
		piece.getAttributes().setPlanetType(type);
		piece.getAttributes().setOwningEmpire(race);
		gc.addTerrainToBoard(piece);
		
	}
	
	/**
	 * Builds a province from the listed hexes, gives it to the faction and
	 * syncs the faction with the plugin.
	 * @param line
	 */
	public void processProvinceLine(DelimitedLine line) {
		FNEGameBoardController fgc = (FNEGameBoardController) gc;
		FNEGamePlugin plugin = (FNEGamePlugin) fgc.getGamePlugin();
		FNEGameBoardAttributes boardatt = (FNEGameBoardAttributes) gc.getGameBoard().getBoardAttributeObject();
		String factionName = line.elementAt(0);
		
		ProvincePiece province = new ProvincePiece();
		BoardLocation loc;
		for (int i = 1; i < line.size(); i ++) {
			loc = BoardLocation.decode(line.elementAt(i));
			province.addHex(loc);
		}
		// Both the original and the current owner start as the listed faction.
		province.getAttributes().setOriginalOwner(factionName);
		province.getAttributes().setCurrentOwner(factionName);
		
		fgc.addProvinceToFaction(factionName, province);
		FactionInfo faction = boardatt.getFaction(factionName);
		// Runs once per province line, so a faction with several provinces is synced several
		// times.
		plugin.syncFaction(faction);
	}
	
	
	
	
	class ProcessedShip {
		private String raceAbbr = "";
		public String getRaceAbbr() {
			return raceAbbr;
		}
		
		private int count = 1;
		public int getCount() {
			return count;
		}
		
		private String sitType = "";
		public String getSitType() {
			return sitType;
		}
		
		
		private boolean crippled = false;
		public boolean isCrippled() {
			return crippled;
		}
		
		
		public ProcessedShip(String s) {
			setFromString(s.trim());
		}
		
		/**
		 * Parts are peeled off in order: count, then cripple mark, then race. "3xDE" gives count 3
		 * and type DE. "Tridar-SC" gives race Tridar, type SC and the default count 1.
		 */
		private void setFromString(String s) {
			System.out.println("STBTMP:START:s=/" + s + "/");
			//1. Assume number is first
			Pattern pattern = Pattern.compile("^([0-9]+)[xX]?");
			Matcher m = pattern.matcher(s);
			// A digit run too large for an int makes parseInt throw. This is not caught in
			// processFleetLine, so it stops the whole load.
			if (m.find()) {
				System.out.println("STBTMP:Match digit success.");
				count = Integer.parseInt(m.group(1));
				s = s.substring(m.end());
			}
			System.out.println("STBTMP:s=/" + s + "/");
			
			//2. Crip is either BEFORE or AFTER the race
			//Crip on is parentheses  (S)DE
			pattern = Pattern.compile("\\((.*)\\)");
			m = pattern.matcher(s);
			if (m.find()) {
				System.out.println("STBTMP:Match cripple success.");
				crippled = true;
				// Only the text between the first '(' and the last ')' is kept for the next steps.
				s = m.group(1);
			}
			System.out.println("STBTMP:s=/" + s + "/");
			
			//3. Race finish with a '-' Tridar-SC
			pattern = Pattern.compile("(.+)-");
			// The match is greedy, so the last '-' splits race from type: "A-B-C" gives race "A-B"
			// and type "C".
			m = pattern.matcher(s);
			if (m.find()) {
				System.out.println("STBTMP:Match race success.");
				raceAbbr = m.group(1);
				s = s.substring(m.end());
			}
			System.out.println("STBTMP:END:s=/" + s + "/");
			
			sitType = s;
		}
	}
	
}
