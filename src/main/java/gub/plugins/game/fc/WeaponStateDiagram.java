package gub.plugins.game.fc;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * Loads and maintains a graph for the firing phases of
 * a weapon.
 */
public class WeaponStateDiagram
{
    /**
     * Box hit this diagram was created for; loadDiagrams also uses it as the map key.
     */
    int weaponBoxHit;
    private int weaponType = 0;
    /**
     * Maps each state name to its State; a later addState with the same name replaces the earlier
     * one.
     */
    Map states = new HashMap();
    /**
     * Box hit (Integer) to diagram. It stays null until loadDiagrams finishes, so lookups before
     * the first load throw.
     */
    static Map weaponStates;
    /**
     * Box hits with at least one extended-action link, in the order first seen in the file.
     */
    static int[] eaWeaponList;

    public final static String EMPTY = "Empty";

    // allowed states when ship is firing during the
    // extended action turn
    public final static int DURING_EA = 1;

    // states allowed when ship is firing during a regular
    // (non-extended action) turn
    public final static int DURING_TURN = 2;

    // allowed in End-Of-Turn Firing Mode
    public final static int END_OF_TURN = 4;


    // DATA FILE FORMAT
    // =====================================================
    // each line in the file is a comma delimited record that
    // defines either a WEAPON, STATE or LINK record.
    // Lines with fewer than two fields are ignored.
    //
    // WEAPON Records
    // ------------------------
    // There is one WEAPON for each weapon (box hit) and
    // subsequent records of type STATE or LINK belong to it.
    //
    //  WEAPON, <box hit>, <weapon type: 'E' Energy or 'C' Capacitor>
    //
    //
    // STATE Records
    // ------------------------
    // defines the FireMode of the StateDiagram while in
    // that state, with optional extra info.
    //
    //  STATE, <state name>, <fire mode>[, <extra info>]
    //
    //
    // LINK Records
    // ------------------------
    // links one state to another.
    //
    //  LINK, <from state>, <to state>, <cost>, <turn state>
    //
    // The turnState is a set of flags telling when the
    // link may be used:
    //      1=in extended action
    //      2=during Regular turn
    //      4=end of turn
    static final String WEAPON_RECORD = "WEAPON";
    static final String STATE_RECORD = "STATE";
    static final String LINK_RECORD = "LINK";
    /**
     * WT_EMPTY_ON_FIRE is also the default when a WEAPON record gives no type, or a type other
     * than C or E.
     */
    public static final int WT_EMPTY_ON_FIRE = 0;
    public static final int WT_CAPACITOR = 1;

    // =====================================================
    //                  Public Interface
    // =====================================================

    /**
     * Loads the supplied filename assuming it is a comma delimited file.
     */
    public static void loadDiagrams(String filename, boolean loadAsResource) throws FileNotFoundException
    {
        DelimitedFile file = new DelimitedFile(filename, ",", false, loadAsResource);
        file.readFile();

        // Built locally and assigned to the static only after the whole file is read, so lookups
        // never see a half-loaded table.
        Map weaponStateDiagrams = new HashMap();
        List eaWeapons = new ArrayList();
        // weaponNum and sd track the last WEAPON record read; the STATE and LINK records that
        // follow attach to them.
        Integer weaponNum = null;
        WeaponStateDiagram  sd = null;
        for (int i = 0; i < file.getRowCount(); i++)
        {
            DelimitedLine line = file.getRow( i );

            // Blank and one-field lines are skipped.
            if (line.size() < 2)
                continue;

            String recType = line.elementAt( 0 );

            // WEAPON
            if (recType.equals( WEAPON_RECORD ))
            {
                // A box hit that does not parse drops the whole record, and sd and weaponNum keep
                // their previous values.
                try
                {
                    int weaponBoxHit = Integer.valueOf( line.elementAt( 1 )).intValue();
                    sd = new WeaponStateDiagram( weaponBoxHit );
                    if (line.size() > 2)
                    {
                        if ("C".equals(line.elementAt( 2 )))
                            sd.setWeaponType( WT_CAPACITOR );
                        else if ("E".equals(line.elementAt( 2 )))
                            sd.setWeaponType( WT_EMPTY_ON_FIRE );
                    }
                    weaponNum = new Integer( weaponBoxHit );
                    // A repeated box hit replaces the earlier diagram in the map.
                    weaponStateDiagrams.put( weaponNum, sd );
                } catch (Throwable t) {}
            }
            // STATE
            else if (recType.equals( STATE_RECORD ))
            {
                // A LINK may name a state before its STATE record does, creating it with no fire
                // mode. The STATE record then only fills in the mode and keeps the links already
                // added.
                State state = sd.getState( line.elementAt( 1 ) );
                if (state == null)
                {
                    state = new State( line.elementAt( 1 ), line.elementAt( 2 ) );
                    sd.addState( state );
                }   
                else
                    state.setFireMode( line.elementAt( 2 ));

                if (line.size() > 3)                    
                {
                    System.out.println( "state = " + line.elementAt( 1 ) + " extraInfo = " + line.elementAt( 3 ) );
                    state.setExtraInfo( line.elementAt( 3 ) );
                }
            }
            // LINK
            else if (recType.equals( LINK_RECORD ))
            {
                // A missing or unparsable cost or turn state defaults to 0. A link with turn state
                // 0 is never returned by getLinks for a nonzero flag, but it still counts in
                // getNumOfLinks.
                double cost = 0;
                if (sd != null)
                {
                    try
                    {
                        cost = Double.valueOf( line.elementAt( 3 )).doubleValue();
                    } catch (Throwable t)
                    {
                    }
                    int turnState = 0;
                    try
                    {
                        turnState = Integer.valueOf( line.elementAt( 4 )).intValue();
                    } catch (Throwable t)
                    {
                    }
                    // The from-state is created on demand if no STATE record has defined it yet.
                    State state = sd.getState( line.elementAt( 1 ) );
                    Link link = new Link( line.elementAt( 2 ), cost, turnState );

                    if (state == null)
                    {
                        state = new State( line.elementAt( 1 ) );
                        sd.addState( state );
                    }

                    state.addLink( link );

                    // A weapon is listed for EA once, however many of its links carry the EA flag.
                    if ((turnState & DURING_EA) == DURING_EA)
                    {
                        if (!eaWeapons.contains( weaponNum ))
                            eaWeapons.add( weaponNum );
                    }
                }   

            }
                 
        }
        // set the weaponStates now that they are completely loaded.
        weaponStates = weaponStateDiagrams;

        // write the list of weapons for the EA Window
        eaWeaponList = new int[eaWeapons.size()];
        for (int i = 0; i < eaWeapons.size(); i++)
        {
            Integer intValue = (Integer)eaWeapons.get( i );
            eaWeaponList[i] = intValue.intValue();
        }
    }

    /**
     * Returns the list of weapons that can be fired during the Extended Action Window.
     */
    public static int[] getWeaponListForEA()
    {
        return eaWeaponList;
    }

    /**
     * Given a weapon-box-hit, returns the graph that defines its fire mode.
     */
    public static WeaponStateDiagram getWeaponStateDiagram(int weaponBoxHit)
    {
        // Returns null for a box hit with no WEAPON record.
        return (WeaponStateDiagram)weaponStates.get( new Integer( weaponBoxHit ) );
    }

    /**
     * Returns true if the weapon defined by this box-hit has at least one link
     * from a state other than Empty in its diagram.
     */
    public static boolean isMultiTurnArmingWeapon(int weaponBoxHit)
    {
        WeaponStateDiagram diag = getWeaponStateDiagram( weaponBoxHit );
        if (diag == null)
            return false;
        return diag.isMultiTurnArming();
    }

    /**
     * Returns the state the ammo of the given weapon kind reaches from
     * startingState when using the given fireMode.
     */
    public static String getNewState(int kind, String startingState, String fireMode)
    {
        // Unlike getFireMode, kind must have a loaded diagram, because wsd is used without a null
        // check.
        WeaponStateDiagram wsd = getWeaponStateDiagram( kind );
    
        return wsd.getStateFromFireMode( startingState, fireMode );
    }

    /**
     * Return the fire-mode exhibited by the entire weapon loaded with ammo that is in state.
     */
    public static String getFireMode(int kind, String state)
    {
        WeaponStateDiagram wsd = getWeaponStateDiagram( kind );
        if (wsd == null)
        {
            System.out.println( "Missing WeaponStateDiagram for kind = " + kind );
            return null;
        }
        State st = wsd.getState( state );
        if (st == null)
            return null;
        return st.getFireMode();
    }
   
    /**
     * Constructor.
     */
    public WeaponStateDiagram(int boxHit)
    {
        weaponBoxHit = boxHit;
    }

    /**
     * Returns the state object for the given state.
     */
    public State getState(String state)
    {
        // A null state name means the Empty state.
        if (state == null)
            state = WeaponStateDiagram.EMPTY;
        return (State)states.get( state );
    }

    /**
     * Adds the state to the graph.
     */
    public void addState(State state)
    {
        states.put( state.getState(), state );
    }

    /**
     * Returns a list of the fire modes that are allowed for the
     * currently selected state.
     */
    public List getFireModes(String currentState)
    {
        List result = new ArrayList();
        State state = getState( currentState );
        if (state != null)
        {
            // Only links usable in a regular turn count. Every link target must exist as a state
            // of this diagram, since its State is dereferenced.
            List links = state.getLinks( DURING_TURN );
            Iterator iter = links.iterator();
            while (iter.hasNext())
            {
                Link link = (Link)iter.next();
                State st = (State)getState( link.getToState() );
                result.add( st.getFireMode() );
            }
        }
        return result;
    }

    /**
     * Returns the names of the states linked from currentState
     * for the specified turnState.
     */
    public List getLinkedStates(String currentState, int turnState)
    {
        List result = new ArrayList();
        State state = getState( currentState );
        if (state != null)
        {
            List links = state.getLinks( turnState );
            System.out.println( "links.size = " + links.size() );
            Iterator iter = links.iterator();
            while (iter.hasNext())
            {
                Link link = (Link)iter.next();
                result.add( link.getToState() );
            }
        }
        else
        {
            System.out.println( "state == null currentState = " + currentState );
        }
        return result;
    }

    /**
     * Parses the graph to determine what State would result
     * if a certain FireMode of this diagram were selected.
     */
    public String getStateFromFireMode(String currentState, String fireMode)
    {
        State state = getState( currentState );
        if (state != null)
        {
            // The current state wins when its own fire mode already matches. Otherwise the first
            // DURING_TURN link, in file order, whose target shows fireMode decides. fireMode must
            // not be null.
            if ((state.getFireMode() != null) && state.getFireMode().equals( fireMode ))
                return currentState;

            List links = state.getLinks( DURING_TURN );
            Iterator iter = links.iterator();
            while (iter.hasNext())
            {
                Link link = (Link)iter.next();
                State st = (State)getState( link.getToState() );
                if (fireMode.equals( st.getFireMode() ))
                    return st.getState();
            }
        }
        return null;
    }

    /**
     * Parses the graph to determine what State would result
     * if a certain FireMode of this diagram were selected during the
     * End Of Turn Firing Phase.
     */
    public String getStateFromEndOfTurnMode(String currentState, String fireMode)
    {
        // Same search as getStateFromFireMode, but over END_OF_TURN links.
        State state = getState( currentState );
        if (state != null)
        {
            if ((state.getFireMode() != null) && state.getFireMode().equals( fireMode ))
                return currentState;

            List links = state.getLinks( END_OF_TURN );
            Iterator iter = links.iterator();
            while (iter.hasNext())
            {
                Link link = (Link)iter.next();
                State st = (State)getState( link.getToState() );
                if (fireMode.equals( st.getFireMode() ))
                    return st.getState();
            }
        }
        return null;
    }

    /**
     * Returns true if this weapons state diagram has
     * at least one link defined from a state other
     * than Empty.
     */
    public boolean isMultiTurnArming()
    {
        // Links are counted whatever their turn flags.
        Iterator stateIter = states.keySet().iterator();
        while (stateIter.hasNext())
        {
            String state = (String)stateIter.next();

            // skip the EMPTY state
            if (EMPTY.equals( state ))
                continue;

            State st = (State)getState( state );
            if (st.getNumOfLinks() > 0)
                return true;
        }
        return false;
    }

    /**
     * @return Returns the weaponType.
     */
    public int getWeaponType() {
        return weaponType;
    }
    /**
     * @param weaponType The weaponType to set.
     */
    public void setWeaponType(int weaponType) {
        this.weaponType = weaponType;
    }

    // =====================================================
    //                  Data Classes
    // =====================================================

    /**
     * Stores the Links that lead to other States and the
     * FireMode associated with the state.
     */
    public static class State
    {
        String state;

        private String fireMode;
        private String extraInfo;

        List links = new ArrayList();
       
        public State(String str, String mode)
        {
            state = str;
            fireMode = mode;            
        }

        public State(String str)
        {
            this(str, null);
        }

        public void addLink(Link link)
        {
            links.add( link );
        }

        public String getState()
        {
            return state;
        }

        /**
         * Finds the first link to state (null meaning Empty) whose flags include every bit of
         * turnState.
         */
        public Link getLink(String state, int turnState)
        {
            Iterator iter = links.iterator();
            if (state == null)
                state = EMPTY;
            while (iter.hasNext())
            {
                Link link = (Link)iter.next();
                if (state.equals( link.getToState() ) && ((turnState & link.getTurnState()) == turnState) )
                    return link;
            }
            return null;
        }

        /**
         * A link matches when it carries every flag in turnState. A link with 3 (EA and regular
         * turn) matches queries 1, 2 and 3, while a query of 3 skips a link with only 2.
         */
        public List getLinks(int turnState)
        {
            List result = new ArrayList();
            Iterator iter = links.iterator();
            while (iter.hasNext())
            {
                Link link = (Link)iter.next();
                if ((turnState & link.getTurnState()) == turnState)
                    result.add( link );
            }
            return result;
        }
        /**
         * @return Returns the numOfLinks.
         */
        public int getNumOfLinks() {
            if (links == null)
                return 0;
            return links.size();
        }
        /**
         * @return Returns the fireMode.
         */
        public String getFireMode() {
            return fireMode;
        }
        /**
         * @param fireMode The fireMode to set.
         */
        public void setFireMode(String fireMode) {
            this.fireMode = fireMode;
        }
        public String getExtraInfo() {
            return extraInfo;
        }
        public void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }

    }

    /**
     * Represents the connection between two WeaponStates.
     */
    public static class Link
    {
        private String toState;
        private double cost;
        private int turnState;

        public Link(String state, double c, int turn)
        {
            toState = state;
            cost = c;
            turnState = turn;
        }

        public String getToState()
        {
            return toState;
        }

        public double getCost()
        {
            return cost;
        }

        public int getTurnState()
        {
            return turnState;
        }
    }
}
