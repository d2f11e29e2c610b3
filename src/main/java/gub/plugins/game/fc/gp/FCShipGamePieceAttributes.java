/*
 * Holds a ship counter's game state as named attributes in the superclass's map, read back through
 * typed getters with defaults. Loading a ship definition through setShipDefFilename or decode runs
 * processShipDefinition. That method installs the definition's SSD, copies its fields into
 * attributes through ShipAttrConvertor, and finishes with processSSD, which rebuilds box statuses,
 * expendable racks, HET bonuses and starting energy and battery. During play, movement, evasive
 * action, cloaking, transporters, tractors and weapon state changes spend energy through
 * useEnergy, which empties reactor energy before battery. Attachments, guard points and undo
 * records live in delimited strings, and slip and turn marker counters are saved and recreated
 * with the position.
 */
package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.Util;
import gub.event.PieceEvent;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceSelectInfo;
import gub.gp.ImageFileDefinition;
import gub.gp.SimpleDefinition;
import gub.plugins.game.LibraryFileCache;
import gub.plugins.game.fc.DamageDlg;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.PaPanelUtil;
import gub.plugins.game.fc.ReinforcementDlg;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.ShipDefinition;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.WeaponStateDiagram;
import gub.plugins.game.fc.expendable.Drone;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.expendable.ExpendableBoxDef;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;
import gub.plugins.game.fc.expendable.PlasmaLauncher;
import gub.plugins.game.fc.expendable.ShuttleBoxAssignment;

import java.awt.Frame;
import java.awt.Point;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;
import pd.pfranz.util.ValueUtil;

/**
 * Handles descriptions and modification of ship attributes
 *
 */
@SuppressWarnings("deprecation")
public class FCShipGamePieceAttributes extends FCMovingGamePieceAttributes {
    static final long serialVersionUID=3336762856189864397L;
    /**
     * Race names compared against getRace. The Andromedan one skips the shield-based dialog choice
     * and rack setup in processSSD, adds the panel column and panel dialog, and raises battery
     * capacity per box. Orion grants energy doubling and a third HET bonus on X-ships, and Dragon
     * selects its own damage table.
     */
    public static final String ANDRO_RACE = "Andromedan";
    public static final String ORION_RACE = "Orion";
    public static final String DRAGON_RACE = "Dragon";

    /**
     * Phase codes; getTurnStatus always reports DURING_EA, and useSystemBox passes that same code
     * when it changes a box state.
     */
    public static final int START_OF_GAME = 1;
    public static final int DURING_EA     = 2;
    public static final int DURING_TURN   = 3;
    public static final int UNDEFINED   = -1;
    
    /**
     * Guard points cached from the guard_assignments buffer as parallel x and y arrays. They are
     * transient, so after deserialization guardPositioned is false and the next isGuarded call
     * rebuilds them.
     */
    transient int[] guardX;
    transient int[] guardY;
    transient boolean guardPositioned;
    transient boolean lockAssignGuard;
    /**
     * Parsed msc_notes entries, built on the first getMscNotes call and reused by isNimble and
     * isXShip; transient, so they are parsed again after deserialization.
     */
    transient String[] mscNotes;
    /**
     * Not transient, so it survives serialization; processShipDefinition passes it to the
     * definition when building the SSD image definition.
     */
    boolean libraryBased=false;
    
    public FCShipGamePieceAttributes(GamePiece piece) {
      super(piece);
    }

    /**
     * Seeds every ship attribute with a default before any ship definition is loaded; the
     * definition transfer and processSSD later overwrite many of them. The SSD default matters
     * because processShipDefinition reads the tournament flag from the current SSD before
     * replacing it.
     */
    protected void initAttributes() {
      super.initAttributes();
      setAttribute("track_location", new Boolean(true));
      setAttribute("drone_storage", new Vector());
      setAttribute("shuttle_assignments", new Vector());
      setAttribute("num_of_hets", new Integer(1));
      setAttribute("num_of_hets_left", new Integer(1));
      setAttribute("breakdown", "5-6");
      setAttribute("num_of_tbombs", new Integer(0));
      setAttribute("num_of_fake_tbombs", new Integer(0));
      setAttribute("num_of_nsms", new Integer(0));
      setAttribute("num_of_probes", new Integer(5));
      setAttribute("boarding_parties", new Integer(5));
      setAttribute("starting_boarding_parties", new Integer(5));
      setAttribute("commandos", new Integer(0));
      setAttribute("heavy_weapons_squads", new Integer(0));
      setAttribute("crew_units", new Integer(0));
      setAttribute("replacement_crew_units", new Integer(0));
      setAttribute("deck_crews", new Integer(0));
      setAttribute("dcr", new Integer(0));
      setAttribute("size_class", new Integer(3));
      setAttribute("panel_level", new Integer(1));
      setAttribute("allocated_transporter", new Boolean(false));
      setAttribute("option_mounts", "");
      setAttribute("nwos", "");
      setAttribute("apr*", "");
      setAttribute("pot_id", "");
      setAttribute("ss_id", "");
      setAttribute("pot_ss_prefix", "");
      setAttribute("shipDefFile", "");
      setAttribute("guard_assignments", new StringBuffer());
      setAttribute("undo_damage", new StringBuffer());
      // Class name of the damage dialog built by getDamageDlg; processSSD and
      // processShipDefinition replace it according to race and SSD contents.
      setAttribute("DamageDlg", "gub.plugins.game.fc.ReinforcementDlg");
      setAttribute("imageDefFile", new ImageFileDefinition(null));
      setAttribute("SSD", new SSD());
      setAttribute("attached_to", "");
      setAttribute("attached_priority", "");
      setAttribute("unit_type", "Ship");
      setAttribute("movement_cost", new Double(1.0));
      setAttribute("scaling", new Double(1.0));
      setAttribute("energy_left", new Double(0.0));
      setAttribute("energy_available", new Double(0.0));
      setAttribute("btty_left", new Double(0.0));
      setAttribute("btty_available", new Double(0.0));
      setAttribute("shield_repair", new Integer(0));
      setAttribute("ea_base_speed", new Integer(0));
      setAttribute("completed_ea_turn", new Integer(-5));
      setAttribute("num_impulses_cloaked", new Integer(0));
      setAttribute("prev_cloaked", Boolean.FALSE);
    setAttribute("is_cloaked", Boolean.FALSE);
      // A negative cloak cost acts as a sentinel: getCloakCost then derives the cost from movement
      // cost instead of using this value.
      setAttribute("cloak_cost", new Double(-1.0));      
    }

    /**
     * Extends the inherited info columns; the panel level column appears only for the Andromedan
     * race, the same race that gets panel groups in processSSD.
     */
    public Vector getInfoColumns() {
        Vector vec=super.getInfoColumns();
        vec.addElement("ship_type");
        vec.addElement("option_mounts");
        vec.addElement("SSD");
        vec.addElement("attached_to");
        if(getRace()!=null && ANDRO_RACE.equals(getRace()))
            vec.addElement("panel_level");
        return vec;
    }
    
    public Vector getRevealColumns() {
        Vector vec=super.getRevealColumns();
        return vec;
    }
    
    /**
     * attached_to is stored as comma-separated id|label pairs, and this branch shows only the
     * labels. For example, "p7|Escort,p9|Tender" becomes "Escort,Tender". Entries without a bar
     * are dropped.
     */
    public String getFormattedAttribute(String name) {
        if ("attached_to".equals(name)) {
            String value = (String)getAttribute("attached_to");
            Vector vec=StringSplitter.splitString(value, ",");
            StringBuffer buf=new StringBuffer();
            String str;
            int index;
            String label;
            if (vec==null)
                return "";
            for (int i=0; i<vec.size(); i++) {
                str=(String)vec.elementAt(i);
                if (str!=null) {
                    index=str.indexOf('|');
                    if (index>=0) {
                        label=str.substring(index+1);
                        if (i!=0) {
                            buf.append(',');
                        }
                        buf.append(label);
                    }
                }
            }            
            return buf.toString();
        }
        else if ("panel_level".equals(name)) {
            Integer obj = (Integer)getAttribute(name);
            
            if (obj==null)
                return "";
            // Panel level 1 shows as On, any other value as Off, and a missing value as an empty
            // string.
            switch(obj.intValue()) {
                case 1:
                    return "On";
                default:
                    return "Off";
            }
        }
        
        return super.getFormattedAttribute(name);
    }
    
    
    /**
     * After the superclass handles the event, a board location change on a shown piece that has a
     * game piece is classified. A side slip from the old to the new location at the current facing
     * notifies a slip. Otherwise, a facing that differs from the saved facing notifies a turn.
     * Slip is tested first, so a move counted as a slip never also reports a turn.
     */
    protected void changePiece(PieceEvent pe) {
        super.changePiece(pe);
        if ("boardLocation".equals(pe.getAttribute())) {
            if (isShown()!=false) {
            	if (getGamePiece()!=null) {
	                if (FCPlugin.isSideSlip((BoardLocation)pe.getOldValue(), (BoardLocation)pe.getNewValue(), getFacing())!=false) {
	                    ((FCShipGamePiece)getGamePiece()).notifySlip((BoardLocation)pe.getOldValue());
	                }
	                else if (getSavedFacing()!=getFacing()) {
	                    ((FCShipGamePiece)getGamePiece()).notifyTurn((BoardLocation)pe.getOldValue());
	                }
            	}
            }
        }        
    }
    
    /**
     * Runs the inherited slip handling, then forwards the old location to the ship piece when one
     * is attached; notifyTurn below follows the same pattern.
     */
    public void notifySlip(BoardLocation oldLocation) {
        super.notifySlip(oldLocation);
        if (getGamePiece()!=null)
            ((FCShipGamePiece)getGamePiece()).notifySlip(oldLocation);
    }
    
    public void notifyTurn(BoardLocation oldLocation) {
        super.notifyTurn(oldLocation);
        if (getGamePiece()!=null)
            ((FCShipGamePiece)getGamePiece()).notifyTurn(oldLocation);
    }
    
    /**
     * Size class 5 uses any_dac.table even when dac_file is set (processSSD sets dac_file for the
     * Dragon race). Otherwise the stored file is used, defaulting to dac.table when none is
     * stored.
     */
    public String getDACFile() {
        String filename=(String)getAttribute("dac_file");
        
        if (getSizeClass()==5)
            filename="any_dac.table";
        if (filename==null)
            filename="dac.table";        
        return filename;
    }
    
    /**
     * Instantiates the dialog class named by the DamageDlg attribute through its (Frame,
     * GamePieceAttributes, FCPlugin) constructor, so any class named there must declare that
     * public constructor. A missing name uses ReinforcementDlg. Any failure in loading, lookup,
     * construction or the cast prints the stack trace and also falls back to ReinforcementDlg, so
     * the caller gets a dialog in every case.
     */
    public DamageDlg getDamageDlg(Frame owner, GamePieceAttributes piece, FCPlugin plugin) {
        String className=(String)getAttribute("DamageDlg");
        DamageDlg dlg=null;
        if (className==null) {
            className="gub.plugins.game.fc.ReinforcementDlg";
        }
        try {            
            Class frameClass=Util.loadClass("java.awt.Frame");
            Class attribClass=Util.loadClass("gub.gp.GamePieceAttributes");
            Class pluginClass=Util.loadClass("gub.plugins.game.fc.FCPlugin");
            Class dlgClass=Util.loadClass(className);
            Constructor cons=dlgClass.getConstructor(new Class[]{frameClass, attribClass,pluginClass});

            dlg=(DamageDlg)cons.newInstance(new Object[]{owner, piece, plugin});
            return dlg;
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return new ReinforcementDlg(owner, piece, plugin);
    }
    
    
    /**
     * Parses attached_to into GamePieceSelectInfo objects, splitting each comma-separated entry at
     * its first bar into id and label. It returns null only when the splitter yields null, and it
     * skips entries without a bar.
     */
    public Vector getAttached() {
        String value = (String)getAttribute("attached_to");
        Vector vec=StringSplitter.splitString(value, ",");
        Vector attachedTo=new Vector();
        String str;
        int index;
        String id;
        String label;
        
        if (vec==null)
            return null;
        for (int i=0; i<vec.size(); i++) {
            str=(String)vec.elementAt(i);
            if (str!=null) {
                index=str.indexOf('|');
                if (index>=0) {
                    id=str.substring(0, index);
                    label=str.substring(index+1);
                    attachedTo.addElement(new GamePieceSelectInfo(id, label));
                }
            }
        }
        return attachedTo;
    }
    
    /**
     * Writes both encodings from one list: attached_to holds id|label pairs, and attached_priority
     * holds this piece's id followed by each attached id. With own id A and entries (B, Bee) and
     * (C, Cee), the results are "B|Bee,C|Cee" and "A,B,C". A null list leaves attached_to empty
     * and the priority as the own id alone.
     */
    public void setAttached(Vector vec) {
        StringBuffer buf=new StringBuffer();
        StringBuffer bufPriority=new StringBuffer();
        GamePieceSelectInfo info;
        
        bufPriority.append(getID());
        if (vec!=null) {
            for (int i=0; i<vec.size(); i++) {
                info=(GamePieceSelectInfo)vec.elementAt(i);
                if (i!=0) {
                    buf.append(',');
                }
                bufPriority.append(',');
                bufPriority.append(info.getId());
                buf.append(info.getId());
                buf.append('|');
                buf.append(info.getLabel());
            }
        }
        
        setAttribute("attached_priority", bufPriority.toString());
        setAttribute("attached_to", buf.toString());
    }
    
    /**
     * Returns the priority order of ids. An empty or missing value gives just this piece's id. A
     * value the splitter yields null for is rebuilt as the own id followed by the ids from
     * getAttached. Otherwise the split list is returned as stored.
     */
    public Vector getAttachedPriority() {
        String value = (String)getAttribute("attached_priority");
        Vector vec=StringSplitter.splitString(value, ",");
        Vector attachedTo=new Vector();
        if (value==null || "".equals(value)) {
            attachedTo.addElement(getID());
        }
        else if (vec==null) {
            attachedTo.addElement(getID());
            Vector attached=getAttached();
            if (attached==null)
                return attachedTo;
            for (int i=0; i<attached.size(); i++) {
                attachedTo.addElement(((GamePieceSelectInfo)attached.elementAt(i)).getId());
            }
        }
        else {
            return vec;
        }
        
        return attachedTo;
    }
    
    /**
     * Counts bar characters in the undo buffer as the number of undo records, so "a|b|" counts 2
     * and an empty or missing buffer counts 0.
     */
    public int getUndoDamageCount() {
        StringBuffer buf=getUndoDamage();
        
        if (buf==null || buf.length()==0)
            return 0;
        int count=0;
        for (int i=0; i<buf.length(); i++) {
            if (buf.charAt(i)=='|')
                count++;
        }
        return count;        
    }
    
    /**
     * Transient, so the lock resets to false after deserialization.
     */
    public boolean isAssignGuardLocked() {
        return lockAssignGuard;
    }
    
    public void setAssignGuardLocked(boolean b) {
        lockAssignGuard=b;
    }
    
    /**
     * Rebuilds the guard arrays when setGuardAssignments has cleared guardPositioned, then
     * searches linearly for an exact x and y match; with no stored assignments nothing is guarded.
     */
    public boolean isGuarded(int x, int y) {
        if (!guardPositioned)
            processGuards();
        if (guardX==null)
            return false;
        for (int i=0; i<guardX.length; i++) {
            if (guardX[i]==x && guardY[i]==y)
                return true;
        }
        return false;
    }
    
    /**
     * Converts the guard buffer to points and copies them into the parallel arrays.
     * guardPositioned is set first, so a null buffer also counts as processed and is not read
     * again until setGuardAssignments stores a new one.
     */
    protected void processGuards() {
        StringBuffer buf=getGuardAssignments();
        guardPositioned=true;
        if (buf==null) {
            guardX=null;
            guardY=null;
            return;
        }
        Point pts[]=Util.convertBufferToPtArray(buf);
        guardX=new int[pts.length];
        guardY=new int[pts.length];
        for (int i=0; i<pts.length; i++) {
            if (pts[i]!=null) {
                guardX[i]=pts[i].x;
                guardY[i]=pts[i].y;
            }
        }
    }

    /**
     * Looks up the SSD box at exactly the status box's coordinates, and the directFire flag picks
     * between its two arcs; a missing SSD or box yields arc 0.
     */
    public int getFiringArc(SystemBoxStatus box, boolean directFire) {
        SSD ssd=getSSD();
        
        if (ssd==null)
            return 0;
        SSD.Box ssdBox=ssd.findBoxByExactLocation(box.getX(), box.getY());
        if (ssdBox==null)
            return 0;
        if (directFire)
            return ssdBox.getDirectFiringArc();
        else
            return ssdBox.getFiringArc();
    }

    public StringBuffer getGuardAssignments() {
        return (StringBuffer)getAttribute("guard_assignments");
    }
    
    /**
     * Clearing guardPositioned is what makes isGuarded pick up the new buffer; storing the
     * attribute by another route leaves the cached arrays as they were.
     */
    public void setGuardAssignments(StringBuffer buf) {
        setAttribute("guard_assignments", buf);
        guardPositioned=false;
    }
    
    public StringBuffer getUndoDamage() {
        return (StringBuffer)getAttribute("undo_damage");
    }
    
    public void setUndoDamage(StringBuffer buf) {
        setAttribute("undo_damage", buf);
    }
    
    /**
     * Builds a new buffer holding the existing undo text followed by the new text, then stores it,
     * so the stored buffer object is replaced rather than changed in place. With a null argument,
     * a copy of the old text ends up stored.
     */
    public void addUndoDamage(StringBuffer buf) {
        StringBuffer origBuf=getUndoDamage();
        
        if (origBuf==null || buf==null) {
            setUndoDamage(buf);
        }
        
        StringBuffer newBuf=null;
        
        if (origBuf==null) {
            newBuf=new StringBuffer();
        }
        else {
            newBuf=new StringBuffer(origBuf.toString());
        }
        
        if (buf!=null)
            newBuf.append(buf.toString());
        
        setUndoDamage(newBuf);
    }    
    
    /**
     * Joins the ids with commas exactly as given; unlike setAttached it does not prepend this
     * piece's id, so the caller decides what comes first.
     */
    public void setAttachedPriority(Vector vec){        
        StringBuffer buf=new StringBuffer();
        
        if (vec!=null) {
            for (int i=0; i<vec.size(); i++) {
                if (i != 0) {
                    buf.append(',');
                }
                buf.append((String)vec.elementAt(i));
            }
        }
        
        setAttribute("attached_priority", buf.toString());
    }
    
    public int getDamageControlRating() {
        return getIntAttribute("dcr", 0);
    }
    
    public int getSizeClass() {
        return getIntAttribute("size_class", 3);
    }
    
    public String getTurnMode() {
        return getStringAttribute("turn_mode", "");
    }

    /**
     * Life support energy by size class: 3.0, 1.5, 1.0 and 0.5 for classes 1 to 4, and 0 for class
     * 5 or any other value.
     */
    public double getLifesupportCost() {
        switch(getSizeClass()) {
        case 1:
            return 3.0;
        case 2:
            return 1.5;
        case 3:
            return 1.0;
        case 4:
            return 0.5;
        default:
            return 0.0;
        }
    }

    /**
     * Full and minimum shield costs use the same size-class lookup; class 5 pays 1.0 for full
     * shields and 0.5 for minimum, and unknown classes pay nothing.
     */
    public double getFullShieldCost() {
        switch(getSizeClass()) {
        case 1:
            return 7.0;
        case 2:
            return 4.0;
        case 3:
            return 2.0;
        case 4:
            return 1.0;
        case 5:
            return 1.0;
        default:
            return 0.0;
        }
    }

    public double getMinimumShieldCost() {
        switch(getSizeClass()) {
        case 1:
            return 2.0;
        case 2:
            return 1.0;
        case 3:
            return 1.0;
        case 4:
            return 0.5;
        case 5:
            return 0.5;
        default:
            return 0.0;
        }
    }

    public double getScaling() {
        return getDoubleAttribute("scaling", 1.0);
    }

    /**
     * Evasive action costs six times the movement cost, so a ship with movement cost 1.0 needs 6
     * energy. Setting the current value again returns before any check. Switching on throws when
     * reactor plus battery energy is short, and the charge is taken only after the superclass
     * accepts the change. Switching off refunds nothing.
     */
    public void setEvasiveManuevers(boolean evasiveManuevers) {
        double energyCost=getMovementCost()*6.0;
        if (isEvasiveManuevers()==evasiveManuevers)
            return;
        if (evasiveManuevers && energyCost>getTotalEnergyLeft())
            throw new IllegalArgumentException("Not Enough Energy. Energy Cost = "+energyCost);
        
        super.setEvasiveManuevers(evasiveManuevers);
        if (evasiveManuevers)
            useEnergy(energyCost);
    }

    /**
     * Charges for numOfMoves moves without recording them in the superclass. The total-energy
     * check runs first, so a shortfall throws before anything is spent; three moves at movement
     * cost 0.5 cost 1.5.
     */
    public void allocateMoves(int numOfMoves) {
        double energyCost=(getMovementCost()*numOfMoves);
        if (energyCost>getTotalEnergyLeft())
            throw new IllegalArgumentException("Not Enough Energy. Energy Cost = "+energyCost);
        useEnergy(energyCost);
    }

    /**
     * Same cost rule as allocateMoves, but the superclass records the moves at impulse imp before
     * the energy is taken, so an exception from the superclass leaves energy untouched.
     */
    public void addMoves(int imp, int numOfMoves) {
        double energyCost=(getMovementCost()*numOfMoves);
        if (energyCost>getTotalEnergyLeft())
            throw new IllegalArgumentException("Not Enough Energy. Energy Cost = "+energyCost);
        
        super.addMoves(imp, numOfMoves);        
        useEnergy(energyCost);
    }
    
    /**
     * Cancelling one move at impulse imp is also charged one movement cost, checked against total
     * energy before the superclass runs.
     */
    public void cancelMove(int imp) {
        double energyCost=getMovementCost();
        if (energyCost>getTotalEnergyLeft())
            throw new IllegalArgumentException("Not Enough Energy. Energy Cost = "+energyCost);
        
        super.cancelMove(imp);        
        useEnergy(energyCost);
    }
    
    public int getShieldRepair() {
        return getIntAttribute("shield_repair", 0);
    }
    public void setShieldRepair(int repair) {
        setAttribute("shield_repair", new Integer(repair));
    }
    
    public int getEaBaseSpeed() {
        return getIntAttribute("ea_base_speed", 0);
    }
    
    public void setEaBaseSpeed(int speed) {
        setAttribute("ea_base_speed", new Integer(speed));
    }
    
    public int getCompletedEaTurn() {
        return getIntAttribute("completed_ea_turn", -5);
    }
    
    public void setCompletedEaTurn(int turn) {
        setAttribute("completed_ea_turn", new Integer(turn));
    }
    
    /**
     * The cloaked impulse count and the previous and current cloak flags are stored as attributes,
     * so they travel with the piece's saved state.
     */
    public int getNumberOfImpulsesCloaked() {
        return getIntAttribute("num_impulses_cloaked", 0);
    }
    public void setNumberOfImpulsesCloaked(int value) {
        setAttribute("num_impulses_cloaked", value);
    }
    
    public boolean isPreviouslyCloaked() {
        return getBooleanAttribute("prev_cloaked", false);
    }
    public void setPreviouslyCloaked(boolean b) {
        setAttribute("prev_cloaked", b);
    }

    public boolean isCloaked() {
        return getBooleanAttribute("is_cloaked", false);
    }
    public void setCloaked(boolean b) {
        setAttribute("is_cloaked", b);
    }

    /**
     * A stored cloak cost of zero or more wins. Otherwise the cost comes from exact matches on
     * movement cost, with separate tables for fleet-scale and normal definitions. A normal ship
     * with movement cost 1.0 pays 3.0, and a fleet-scale one at 0.375 pays 1.0. The exact
     * comparisons depend on ShipAttrConvertor turning rounded text such as 0.38 into exactly 3/8.
     * Movement costs found in neither table fall through to the stored negative value.
     */
    public double getCloakCost() {
        double cost=getDoubleAttribute("cloak_cost", -1.0);
        if (cost<0.0) {
            if (isFleetScale()) {
                if (getMovementCost()==0.125)
                    return 0.5;
                else if (getMovementCost()==0.25)
                    return 0.75;
                else if (getMovementCost()==0.375)
                    return 1.0;
                else if (getMovementCost()==0.5)
                    return 1.5;
                else if (getMovementCost()==0.75)
                    return 2.0;
            }
            else {
                if (getMovementCost()==0.25)
                    return 1.0;
                else if (getMovementCost()==0.5)
                    return 1.5;
                else if (getMovementCost()==0.75)
                    return 2.0;
                else if (getMovementCost()==1.0)
                    return 3.0;
                else if (getMovementCost()==1.5)
                    return 4.0;
            }
        }
            
        return cost;        
    }
    
    /**
     * The per-turn charge is one cloak cost; payForStartingCloak charges four times it, so a cost
     * of 3.0 becomes 12.0.
     */
    public void payForCloak() {
        useEnergy(getCloakCost());
    }

    public void payForStartingCloak() {
        useEnergy(getCloakCost()*4.0);
    }

    /**
     * Hides the two reactor energy attributes through the inherited hidden-attribute list; the
     * battery attributes are not included.
     */
    public void hideEnergy() {
        addHiddenAttribute("energy_left");
        addHiddenAttribute("energy_available");
    }
    
    public void revealEnergy() {
        removeHiddenAttribute("energy_left");
        removeHiddenAttribute("energy_available");
    }
    
    public double getBatteryAvailable() {
        return getDoubleAttribute("btty_available", 0.0);
    }
    
    public void setBatteryAvailable(double left) {
        setAttribute("btty_available", new Double(left));
    }

    public double getBatteryLeft() {
        return getDoubleAttribute("btty_left", 0.0);
    }
    
    public void setBatteryLeft(double left) {
        setAttribute("btty_left", new Double(left));
    }

    /**
     * Counts SSD boxes of kind 18 and multiplies by getBatteryCapacityPer, so two such boxes on an
     * Andromedan ship give 10. The result is stored and returned; btty_left is not touched here,
     * and processSSD sets it separately.
     */
    public double calcBatteryAvailable() {
        SSD.Box[] bttys=getSSD().findBoxByKind(18,true);
        if (bttys!=null)
            setBatteryAvailable(bttys.length*getBatteryCapacityPer());
        else
            setBatteryAvailable(0.0);
        return getBatteryAvailable();
    }

    public double getEnergyLeft() {
        return getDoubleAttribute("energy_left", 0.0);
    }
    
    public void setEnergyLeft(double left) {
        setAttribute("energy_left", new Double(left));
    }

    /**
     * The totals add reactor and battery values; each energy check in this class compares against
     * getTotalEnergyLeft.
     */
    public double getTotalEnergyAvailable() {
        return getEnergyAvailable()+getBatteryAvailable();
    }

    public double getTotalEnergyLeft() {
        return getEnergyLeft()+getBatteryLeft();
    }

    /**
     * Spends reactor energy first and takes any remainder from the battery. With 2 energy and 3
     * battery, using 4 leaves 0 energy and 1 battery. If both together fall short, both are set to
     * 0 and the rest of the charge is not recorded. The movement and evasive methods therefore
     * check getTotalEnergyLeft before calling.
     */
    public void useEnergy(double used) {
        double energy=getEnergyLeft();
        if (energy>=used) {
            setEnergyLeft(energy-used);
            return;
        }        
        setEnergyLeft(0.0);
        used-=energy;
        if (getBatteryLeft()>=used) {
            setBatteryLeft(getBatteryLeft()-used);
            return;
        }
        setBatteryLeft(0.0);        
    }
    
    public double getEnergyAvailable() {
        return getDoubleAttribute("energy_available", 0.0);        
    }
    
    public void setEnergyAvailable(double energy) {
        setAttribute("energy_available", new Double(energy));
    }
    
    /**
     * Counts SSD boxes of each kind that SSD.getPowerBoxes lists for warp, impulse and APR power,
     * one point per box, and doubles the warp count when doubleWarp is set. With 30 warp, 4
     * impulse and 2 APR boxes the result is 36, or 66 doubled. The total is stored as energy
     * available and returned; energy left is set by the caller.
     */
    public int calcEnergyAvailable(boolean doubleWarp) {
        SSD ssd=getSSD();
        String[] types={"Warp", "Impulse", "APR"};
        int startingEnergy=0;
        
        for (int k=0; k<types.length; k++) {
            Vector vec=SSD.getPowerBoxes(types[k]);
            int numOfBoxes=0;
            for (int j=0; j<vec.size(); j++) {
                Integer boxType=(Integer)vec.elementAt(j);            
                SSD.Box boxes[]=ssd.findBoxByKind(boxType.intValue(),true);            
                if (boxes!=null)
                    numOfBoxes+=boxes.length;            
            }
            // The compound assignment multiplies the int count by a double and narrows the product
            // back to int.
            if (types[k]=="Warp")
                numOfBoxes*=(doubleWarp ? 2.0 : 1.0);
            startingEnergy+=numOfBoxes;                
        }
                    
        setEnergyAvailable(startingEnergy);
        return startingEnergy;        
    }
    
    /**
     * Applies the state change in the DURING_EA phase, then forces the box to Empty when its
     * weapon state diagram reports weapon type 0, whatever changeSystemBoxState did.
     */
    public void useSystemBox(SystemBoxStatus box, String newState) {
        changeSystemBoxState(box, newState, DURING_EA);
        WeaponStateDiagram wsd=WeaponStateDiagram.getWeaponStateDiagram(box.getKind());
        if (wsd!=null && wsd.getWeaponType()==0)
            box.setCurrentState("Empty");
    }
    
    /**
     * Side-effect-free twin of changeSystemBoxState that walks the same checks and returns the
     * link cost that method would charge. It returns 0 for a box with no diagram or definition, an
     * ADD box, an unchanged state, an unknown current state, or no link to the new state. It also
     * returns 0 for a negative link cost, the case in which changeSystemBoxState switches state
     * instead of charging.
     */
    public double costOfChangeSystemBoxState(SystemBoxStatus box, String newState, int during) {
        SSD.BoxDefinition boxDef=SSD.getBoxDefinition(box.getKind());
        WeaponStateDiagram wsd=WeaponStateDiagram.getWeaponStateDiagram(box.getKind());
        double energyCost=0.0;

        if (wsd==null || boxDef==null)
            return 0.0;
        if (SSD.isADDBox(boxDef.getKindOfBox()))
            return 0.0;
        
        if (box.getCurrentState()==null && newState==null)
            return 0.0;
        if (box.getCurrentState()!=null && box.getCurrentState().equals(newState))
            return 0.0;
        
        WeaponStateDiagram.State state=wsd.getState(box.getCurrentState());
        if (state==null)
            return 0.0;

        // Uses the same second argument as changeSystemBoxState, so both methods find the same
        // link.
        WeaponStateDiagram.Link link=state.getLink(newState, 2);
        if (link==null)
            return 0.0;

        energyCost=link.getCost();
        if (energyCost<0.0)
            return 0.0;
        return energyCost;
    }

    /**
     * Moves a system box along its weapon state diagram. ADD boxes bypass the diagram and fire
     * through fireAdd. A link with negative cost switches the box directly to the new state, or to
     * the new state's extra info when present, without spending energy. A link with zero or
     * positive cost only spends that energy here and leaves the box state unchanged in this
     * method.
     */
    public void changeSystemBoxState(SystemBoxStatus box, String newState, int during) {
        SSD.BoxDefinition boxDef=SSD.getBoxDefinition(box.getKind());
        WeaponStateDiagram wsd=WeaponStateDiagram.getWeaponStateDiagram(box.getKind());
    	System.out.println("useSystemBox: box kind = "+box.getKind()+" label = "+box.getLabel());
        double energyCost=0.0;

        if (wsd==null || boxDef==null)
            return;
        if (SSD.isADDBox(boxDef.getKindOfBox())) {
            System.out.println("useSystemBox: isADD");
            fireAdd(box.getX(), box.getY());
            return;
        }
        
        if (box.getCurrentState()==null && newState==null)
            return;
        if (box.getCurrentState()!=null && box.getCurrentState().equals(newState))
            return;
        
        WeaponStateDiagram.State state=wsd.getState(box.getCurrentState());
        if (state==null)
            return;

        WeaponStateDiagram.Link link=state.getLink(newState, 2);
        if (link==null)
            return;

        energyCost=link.getCost();
        System.out.println("useSystemBox: energyCost = "+energyCost);
        if (energyCost<0.0){
            WeaponStateDiagram.State stateNew=wsd.getState(newState);
            if (stateNew!=null && stateNew.getExtraInfo()!=null)
                box.setCurrentState(stateNew.getExtraInfo());
            else
                box.setCurrentState(newState);
            return;
        }
        
        useEnergy(energyCost);
    }
    
    /**
     * Resolves the box at exact SSD coordinates and fires it by its designation through the
     * designation-based overload; no box at that spot means nothing fires.
     */
    public void fireAdd(int x, int y) {
        SSD.Box ssdBox=getSSD().findBoxByExactLocation(x, y);        
        if (ssdBox==null) 
            return;
        fireAdd(ssdBox.getDesignation());
    }
    
    public boolean isEnergyDoubled() {
        return getBooleanAttribute("energy_doubled", false);
    }
    
    public void setEnergyDoubled(boolean b) {
        setAttribute("energy_doubled", b);
    }

    public boolean isEnergyDoublingAvailable() {
        return getBooleanAttribute("energy_doubling_avail", false);
    }
    
    public void setEnergyDoublingAvailable(boolean b) {
        setAttribute("energy_doubling_avail", b);
    }

    public boolean isTransporterAllocated() {
        return getBooleanAttribute("allocated_transporter", false);
    }
    
    public void setTransporterAllocated(boolean b) {
        setAttribute("allocated_transporter", b);
    }
    
    /**
     * The first transporter use while the flag is clear costs one movement cost and sets the flag;
     * later calls are free until the flag is reset.
     */
    public void useTransporter() {
        if (isTransporterAllocated())
            return;
        setTransporterAllocated(true);
        useEnergy(getMovementCost());
    }
    
    /**
     * Tractor use is a flat 1.0 energy through useEnergy, with no energy check first.
     */
    public void useTractor() {
        useEnergy(1.0);
    }
    
    /**
     * Battery capacity per box is 5 for Andromedan, 3 for X-ships and 1 otherwise. The race check
     * comes first, so an Andromedan ship marked X still gets 5.
     */
    public double getBatteryCapacityPer() {
        if (ANDRO_RACE.equals(getRace()))
            return 5.0;
        else if (isXShip())
            return 3.0;
        
        return 1.0;
    }
    
    /**
     * Always reports the energy allocation phase.
     */
    public int getTurnStatus() {
        return DURING_EA;
    }
    
    public String getOptionMounts() {
        return (String)getAttribute("option_mounts");
    }
    
    public void setOptionMounts(String mounts) {
        setAttribute("option_mounts", mounts);
    }

    public boolean getLibraryBased() {
        return libraryBased;
    }
    
    public void setLibraryBased(boolean b) {
        libraryBased=b;
    }
    
    public String getShipDefFilename() {
        return (String)getAttribute("shipDefFile");
    }

    
    /**
     * Refits are stored first because processSSD rebuilds box statuses, racks and energy from the
     * current SSD and attributes.
     */
    public void setRefits(int[] refits) {
        setAttribute("refits", refits);
        processSSD();
    }
    
    public int[] getRefits() {
        return (int[])getAttribute("refits");
    }
    
    
    /**
     * Loads through the three-argument setShipDefFilename, using the plugin directory and the
     * global setting for loading files as resources.
     */
    public void loadShipDefFilename(String filename) {
        setShipDefFilename(filename, getPluginDir(), GUB.loadFilesAsResource());
    }
    
    /**
     * Shared exact fractions returned by ShipAttrConvertor for rounded movement costs, so exact
     * comparisons such as getCloakCost's test for 0.375 can match.
     */
    public static final Double oneThird=new Double(1.0/3.0);
    public static final Double twoThird=new Double(2.0/3.0);
    public static final Double threeEighth=new Double(3.0/8.0);
    /**
     * Turns raw ship definition strings into typed attribute values during transferPropsToAttrs in
     * processShipDefinition.
     */
    public static class ShipAttrConvertor extends SimpleDefinition.Convertor {
        /**
         * Names the attributes filled from one definition field. crew_units feeds crew and
         * replacement crew; boarding_parties feeds boarding parties, commandos and heavy weapons
         * squads; bpv feeds both bpv and epv. Any other field maps to null.
         */
        public java.util.ArrayList getAttrMap(String attr) {
            if ("crew_units".equals(attr)) {
                java.util.ArrayList array=new java.util.ArrayList();
                array.add("crew_units");
                array.add("replacement_crew");
                return array;
            }
            else if ("boarding_parties".equals(attr)) {
                java.util.ArrayList array=new java.util.ArrayList();
                array.add("boarding_parties");
                array.add("commandos");
                array.add("heavy_weapons_squads");
                return array;
            }
            else if ("bpv".equals(attr)) {
                java.util.ArrayList array=new java.util.ArrayList();
                array.add("bpv");
                array.add("epv");
                return array;
            }
            return null;
        }
        /**
         * Parses each field by attribute name, and names not handled return the raw object
         * unchanged. Plus-separated fields split by position: for "10+2+1", boarding parties is
         * 10, commandos 2 and heavy weapons squads 1, while "10+2" gives 0 heavy weapons squads.
         * Integer.valueOf throws NumberFormatException on text that is not a plain integer.
         */
        public Object convertToAttr(String attr, Object obj) {
            if ("pa_panels".equals(attr))
                return PaPanelUtil.createPanelGroups((String)obj);
            else if ("crew_units".equals(attr)) {
                // Crew "30+4" gives 30 crew units here and 4 replacement crew below; without a
                // plus sign, replacement crew is 0.
                String str=(String)obj;
                if (str.indexOf("+")>=0) {
                    str=str.substring(0, str.indexOf("+"));
                }
                return Integer.valueOf(str);
            }
            else if ("replacement_crew".equals(attr)) {
                String str=(String)obj;
                if (str.indexOf("+")>=0) {
                    str=str.substring(str.indexOf("+")+1);
                }
                else
                    str="0";
                return Integer.valueOf(str);
            }
            else if ("boarding_parties".equals(attr)) {
                String str=(String)obj;
                if (str.indexOf("+")>=0) {
                    str=str.substring(0, str.indexOf("+"));
                }
                return Integer.valueOf(str);
            }
            else if ("marines".equals(attr)) {
                String str=(String)obj;
                if (str.indexOf("+")>=0) {
                    str=str.substring(0, str.indexOf("+"));
                }
                return Integer.valueOf(str);
            }
            else if ("commandos".equals(attr)) {
                // Commandos take the text after the first plus sign and cut it at the next one, so
                // "10+2+1" gives 2.
                String str=(String)obj;
                if (str.indexOf("+")>=0) {
                    str=str.substring(str.indexOf("+")+1);
                }
                else
                    str="0";
                if (str.indexOf("+")>=0) {
                    str=str.substring(0, str.indexOf("+"));
                }
                return Integer.valueOf(str);
            }
            else if ("heavy_weapons_squads".equals(attr)) {
                // Heavy weapons squads skip two plus-separated parts, and a missing part at either
                // step yields 0.
                String str=(String)obj;
                if (str.indexOf("+")>=0) {
                    str=str.substring(str.indexOf("+")+1);
                }
                else
                    str="0";
                if (str.indexOf("+")>=0) {
                    str=str.substring(str.indexOf("+")+1);
                }
                else
                    str="0";
                return Integer.valueOf(str);
            }
            else if ("epv".equals(attr)) {
                // A combined value a/b or a:b splits so that epv takes the part before the
                // separator and bpv the part after, so "125/130" gives epv 125 and bpv 130. A
                // value with neither separator gives the same number to both.
                String str=(String)obj;
                if (str.indexOf("/")>=0) {
                    str=str.substring(0, str.indexOf("/"));
                }
                if (str.indexOf(":")>=0) {
                    str=str.substring(0, str.indexOf(":"));
                }
                return new Integer(ValueUtil.getIntValue(str));
            }
            else if ("bpv".equals(attr)) {
                String str=(String)obj;
                if (str.indexOf("/")>=0) {
                    str=str.substring(str.indexOf("/")+1);
                }
                if (str.indexOf(":")>=0) {
                    str=str.substring(str.indexOf(":")+1);
                }
                return new Integer(ValueUtil.getIntValue(str));
            }
            else if ("size_class".equals(attr))
                return Integer.valueOf((String)obj);
            else if ("dcr".equals(attr))
                return Integer.valueOf((String)obj);
            else if ("movement_cost".equals(attr)) {
                // Rounded movement costs map onto exact fractions: text starting 0.33 or equal to
                // 0.3 becomes 1/3, 0.38 becomes 3/8, and text starting 0.66 or equal to 0.6
                // becomes 2/3. Anything else is parsed as a double.
                String mc=(String)obj;
                if (mc.startsWith("0.33")) {
                    return oneThird;
                }
                else if (mc.equals("0.3")) {
                    return oneThird;
                }
                else if (mc.equals("0.38")) {
                    return threeEighth;
                }
                else if (mc.startsWith("0.66")) {
                    return twoThird;
                }
                else if (mc.equals("0.6")) {
                    return twoThird;
                }
                else {
                    return Double.valueOf((String)obj);
                }
            }
            else if ("scaling".equals(attr))
                return Double.valueOf((String)obj);
            else if ("cloak_cost".equals(attr)) {
                Double value = Double.valueOf((String)obj);
                return value;
            }
            return obj;
        }
    }
    
    
    /**
     * Single shared instance passed to each definition transfer.
     */
    protected static ShipAttrConvertor convertor = new ShipAttrConvertor();
    /**
     * Rebuilds all SSD-derived state after a definition is processed and after refits change.
     * First it builds status entries for weapon and other tracked boxes. For non-Andromedan ships
     * it then picks the damage dialog from shield and armor designations, builds fresh expendable
     * racks filled to capacity, and sets plasma launcher start states; Andromedan ships get a
     * default panel group instead. Last come HET bonuses, full battery and energy, starting
     * boarding parties and race-specific settings. A missing SSD skips everything.
     */
    public void processSSD() {
        SSD ssd=getSSD();
        if (ssd==null)
            return;
        // Status entries are created for weapon boxes and then for boxes of kinds 9, 8 and 7; the
        // extra kinds are added only when the weapon box lookup returns an array.
        SSD.Box boxes[]=ssd.getWeaponBoxes(false);
        if (boxes!=null) {
            ArrayList list=new ArrayList();
            System.out.println("weapon boxes = "+boxes.length);
            for (int i=0; i<boxes.length; i++) {
                SystemBoxStatus box=new SystemBoxStatus(boxes[i].getX(),
                                                        boxes[i].getY(),
                                                        boxes[i].getKind(),
                                                        boxes[i].getFiringArc(),
                                                        boxes[i].getLabel()
                                                        );
                
                list.add(box);
            }
            boxes=ssd.findBoxByKind(9, false);
            if (boxes!=null) {
                for (int i=0; i<boxes.length; i++) {
                    SystemBoxStatus box=new SystemBoxStatus(boxes[i].getX(),
                                                            boxes[i].getY(),
                                                            boxes[i].getKind(),
                                                            boxes[i].getFiringArc(),
                                                            boxes[i].getLabel()
                                                            );
                    
                    list.add(box);
                }
            }
            boxes=ssd.findBoxByKind(8, false);
            if (boxes!=null) {
                for (int i=0; i<boxes.length; i++) {
                    SystemBoxStatus box=new SystemBoxStatus(boxes[i].getX(),
                                                            boxes[i].getY(),
                                                            boxes[i].getKind(),
                                                            boxes[i].getFiringArc(),
                                                            boxes[i].getLabel()
                                                            );
                    
                    list.add(box);
                }
            }
            boxes=ssd.findBoxByKind(7, false);
            if (boxes!=null) {
                for (int i=0; i<boxes.length; i++) {
                    SystemBoxStatus box=new SystemBoxStatus(boxes[i].getX(),
                                                            boxes[i].getY(),
                                                            boxes[i].getKind(),
                                                            boxes[i].getFiringArc(),
                                                            boxes[i].getLabel()
                                                            );
                    
                    list.add(box);
                }
            }

            // A new array of fresh status entries goes to setSystemBoxStatus on each run.
            SystemBoxStatus[] statusBoxes= new SystemBoxStatus[list.size()];
            list.toArray(statusBoxes);
            setSystemBoxStatus(statusBoxes);
        }
        if (!ANDRO_RACE.equals(getRace())) {
            // Finds the highest numeric designation among boxes with hit code 29, counting
            // designations that are not integers as 0; a maximum of exactly 8 selects the LMC
            // dialog.
            boxes=ssd.findBoxByHit(29, false);
            int maxShield=0;
            int num;
            String str;
            if (boxes!=null) {
                for (int i=0; i<boxes.length; i++) {
                    str=boxes[i].getDesignation();
                    try {
                        num=Integer.valueOf(str).intValue();
                    }
                    catch (Throwable t) {
                        num=0;
                    }
                    if (num > maxShield)
                        maxShield=num;                 
                }
                if (maxShield==8)
                    setAttribute("DamageDlg", "gub.plugins.game.fc.LMCReinforcementDlg");
            }
                
            // The first hit-code-30 box whose numeric designation is positive and at least that
            // maximum switches to the directional armor dialog, overriding the LMC choice. With a
            // maximum of 8, a designation of 10 qualifies and 6 does not. With no hit-29 boxes the
            // maximum stays 0, so any positive designation qualifies.
            boxes=ssd.findBoxByHit(30, false);
            if (boxes!=null) {
                int i=0;
                for (i=0; i<boxes.length; i++) {
                    str=boxes[i].getDesignation();
                    try {
                        num=Integer.valueOf(str).intValue();
                    }
                    catch (Throwable t) {
                        num=0;
                    }
                    if (num>=maxShield && num>0)
                        break;
                }
                if (i<boxes.length)
                    setAttribute("DamageDlg", "gub.plugins.game.fc.DirArmorReinforcementDlg");                                            
            }
    
            // setupExpendables builds new, empty rack objects, so the fills below start from zero
            // on each processSSD run rather than adding to racks from an earlier run.
            setupExpendables();
            
            Vector droneRacks=getDroneRacks();

            for (int i=0; i<droneRacks.size(); i++) {
                System.out.println("className = "+droneRacks.elementAt(i).getClass().getName());
                ExpendableBox rack=(ExpendableBox)droneRacks.elementAt(i);
                
                // Kind 35 racks take anti-drones up to their definition's container maximum, and
                // kind 14 racks take drones up to that maximum. Kind 61 racks take exactly 2
                // drones and 4 anti-drones regardless of the maximum. A rack with no definition is
                // skipped.
                if (rack.getBoxType() == 35) {
                    ExpendableBoxDef boxDef=ExpendableBoxDef.getDefinition(rack.getBoxType());
                    if (boxDef==null)
                        continue;
                    for (int j=0; j<boxDef.getMaxNumOfContainers(); j++) {
                        rack.addExpendable(FCPlugin.createDefaultAntiDrone());
                    }
                }    
                else if (rack.getBoxType() == 14 || rack.getBoxType()== 61) {
                    ExpendableBoxDef boxDef=ExpendableBoxDef.getDefinition(rack.getBoxType());
                    if (boxDef==null)
                        continue;
                    int maxDrones=boxDef.getMaxNumOfContainers();
                    if (rack.getBoxType()== 61)
                        maxDrones=2;                        
                    for (int j=0; j<maxDrones; j++) {
                        rack.addExpendable(Drone.drone);
                    }    
                    if (rack.getBoxType()== 61) {                        
                        for (int j=0; j<4; j++) {
                            rack.addExpendable(FCPlugin.createDefaultAntiDrone());
                        }                    
                    }
                }                                    
                setDroneRacks(droneRacks);
            }

            // Plasma racks are filled to their definition's container maximum with the default
            // rack ammunition.
            Vector plasmaRacks=getPlasmaRacks();
            for (int i=0; i<plasmaRacks.size(); i++) {
                ExpendableBox rack=(ExpendableBox)plasmaRacks.elementAt(i);
                ExpendableBoxDef boxDef=ExpendableBoxDef.getDefinition(rack.getBoxType());
                for (int j=0; j<boxDef.getMaxNumOfContainers(); j++) {
                    rack.addExpendable(FCPlugin.createDefaultPlasmaRackAmmo());
                }                    
            }                                    
            setPlasmaRacks(plasmaRacks);
            // Each plasma launcher's status box is found through the first SSD box with matching
            // type and designator. It starts in Final Turn for launcher type 39 and in 1st Turn
            // otherwise. Launchers without an SSD box or status entry are skipped, and one change
            // event fires when any launchers exist.
            Vector plasmaLaunchers=getPlasmaLaunchers();
            for (int i=0; i<plasmaLaunchers.size(); i++) {
                PlasmaLauncher launcher = (PlasmaLauncher)plasmaLaunchers.get(i);
                SSD.Box launcherBoxes[]=getSSD().findBoxByDesignation(launcher.getBoxType(), launcher.getDesignator());
                if (launcherBoxes==null || launcherBoxes.length==0)
                    continue;
                SystemBoxStatus statusBox=findSystemBoxStatus(launcherBoxes[0].getX(), launcherBoxes[0].getY());
                if (statusBox==null)
                    continue;
                if (launcher.getBoxType()==39)
                    statusBox.setCurrentState("Final Turn");
                else
                    statusBox.setCurrentState("1st Turn");
            }
            if (plasmaLaunchers.size()>0)
                fireSystemBoxStatusChange();
        }
        else if (getAttribute("pa_panels")==null){
            // Andromedan ships whose definition supplied no pa_panels get one panel group named
            // All with an empty designation.
            PaPanelUtil.PanelGroup[] group = new PaPanelUtil.PanelGroup[1];
            group[0] = new PaPanelUtil.PanelGroup("All", "");
            setPanelGroups(group);
        }
        // HET bonuses: X-ships get 3 if nimble or Orion and 2 otherwise, nimble non-X ships get 2,
        // and other ships keep the value already set.
        if (isXShip()) {
            if (isNimble() || ORION_RACE.equals(getRace())) {
                setNumOfHetBonuses(3);
            }
            else
                setNumOfHetBonuses(2);
        }
        else if (isNimble()) {
            setNumOfHetBonuses(2);
        }

        // Ships start with full battery and full reactor energy at single warp, and the boarding
        // party count read from marines becomes the starting count.
        calcBatteryAvailable();
        setBatteryLeft(getBatteryAvailable());
        calcEnergyAvailable(false);
        setEnergyLeft(getEnergyAvailable());
        setStartingBoardingParties(getBoardParties());
        
        // Dragon ships switch to their own damage allocation table, which getDACFile returns
        // unless the size class is 5; Orion ships gain energy doubling.
        if (DRAGON_RACE.equals(getRace()))
            setAttribute("dac_file", "dragon_dac.table");    
        else if (ORION_RACE.equals(getRace())) {
            setEnergyDoublingAvailable(true);
        }    
    }

    /**
     * Both methods scan weapon boxes from getWeaponBoxes(true) for kinds the state diagram marks
     * as multi-turn arming. The boolean version returns false when there is no SSD or no weapon.
     * The list version returns null in those cases and an empty list when weapons exist but none
     * qualify.
     */
    public boolean hasMultiTurnArmingWeapon() {
        if (getSSD()==null)
            return false;
        SSD.Box[] boxes=getSSD().getWeaponBoxes(true);
        if (boxes==null || boxes.length==0)
            return false;
        for (int i=0; i<boxes.length; i++) {
            if (WeaponStateDiagram.isMultiTurnArmingWeapon(boxes[i].getKind()))
                return true;
        }
        return false;
    }

    public java.util.List getMultiTurnArmingWeapons() {
        if (getSSD()==null)
            return null;
        SSD.Box[] boxes=getSSD().getWeaponBoxes(true);
        if (boxes==null || boxes.length==0)
            return null;
        java.util.List result = new java.util.ArrayList();
        for (int i=0; i<boxes.length; i++) {
            if (WeaponStateDiagram.isMultiTurnArmingWeapon(boxes[i].getKind()))
                result.add(boxes[i]);
        }
        return result;
    }
    
    /**
     * Tops up the first drone rack whose designator equals desig, then stores the racks, fires a
     * change event and returns; if no rack matches, nothing changes and nothing fires. Unlike
     * processSSD, it counts existing contents and adds only the shortfall.
     */
    public void reloadDroneRack(String desig) {
        Vector droneRacks=getDroneRacks();
        ExpendableBox rack;
        
        for (int i=0; i<droneRacks.size(); i++) {
            rack=(ExpendableBox)droneRacks.elementAt(i);
            
            if (!rack.getDesignator().equals(desig))
                continue;
            
            if (rack.getBoxType() == 35) {
                ExpendableBoxDef boxDef=ExpendableBoxDef.getDefinition(rack.getBoxType());
                if (boxDef==null)
                    continue;
                for (int j=rack.getNumOfExpendables(); j<boxDef.getMaxNumOfContainers(); j++) {
                    rack.addExpendable(FCPlugin.createDefaultAntiDrone());
                }
            }
            else if (rack.getBoxType() == 14) {
                ExpendableBoxDef boxDef=ExpendableBoxDef.getDefinition(rack.getBoxType());
                if (boxDef==null)
                    continue;
                int maxDrones=boxDef.getMaxNumOfContainers();
                for (int j=rack.getNumOfExpendables(); j<maxDrones; j++) {
                    rack.addExpendable(Drone.drone);
                }
            }    
            else if (rack.getBoxType()== 61) {
                // Kind 61 racks hold mixed ammunition, so drones and anti-drones are counted
                // separately. An item counts as an anti-drone only when equals reports it equal to
                // a freshly created default anti-drone. A rack holding 1 drone and 1 anti-drone
                // gets 1 more drone and then 3 anti-drones, ending at 2 and 4.
                ExpendableBoxDef boxDef=ExpendableBoxDef.getDefinition(rack.getBoxType());
                if (boxDef==null)
                    continue;
                int maxDrones=2;
                int numOfDrones=0;
                int numOfExpendables=rack.getNumOfExpendables();
                
                for (int j=0; j<numOfExpendables; j++) {
                    if (rack.getExpendable(j).equals(Drone.drone))
                        numOfDrones++;
                }
                
                for (int j=numOfDrones; j<maxDrones; j++) {
                    rack.addExpendable(Drone.drone);
                }    
                numOfDrones=0;
                numOfExpendables=rack.getNumOfExpendables();
                ExpendableTypeDef antiDrone = FCPlugin.createDefaultAntiDrone();
                for (int j=0; j<numOfExpendables; j++) {
                    if (rack.getExpendable(j).equals(antiDrone))
                        numOfDrones++;
                }                        
                for (int j=numOfDrones; j<4; j++) {
                    rack.addExpendable(FCPlugin.createDefaultAntiDrone());
                }                    
            }                                    
            setDroneRacks(droneRacks);
            fireDroneRacksChange();
            return;
        }
    }
        
    /**
     * Fleet scale is inferred only from the definition filename containing fleet.def; getCloakCost
     * uses it to choose its cost table.
     */
    public boolean isFleetScale() {
        String filename=(String)getAttribute("shipDefFile");
        if (filename==null)
            return false;
        else if (filename.indexOf("fleet.def")>=0)
            return true;
        return false;
    }
    
    /**
     * Loads a definition through the plugin's library file cache. Reloading the same non-null name
     * is skipped. Otherwise the filename attribute is set before loading, so an IOException is
     * printed and leaves the new name stored alongside the previous SSD and attributes.
     */
    public void setShipDefFilename(String filename) {
        if (filename!=null &&
            filename.equals(getShipDefFilename())) {
            return;
        }
        setAttribute("shipDefFile", filename);
        System.out.println("setDef filename = "+filename);
        LibraryFileCache cache = GUB.getGameLibraryCache(getPluginId());

        try {
            ShipDefinition def = new ShipDefinition(cache.get(filename));

            def.setFilename(filename);
            processShipDefinition(def);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }        
    }


    /**
     * Same flow as the one-argument version, but the ShipDefinition reads the file directly from
     * baseDir or as a resource instead of through the cache.
     */
    public void setShipDefFilename(String filename, String baseDir, boolean loadAsResource) {
        if (filename!=null &&
            filename.equals(getShipDefFilename())) {
            return;
        }
        setAttribute("shipDefFile", filename);
        Util.debug("setDef = "+filename);
        ShipDefinition def=new ShipDefinition(filename, baseDir, loadAsResource);
        processShipDefinition(def);
    }
    
    /**
     * Installs a loaded definition. The new SSD takes the tournament flag from the SSD currently
     * held, so an SSD must already exist, which initAttributes provides. The remaining HET bonuses
     * copy the transferred count before processSSD may change it. Base values snapshot the
     * definition's bpv, epv and ship type, so the base getters keep them when the current values
     * change. processSSD runs last so it sees every transferred attribute.
     */
    protected void processShipDefinition(ShipDefinition def) {
        SSD ssd=def.getSSD();
        ssd.setTournamentShip(getSSD().getTournamentShip());
        setAttribute("SSD", ssd);

        // Set image definition
        if (def.getEncodedImage()!=null) {
            // Attached only when the definition carries an encoded image, with libraryBased passed
            // through.
            ssd.setImageFileDefinition(def.getImageFileDefinition(getLibraryBased()));
        }                    
        
        // Transfer settings from Ship Definition File
        def.transferPropsToAttrs(this, getExcludedTransferAttrs(), convertor);

        setNumOfHetBonusesLeft(getNumOfHetBonuses());
        if (ANDRO_RACE.equals(getRace()))
            setAttribute("DamageDlg", "gub.plugins.game.fc.PanelReinforcementDlg");
        setAttribute("base_bpv", new Integer(getIntAttribute("bpv", 0)));
        setAttribute("base_ship_type", getAttribute("ship_type"));
        setAttribute("base_epv", new Integer(getIntAttribute("epv", 0)));
        
        // Size class 5 and X-ships get a default drone speed of 32.
        if (getSizeClass()==5 || isXShip()) 
            setDefaultDroneSpeed(32);
        processSSD();
    }
    
    /**
     * Rebuilds shuttle assignments, drone racks, plasma launchers and plasma racks from SSD box
     * types, using new objects each time. Shuttle and fighter assignments are numbered from 1
     * within each type. Deck crews equal the number of type 11 boxes, or 0 when there are none.
     */
    public void setupExpendables() {
        Vector vec=new Vector();
        SSD ssd=getSSD();
        SSD.Box boxes[]=ssd.findBoxByType(10, true);
        if (boxes!=null) {
            for (int i=0; i<boxes.length; i++) {
                int boxNum=i+1;
                vec.addElement(new ShuttleBoxAssignment(boxNum, "Shuttle"));
            }            
        }        

        boxes=ssd.findBoxByType(11, true);
        if (boxes!=null) {
            for (int i=0; i<boxes.length; i++) {
                int boxNum=i+1;
                vec.addElement(new ShuttleBoxAssignment(boxNum, "Fighter"));
            }            
            setAttribute("deck_crews", new Integer(boxes.length));
        }    
        else 
            setAttribute("deck_crews", new Integer(0));
        
        setAttribute("shuttle_assignments", vec);
        vec=new Vector();
        // Drone rack order is type 4 boxes sorted, then type 3 boxes of kinds other than 35
        // sorted, then type 3 kind 35 boxes sorted. For type 3, the non-35 list is appended first,
        // and the kind 35 boxes collected in tmp follow.
        int[] types={4, 3};
        for (int j=0; j<types.length; j++) {
            boxes=ssd.findBoxByType(types[j], true);
            if (boxes!=null) {
                Vector tmp=new Vector();
                if (types[j]==3) {
                    Vector tmp2=new Vector();
                    for (int i=0; i<boxes.length; i++) {
                        if (boxes[i].getKind()==35) {
                            tmp.addElement(new ExpendableBox(boxes[i].getKind(),boxes[i].getDesignation()));
                        }
                        else {
                            tmp2.addElement(new ExpendableBox(boxes[i].getKind(),boxes[i].getDesignation()));
                        }
                    }
                    SortUtil.bubbleSort(tmp2, ExpendableBox.getComparator());
                    for (int i=0; i<tmp2.size(); i++) {
                        vec.addElement(tmp2.elementAt(i));
                    }
                }
                else {
                    for (int i=0; i<boxes.length; i++) {
                        tmp.addElement(new ExpendableBox(boxes[i].getKind(),boxes[i].getDesignation()));
                    }
                }
                SortUtil.bubbleSort(tmp, ExpendableBox.getComparator());
                for (int i=0; i<tmp.size(); i++) {
                    vec.addElement(tmp.elementAt(i));
                }                
            }    
        }
        vec.trimToSize();
        setDroneRacks(vec);

        boxes=ssd.findBoxByType(2, true);
        vec=new Vector();
        // Plasma launchers get 2 for both count arguments on X-ships and 1 otherwise, and they are
        // sorted with the same comparator as the racks.
        int numOfPPTs = isXShip() ? 2 : 1;
        if (boxes!=null) {
            System.out.println("Num Of Plasma Boxes = "+boxes.length);
            for (int i=0; i<boxes.length; i++) {
                vec.addElement(new PlasmaLauncher(boxes[i].getKind(),boxes[i].getDesignation(),
                                                    numOfPPTs, numOfPPTs                                                    
                                                    ));
            }
        }

        SortUtil.bubbleSort(vec, ExpendableBox.getComparator());
        vec.trimToSize();
        setPlasmaLaunchers(vec);
        
        // Plasma racks come from type 13 boxes, sorted and trimmed before storing.
        boxes=ssd.findBoxByType(13, true);
        vec=new Vector();
        
        if (boxes!=null) {
            for (int i=0; i<boxes.length; i++) {
                vec.addElement(new ExpendableBox(boxes[i].getKind(), boxes[i].getDesignation()));
            }
        }
        SortUtil.bubbleSort(vec, ExpendableBox.getComparator());
        vec.trimToSize();
        setPlasmaRacks(vec);
    }
    
    public void setImageDefFilename(ImageFileDefinition imageFileDef) {
        setAttribute("imageDefFile", imageFileDef);    
    }
    
    public ImageFileDefinition getImageDefFilename() {
        return (ImageFileDefinition)getAttribute("imageDefFile");
    }
    
    /**
     * The prefix is filled by decode from the last field of its input.
     */
    public void setPotSsPrefix(String prefix) {
        setAttribute("pot_ss_prefix", prefix);
    }
    
    public String getPotSsPrefix() {
        return (String)getAttribute("pot_ss_prefix");
    }
    
    /**
     * Ids of the turn and slip marker counters; restoreBoardLocationInfo replaces them when it
     * creates a new counter.
     */
    public void setPotId(String id) {
        setAttribute("pot_id", id);
    }
    
    public String getPotId() {
        return (String)getAttribute("pot_id");
    }
    
    public void setSsId(String id) {
        setAttribute("ss_id", id);
    }
    
    public String getSsId() {
        return (String)getAttribute("ss_id");
    }
    
    public void setTrackLocation(boolean b) {
        setAttribute("track_location", new Boolean(b));
    }
    
    public boolean getTrackLocation() {
        return ((Boolean)getAttribute("track_location")).booleanValue();
    }

    /**
     * Puts a slip or turn marker counter at loc and returns its id; an empty id counts as none.
     * With no location, an existing marker that is on the board goes to the discard pile. With a
     * location and a controller, an existing marker is moved there, placed on the board if it was
     * off, and repositioned. A missing marker, or no id at all, makes the ship piece create a new
     * counter from type and name, whose id is returned.
     */
    final protected String restoreTrackingPiece(String id, BoardLocation loc, String type, String name) {
        if ("".equals(id))
            id=null;
        System.out.println("restoreTrackingPiece: id = "+id+" loc="+loc+" type = "+type);
        if (loc==null) {
            if (id!=null && getGameController()!=null) {
                GamePiece pc=getGameController().getGamePiece(id);
                if (pc!=null && getGameController().isOnBoard(id)) {
                    getGameController().movePieceToDiscardPile(pc);
                }
            }
        }
        else if (getGameController()!=null) {
          if (id!=null) {
              GamePiece pc=getGameController().getGamePiece(id);
              if (pc!=null) {
                  pc.setBoardLocation(loc);
                  if (!getGameController().isOnBoard(id)) {
                      getGameController().movePieceTo(pc, 2);
                  }
                  pc.calcPositionFromBoardLocation();
              }
              else if (getGamePiece()!=null) {
                  id = ((FCShipGamePiece)getGamePiece()).createCounter(id, type, name);
                  pc = getGameController().getGamePiece(id);
                  pc.setBoardLocation(loc);
                  pc.calcPositionFromBoardLocation();
              }
          }
          else if (getGamePiece()!=null) {
             id = ((FCShipGamePiece)getGamePiece()).createCounter("", type, name);
             GamePiece pc = getGameController().getGamePiece(id);
             pc.setBoardLocation(loc);
             pc.calcPositionFromBoardLocation();
          }              
        } 
        return id;
    }
           
    /**
     * Restores the slip and turn markers after the inherited position restore, except during group
     * changes. The info must be an FCSaveShipPositionInfo as produced by getBoardLocationInfo. A
     * null marker location discards that marker.
     */
    protected void restoreBoardLocationInfo(GamePieceAttributes.SavePositionInfo info) {
        super.restoreBoardLocationInfo(info);
        if (!isGroupChange()) {
            FCShipGamePieceAttributes.FCSaveShipPositionInfo shipMoveInfo=
                (FCShipGamePieceAttributes.FCSaveShipPositionInfo)info;
            BoardLocation loc=shipMoveInfo.getSsLocation();
            String id = restoreTrackingPiece(getSsId(), loc, 
                " Point of Slip", " POS");     
            // A new counter id replaces the stored one; a null result keeps the stored id.
            if (id!=null)
                setSsId(id);
            loc=shipMoveInfo.getPotLocation();
            id = restoreTrackingPiece(getPotId(), loc, 
                " Point of Turn", " POT");     
            if (id!=null)
                setPotId(id);
        }
    }
    
    /**
     * Captures the ship's location, facing and move count plus the board locations of its slip and
     * turn markers. A marker that is not on the board is recorded as null, which
     * restoreBoardLocationInfo treats as a reason to discard it.
     */
    public GamePieceAttributes.SavePositionInfo getBoardLocationInfo() {
        BoardLocation ssLoc=null;
        BoardLocation turnLoc=null;
        
        if (getSsId()!=null && getGameController()!=null) {
            GamePiece pc=getGameController().getGamePiece(getSsId());
            if (getGameController().isOnBoard(getSsId())) {
                ssLoc=pc.getBoardLocation();
            }
        }
        if (getPotId()!=null && getGameController()!= null) {
            GamePiece pc=getGameController().getGamePiece(getPotId());
            if (getGameController().isOnBoard(getPotId())) {
                turnLoc=pc.getBoardLocation();
            }
        }        
        System.out.println("ssloc = "+ssLoc+" turnLoc="+turnLoc);
        return new FCSaveShipPositionInfo(getBoardLocation(), getFacing(), 
                                          getNumOfMoves(),
                                          ssLoc, turnLoc);
    }
    
    /**
     * Returns the stored SSD, which initAttributes seeds with an empty one and
     * processShipDefinition replaces.
     */
    public SSD getSSD() {
        return (SSD)getAttribute("SSD");
    }
    
    /**
     * Recomputes the energy boxes of each panel group from the SSD, looking up each panel by its
     * group's designation; an empty group list does nothing.
     */
    public void updatePanelEnergyBoxes() {
        PaPanelUtil.PanelGroup[] groups;
        PaPanelUtil.Panel panel;
        if (getPanelGroups()!=null) {
            groups=getPanelGroups();
            for (PaPanelUtil.PanelGroup group: groups) {
                panel=PaPanelUtil.getPanel(getSSD(), group.getDesignation());
                PaPanelUtil.setPanelEnergy(getSSD(), group.getDesignation(), panel, true);
            }
        }        
    }
    
    /**
     * Brings status entries in line with their SSD boxes. An SSD box in state 2 marks its entry
     * -1, and an entry marked negative whose box is no longer in state 2 is reset to status 0 and
     * state Empty. One change event fires only when some entry was touched, and entries whose
     * coordinates match no SSD box are left alone.
     */
    public void updateSystemBoxStatus() {
        SystemBoxStatus[] boxes=getSystemBoxStatus();
        SSD.Box box;
        SSD ssd=getSSD();
        boolean dirty=false;
        
        if (ssd==null || boxes==null)
            return;
        
        for (int i=0; i<boxes.length; i++) {
            box=ssd.findBoxByExactLocation(boxes[i].getX(), boxes[i].getY());
            if (box!=null) {
                if (box.getState()==2) {
                   boxes[i].setStatus((short)-1);
                   dirty=true;
                }
                else if (boxes[i].getStatus()<0 && 
                         box.getState() != 2) {
                    boxes[i].setStatus((short)0);
                    boxes[i].setCurrentState("Empty");
                    dirty=true;
                }
            }
        }

        if (dirty)
            fireSystemBoxStatusChange();
    }
    
    /**
     * Built by setupExpendables; change events for edits are fired separately through
     * fireShuttleBoxAssignmentChange.
     */
    public Vector getShuttleBoxAssignments() {
        return (Vector)getAttribute("shuttle_assignments");
    }
    
    public void setShuttleBoxAssignments(Vector vec) {
        setAttribute("shuttle_assignments", vec);
    }
    
    public void fireShuttleBoxAssignmentChange() {
        firePieceChangeEvent("shuttle_assignments");
    }
    
    /**
     * Creates and stores an empty storage vector on first access, so callers get a non-null
     * vector.
     */
    public Vector getDroneStorage() {
        if (getAttribute("drone_storage")==null)
            setDroneStorage(new Vector());
        return (Vector)getAttribute("drone_storage");
    }

    public void setDroneStorage(Vector vec) {
        setAttribute("drone_storage", vec);
    }
    
    public void fireDroneStorageChange() {
        firePieceChangeEvent("drone_storage");
    }    
    
    /**
     * Definition properties that transferPropsToAttrs skips in processShipDefinition; a new vector
     * is built on each call.
     */
    public Vector getExcludedTransferAttrs() {
        Vector vec=new Vector();
        vec.addElement("refit_name");
        vec.addElement("refit_settings");
        vec.addElement("ssd_image");
        vec.addElement("text_based");
        return vec;
    }
    
    public int getNumOfTBombs() {
        return getIntAttribute("num_of_tbombs", 0);
    }
    
    public void setNumOfTBombs(int value) {
        setAttribute("num_of_tbombs", new Integer(value));
    }

    public int getNumOfFakeTBombs() {
        return getIntAttribute("num_of_fake_tbombs", 0);
    }
    
    public void setNumOfFakeTBombs(int value) {
        setAttribute("num_of_fake_tbombs", new Integer(value));
    }

    public int getNumOfNSMs() {
        return getIntAttribute("num_of_nsms", 0);
    }
    
    public void setNumOfNSMs(int value) {
        setAttribute("num_of_nsms", new Integer(value));
    }
    
    public int getCrewUnits() {
        return getIntAttribute("crew_units", 0);
    }
    
    public void setCrewUnits(int value) {
        setAttribute("crew_units", new Integer(value));
    }
    
    public int getDeckCrews() {
        return getIntAttribute("deck_crews", 0);
    }
    
    public void setDeckCrews(int value) {
        setAttribute("deck_crews", new Integer(value));
    }
    
    public int getReplacementCrewUnits() {
        return getIntAttribute("replacement_crew_units", 0);
    }
    
    public void getReplacementCrewUnits(int value) {
        setAttribute("replacement_crew_units", new Integer(value));
    }

    public int getNumOfProbes() {
        return getIntAttribute("num_of_probes", 0);
    }
    
    public void setNumOfProbes(int value) {
        setAttribute("num_of_probes", new Integer(value));
    }
    
    /**
     * Boarding parties are read from and written to the marines attribute, which ShipAttrConvertor
     * fills with the leading number of its field.
     */
    public int getBoardParties() {
        return getIntAttribute("marines", 0);
    }
    
    public void setBoardParties(int value) {
        setAttribute("marines", new Integer(value));
    }
    
    public int getStartingBoardingParties() {
        return getIntAttribute("starting_boarding_parties", 0);
    }
    
    public void setStartingBoardingParties(int value) {
        setAttribute("starting_boarding_parties", new Integer(value));
    }
    
    /**
     * Both squad getters read the attribute directly and return 0 when it is missing.
     */
    public int getCommandos() {
		Integer value = (Integer)getAttribute("commandos");
        if (value==null)
            return 0;
		return value.intValue();
    }
    
    public void setCommandos(int value) {
        setAttribute("commandos", new Integer(value));
    }
    
    public int getHeavyWeaponsSquads() {
        Integer value = (Integer)getAttribute("heavy_weapons_squads");
        if (value==null)
            return 0;
		return value.intValue();
    }
    
    public void setHeavyWeaponsSquads(int value) {
        setAttribute("heavy_weapons_squads", new Integer(value));
    }
    
    /**
     * Total HET bonuses, adjusted in processSSD; processShipDefinition resets the remaining count
     * from this value.
     */
    public int getNumOfHetBonuses() {
        return getIntAttribute("num_of_hets", 0);
    }
    
    public void setNumOfHetBonuses(int value) {
        setAttribute("num_of_hets", new Integer(value));
    }

    public int getNumOfHetBonusesLeft() {
        return getIntAttribute("num_of_hets_left", 0);
    }
    
    public void setNumOfHetBonusesLeft(int value) {
        setAttribute("num_of_hets_left", new Integer(value));
    }
    
    /**
     * Breakdown is stored as text such as 5-6, and the number before the dash is returned, so 5-6
     * gives 5. A missing value, or a first part that is not an integer, gives 6.
     */
    public int getBreakdown() {
        String value = (String)getAttribute("breakdown");
        if (value==null)
            return 6;
        Vector parts = StringSplitter.splitString(value, "-");

		try {
			return Integer.valueOf((String)parts.elementAt(0)).intValue();
		}
		catch (Throwable t) {
        	return 6;
		}
    }
    
    /**
     * The upper bound is always written as 6, so setBreakdown(4) stores 4-6.
     */
    public void setBreakdown(int value) {
        setAttribute("breakdown", ""+value+"-"+6);
    }
    
    /**
     * Base values are snapshots taken in processShipDefinition, and they stay fixed when
     * setShipType, setBPV or setEPV change the current ones.
     */
    public String getBaseShipType() {
        return (String)getAttribute("base_ship_type");
    }
    
    public String getShipType() {
        return (String)getAttribute("ship_type");
    }
    
    public void setShipType(String str) {
        setAttribute("ship_type", str);
    }
    
    public int getBPV() {
        return getIntAttribute("bpv", 0);
    }

    public int getBaseBPV() {
        return getIntAttribute("base_bpv", 0);
    }

    public void setBPV(int value) {
        setAttribute("bpv", new Integer(value));
    }

    public int getEPV() {
        return getIntAttribute("epv", 0);
    }

    public int getBaseEPV() {
        return getIntAttribute("base_epv", 0);
    }

    public void setEPV(int value) {
        setAttribute("epv", new Integer(value));
    }    
    
    public void setPanelLevel(int level) {
        setAttribute("panel_level", new Integer(level));
    }
    
    public int getPanelLevel() {
        return getIntAttribute("panel_level", 0);
    }
    
    /**
     * Fills a new array with each group's cloneObject result; it relies on getPanelGroups never
     * returning null.
     */
    public PaPanelUtil.PanelGroup[] getPanelGroupsCopy() {
        PaPanelUtil.PanelGroup[] groups=getPanelGroups();
        PaPanelUtil.PanelGroup[] newGroups=new PaPanelUtil.PanelGroup[groups.length];
        
        for (int i=0; i<groups.length; i++) {
            newGroups[i]=groups[i].cloneObject();
        }
        return newGroups;
    }
    
    /**
     * Returns an empty array instead of null when the attribute is missing.
     */
    public PaPanelUtil.PanelGroup[] getPanelGroups() {
        PaPanelUtil.PanelGroup[] groups = (PaPanelUtil.PanelGroup[])getAttribute("pa_panels");
        if (groups==null) {
            return new PaPanelUtil.PanelGroup[0];
        }
        return groups;        
    }

    public void setPanelGroups(PaPanelUtil.PanelGroup[] groups) {
        setAttribute("pa_panels", groups); 
    }

    
    /**
     * True when any drone rack, plasma launcher or plasma rack exists, as built by
     * setupExpendables.
     */
    public boolean hasSeekingWeapons() {
        Vector vec=getDroneRacks();
        if (vec!=null && vec.size()>0)
            return true;
        vec=getPlasmaLaunchers();
        if (vec!=null && vec.size()>0)
            return true;
        vec=getPlasmaRacks();
        if (vec!=null && vec.size()>0)
            return true;
        return false;
    }
    
    /**
     * Parses msc_notes once: a leading double quote is removed, the text is split at commas and
     * each entry is trimmed, so "X, N" gives X and N. A missing attribute yields an empty array.
     * The result is cached in the transient field.
     */
    public String[] getMscNotes() {
        if (mscNotes==null) {
            String str=getStringAttribute("msc_notes", null);
            Vector parts;
            if (str==null) {
                mscNotes=new String[0];
            }
            else {
                if (str.startsWith("\""))
                    str=str.substring(1);
                parts = StringSplitter.splitString(str, ",");
                mscNotes=new String[parts.size()];
                parts.copyInto(mscNotes);
                for (int i=0; i<mscNotes.length; i++) {
                    mscNotes[i]=mscNotes[i].trim();
                }
            }
        }
        return mscNotes;
    }
    
	/**
	 * Nimble and X-ship status come from exact N and X entries in the notes.
	 */
	public boolean isNimble() {
        String[] notes = getMscNotes();
        for (int i=0; i<notes.length; i++) {
            if ("N".equals(notes[i]))
                return true;
        }
        return false;
	}

	public boolean isXShip() {
        String[] notes = getMscNotes();
        for (int i=0; i<notes.length; i++) {
            if ("X".equals(notes[i]))
                return true;
        }
        return false;
	}
    
	/**
	 * Reads an encoded string whose last two bar-separated fields are the ship definition filename
	 * and the marker prefix, and passes the rest to the inherited decode. For
	 * base|ships/ca.def|P1, the superclass gets base, the filename is ships/ca.def and the prefix
	 * is P1. A string with no bar returns false and changes nothing. The definition loads last,
	 * after the superclass decode and the prefix.
	 */
	public boolean decode(String str, String pluginId) {
		if (str.indexOf("|")<0)
			return false;
		String prefix = str.substring(str.lastIndexOf("|")+1);
		str = str.substring(0, str.lastIndexOf("|"));
        String filename = str.substring(str.lastIndexOf("|")+1);
        str = str.substring(0, str.lastIndexOf("|"));
        boolean ret=super.decode(str, pluginId);        
        setPotSsPrefix(prefix);
        loadShipDefFilename(filename);
        return ret;
	}
    
    /**
     * Position snapshot extended with the slip and turn marker locations, either of which is null
     * when that marker was off the board.
     */
    public static class FCSaveShipPositionInfo extends FCMovingGamePieceAttributes.FCSavePositionInfo {
        static final long serialVersionUID=3658839409470715583L;
        BoardLocation ssLoc;
        BoardLocation turnLoc;
    
        public FCSaveShipPositionInfo(BoardLocation location, int facing, int numOfMoves, BoardLocation ssLoc, BoardLocation turnLoc) {
            super(location, facing, numOfMoves);
            this.ssLoc = ssLoc;
            this.turnLoc = turnLoc;
        }
            
        public BoardLocation getSsLocation() {
            return ssLoc;
        }
    
        public BoardLocation getPotLocation() {
            return turnLoc;
        }    
    }
}
