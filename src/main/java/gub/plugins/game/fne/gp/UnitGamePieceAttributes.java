/*
 * Holds the attributes of one ship, fleet or group piece. Many game values (attack, defense, scout
 * or tug flags, capacities) are not stored. Each read computes them from a ShipInfoTable entry
 * looked up by race and designator, then picks that entry's normal or crippled factor according to
 * the piece's status. getAttribute sends those names to the computed getters and passes every
 * other name to the inherited attribute store. changePiece keeps movement counters in step with
 * location changes and their undos. decode strips the unit type, designator and race off the end
 * of an encoded string before the superclass reads the rest.
 */
package gub.plugins.game.fne.gp;

import gub.event.PieceEvent;
import gub.gp.CalcFacingGamePieceAttributes;
import gub.gp.GamePiece;
import gub.plugins.game.fne.FNEGamePlugin;
import gub.plugins.game.fne.ShipInfoTable;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

/** 
 * Encapsulates a generic space unit.  The specifics of whether the unit should be treated
 * as a base, a cruiser, a planet, a fleet, or a squadron is derived by consulting the FNE Ship Info
 * Table.
 */
public class UnitGamePieceAttributes extends CalcFacingGamePieceAttributes {

	static final long serialVersionUID = 8166493632022543302L;
	/**
	 * Keys into the inherited attribute map. Attack, defense, command rating, the is_* flags, EW
	 * and drone factors, status number and the capacity keys are never stored; getAttribute
	 * computes them on every read.
	 */
	public static final String STATUS_ATTRIBUTE = "status";
    public static final String RACE_ATTRIBUTE = "race";
    public static final String UNIT_TYPE_ATTRIBUTE = "unit_type";
    public static final String FIGHTER_ATTRIBUTE = "fighters";
    public static final String HEAVY_FIGHTER_ATTRIBUTE = "heavy_fighters";
    public static final String PF_ATTRIBUTE = "num_of_pfs";
    public static final String DESIGNATOR_ATTRIBUTE = "designator";
    public static final String NUM_OF_PDUS_ATTRIBUTE = "num_of_pdus";
    public static final String RESUPPLY_FIGHTERS_ATTRIBUTE = "resupply_fighters";
    public static final String RESUPPLY_HEAVY_FIGHTERS_ATTRIBUTE = "resupply_heavy_fighters";
    public static final String ATTACK_ATTRIBUTE = "attack";
    public static final String DEFENSE_ATTRIBUTE = "defense";
    public static final String COMMAND_RATING_ATTRIBUTE = "command_rating";
    public static final String MOVEMENT_PHASE_ATTRIBUTE = "movement_phase";
    public static final String MOVEMENT_TURN_ATTRIBUTE = "movement_turn";
    public static final String IS_SCOUT_ATTRIBUTE = "is_scout";
    public static final String EW_FACTORS_ATTRIBUTE = "ew_factors";
    public static final String DRONE_FACTORS_ATTRIBUTE = "drone_factors";
    public static final String SYSTEM_ATTRIBUTE = "system";
    public static final String INSUPPLY_ATTRIBUTE = "insupply";
    public static final String IS_SHIP_ATTRIBUTE = "is_ship";
    public static final String IS_TUG_ATTRIBUTE = "is_tug";
    public static final String PF_CAPACITY_ATTRIBUTE = "pf_capacity";
    public static final String IS_FAST_ATTRIBUTE = "is_fast";
    public static final String IS_XSHIP_ATTRIBUTE = "is_xship";
    public static final String STATUS_NUMBER_ATTRIBUTE = "status_number";
    public static final String FIGHTER_CAPACITY_ATTRIBUTE = "fighter_capacity";
    public static final String HEAVY_FIGHTER_CAPACITY_ATTRIBUTE = "heavy_fighter_capacity";
    public static final String HEAVY_FIGHTER_TYPE_ATTRIBUTE = "heavy_fighter_type";
    
    /**
     * Status values. getCurrentFactor uses the normal factor for Normal and the crippled factor
     * for Crippled. Any other status, Destroyed included, gives no factor, so the derived values
     * fall back to zero or false.
     */
    public static final String STATUS_CRIPPLED = "Crippled";
    public static final String STATUS_NORMAL = "Normal";
    public static final String STATUS_DESTROYED = "Destroyed";

    public static final String FLEET_DESIGNATOR = "Fleet";
    public static final String GROUP_DESIGNATOR = "Group";
    
    
    /**
     * Codes stored under unit_type. getUnitType returns -1 when the key is absent, so a piece
     * whose type was never set matches none of them and is treated as a non-ship.
     */
    public final static int FLEET_PIECE = 1;
    public final static int GROUP_PIECE = 2;
    public final static int SHIP_PIECE = 3;
    

    public UnitGamePieceAttributes(GamePiece gp) {
        super(gp);
    }

    /**
     * Stored defaults only; computed keys are left out because getAttribute never reads them from
     * the map. Fighters are kept as a Double so fractional fighter factors survive. The remaining
     * counters are Integers, and a new piece starts in supply.
     */
    protected void initAttributes() {
        super.initAttributes();
        setAttribute(RACE_ATTRIBUTE, "");
        setAttribute( DESIGNATOR_ATTRIBUTE, "" );
        setAttribute( STATUS_ATTRIBUTE, STATUS_NORMAL );
        setAttribute( SYSTEM_ATTRIBUTE, "");
        setAttribute( FIGHTER_ATTRIBUTE, new Double(0) );
        setAttribute( HEAVY_FIGHTER_ATTRIBUTE, new Integer(0) );
        setAttribute( PF_ATTRIBUTE, new Integer(0) );
        setAttribute( MOVEMENT_PHASE_ATTRIBUTE, new Integer(0) );
        setAttribute( MOVEMENT_TURN_ATTRIBUTE, new Integer(0) );
        setAttribute(INSUPPLY_ATTRIBUTE, new Boolean(true));
        setAttribute( UnitGamePieceAttributes.NUM_OF_PDUS_ATTRIBUTE, new Integer(0) );
        setAttribute( RESUPPLY_FIGHTERS_ATTRIBUTE, new Integer(0) );
        setAttribute( RESUPPLY_HEAVY_FIGHTERS_ATTRIBUTE, new Integer(0) );
    }

    /**
     * Appends this class's keys, in this order, after the superclass's columns. Computed keys such
     * as attack or is_scout still show values because the column values are read through
     * getAttribute.
     */
    public Vector getInfoColumns() {
        Vector vec = super.getInfoColumns();
        vec.addElement( DESIGNATOR_ATTRIBUTE );
        vec.addElement( RACE_ATTRIBUTE );
        vec.addElement( STATUS_ATTRIBUTE );
        vec.addElement( FIGHTER_ATTRIBUTE );
        vec.addElement( HEAVY_FIGHTER_ATTRIBUTE );
        vec.addElement( ATTACK_ATTRIBUTE );
        vec.addElement( DEFENSE_ATTRIBUTE );
        vec.addElement( COMMAND_RATING_ATTRIBUTE );
        vec.addElement( MOVEMENT_PHASE_ATTRIBUTE );
        vec.addElement( MOVEMENT_TURN_ATTRIBUTE );
        vec.addElement( IS_SCOUT_ATTRIBUTE );
        vec.addElement( EW_FACTORS_ATTRIBUTE );
        vec.addElement( DRONE_FACTORS_ATTRIBUTE );
        vec.addElement( PF_ATTRIBUTE );
        vec.addElement( INSUPPLY_ATTRIBUTE );
        vec.addElement( IS_TUG_ATTRIBUTE );
        vec.addElement( PF_CAPACITY_ATTRIBUTE );
        vec.addElement( RESUPPLY_FIGHTERS_ATTRIBUTE );
        vec.addElement( RESUPPLY_HEAVY_FIGHTERS_ATTRIBUTE );

        return vec;
    }
    
    /**
     * A null name returns null before any comparison is made. Each computed name is rebuilt from
     * the ship table on every call and boxed into a new wrapper, so the result reflects the
     * current status and supply state. Any name not matched here falls through to the superclass
     * store.
     */
    public synchronized Object getAttribute( String name )
        {
            if( name == null )
            { return null; }

            if( name.equals( ATTACK_ATTRIBUTE ) )
            {
                return new Integer( getAttack() );
            }
            else if( name.equals( DEFENSE_ATTRIBUTE ) )
            { return new Integer( getDefense() ); }
            else if( name.equals( COMMAND_RATING_ATTRIBUTE ) )
            { return new Integer( getCommandRating() ); }
            else if( name.equals( IS_SHIP_ATTRIBUTE ) )
            { return new Boolean( isShip() ); }
            else if( name.equals( IS_FAST_ATTRIBUTE ) )
            { return new Boolean( isFast() ); }
            else if( name.equals( IS_TUG_ATTRIBUTE ) )
            { return new Boolean( isTug() ); }
            else if( name.equals( IS_XSHIP_ATTRIBUTE ) )
            { return new Boolean( isXShip() ); }
            else if( name.equals( IS_SCOUT_ATTRIBUTE ) )
            { return new Boolean( isScout() ); }
            else if( name.equals( EW_FACTORS_ATTRIBUTE ) )
            { return new Integer( getEWFactors() ); }
            else if( name.equals( DRONE_FACTORS_ATTRIBUTE ) )
            { return new Integer( getDroneFactors() ); }
            else if( name.equals( STATUS_NUMBER_ATTRIBUTE ) )
            { return new Integer( getStatusNumber() ); }
            else if( name.equals( FIGHTER_CAPACITY_ATTRIBUTE ) )
            { return new Float( getFighterCapacity() ); }
            else if( name.equals( HEAVY_FIGHTER_CAPACITY_ATTRIBUTE ) )
            { return new Integer( getHeavyFighterCapacity() ); }
            else if( name.equals( HEAVY_FIGHTER_TYPE_ATTRIBUTE ) )
            { return new Character( getHeavyFighterType() ); }
            else if( name.equals( PF_CAPACITY_ATTRIBUTE ) )
            { return new Integer( getPFCapacity() ); }
            
            else
                return super.getAttribute( name );
        }

        /**
         * The name must be non-null, because name.equals is called on it. Status sorts by
         * getStatusNumber rather than by its text, so the order is Normal, Crippled, Destroyed,
         * then any unknown value. Names not listed here use the superclass ordering.
         */
        public Comparable getSortAttribute( String name ) {
            Object obj = getAttribute(name);
            // In all honesty, this is a shortcut -- we should do better than this
            if (name.equals(ATTACK_ATTRIBUTE) 
                || name.equals(DEFENSE_ATTRIBUTE) 
                || name.equals(COMMAND_RATING_ATTRIBUTE) 
                || name.equals(EW_FACTORS_ATTRIBUTE) 
                || name.equals(DRONE_FACTORS_ATTRIBUTE) 
                || name.equals(STATUS_NUMBER_ATTRIBUTE) 
                || name.equals(MOVEMENT_PHASE_ATTRIBUTE) 
                || name.equals(MOVEMENT_TURN_ATTRIBUTE) 
                || name.equals(PF_CAPACITY_ATTRIBUTE) 
                ) {
                // The cast holds because getAttribute returns an Integer for each listed name: the
                // computed ones are boxed above, and the movement counters are stored as Integers.
                return(Comparable)obj;
            }
            if (name.equals(STATUS_ATTRIBUTE)) {
                return(new Integer(getStatusNumber()));
            }
            return super.getSortAttribute( name );
        }
        
    

    /**
     * Runs the superclass handling first, then reacts only to boardLocation changes. A forward
     * move adds the hex distance to both the phase and the turn counters; an undo subtracts it
     * again.
     */
    protected void changePiece(PieceEvent pe) {
        super.changePiece( pe );
        
        // Prints every piece event field to standard output each time this runs.
        System.out.println("STBTMP:UnitGamePieceAttributes:changePiece:" + pe.getType() + "|" + pe.getSentBy() + "|" + pe.getId() + "|" + pe.getAttribute() + "|"
            + pe.getObject() + "|" + pe.getOldValue() + "|" + pe.getNewValue() + "|" + pe.getParameter());
        
        if( "boardLocation".equals(pe.getAttribute()) ) {
            if (!pe.isUndo()) {
                BoardLocation oldLoc = (BoardLocation)pe.getOldValue();
                BoardLocation newLoc = (BoardLocation)pe.getNewValue();
                // Distance is measured in hexes between the old and new locations, using the board
                // map's odd-top setting. For example, with phase 2 and a move of 3 hexes, the
                // phase becomes 5.
                int range = HexMapUtil.range(oldLoc, newLoc, getGameBoard().getMap().getOddTop());
                setMovementPhase( getMovementPhase() + range );
                setMovementTurn( getMovementTurn() + range );                    
            } else {
                // An undo carries the same old and new values, so the same range is recomputed and
                // subtracted.
                BoardLocation oldLoc = (BoardLocation)pe.getOldValue();
                BoardLocation newLoc = (BoardLocation)pe.getNewValue();
                int range = HexMapUtil.range(oldLoc, newLoc, getGameBoard().getMap().getOddTop());
                setMovementPhase( getMovementPhase() - range );
                setMovementTurn( getMovementTurn() - range );                    
                // Clamps at zero in case the counters were reset between the move and its undo.
                // For example, phase 0 minus an undone range of 3 would give -3 and is stored as
                // 0.
                if( getMovementPhase() < 0 )
                    setMovementPhase(0);
                if( getMovementTurn() < 0 )
                    setMovementTurn(0);
            }
        }
        // Any location change, undo included, leaves the unit outside its current system.
        if( "boardLocation".equals( pe.getAttribute() ) )
            setCurrentSystem("");
        
    }

    /**
     * In-supply changes spread to every piece in the stack; the superclass decides for all other
     * attributes.
     */
    protected boolean attributeShouldBeAppliedToStack(String attributeName) {
        if (attributeName.equals(INSUPPLY_ATTRIBUTE)) {
        	return(true);
        } else {
            return super.attributeShouldBeAppliedToStack( attributeName );
        }
    }

    /**
     * Only ship pieces can be PDUs; the answer comes from the ship table entry for this race and
     * designator.
     */
    public boolean isPDU() {
        if( getUnitType() != SHIP_PIECE )
            return false;
        ShipInfoTable.Entry e = getShipInfoEntry(); 
        return( e.isPDU() );
    }

    public int getNumberOfPDUs() {
        return( (int)getIntAttribute(NUM_OF_PDUS_ATTRIBUTE) );
    }

    /**
     * Rejects the value by throwing for any piece that isPDU does not accept, so callers must
     * check isPDU first.
     */
    public void setNumberOfPDUs( int val ) {
        if( isPDU() ) {
            setAttribute(NUM_OF_PDUS_ATTRIBUTE, val);
        } else {
            throw new RuntimeException("It should never be possible to set the number of PDUs on a non-PDU piece.");
        }
    }

    /**
     * A fleet returns its own name. Any other piece follows its stack-piece id upward and
     * recurses, so a ship in a group in a fleet returns the fleet's name. An empty stack id, or an
     * id with no matching piece, ends the walk with an empty string. The cast requires the
     * container to be a unit piece.
     */
    public String getFleetName() {
        if( getUnitType() == FLEET_PIECE ) {
            return( getPieceName() );
        }

        if( "".equals(this.getStackPiece()) )
            return("");
            
        GamePiece gp = getGameController().getGamePiece( this.getStackPiece() );
        if( gp == null )
            return("");
        return( ((UnitGamePieceAttributes)gp.getAttributeObject()).getFleetName() );
    }

    /**
     * Determine the ship's current attacking factor.
     */
    public short getAttack() {
        // Out of supply, the offensive potential is halved with integer division, so 7 becomes 3.
        ShipInfoTable.Factor f = getCurrentFactor();
        if (f == null) {
            return( 0 );
        }
        if( getInSupply() ) {
            return( f.getOffensivePotential() );
        } else {
            return( (short)(f.getOffensivePotential() / 2) );
        }
    }

    /**
     * Determine the ship's current defensive factor.
     */
    public short getDefense() {
        // Unlike attack, defense is not reduced when the piece is out of supply.
        ShipInfoTable.Factor f = getCurrentFactor();
        if (f == null) {
            return 0;
        }
        return( f.getDefensivePotential() );
    }

    /**
     * A ship counts as having a crippled side when its table entry gives the crippled side any
     * defensive potential.
     */
    public boolean hasCrippledSide() {
        if( getUnitType() != SHIP_PIECE )
            return false;
        ShipInfoTable.Entry e = getShipInfoEntry(); 
        return( e.getCrippledDefensivePotential() > 0 );
    }

    /**
     * Damage absorbed by a status change. For example, with normal defense 6 and crippled defense
     * 3, the possibilities are 9 for Normal and 3 for Crippled. Going from Normal to Crippled
     * resolves 6, and going from Normal to Destroyed resolves 9.
     */
    public int getStatusChangeDamageResolved( String originalStatus, String newStatus ) {
        if( getUnitType() != SHIP_PIECE )
            return 0;
        ShipInfoTable.Entry e = getShipInfoEntry(); 
        if( e == null )
            return 0;
        return getDamageResolvePossibility( originalStatus ) - getDamageResolvePossibility( newStatus );
    }
    
    public int getDamageResolvePossibility() {
        return getDamageResolvePossibility( getStatus() );
    }
    
    /**
     * Normal counts both sides' defensive potential, Crippled counts only the crippled side, and
     * any other status counts 0. The status must be non-null. Non-ships, and ships without a table
     * entry, return 0.
     */
    public int getDamageResolvePossibility( String status ) {
        if( getUnitType() != SHIP_PIECE )
            return 0;
        ShipInfoTable.Entry e = getShipInfoEntry(); 
        if( e == null )
            return 0;
        if( status.equals( STATUS_NORMAL ) )
            return e.getDefensivePotential() + e.getCrippledDefensivePotential();
        else if( status.equals( STATUS_CRIPPLED ) )
            return e.getCrippledDefensivePotential();
        else 
            return 0;
    }
    
    /**
     * Command rating comes from the entry itself, so it is the same whether the ship is normal or
     * crippled.
     */
    public short getCommandRating() {
        if( getUnitType() != SHIP_PIECE )
            return 0;
        ShipInfoTable.Entry e = getShipInfoEntry(); 
        if( e == null ) 
            return 0;
        return e.getCommandRating();
    }

    public boolean isShip() {
        if( getUnitType() != SHIP_PIECE )
            return false;
        ShipInfoTable.Entry e = getShipInfoEntry(); 
        if( e == null ) 
            return false;
        return e.isShip();
    }

    public boolean isFast() {
        ShipInfoTable.Factor f = getCurrentFactor();
        if (f == null)
            return false;
        return f.isFast();
    }

    public boolean isPenal() {
        ShipInfoTable.Factor f = getCurrentFactor();
        if (f == null)
            return false;
        return f.isPenal();
    }

    /**
     * A destroyed piece, or one with an unrecognised status, is never reported as an X-ship, even
     * if its entry says it is one.
     */
    public boolean isXShip() {
        if( getUnitType() != SHIP_PIECE )
            return false;
        ShipInfoTable.Entry e = getShipInfoEntry(); 
        if( e == null ) 
            return false;
        if( !getStatus().equals(STATUS_NORMAL) && !getStatus().equals(STATUS_CRIPPLED) )
            return false;
        return e.isXShip();
    }

    public boolean isTug() {
        ShipInfoTable.Factor f = getCurrentFactor();
        if (f == null)
            return false;
        return f.isTug();
    }

    public boolean isScout() {
        ShipInfoTable.Factor f = getCurrentFactor();
        if (f == null)
            return false;
        return f.isScout();
    }
    public boolean isTender() {
        ShipInfoTable.Factor f = getCurrentFactor();
        if (f == null)
            return false;
        return f.isTender();
    }

    public int getPFCapacity() {
        ShipInfoTable.Factor f = getCurrentFactor();
        if (f == null) {
            return 0;
        }
        return( f.getPFCapacity() );
    }

    public short getEWFactors() {
        ShipInfoTable.Factor f = getCurrentFactor();
        if (f == null) {
            return 0;
        }
        return (short)( f.getEWFactors() );
    }

    /**
     * Drone factors drop to zero out of supply, checked before the table lookup.
     */
    public short getDroneFactors() {
        if( !getInSupply() )
            return 0;
        ShipInfoTable.Factor f = getCurrentFactor();
        if (f == null) {
            return 0;
        }
        return (short)( f.getDroneBombardmentFactor() );
    }

    public float getFighterCapacity() {
        ShipInfoTable.Factor f = getCurrentFactor();
        if (f == null) {
            return( 0 );
        }
        return( f.getFighterCapacity() );
    }

    public int getHeavyFighterCapacity() {
        ShipInfoTable.Factor f = getCurrentFactor();
        if (f == null) {
            return( 0 );
        }
        return( f.getHeavyFighterCapacity() );
    }

    public int getResupplyFighterCapacity() {
        ShipInfoTable.Factor f = getCurrentFactor();
        if (f == null) {
            return( 0 );
        }
        return( f.getResupplyFighterCapacity() );
    }

    public short getResupplyHeavyFighterCapacity() {
        ShipInfoTable.Factor f = getCurrentFactor();
        if (f == null) {
            return( 0 );
        }
        return( f.getResupplyHeavyFighterCapacity() );
    }
    
    /**
     * A space character stands in for "no heavy fighter type" when there is no current factor.
     */
    public char getHeavyFighterType() {
        ShipInfoTable.Factor f = getCurrentFactor();
        if (f == null) {
            return( ' ' );
        }
        return( f.getHeavyFighterType() );
    }

    public void refillFighters() {
    	refillFighters(false);
    }

    /**
     * Fighter-holder pieces are skipped. Otherwise reloading requires supply unless ignoreSupply
     * is set. Loaded counts come from the entry's normal or crippled fighter factors; resupply
     * counts come from the matching factor. A destroyed or unknown status changes nothing.
     */
    public void refillFighters(boolean ignoreSupply) {
        if( getUnitType() != SHIP_PIECE )
            return;

        ShipInfoTable.Entry e = getShipInfoEntry();
                
        // Fighter holders are never refilled
        if( e.isFtrHolder() ) {
            return;
        }
            
        if( ignoreSupply || getInSupply() )  {
            if( getStatus().equals(STATUS_NORMAL) ) {
                ShipInfoTable.Factor f = e.getNormalFactor();
                setFighters(e.getFighterFactors()) ;
                setHeavyFighters(e.getHeavyFighterFactors()) ;
                setResupplyFighters( f.getResupplyFighterCapacity() );
                setResupplyHeavyFighters( f.getResupplyHeavyFighterCapacity() );
            } else if( getStatus().equals(STATUS_CRIPPLED) ) {
                ShipInfoTable.Factor f = e.getCrippledFactor();
                setFighters(e.getCrippledFighterFactors()) ;
                setHeavyFighters(e.getCrippledHeavyFighterFactors()) ;
                setResupplyFighters( f.getResupplyFighterCapacity() );
                setResupplyHeavyFighters( f.getResupplyHeavyFighterCapacity() );
            }
        }
    }

    /**
     * Gives the sort order of status. An unrecognised status maps to Integer.MAX_VALUE, so it
     * sorts after Destroyed.
     */
    public int getStatusNumber() {
        if( getStatus().equals( STATUS_NORMAL ) )
            return 1;
        else if( getStatus().equals( STATUS_CRIPPLED ) )
            return 2;
        else if( getStatus().equals( STATUS_DESTROYED ) )
            return 3;
        else
            return Integer.MAX_VALUE;
    }
    
    /**
     * Fast ships and X-ships each count as one extra ship equivalent.
     */
    public int getNormalShipEquivalents() {
        // Starts from the entry's base ship equivalents. For example, a normal ship with base 1
        // that is both fast and an X-ship gives 3. A destroyed ship has no current factor and
        // fails the X-ship status check, so it returns the base only.
        ShipInfoTable.Entry e = getShipInfoEntry();
        int normal = e.getShipEquivalents();
        if( isFast() )
            ++normal;
        if( isXShip() )
            ++normal;
        return normal;
    }

    /**
     * Create a fighter holder piece appropriate for the ship.
     */
    public void createFighterCoin() {
        
        // Looks up the race's fighter-holder type in the shared ship table and throws if the race
        // has none.
        ShipInfoTable.Entry fighterCoin = ShipInfoTable.getShipInfoTable().getFtrHolderForRace( getRace() );
        if( fighterCoin == null )
            throw new RuntimeException( "No fighter coin exists for " + getRace() );
        
        // The new holder gets the same location and stack parent as this ship, with Normal status.
        UnitGamePiece gp = (UnitGamePiece)((FNEGamePlugin)this.getGamePlugin()).createShipPiece( getRace(), fighterCoin.getDesignator(), 
            this.getBoardLocation(), "", this.getStackPiece(), STATUS_NORMAL );
        
        // The counts are read before this ship is zeroed, so the fighters move to the holder
        // rather than being copied.
        double fighters = getFighters();
        int heavyFighters = getHeavyFighters();
        gp.setFighters( fighters );
        gp.setHeavyFighters( heavyFighters );
        
        setFighters( 0 );
        setHeavyFighters( 0 );
        
        // When this ship sits in a stack, the holder is also added to that stack's member list so
        // it travels with it.
        if( !"".equals( getStackPiece() ) ) 
            this.getGameController().getGamePiece( getStackPiece() ).addPieceToStack( gp.getID() );
    }


    protected ShipInfoTable.Entry getShipInfoEntry() {
        return getShipInfoEntry( true );
    }

    protected ShipInfoTable.Entry getShipInfoEntry(boolean createEntry) {
        return getShipInfoEntry( createEntry, false );
    }

    /**
     * If the shared table is missing, the error is logged and null is returned unless createTable
     * is set, in which case a new empty table is used. If the race and designator have no entry,
     * the error is logged and, when createEntry is set, an entry is created. With the default
     * overloads (createEntry true, createTable false), a missing table yields null and a missing
     * entry is created.
     */
    protected ShipInfoTable.Entry getShipInfoEntry(boolean createEntry, boolean createTable) {
        ShipInfoTable.Entry e = null;
        ShipInfoTable t = ShipInfoTable.getShipInfoTable();
        if (t == null) {
            System.err.println("The SIT Table is missing.");
            // We have no default Ship Info Table!
            if (!createTable) {
                return( e );
            } 
            t = new ShipInfoTable();
        } 
        e = t.getEntry( getRace(), getDesignator() );
        if (e == null) {
            System.err.println( "There is no SIT entry for " + getRace() + "/" + getDesignator() );
            if (createEntry) {
                e = t.createEntry( getRace(), getDesignator() );
            }
        }
        return e;
    }

    /**
     * Returns null for non-ships, for ships without an entry, and for any status other than Normal
     * or Crippled. Every derived getter treats null as zero, false or a blank.
     */
    protected ShipInfoTable.Factor getCurrentFactor() {
        if( getUnitType() != SHIP_PIECE )
            return null;

        ShipInfoTable.Entry e = getShipInfoEntry();
        if( e == null )
            return null;
        if (getStatus().equals(STATUS_NORMAL)) {
            return e.getNormalFactor();
        } else if (getStatus().equals(STATUS_CRIPPLED)) {
            return e.getCrippledFactor();
        } else {
            return null;
        }
    }

    // Basic property access methods

    public void setRace( String val ) {
        this.setAttribute( RACE_ATTRIBUTE, val );
    }
    /**
     * Reads through getAttribute, so the value comes from the superclass store, not from the
     * computed branch.
     */
    public String getRace() {
        return (String)this.getAttribute( RACE_ATTRIBUTE );
    }
    public void setDesignator( String val ) {
        this.setAttribute( DESIGNATOR_ATTRIBUTE, val );
    }
    public String getDesignator() {
        return (String)this.getAttribute( DESIGNATOR_ATTRIBUTE );
    }
    public void setStatus( String val ) {
        this.setAttribute( STATUS_ATTRIBUTE, val );
    }
    public String getStatus() {
        return (String)this.getAttribute( STATUS_ATTRIBUTE );
    }
    public void setCurrentSystem( String val ) {
        this.setAttribute( SYSTEM_ATTRIBUTE, val );
    }
    public String getCurrentSystem() {
        return (String)this.getAttribute( SYSTEM_ATTRIBUTE );
    }
    /**
     * Stored as a Double so fractional fighter factors can be kept.
     */
    public void setFighters( double val ) {
        this.setAttribute( FIGHTER_ATTRIBUTE, new Double(val) );
    }
    public double getFighters() {
        return this.getDoubleAttribute( FIGHTER_ATTRIBUTE, 0 );
    }

    public void setHeavyFighters( int val ) {
        this.setAttribute( HEAVY_FIGHTER_ATTRIBUTE, new Integer(val) );
    }
    public int getHeavyFighters() {
        return this.getIntAttribute( HEAVY_FIGHTER_ATTRIBUTE, 0 );
    }

    public void setResupplyFighters( int val ) {
        this.setAttribute( RESUPPLY_FIGHTERS_ATTRIBUTE, new Integer(val) );
    }
    public int getResupplyFighters() {
        return this.getIntAttribute( RESUPPLY_FIGHTERS_ATTRIBUTE, 0 );
    }

    public void setResupplyHeavyFighters( int val ) {
        this.setAttribute( RESUPPLY_HEAVY_FIGHTERS_ATTRIBUTE, new Integer(val) );
    }
    public int getResupplyHeavyFighters() {
        return this.getIntAttribute( RESUPPLY_HEAVY_FIGHTERS_ATTRIBUTE, 0 );
    }

    public void setNumOfPFs(int val) {
        this.setAttribute( PF_ATTRIBUTE, new Integer(val) );
    }
    public int getNumOfPFs() {
        return this.getIntAttribute( PF_ATTRIBUTE, 0 );
    }
    public void setMovementPhase(int val) {
        this.setAttribute( MOVEMENT_PHASE_ATTRIBUTE, new Integer(val) );
    }
    public int getMovementPhase() {
        return this.getIntAttribute( MOVEMENT_PHASE_ATTRIBUTE, 0 );
    }
    public void setMovementTurn(int val) {
        this.setAttribute( MOVEMENT_TURN_ATTRIBUTE, new Integer(val) );
    }
    public int getMovementTurn() {
        return this.getIntAttribute( MOVEMENT_TURN_ATTRIBUTE, 0 );
    }
    /**
     * Absent in-supply data counts as in supply, matching the default set in initAttributes.
     */
    public boolean getInSupply() {
        return this.getBooleanAttribute( INSUPPLY_ATTRIBUTE, true );
    }
    public void setInSupply(boolean val) {
        this.setAttribute( INSUPPLY_ATTRIBUTE, new Boolean(val));
    }
    /**
     * Uses a literal key with no constant. getServerPieceId returns -1 until it is set.
     */
    public void setServerPieceId(int val) {
        this.setAttribute( "server_piece_id", new Integer(val) );
    }
    public int getServerPieceId() {
        return this.getIntAttribute( "server_piece_id", -1 );
    }
    public void setUnitType(int val) {
        this.setAttribute( UNIT_TYPE_ATTRIBUTE, new Integer(val) );
    }
    public int getUnitType() {
        return this.getIntAttribute( UNIT_TYPE_ATTRIBUTE, -1 );
    }

    /**
     * Ships map status to an image variant: back for Crippled, dest for Destroyed, front
     * otherwise. A fleet uses its label with spaces turned to underscores when the whole result is
     * one to eight letters or underscores. For example, "Red One" becomes Red_One, while "Home
     * Fleet" becomes Home_Fleet, which has ten characters and falls back to front. Groups and
     * unknown types always get front.
     */
    protected String getPatternReplacementString() {
        if( getUnitType() == SHIP_PIECE ) {
            if( STATUS_CRIPPLED.equals( getStatus() ) ) {
                return( "back" );
            } else if( STATUS_DESTROYED.equals( getStatus() ) ) {
                return( "dest" );
            } else {
                return( "front" );
            }
        } else if( getUnitType() == FLEET_PIECE ) {
            String fleetName = getLabel().replaceAll(" ", "_");
            Pattern pattern = Pattern.compile("[A-Za-z_]{1,8}");
            Matcher m=pattern.matcher(fleetName);
            if (m.matches()) {
                return(m.group());
            }
        }
            return( "front" );
    }

    /**
     * Reads fields from the right end of the string: first the unit type, then the designator,
     * then the race. For example, "base|Alpha|CA|3" sets type 3, designator CA and race Alpha, and
     * passes "base" to the superclass. If a separator is missing, the method returns false, but
     * fields already read stay set. A non-numeric type throws NumberFormatException.
     */
    public boolean decode(String s, String pluginId) {
        String[] decodableParts = { UNIT_TYPE_ATTRIBUTE, DESIGNATOR_ATTRIBUTE, RACE_ATTRIBUTE };
        for (int i=0; i<decodableParts.length; i++) {
            if ( s.indexOf("|") < 0 ) {
                return false;
            }
            String str = s.substring( s.lastIndexOf( "|" )+1 );
            switch (i) {
                case 0: 
                    setUnitType( Integer.parseInt( str ) );
                    break;
                case 1: 
                    setDesignator( str );
                    break;
                case 2: 
                    setRace( str );
                    break;
                default: 
                    return false;
            }
            s = s.substring( 0, s.lastIndexOf("|") );
        }
        // When decoding succeeds, fighters are refilled. A decoded ship therefore starts fully
        // loaded if it is in supply.
        boolean success = super.decode( s, pluginId );
        if (success) {
            refillFighters();
        }
        return success;
    }

}
