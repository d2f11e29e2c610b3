/*
 * Represents a ship on the board and forwards most of its state (energy, cloak, SSD, point values,
 * attachments, boarding parties) to the FCShipGamePieceAttributes held in attribs. It adds board
 * behaviour of its own: placing point-of-slip and point-of-turn marker counters when location
 * tracking is on, launching shuttle and fighter counters from library or plugin definitions, and
 * stamping launches onto the matching SSD system box status entries. It also undoes recorded
 * damage from a '|'-separated buffer and hides itself when the board hides ships. A nested popup
 * menu adds SSD, panel management and tractor-release entries, and enables the owner-only ones for
 * the local owner. Every delegate casts attribs, so the attributes created by createAttributes
 * must stay of the ship type.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fc.FCGameBoard;
import gub.plugins.game.fc.FCGameBoardAttributes;
import gub.plugins.game.fc.FCGamePanel;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.PanelManagementDlg;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;
import gub.plugins.game.fc.ui.MultiTargetSelection;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.StringSplitter;

public class FCShipGamePiece extends FCMovingGamePiece
{
	/**
	 * The *_NAME values are appended to the ship's label to name its slip and turn marker
	 * counters. The *_TYPE_NAME values are appended to the counter prefix in createRelatedCounter
	 * to look up the marker's piece definition.
	 */
	public final static String SS_NAME = " POS";
	public final static String POT_NAME = " POT";
	public final static String SS_TYPE_NAME = " Point of Slip";
	public final static String POT_TYPE_NAME = " Point of Turn";

    /**
     * MANAGE_PANELS and RELEASE_TRACTOR are set as action commands on popup menu items and matched
     * in FCShipGamePieceMenu.actionPerformed.
     */
    public static final String MANAGE_PANELS = "MANAGE_PANELS";
    public static final String ATTACH_TRACTOR = "ATTACH_TRACTOR";
    public static final String RELEASE_TRACTOR = "RELEASE_TRACTOR";
    /**
     * SHUTTLE is the counter type given to every piece built by launchShuttle, and getFighterTypes
     * reports it as "Admin" when it is the only word after the race.
     */
    public final static String SHUTTLE = "Shuttle";
    public final static String FIGHTER = "Fighter";

    /**
     * The ship definition filename is stored on the attributes only after the superclass
     * constructor has run, because attribs is not available to this constructor before then.
     */
    public FCShipGamePiece(String pieceID, String label, String shipDef){
        super(pieceID, label);
        ((FCShipGamePieceAttributes)attribs).setShipDefFilename(shipDef);
    }

    public FCShipGamePiece(GamePieceAttributes aGamePieceAttrib){
        super(aGamePieceAttrib);
    }

    public FCShipGamePiece(){
    }

	/**
	 * Opens the unit display in the game panel for this ship's attribute object.
	 */
	public void doubleClickAction()
	{
		FCGamePanel frame = (FCGamePanel)getGameFrame().getGamePanel();
		frame.showUnit(getAttributeObject());
	}

	public void setupExpendables()
	{
		((FCShipGamePieceAttributes)attribs).setupExpendables();
	}

    /**
     * The single-piece tip is a full html document holding only the label and the current speed.
     */
    public String getSinglePieceToolTipText()
    {
		StringBuffer buf = new StringBuffer();
		buf.append("<html><body><b>Unit Name: </b>");
		buf.append(getLabel());
		buf.append("<br><b>Speed: </b>" + getCurrentSpeed());
		buf.append("</body></html>");
		return buf.toString();
    }

	/**
	 *  Returns the tool tip text without the html wrapper and a line indicator.
	 */
	public String getMultiPieceToolTipTextLine()
	{
		// The fields go on one line separated by spaces, and facing is included here although the
		// single-piece tip leaves it out.
		StringBuffer buf = new StringBuffer();
		buf.append("<b>Unit Name: </b>");
		buf.append(getLabel());

		buf.append(" <b>Facing: </b>");
		buf.append(getCurrentFacingString());

		buf.append(" <b>Speed: </b>");
		buf.append(getCurrentSpeed());
		return buf.toString();
	}

    /**
     * Guard checks, turn status and all cloak bookkeeping below are answered entirely by the
     * attributes object; this class keeps no copy of them.
     */
    public boolean isGuarded(int offSetFacing, int targetFacing)
    {
        return ((FCShipGamePieceAttributes)attribs).isGuarded(offSetFacing, targetFacing);
    }

    public int getTurnStatus()
    {
        return ((FCShipGamePieceAttributes)attribs).getTurnStatus();
    }

    public int getNumberOfImpulsesCloaked()
    {
        return ((FCShipGamePieceAttributes)attribs).getNumberOfImpulsesCloaked();
    }

    public void setNumberOfImpulsesCloaked(int val)
    {
        ((FCShipGamePieceAttributes)attribs).setNumberOfImpulsesCloaked(val);
    }

    public boolean isPreviouslyCloaked()
    {
        return ((FCShipGamePieceAttributes)attribs).isPreviouslyCloaked();
    }

    public void setPreviouslyCloaked(boolean pc)
    {
        ((FCShipGamePieceAttributes)attribs).setPreviouslyCloaked(pc);
    }

    public boolean isCloaked()
    {
        return ((FCShipGamePieceAttributes)attribs).isCloaked();
    }

    public void setCloaked(boolean val)
    {
        ((FCShipGamePieceAttributes)attribs).setCloaked(val);
    }

    public double getCloakCost()
    {
        return ((FCShipGamePieceAttributes)attribs).getCloakCost();
    }

    /**
     * payForStartingCloak and payForCloak are two separate charges kept by the attributes, and
     * this class adds no ordering check between them.
     */
    public void payForStartingCloak()
    {
        ((FCShipGamePieceAttributes)attribs).payForStartingCloak();
    }

    public void payForCloak()
    {
        ((FCShipGamePieceAttributes)attribs).payForCloak();
    }

	public SSD getSSD()
	{
		return ((FCShipGamePieceAttributes)attribs).getSSD();
	}

	public String getPotSsPrefix()
	{
		return ((FCShipGamePieceAttributes)attribs).getPotSsPrefix();
	}

	/**
	 * An empty POT/SS prefix falls back to the race name. For example, with prefix "" and race
	 * "Kzinti" this returns "Kzinti"; a non-empty prefix is returned unchanged.
	 */
	public String getRelatedCounterPrefix()
	{
		if("".equals(getPotSsPrefix()))
			return getRace();
		return getPotSsPrefix();
	}


    /**
     * Collects the distinct, non-null designations of the SSD boxes of the given type, keeping
     * first-seen order. For example, designations A, null, A, B give [A, B]. Returns null when
     * there is no SSD or no box of the type, but may return an empty vector when every box lacks a
     * designation.
     */
    public Vector getDesignators(int type)
    {
        if(getSSD() == null)
            return null;
        // The second argument to findBoxByType is false only for type 2, which
        // getKindOfExpendables lists as Plasma.
        SSD.Box[] boxes = getSSD().findBoxByType(type, type != 2);
        if(boxes == null || boxes.length == 0)
            return null;

        Vector vec = new Vector();
        for(int i = 0; i < boxes.length; i++){
            if(boxes[i].getDesignation() == null)
                continue;
            if(!vec.contains(boxes[i].getDesignation()))
                vec.addElement(boxes[i].getDesignation());
        }
        return vec;

    }

	/**
	 * Records a launch from an expendable box onto the ship's system status. It first finds the
	 * SSD box whose kind matches the expendable's box type and whose designation matches its
	 * designator. It then stamps every status entry at that box's grid position with the current
	 * turn and impulse, the kind used, a launch mode and one more use. It returns quietly when no
	 * box or status array is found.
	 */
	protected void markFired(ExpendableBox expBox, ExpendableTypeDef def)
	{
		SSD.Box[] boxes = getSSD().findBoxByKind(expBox.getBoxType(), false);
		SSD.Box box = null;
		if(boxes == null)
			return;

		// Not all the ships will have desigs for their weapons
		// so have to check for null designators
		for(int i = 0; i < boxes.length; i++){
			// A box without a designation matches only an expendable that also has no designator.
			// A designated box is compared by equals, and the first match ends the search.
			if(boxes[i].getDesignation() == null){
				if(expBox.getDesignator() == null){
					box = boxes[i];
					break;
				}
				continue;
			}
			if(boxes[i].getDesignation().equals(expBox.getDesignator())){
				box = boxes[i];
				break;
			}
		}
		if(box == null)
			return;

		SystemBoxStatus[] statusBoxes = getSystemBoxStatus();
		if(statusBoxes == null)
			return;
		boolean updated = false;
		for(int i = 0; i < statusBoxes.length; i++){

			// Status entries are tied to SSD boxes by grid coordinates rather than by reference,
			// so all entries sharing that x/y are updated.
			if(statusBoxes[i].getX() == box.getX() && statusBoxes[i].getY() == box.getY()){
				FCGameBoardAttributes.TurnImpulse turnImp = ((FCPlugin)getGamePlugin()).getCurrentTurnImpulse();
				statusBoxes[i].setLastUsedImpulse(turnImp.impulse);
				statusBoxes[i].setLastUsedTurn(turnImp.turn);
				statusBoxes[i].setUsedAs(box.getKind());
				// The mode text reads "Launch" followed by the definition's toString, or plain
				// "Launch" when no definition is given.
				if(def != null)
					statusBoxes[i].setLastUsedMode("Launch " + def.toString());
				else
					statusBoxes[i].setLastUsedMode("Launch");
				statusBoxes[i].incrementUse();
				updated = true;
			}
		}
		// One change event is fired after the loop, and only when at least one entry was updated.
		if(updated)
			fireSystemBoxStatusChange();
	}

	/**
	 * Picks the rack list by expendable type: 3 and 4 (Drone and Missile in getKindOfExpendables)
	 * use the drone racks, 2 the plasma launchers and 13 the plasma racks. It returns what the
	 * first rack with an equal designator can launch. Other types, empty lists and no match give
	 * null. desig must be non-null whenever the chosen list has entries.
	 */
	public Vector getExpendableTypeDef(int type, String desig)
	{
		if(type == 3 || type == 4){
			Vector racks = getDroneRacks();
			if(racks == null || racks.size() == 0)
				return null;
			for(int i = 0 ;i < racks.size(); i++){
				ExpendableBox box = (ExpendableBox)racks.elementAt(i);
				if(desig.equals(box.getDesignator())){
					return box.getAvailableToLaunch();
				}
			}
		}else if(type == 2){
			Vector racks = getPlasmaLaunchers();
			if(racks == null || racks.size() == 0)
				return null;
			for(int i = 0 ;i < racks.size(); i++){
				ExpendableBox box = (ExpendableBox)racks.elementAt(i);
				if(desig.equals(box.getDesignator())){
					return box.getAvailableToLaunch();
				}
			}

		}else if(type == 13){
			Vector racks = getPlasmaRacks();
			if(racks == null || racks.size() == 0)
				return null;
			for(int i = 0 ;i < racks.size(); i++){
				ExpendableBox box = (ExpendableBox)racks.elementAt(i);
				if(desig.equals(box.getDesignator())){
					return box.getAvailableToLaunch();
				}
			}

		}
		return null;
	}

	/**
	 * Finds the first SSD box of the type whose designation equals desig and returns the
	 * expendable type from that box kind's definition. A missing SSD, a null desig, no match or no
	 * definition all give null.
	 */
	public String getExpendableType(int type, String desig)
	{
		if(getSSD() == null || desig == null)
			return null;
		SSD.Box[] boxes = getSSD().findBoxByType(type, false);
		if(boxes == null || boxes.length == 0)
			return null;
		for(int i = 0; i < boxes.length; i++){
			if(desig.equals(boxes[i].getDesignation())){
				SSD.BoxDefinition def = SSD.getBoxDefinition(boxes[i].getKind());
				if(def == null)
					return null;
				return def.getExpendableType();
			}
		}
		return null;
	}

	/**
	 * Shuttle box assignments, drone storage and transporter and tractor use are stored and
	 * changed by the attributes. The fire method tells their listeners that the assignments
	 * changed.
	 */
	public Vector getShuttleBoxAssignments()
	{
		return ((FCShipGamePieceAttributes)attribs).getShuttleBoxAssignments();
	}
	public void setShuttleBoxAssignments(Vector assign)
	{
		((FCShipGamePieceAttributes)attribs).setShuttleBoxAssignments(assign);
	}
	public void fireShuttleBoxAssignmentChange()
	{
		((FCShipGamePieceAttributes)attribs).fireShuttleBoxAssignmentChange();
	}

	public Vector getDroneStorage()
	{
		return ((FCShipGamePieceAttributes)attribs).getDroneStorage();
	}
	public void setDroneStorage(Vector drones)
	{
		((FCShipGamePieceAttributes)attribs).setDroneStorage(drones);
	}

	public boolean isTransporterAllocated()
	{
		return ((FCShipGamePieceAttributes)attribs).isTransporterAllocated();
	}
	public void setTransporterAllocated(boolean allocated)
	{
		((FCShipGamePieceAttributes)attribs).setTransporterAllocated(allocated);
	}

    public void useTransporter()
    {
        ((FCShipGamePieceAttributes)attribs).useTransporter();
    }

    public void useTractor()
    {
        ((FCShipGamePieceAttributes)attribs).useTractor();
    }


    /**
     *  Returns TRUE if all firing ships must have the same firing mode
     *  FALSE allows them to have individual settings.
     */
    public boolean isAssignGuardLocked()
    {
        return ((FCShipGamePieceAttributes)attribs).isAssignGuardLocked();
    }

    public void setAssignGuardLocked(boolean val)
    {
        ((FCShipGamePieceAttributes)attribs).setAssignGuardLocked(val);
    }

	public int getDamageControlRating()
	{
	    return ((FCShipGamePieceAttributes)attribs).getDamageControlRating();
	}

    public String getTurnMode()
    {
        return ((FCShipGamePieceAttributes)attribs).getTurnMode();
    }

    /**
     * The popup menu is built on the attributes so its items and handlers act on this ship.
     */
    protected GamePiecePopupMenu createPopupMenu()
    {
       return new FCShipGamePieceMenu(attribs);
    }

    /**
     * Supplies the ship attribute type that every cast of attribs in this class depends on.
     */
    protected GamePieceAttributes createAttributes()
    {
        return new FCShipGamePieceAttributes(this);
    }

    /**
     * The prompt dialog is titled "Ship" and given this piece so it can edit it.
     */
    protected GamePiecePromptDlg getPromptDlg(Frame aFrame, GameController controller)
    {
        return new FCShipPromptDlg(aFrame, "Ship", controller,this);
    }

	public String getShipDefFilename()
	{
		return ((FCShipGamePieceAttributes)attribs).getShipDefFilename();
	}


	public void setShipDefFilename(String newShipFile)
	{
		((FCShipGamePieceAttributes)attribs).setShipDefFilename(newShipFile);
	}

    /**
     * This overload passes a database path and a resource flag as well as the filename.
     */
    public void setShipDefFilename(String filename, String dbPath, boolean isResource)
    {
        ((FCShipGamePieceAttributes)attribs).setShipDefFilename(filename, dbPath, isResource);
    }

	/**
	 * Refits, SSD processing and option mounts are applied by the attributes; processSSD itself
	 * does nothing here beyond delegating.
	 */
	public void setRefits(int[] refits)
	{
	    ((FCShipGamePieceAttributes)attribs).setRefits(refits);
	}

	public int[] getRefits()
	{
	    return ((FCShipGamePieceAttributes)attribs).getRefits();
	}

   public void processSSD()
   {
       ((FCShipGamePieceAttributes)attribs).processSSD();
   }

   /**
    * When tracking is off, moveSlipCounter and moveTurnCounter return at once and no marker
    * counters are created or moved.
    */
   public void setTrackLocation(boolean val)
   {
       ((FCShipGamePieceAttributes)attribs).setTrackLocation(val);
   }

   public boolean getTrackLocation()
   {
       return ((FCShipGamePieceAttributes)attribs).getTrackLocation();
   }

    public String getOptionMounts()
    {
        return ((FCShipGamePieceAttributes)attribs).getOptionMounts();
    }

    public void setOptionMounts(String opts)
    {
        ((FCShipGamePieceAttributes)attribs).setOptionMounts(opts);
    }

    /**
     *  Get the *PRIORITY* ordered list of attached units (by caller:callee)
     */
    public Vector getAttachedPriority()
    {
        // Both attachment lists hold caller:callee entries. undoDamage walks the priority list
        // when asked to undo everything.
        return ((FCShipGamePieceAttributes)attribs).getAttachedPriority();
    }

    /**
     *  Get the *TO DAMAGE* ordered list of attached units (by caller:callee)
     */
    public Vector getAttached()
    {
        return ((FCShipGamePieceAttributes)attribs).getAttached();
    }

    public void setAttached(Vector attached)
    {
        ((FCShipGamePieceAttributes)attribs).setAttached(attached);
    }

    /**
     * The undo damage buffer is a '|'-separated record of damage entries that internalUndoDamage
     * consumes from the end.
     */
    public int getUndoDamageCount()
    {
        return ((FCShipGamePieceAttributes)attribs).getUndoDamageCount();
    }

    public StringBuffer getUndoDamage()
    {
        return ((FCShipGamePieceAttributes)attribs).getUndoDamage();
    }

    public void setUndoDamage(StringBuffer data)
    {
        ((FCShipGamePieceAttributes)attribs).setUndoDamage(data);
    }

    /**
     * Base and current point values and ship types are kept separately by the attributes, so a
     * setter changes only the current value.
     */
    public int getBaseBPV()
    {
        return ((FCShipGamePieceAttributes)attribs).getBaseBPV();
    }

    public int getBPV()
    {
        return ((FCShipGamePieceAttributes)attribs).getBPV();
    }


    public void setBPV(int newBPV)
    {
        ((FCShipGamePieceAttributes)attribs).setBPV(newBPV);
    }

    public int getBaseEPV()
    {
        return ((FCShipGamePieceAttributes)attribs).getBaseEPV();
    }

    public int getEPV()
    {
        return ((FCShipGamePieceAttributes)attribs).getEPV();
    }


    public void setEPV(int newEPV)
    {
        ((FCShipGamePieceAttributes)attribs).setEPV(newEPV);
    }

    public String getBaseShipType()
    {
        return ((FCShipGamePieceAttributes)attribs).getBaseShipType();
    }

    public String getShipType()
    {
        return ((FCShipGamePieceAttributes)attribs).getShipType();
    }

    public void setShipType(String shipType)
    {
        ((FCShipGamePieceAttributes)attribs).setShipType(shipType);
    }

	/**
	 * These overrides only call the superclass. Marker counters are repositioned through
	 * notifySlip and notifyTurn, not here.
	 */
	public void slipLeft(int numOfFacings) {
		super.slipLeft(numOfFacings);
	}
	public void slipRight(int numOfFacings) {
		super.slipRight(numOfFacings);
	}

	public void turnRight(int numOfFacings) {
		super.turnRight(numOfFacings);
	}
	public void turnLeft(int numOfFacings) {
		super.turnLeft(numOfFacings);
	}

	/**
	 * The old location given here is where the marker is placed, so callers pass the ship's
	 * position from before the move.
	 */
	public void notifySlip(BoardLocation oldLocation){
		moveSlipCounter(oldLocation);
	}
	public void notifyTurn(BoardLocation oldLocation){
		moveTurnCounter(oldLocation);
	}

	/**
	 * Makes sure the slip marker exists, storing its ID back on the attributes even when it is new
	 * or empty. It then places the marker at the old location, or at the ship's current location
	 * when none is given.
	 */
	protected void moveSlipCounter(BoardLocation oldLocation){
        FCShipGamePieceAttributes shipAttribs = (FCShipGamePieceAttributes)attribs;
		if(!shipAttribs.getTrackLocation())
			return;
		String newId = createCounter(shipAttribs.getSsId(), SS_TYPE_NAME, SS_NAME);
        shipAttribs.setSsId(newId);
		// An empty ID means no definition was found for the marker, so there is nothing to place.
		if(newId.equals(""))
			return;

		GamePiece gp = getGameController().getGamePiece(newId);
		// A marker that exists but is off the board is first brought back with movePieceTo before
		// its location is set.
		if(!getGameController().isOnBoard(newId)){
			getGameController().movePieceTo(gp, 2);
		}
		if(oldLocation == null)
			oldLocation = getBoardLocation();
		gp.setBoardLocation(oldLocation.x, oldLocation.y);
        // The position is recalculated after the board coordinates change so that the marker's
        // drawn position follows them.
        gp.calcPositionFromBoardLocation();
	}


	/**
	 * Works like moveSlipCounter for the point-of-turn marker, with one extra guard first.
	 */
	protected void moveTurnCounter(BoardLocation oldLocation){
        FCShipGamePieceAttributes shipAttribs = (FCShipGamePieceAttributes)attribs;
		if(!shipAttribs.getTrackLocation())
			return;
		GamePiece gp = getGameController().getGamePiece(shipAttribs.getPotId());
		// A stationary ship with no turn marker yet gets none. An existing marker is still moved
		// even when the ship is sitting still.
		if(gp == null && isSittingStill())
			return;
		String newId = createCounter(shipAttribs.getPotId(), POT_TYPE_NAME, POT_NAME);
        shipAttribs.setPotId(newId);
		if(newId.equals(""))
			return;

		gp = getGameController().getGamePiece(newId);
		if(!getGameController().isOnBoard(newId)){
			getGameController().movePieceTo(gp, 2);
		}
		if(oldLocation == null)
			oldLocation = getBoardLocation();
		gp.setBoardLocation(oldLocation.x, oldLocation.y);
        gp.calcPositionFromBoardLocation();
	}

	/**
	 * Reuses baseName when it is non-empty and still names a piece in the controller. Otherwise it
	 * builds a new counter of the given type, labels it with the ship's label plus the name
	 * suffix, places it on the ship's square and adds it to the board. For example, a ship
	 * labelled "Alpha" with no slip ID gets a new counter "Alpha POS". Returns the new ID, or ""
	 * when no counter could be built.
	 */
	public String createCounter(String baseName, String type, String name)
	{
        FCShipGamePieceAttributes shipAttribs = (FCShipGamePieceAttributes)attribs;

		// first if we have an ID, check to see the game peice exists
		if(!baseName.equals("") && getGameController().getGamePiece(baseName) != null)
			return baseName;

		GamePiece gp = createRelatedCounter(type);
		if(gp == null)
			return "";

		gp.setLabel(getLabel() + name);
		gp.setBoardLocation(getBoardLocation().x,getBoardLocation().y);
		getGameController().addPieceToBoard(gp);

		return gp.getID();
	}
	/**
	 *  Creates and returns an empty game piece of a given type.
	 */
	public GamePiece createRelatedCounter(String type)
	{
        FCShipGamePieceAttributes shipAttribs = (FCShipGamePieceAttributes)attribs;
		// With an empty prefix the superclass decides. Otherwise the definition name is the prefix
		// followed by the type, for example "Fed" + " Point of Slip" gives "Fed Point of Slip".
		String prefix = shipAttribs.getPotSsPrefix();
		if(prefix.equals(""))
			return super.createRelatedCounter(type);

        // Each lookup is logged to standard output with the definition name it tries.
        System.out.println("FCShipGamePiece.createRelatedCounter: Game Piece Def : " + prefix+type);
		GamePlugin.GamePieceDefinition def = getGamePlugin().getGamePieceDef(prefix + type);
		// An unknown definition name gives null, which createCounter turns into an empty ID.
		if(def == null)
			return null;

		return def.createGamePiece();
	}

    /**
     * Gathers launchable craft types for this ship's race in two passes. The first pass collects
     * library piece types of three library kinds, each added only once. The second pass takes the
     * plugin's shuttle-class piece definitions for the race and derives a type from the piece
     * name.
     */
    public List getFighterTypes()
    {
        String[] libraryTypes =
         {"Fighter Definition", "Shuttle", "Fighter"};
        ArrayList types = new ArrayList();

        for (int j = 0; j < libraryTypes.length; j++)
        {
            String libType = libraryTypes[j];
            // See if we have a library file with fighter  types
            List list = ((FCPlugin)getGamePlugin()).findKindOfLibraryGamePieces(getRace(), libType);
            if(list != null){
                for(int i = 0; i < list.size(); i++){
                    FCPlugin.LibraryGamePiece lgp = (FCPlugin.LibraryGamePiece)list.get(i);
                    if(!types.contains(lgp.getType()))
                        types.add(lgp.getType());
                }
            }
        }
		GamePlugin.GamePieceDefinition[] pieces = getGameController().getGamePieceDefs();
        if(pieces != null){
            for(int i = 0; i < pieces.length; i++){
                if(pieces[i].getFirstBreakdown().equals(getRace())){
                    // Check for fighter/shuttle
                    if(pieces[i].getClassName().equals(FCShuttleGamePiece.class.getName())){
                        String name = pieces[i].getPieceName();
                        // Piece names are split on spaces. With three or more words the
                        // second-to-last word is the type, so "Hydran Stinger Fighter" gives
                        // "Stinger". With exactly two words the last word is used, and "Shuttle"
                        // becomes "Admin". One-word names add nothing. This pass adds without the
                        // contains check, so a type can appear twice.
                        Vector parts = StringSplitter.splitString(name, " ");
                        if(parts.size() > 2){
                            // There is type
                            types.add(parts.elementAt(parts.size() - 2));
                       }else if(parts.size() == 2){
                            // No type
                            String type = (String)parts.elementAt(parts.size() -1);
                            if(SHUTTLE.equals(type))
                                type = "Admin";
                            types.add(type);
                        }
                    }
                }
            }
        }
        return types;
    }
    /**
     * Returns a new piece from the first "Fighter Definition" library entry of the race whose type
     * equals the given type, cast to FCShuttleGamePiece. It returns null when the library has no
     * such list or no match.
     */
    protected FCShuttleGamePiece createLibraryFighter(String type)
    {
        List list = ((FCPlugin)getGamePlugin()).findKindOfLibraryGamePieces(getRace(), "Fighter Definition");
        if(list == null)
            return null;
        for(int i = 0; i < list.size(); i++){
            FCPlugin.LibraryGamePiece lgp = (FCPlugin.LibraryGamePiece)list.get(i);
            if(type.equals(lgp.getType()))
                return (FCShuttleGamePiece)lgp.createGamePiece();
        }
        return null;
    }


	/**
	 * Launches one craft for a target selection. A null type means an admin shuttle. The counter
	 * is looked up from the library first, then as " type Shuttle", " type" and " Shuttle" through
	 * createRelatedCounter, and it throws when all four fail. The new piece is labelled, set up
	 * from the selection, put on the ship's square, added to the board, brought to the front and
	 * selected.
	 */
	public void launchShuttle(MultiTargetSelection select)
	{
        if(select == null || getGameController() == null)
            return;
        FCShuttleGamePiece pc =null;
        String type = "Admin";
        String counterType = SHUTTLE;

        // if the type is null, we need to do special handling for admin shuttles
        if(select.getType() != null)
            type = select.getType();

        pc = createLibraryFighter(type);
		if(pc == null)
			pc = (FCShuttleGamePiece)createRelatedCounter(" " + type + " " + counterType);
		if(pc == null)
			pc = (FCShuttleGamePiece)createRelatedCounter(" " + type);
		if(pc == null)
			pc = (FCShuttleGamePiece)createRelatedCounter(" " + counterType);
		if(pc == null)
			throw new IllegalArgumentException("Unable to find type = " + type + " counterType = " + counterType);

        String prefix = getLabel();
        prefix = prefix + "-S"; // indicating shuttle

        // The label comes from the plugin's next label for the ship's label plus "-S", for example
        // "Alpha-S" followed by whatever the plugin appends.
        pc.setLabel(((FCPlugin)getGamePlugin()).calcNextLabel(prefix));
        pc.setFacing(select.getNumFacing());
        if(select.getTarget() != null)
            pc.setTarget(select.getTarget().toString());
        pc.setLaunchUnitId(getID());
        // A size of zero or more marks a suicide mission and a negative size a manned one. The
        // same size is stored as the warhead strength in both cases.
        pc.setMission(select.getSize() >= 0 ? "Suicide" : "Manned");
        pc.setUnitType(counterType);
        pc.setShuttleType(type);
        pc.setBoardLocation(getBoardLocation().x,getBoardLocation().y);
        // Base speed is set from the new counter's own maximum speed, not from the selection.
        pc.setBaseSpeed(pc.getMaxSpeed());
        pc.setWarheadStrength(select.getSize());
        // The launch impulse is stored as the board's user-readable turn and impulse string.
        pc.setImpulseLaunched(((FCGameBoard)getGameBoard()).getCurrentTurnImpulse().toUserString());
		getGameController().addPieceToBoard(pc);
        pc.moveToFront();
		getGameBoard().addSelectedGamePiece(pc);
	}


	/**
	 * Launches one craft per selection, taking the label, mission, bay and speed from each. The
	 * fallback lookup order here tries " type counterType", then " counterType", then " type",
	 * which differs from launchShuttle. When a later selection cannot be resolved the exception is
	 * thrown after earlier craft are already on the board.
	 */
	protected void launchShuttles(ShuttleTargetSelection[] select, String counterType)
	{
		if(select == null || getGameController() == null)
			return;
		for(int i = 0; i < select.length; i++){
			FCShuttleGamePiece pc = createLibraryFighter( select[i].getType());
			if(pc == null)
				pc = (FCShuttleGamePiece)createRelatedCounter(" " + select[i].getType() + " " + counterType);
			if(pc == null)
				pc = (FCShuttleGamePiece)createRelatedCounter(" " + counterType);
			if(pc == null)
				pc = (FCShuttleGamePiece)createRelatedCounter(" " + select[i].getType());
			if(pc == null)
				throw new IllegalArgumentException("Unable to find type = " + select[i].getType() + " counterType = " + counterType);

			pc.setLabel(select[i].getName());
			pc.setFacing(select[i].getNumFacing());
			if(select[i].getTarget() != null)
				pc.setTarget(select[i].getTarget().toString());
			pc.setLaunchUnitId(getID());
			pc.setMission(select[i].getMission());
            pc.setShuttleBay(select[i].getBayNum());
            pc.setUnitType(counterType);
            pc.setShuttleType(select[i].getType());
            pc.setBoardLocation(getBoardLocation().x,getBoardLocation().y);
            pc.setBaseSpeed(select[i].getSpeed());
            pc.setImpulseLaunched(((FCGameBoard)getGameBoard()).getCurrentTurnImpulse().toUserString());
			getGameController().addPieceToBoard(pc);
            pc.moveToFront();
			getGameBoard().addSelectedGamePiece(pc);
		}
	}

    /**
     * Without an SSD no box type counts as available, so getKindOfExpendables returns an empty
     * array.
     */
    public boolean isBoxTypeAvailable(int type)
    {
        SSD ssd = getSSD();
        if(ssd == null)
            return false;
        return ssd.isBoxTypeAvailable(type);
    }

    /**
     *  Undoes the given number of recorded damage entries on this ship.  A negative
     *  count undoes all recorded damage on each unit of the attached priority list.
     */
    public void undoDamage(int damageCount)
    {
        // A zero or positive count touches only this ship, and zero changes nothing because
        // internalUndoDamage returns early.
        if(damageCount >= 0){
            internalUndoDamage(damageCount);
            return;
        }
        // this allows undo all
        Vector priority = getAttachedPriority();
        // Each ID is resolved through the controller, and unknown IDs or non-ship pieces are
        // skipped. This ship's own damage is undone only when its ID is in the priority list.
        for(int i = 0; i < priority.size(); i++){
            GamePiece pc = getGameController().getGamePiece((String)priority.elementAt(i));
            if(pc instanceof FCShipGamePiece){
                ((FCShipGamePiece)pc).internalUndoDamage(damageCount);
            }
        }
    }

    /**
     * Probe counts, boarding parties, shield repair and the speed and turn data for energy
     * allocation are plain values held by the attributes.
     */
    public int getNumOfProbes()
    {
        return ((FCShipGamePieceAttributes)attribs).getNumOfProbes();
    }

    public void setNumOfProbes(int val)
    {
        ((FCShipGamePieceAttributes)attribs).setNumOfProbes(val);
    }

    public int getBoardParties()
    {
        return ((FCShipGamePieceAttributes)attribs).getBoardParties();
    }

    public void setBoardParties(int val)
    {
        ((FCShipGamePieceAttributes)attribs).setBoardParties(val);
    }

    public int getStartingBoardingParties()
    {
        return ((FCShipGamePieceAttributes)attribs).getStartingBoardingParties();
    }

    public void setStartingBoardingParties(int val)
    {
        ((FCShipGamePieceAttributes)attribs).setStartingBoardingParties(val);
    }

    public String[] getMscNotes()
    {
        return ((FCShipGamePieceAttributes)attribs).getMscNotes();
    }

    public int getShieldRepair()
    {
        return ((FCShipGamePieceAttributes)attribs).getShieldRepair();
    }

    public void setShieldRepair(int shield)
    {
        ((FCShipGamePieceAttributes)attribs).setShieldRepair(shield);
    }

    public int getEaBaseSpeed()
    {
        return ((FCShipGamePieceAttributes)attribs).getEaBaseSpeed();
    }

    public void setEaBaseSpeed(int speed)
    {
        ((FCShipGamePieceAttributes)attribs).setEaBaseSpeed(speed);
    }

    public int getCompletedEaTurn()
    {
        return ((FCShipGamePieceAttributes)attribs).getCompletedEaTurn();
    }

    public void setCompletedEaTurn(int turn)
    {
        ((FCShipGamePieceAttributes)attribs).setCompletedEaTurn(turn);
    }

    /**
     * Energy, battery and doubling figures are all kept and calculated by the attributes;
     * calcEnergyAvailable's flag is passed through unchanged.
     */
    public boolean isEnergyDoubled()
    {
        return ((FCShipGamePieceAttributes)attribs).isEnergyDoubled();
    }

    public void setEnergyDoubled(boolean doubled)
    {
        ((FCShipGamePieceAttributes)attribs).setEnergyDoubled(doubled);
    }

    public boolean isEnergyDoublingAvailable()
    {
        return ((FCShipGamePieceAttributes)attribs).isEnergyDoublingAvailable();
    }

    public void setEnergyDoublingAvailable(boolean available)
    {
        ((FCShipGamePieceAttributes)attribs).setEnergyDoublingAvailable(available);
    }

    public void useEnergy(double amount)
    {
        ((FCShipGamePieceAttributes)attribs).useEnergy(amount);
    }

    public double getTotalEnergyLeft()
    {
        return ((FCShipGamePieceAttributes)attribs).getTotalEnergyLeft();
    }

    public double getTotalEnergyAvailable()
    {
        return ((FCShipGamePieceAttributes)attribs).getTotalEnergyAvailable();
    }

    public void hideEnergy()
    {
        ((FCShipGamePieceAttributes)attribs).hideEnergy();
    }

    public void revealEnergy()
    {
        ((FCShipGamePieceAttributes)attribs).revealEnergy();
    }

    public void setEnergyLeft(double val)
    {
        ((FCShipGamePieceAttributes)attribs).setEnergyLeft(val);
    }

    public double getEnergyLeft()
    {
        return ((FCShipGamePieceAttributes)attribs).getEnergyLeft();
    }

    public double getEnergyAvailable()
    {
        return ((FCShipGamePieceAttributes)attribs).getEnergyAvailable();
    }

    public void setEnergyAvailable(double val)
    {
        ((FCShipGamePieceAttributes)attribs).setEnergyAvailable(val);
    }

    public double getBatteryLeft()
    {
        return ((FCShipGamePieceAttributes)attribs).getBatteryLeft();
    }

    public void setBatteryLeft(double val)
    {
        ((FCShipGamePieceAttributes)attribs).setBatteryLeft(val);
    }

    public double getBatteryAvailable()
    {
        return ((FCShipGamePieceAttributes)attribs).getBatteryAvailable();
    }

    public void setBatteryAvailable(double val)
    {
        ((FCShipGamePieceAttributes)attribs).setBatteryAvailable(val);
    }

    public double calcBatteryAvailable()
    {
        return ((FCShipGamePieceAttributes)attribs).calcBatteryAvailable();
    }

    public double getBatteryCapacityPer()
    {
        return ((FCShipGamePieceAttributes)attribs).getBatteryCapacityPer();
    }

    public int calcEnergyAvailable(boolean doIt)
    {
        return ((FCShipGamePieceAttributes)attribs).calcEnergyAvailable(doIt);
    }

    public boolean hasMultiTurnArmingWeapon()
    {
        return ((FCShipGamePieceAttributes)attribs).hasMultiTurnArmingWeapon();
    }

    public List getMultiTurnArmingWeapons()
    {
        return ((FCShipGamePieceAttributes)attribs).getMultiTurnArmingWeapons();
    }

    /**
	 *  Adds one drone to any available drone rack of the same type.
	 */
	public void reloadDroneRack(String dronesToReload)
	{
        ((FCShipGamePieceAttributes)attribs).reloadDroneRack(dronesToReload);
    }

    /**
     * Restores SSD damage recorded in the undo buffer. A negative count restores the whole buffer
     * and empties it. Otherwise empty entries are dropped, the last damageCount entries are
     * restored, and the rest stay as the new buffer. For example, entries [a, b, c] with count 2
     * restore "b|c|" and keep "a|", while a count of 5 restores all three and keeps nothing.
     */
    private void internalUndoDamage(int damageCount)
    {
        StringBuffer buf = getUndoDamage();
        // An empty buffer, a missing buffer or a zero count returns before any status update or
        // change event.
        if(buf == null || buf.length() == 0 || damageCount == 0)
            return;

        SSD ssd = getSSD();
        if(ssd == null)
            return;
        if(damageCount < 0){
            ssd.restoreDamage(buf.toString());
            buf = new StringBuffer();
        }else{
            Vector parts = StringSplitter.splitString(buf.toString(), "|");
            StringBuffer newBuf = new StringBuffer();
            String str;
            // clean out blank spots which happen if something other than a box is chosen
            for(int i = parts.size() -1; i >= 0 ; i--){
                str = (String)parts.elementAt(i);
                if(str.length() == 0)
                    parts.removeElementAt(i);
            }
            // Math.max keeps the start index at zero when the count exceeds the number of entries.
            for(int i = Math.max(0, parts.size() - damageCount); i < parts.size(); i++){
                newBuf.append((String)parts.elementAt(i));
                newBuf.append("|");
            }
            ssd.restoreDamage(newBuf.toString());
            // now, remove the items from the buffer
            buf = new StringBuffer();
            for(int i=0; i < parts.size() - damageCount; i++){
                buf.append((String)parts.elementAt(i));
                buf.append("|");
            }
        }
        // Box statuses are refreshed after the SSD is restored so they reflect it, and then the
        // "SSD" change is fired before the shortened buffer is stored.
        updateSystemBoxStatus();
        attribs.firePieceChangeEvent("SSD");
        setUndoDamage(buf);
    }

	/**
	 * Lists the launchable kinds in a fixed order by SSD box type: 10 Shuttle, 11 Fighter, 3
	 * Drone, 2 Plasma, 13 Plasma Rack and 4 Missile, each included only when that box type is
	 * available.
	 */
	public String[] getKindOfExpendables()
	{
		ArrayList vec = new ArrayList();
		if(isBoxTypeAvailable(10))
			vec.add("Shuttle");
		if(isBoxTypeAvailable(11))
			vec.add("Fighter");
		if(isBoxTypeAvailable(3))
			vec.add("Drone");
		if(isBoxTypeAvailable(2))
			vec.add("Plasma");
		if(isBoxTypeAvailable(13))
			vec.add("Plasma Rack");
		if(isBoxTypeAvailable(4))
			vec.add("Missile");
		String result[] = new String[vec.size()];
		vec.toArray(result);
		return result;
	}


    /**
     * Drawing is skipped for a null graphics context or when the ship's board hides ships. A piece
     * with no board draws normally.
     */
    public void renderComponent(Graphics g, int rotation, int zoom)
    {
        if(g == null)
            return;

        // if we have a game board, hide based on it
        GameBoard gb = getGameBoard();
        if(gb != null){
            FCGameBoard board = (FCGameBoard)gb;
            if(board.isHideShips())
                    return;
        }
        super.renderComponent(g, rotation, zoom);
    }

    public class FCShipGamePieceMenu extends FCMovingGamePieceMenu
    {
        /**
         * tractor and panel stay null when the ship has no SSD, and panel also stays null for
         * other races, which show checks before enabling them.
         */
        JMenu launch, tractor, panel;

        public FCShipGamePieceMenu(GamePieceAttributes attribs)
        {
            super(attribs);

            // The SSD entry is added for every ship, even one without an SSD; its handler opens
            // the SSD display.
            JMenu ssd = new JMenu("Ship Info Sheets");
            JMenuItem countItem = new JMenuItem("SSD...");
            countItem.addActionListener(new SSDSelected());
            ssd.add(countItem);
            add(ssd);

            SSD shipSSD = FCShipGamePiece.this.getSSD();

            if(shipSSD != null){
                // The panel management submenu is offered only when the race is exactly
                // "Andromedan".
                if("Andromedan".equals(FCShipGamePiece.this.getRace())){
                    panel = new JMenu("PA Panel");
                    panel.setActionCommand("PANEL");
                    countItem = new JMenuItem("Panel Management");
                    countItem.setActionCommand(MANAGE_PANELS);
                    countItem.addActionListener(this);
                    panel.add(countItem);

                    if(panel.getItemCount() > 0)
                        add(panel);
                    else
                        panel = null;
                }


                // The tractor submenu's "TRACTOR" action command is what SetState searches for to
                // enable or disable it.
                tractor = new JMenu("Tractor");
                tractor.setActionCommand("TRACTOR");
                countItem = new JMenuItem("Release Tractor");
                countItem.setActionCommand(RELEASE_TRACTOR);
                countItem.addActionListener(this);
                tractor.add(countItem);
                add(tractor);
            }
        }

        /**
         * Each submenu gets a SetState listener, which enables owner-only items when the submenu
         * is opened.
         */
        public MenuListener createMenuListener(JMenu menu)
        {
            return new SetState(menu, getGamePiece());
        }

        /**
         * Launch items share the "FC_LAUNCH_" prefix plus the name, and the postfix changes only
         * the visible text. For example, name "Drone" and postfix " Rack" show "Drone Rack..."
         * with command "FC_LAUNCH_Drone".
         */
        JMenuItem createLaunch(String name, String postfix)
        {
            JMenuItem menuItem = new JMenuItem(name + postfix + "...");
            menuItem.addActionListener(this);
            menuItem.setActionCommand("FC_LAUNCH_" + name);
            return menuItem;
        }

        JMenuItem createLaunch(String name)
        {
            JMenuItem menuItem = new JMenuItem(name + "...");
            menuItem.addActionListener(this);
            menuItem.setActionCommand("FC_LAUNCH_" + name);
            return menuItem;
        }

        /**
         * The multiple-launch command has no separator, so "Drone" gives "FC_LAUNCH_MULTIDrone".
         */
        JMenuItem createLaunchMultiple(String name)
        {
            JMenuItem menuItem = new JMenuItem(name + "...");
            menuItem.addActionListener(this);
            menuItem.setActionCommand("FC_LAUNCH_MULTI" + name);
            return menuItem;
        }

        public void actionPerformed(ActionEvent e)
        {
            // The superclass handles its own commands first, and then only the two ship commands
            // below are checked.
            super.actionPerformed(e);
            if(e.getActionCommand().equals(MANAGE_PANELS)){
                // The panel dialog edits this ship's attributes using the plugin from the ship's
                // controller.
                PanelManagementDlg dlg = new PanelManagementDlg(FCShipGamePiece.this.notifyFrame(), FCShipGamePiece.this.attribs, (FCPlugin)FCShipGamePiece.this.getGameController().getGamePlugin());
                dlg.show();
            }else if(e.getActionCommand().equals(RELEASE_TRACTOR)){
                ((FCPlugin)FCShipGamePiece.this.getGameController().getGamePlugin()).releaseTractor(FCShipGamePiece.this.notifyFrame(), FCShipGamePiece.this);
            }

        }

        /**
         * Enabling is redone on each show, so ownership changes take effect the next time the
         * popup opens.
         */
        public void show(Component invoker, int x, int y)
        {
            super.show(invoker, x, y);
            boolean isOwner = getGamePiece().isLocalOwner();
            if(tractor != null){
                tractor.setEnabled(isOwner);
            }
            if(panel != null){
                panel.setEnabled(isOwner);
            }
        }
        /**
         * Finds its submenus by action command among the menu's components when it is created, so
         * items added to the menu later are not found. Each time the menu is selected, the items
         * it found are enabled only for the local owner.
         */
        public class SetState extends FacingGamePiece.FacingGamePieceMenu.SetState
        {
            JMenu launch, tractor, panel;
            JMenuItem attachTo;
            public SetState(JMenu mm, GamePiece gp)
            {
                super(mm, gp);
                launch = (JMenu)UIUtil.findActionItem(mm.getMenuComponents(), "LAUNCH");
                tractor = (JMenu)UIUtil.findActionItem(mm.getMenuComponents(), "TRACTOR");
                panel = (JMenu)UIUtil.findActionItem(mm.getMenuComponents(), "PANEL");
                attachTo = (JMenuItem)UIUtil.findActionItem(mm.getMenuComponents(), "ATTACH_TO");
            }

            public void menuSelected(MenuEvent e)
            {
                super.menuSelected(e);
                boolean isOwner = FCShipGamePieceMenu.this.getGamePiece().isLocalOwner();
                if(launch != null)
                    launch.setEnabled(isOwner);
                if(tractor != null)
                    tractor.setEnabled(isOwner);
                if(panel != null)
                    panel.setEnabled(isOwner);
                if(attachTo != null)
                    attachTo.setEnabled(isOwner);
            }
        }
    }

    /**
     * Opens the SSD display in the game panel for this ship's attribute object.
     */
    class SSDSelected implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            FCGamePanel frame = (FCGamePanel)getGameFrame().getGamePanel();
            frame.showSsd(getAttributeObject());
        }
    }
}
