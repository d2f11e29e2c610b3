/*
 * Models one battle hex, keyed by board location and optional system name, with a current
 * battle-board state, a vbir value and a list of uniquely named sides. Each side maps position
 * names to lists of piece IDs and keeps counters such as bir. Sides ask for a next state
 * separately; once all have asked, changeState adopts the lowest request. Totals such as ew or
 * attack fetch each placed piece from the GameController and weight it by its position's
 * percentages from the static Position table. Orders move as Hashtables from piece ID to position
 * name, plus a "bir:" entry.
 */
package gub.plugins.game.fne;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;

import pd.pfranz.map.BoardLocation;

/**
 * A class modelling one hex on the battle board.
 */
public class BattleHex implements Serializable {

    /**
     * Pins the serialization version, so changing the fields without changing this number lets
     * older serialized hexes load into the new field layout.
     */
    private static final long serialVersionUID = 3688106276431915047L;

    /**
     * Board location of the hex; together with system it forms the string returned by getKey.
     */
    BoardLocation loc;

    /**
     * System name; null or empty leaves it out of the key entirely.
     */
    String system;

    /**
     * Meaningful only while vbirAssigned is true; unSetVbir puts it back to 0.
     */
    int vbir;

    /**
     * Starts in the initial battle-board state with an empty side list, so isTrivial reports true
     * until setState or changeState moves it to a state with a different server ID.
     */
    public BattleHex(BoardLocation loc, String system) {
        this.loc = loc;
        this.system = system;
        this.state = BattleBoardState.getInitialState();
    }

    /**
     * returns the location of this battle hex
     */
    public BoardLocation getLoc() {
        return loc;
    }

    /**
     * @return the (indexable) name of the system in which this hex exists.
     */
    public String getSystem() {
        return system;
    }

    /**
     * Utility function that returns the string that is used as a
     * BattleHex's key, without needing to create a BattleHex.
     */

    public static String getKey(BoardLocation loc, String system) {
        // A null location yields an empty key rather than a NullPointerException, and the system
        // is ignored in that case.
        if (loc == null) {
            return "";
        } else {
            // Example: location (3,7) with system null or "" gives "3/7"; with system "Alpha" it
            // gives "3/7/Alpha".
            if (system == null || system.length() < 1) {
                return Integer.toString(loc.x) + "/" + Integer.toString(loc.y);
            } else {
                return Integer.toString(loc.x) + "/" + Integer.toString(loc.y) + "/" + system;
            }
        }
    }

    /**
     * @return a key string that can be used to index this hex in a map
     */
    public String getKey() {
        // Delegates to the static form, so a key built from raw values matches the key of a
        // constructed hex.
        return getKey(loc, system);
    }

    /**
     * Needed because vbir alone cannot tell a value set to 0 from one never set.
     */
    boolean vbirAssigned = false;
    /**
     * Passed to Side.getOrders, where it decides whether the bir entry is included.
     */
    BattleBoardState state;

    boolean vbirAssigned() {
        return vbirAssigned;
    }

    public int getVbir() {
        return vbir;
    }

    /**
     * Any int, including 0, counts as assigned once stored here.
     */
    public void setVbir(int v) {
        vbir = v;
        vbirAssigned = true;
    }

    /**
     * Clears both the value and the flag, returning to the unassigned condition.
     */
    public void unSetVbir() {
        vbir = 0;
        vbirAssigned = false;
    }

    public BattleBoardState getState() {
        return state;
    }

    /**
     * Replaces the state directly, without the asked-state agreement that changeState uses.
     */
    public void setState(BattleBoardState bb) {
        state = bb;
    }

    /**
     * Sides in insertion order with a name index; SideList rejects duplicate names, which is why
     * addSide renames instead of adding blindly.
     */
    SideList sides = new SideList();

    /**
     * Returns the name the side was actually stored under, which differs from sideName when that
     * name is taken.
     */
    public String addSide(String sideName, String userName) {
        // Other methods such as getSide and removeSide also test for a null list.
        if (sides == null) {
            sides = new SideList();
        }

        int attempt = 1;
        String boardName = sideName;

        // Suffixes are always built from the original sideName. Example: with "Red" and "Red_1"
        // present, "Red" tries "Red_1" (taken) and then "Red_2", which is returned.
        while (sides.containsName(boardName)) {
            boardName = sideName + "_" + attempt;
            attempt++;
        }

        // Side's player field is private but reachable here because Side is nested inside
        // BattleHex.
        Side side = new Side(boardName);
        side.player = userName;
        sides.add(side);

        return boardName;
    }

    /**
     * Returns the Side of the given name, if any.
     */
    public Side getSide(String sideName) {
        if (sides == null) {
            return null;
        }

        // Uses SideList's name map, so no scan is needed; a name no side has gives null.
        return (Side) sides.get(sideName);
    }

    /**
     * Returns the opposing Side, the 'other' side in the hex
     */
    public Side getOpposingSide(String sideName) {
        if (sides == null) {
            return null;
        }

        // Returns the first side in insertion order whose name differs from sideName, so with
        // three or more sides only one opponent is reported; if the hex holds only the named side,
        // the result is null.
        for (int i = 0; i < sides.size(); i++) {
            Side possible = (Side) sides.get(i);
            if (possible.getName().equals(sideName) == false) {
                return possible;
            }
        }

        return null;
    }

    /**
     * Get the number of sides.
     */
    public int getNumSides() {
        return sides.size();
    }

    /**
     * Get an iterator of sides.
     */
    public Iterator getSideIterator() {
        // AbstractList's iterator walks get(index) in insertion order, and its remove goes through
        // SideList.remove(int), keeping the name map in step.
        return sides.iterator();
    }

    public boolean removeSide(String sideName) {
        if (sides == null) {
            return false;
        }

        // The match is removed by object: AbstractList's remove(Object) finds it through the
        // iterator and ends in SideList.remove(int), which also drops the name from the map.
        // Returns false when no side has the name.
        for (int i = 0; i < sides.size(); i++) {
            Side possible = (Side) sides.get(i);
            // Prints every side examined to standard output.
            System.out.println("STBTMP:removeBattleBoard:trying side " + possible.getName());

            if (possible.getName().equals(sideName)) {
                return sides.remove(possible);
            }
        }

        return false;
    }

    /**
     * returns whether or not this hex has any warfare, i.e. whether it
     * has no sides, no state, or is still in the initial state.
     */
    public boolean isTrivial() {
        // Trivial means sides or state is null, or the state's server ID equals the initial
        // state's; the number of sides plays no part.
        if (sides == null) {
            return true;
        }

        if (this.state == null) {
            return true;
        }
        else if (this.state.getServerID().equals(BattleBoardState.getInitialState().getServerID())) {
            return true;
        }

        return false;
    }

    /**
     * Returns true once every side in this hex has asked for a state.
     */
    public boolean isReadyToChangeState() {
        // Any side without an asked state blocks the change; with zero sides the loop never runs
        // and the result is true.
        for (int i = 0; i < sides.size(); i++) {
            Side side = (Side) sides.get(i);
            if (side.getAskedState() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * The hex's current state goes to the side so it can decide whether to add the bir entry.
     */
    public Hashtable getOrders(Side side) {
        return side.getOrders(state);
    }

    /**
     * tries to figure out the next state, via the askedStates of the
     * sides in this hex.  In order to pick the next state of the hex,
     * we find the minimum of the sides' askedStates, then if that
     * happens to equal the last state in the chain, we set to the first
     * state in the chain.
     *
     */
    public void changeState() {
        // The empty check is needed because isReadyToChangeState returns true for a hex with no
        // sides, and sides.get(0) below would then throw.
        if (!isReadyToChangeState() || sides.size() == 0) {
            return;
        }

        // Seeds the minimum with the first side's request, which the readiness check guarantees is
        // non-null.
        BattleBoardState minState = ((Side) sides.get(0)).getAskedState();

        // Keeps the smallest request by compareTo; on a tie the earlier side's state object is
        // kept. The null test keeps compareTo from ever receiving null.
        for (int i = 1; i < sides.size(); i++) {
            if (((Side) sides.get(i)).getAskedState() != null &&
                ((Side) sides.get(i)).getAskedState().compareTo(minState) < 0) {
                minState = (((Side) sides.get(i)).getAskedState());
            }
        }

        // If the agreed state is the last in the chain the hex wraps to the first, so repeated
        // rounds cycle through the chain; any other agreed state is adopted as is.
        if (minState.equals(BattleBoardState.lastState())) {
            setState(BattleBoardState.firstState());
        } else {
            setState(minState);
        }
    }

    /**
     * clears out the asked states of all sides in this hex.
     */
    public void clearStates() {
        // After this, isReadyToChangeState is false for any hex with sides until each side asks
        // again.
        for (int i = 0; i < sides.size(); i++) {
            ((Side) sides.get(i)).setAskedState((BattleBoardState) null);
        }
    }

    /**
     * Union of piece IDs over all sides; the set collapses IDs listed more than once, and array
     * order follows the HashSet, not the sides.
     */
    public String[] getAllIDsInHex() {
        HashSet allIDSet = new HashSet();

        Iterator i = getSideIterator();
        while (i.hasNext()) {
            Side side = (Side) i.next();
            allIDSet.addAll(Arrays.asList(side.getAllIDsOnSide()));
        }

        String[] allIDs = new String[allIDSet.size()];
        return (String[]) allIDSet.toArray(allIDs);
    }

    /**
     * returns the ew shift for the side given, based on how much the
     * opposing side's ew exceeds its own.
     */
    public int getEwShift(GameController gc, String side) {
        // Requires both the named side and some other side to exist, since both lookups are
        // dereferenced directly.
        int myew = getSide(side).getEw(gc), oppEw = getOpposingSide(side).getEw(gc);

        // Special case: own ew 0 against opposing 1 gives -1, although a difference of 1 would
        // otherwise give 0.
        if (myew == 0 && oppEw == 1) {
            return -1;
        }
        // Otherwise, with d = oppEw - myew: d below 2 (negative included) gives 0, 2 to 4 gives
        // -1, 5 or more gives -2. Example: own 3, opposing 7 gives d = 4 and a shift of -1.
        if (oppEw - myew < 2) {
            return 0;
        }
        if (oppEw - myew < 5) {
            return -1;
        }
        return -2;
    }

    /**
     * Keeps a list of Side objects in step with a map from name to side. AbstractList routes its
     * other mutators through set, add(int, Object) and remove(int), so overriding these three
     * keeps both structures consistent. As an inner class, each instance holds a reference to its
     * enclosing BattleHex.
     */
    class SideList extends AbstractList implements Serializable {
        /**
         * Source of index access and size, in insertion order.
         */
        ArrayList list;
        /**
         * Maps each stored side's name to that side; used for lookup and the uniqueness checks.
         */
        HashMap names;

        public SideList() {
            this.list = new ArrayList();
            this.names = new HashMap();
        }

        /**
         * Copies c in iteration order, accepting only Side elements and adding each name to the
         * map as it goes.
         */
        public SideList(Collection c) {
            this();
            Iterator i = c.iterator();

            while (i.hasNext()) {
                Object o = i.next();
                checkArgument(o);
                list.add(o);
                names.put(((Side) o).getName(), o);
            }
        }

        public Object get(int index) {
            return list.get(index);
        }

        /**
         * Null when no stored side has the name.
         */
        public Object get(String name) {
            return names.get(name);
        }

        public int size() {
            return list.size();
        }

        /**
         * A name already in use is rejected unless it belongs to the side being replaced. Example:
         * with A at 0 and B at 1, set(0, another A) succeeds while set(0, another B) throws.
         */
        public Object set(int index, Object element) {
            checkArgument(element);

            Side side = (Side) element;

            // get throws IndexOutOfBoundsException for a bad index before anything changes; stored
            // elements are never null, because checkArgument rejects null.
            Side existingSide = (Side) get(index);

            if (checkExistingName(side) &&
                (existingSide == null || !Objects.equals(side.getName(), existingSide.getName()))) {
                throw new IllegalArgumentException("Side already exists.");
            }

            // The new name is mapped first and the old one removed only if it differs, so a
            // same-name replacement leaves the key pointing at the new side.
            Side previous = (Side) list.set(index, element);
            names.put(side.getName(), side);

            if (previous != null && !Objects.equals(previous.getName(), side.getName())) {
                names.remove(previous.getName());
            }

            return previous;
        }

        /**
         * Rejects a name already present, which makes addSide's renaming loop necessary;
         * AbstractList.add(Object) arrives here with the end index.
         */
        public void add(int index, Object element) {
            checkArgument(element);

            Side side = (Side) element;

            if (checkExistingName(side)) {
                throw new IllegalArgumentException("Side already exists.");
            }

            list.add(index, element);
            names.put(side.getName(), side);
        }

        /**
         * Drops the removed side's name from the map, so the two structures stay in step.
         */
        public Object remove(int index) {
            Side existingSide = (Side) list.remove(index);

            if (existingSide != null) {
                names.remove(existingSide.getName());
            }

            return existingSide;
        }

        public boolean containsName(String name) {
            return names.containsKey(name);
        }

        private boolean checkExistingName(Side side) {
            if (names.containsKey(side.getName()) == true) {
                return true; //exists
            }

            return false;
        }

        /**
         * Rejects anything that is not a Side, null included, with IllegalArgumentException
         * instead of a later ClassCastException.
         */
        private void checkArgument(Object element) {
            if (!(element instanceof Side)) {
                throw new IllegalArgumentException("Argument must be a side.");
            }
        }
    }

    /**
     * One side in the hex: its name, its player, the state it has asked for, several integer
     * counters, and a table from position name to the list of piece IDs placed there. The table is
     * created on the first placement and is null while no orders are held.
     */
    public static class Side implements Serializable {
        /**
         * There is no setter, so the name SideList indexes by cannot change while the side is
         * stored.
         */
        private String name;

        public Side(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Starts as the empty string, not null.
         */
        private String player = "";
        /**
         * Null means this side has not asked yet, which holds back changeState.
         */
        private BattleBoardState askedState;
        private int bir, groundedFighters, compotAdjustment, birAdjustment;
        private int damageResolved;
        private String damageComment;
        private int plusMinus;
        /**
         * Position name to an ArrayList of piece ID strings; null until a placement method runs,
         * and null again after clearOrders.
         */
        private Hashtable positions;

        /**
         * Returns the unit name of the player playing this side
         */
        public String getPlayer() {
            return player;
        }

        /**
         * Sets the unit name of the player playing this side
         */
        public void setPlayer(String userID) {
            this.player = userID;
        }

        /**
         * the state this side would like to move to next.
         *
         */
        public BattleBoardState getAskedState() {
            return askedState;
        }

        /**
         * Set the state this side *would* like to be in.  Once all
         * sides have asked for a state, the hex can change state.
         *
         */
        public void setAskedState(BattleBoardState bb) {
            askedState = bb;
        }

        /**
         * get bir
         */
        public int getBir() {
            return bir;
        }

        /**
         * set bir
         */
        public void setBir(int b) {
            bir = b;
        }

        /**
         * get the number of grounded fighters generated by this side.
         */
        public int getGroundedFighters() {
            return groundedFighters;
        }

        public void setGroundedFighters(int f) {
            groundedFighters = f;
        }

        /**
         * get the compot adjustment, the number used to increase
         * (positive) or decrease (negative) this side's bir.
         *
         */
        public int getCompotAdjustment() {
            return compotAdjustment;
        }

        public void setCompotAdjustment(int adj) {
            compotAdjustment = adj;
        }

        /**
         * Get the total adjustment of the bir.
         *
         */
        public int getBirAdjustment() {
            return birAdjustment;
        }

        public void setBirAdjustment(int adj) {
            birAdjustment = adj;
        }

        /**
         * Get the damage comment
         *
         */
        public String getDamageComment() {
            return damageComment;
        }

        public void setDamageComment(String s) {
            damageComment = s;
        }

        /**
         * Get and set the plus/minus value.
         *
         */
        public int getPlusMinus() {
            return plusMinus;
        }

        public void setPlusMinus(int pm) {
            plusMinus = pm;
        }

        /**
         * Drops every placement at once; the next placement creates a fresh table.
         */
        public void clearOrders() {
            positions = null;
        }

        /**
         * Returns the stored list itself when the position has one, so changes to the result
         * change this side's placements; a missing table or position gets a new empty list.
         */
        public ArrayList getShipsInPosition(String pos) {
            if (positions == null) {
                return new ArrayList();
            } else if (positions.containsKey(pos)) {
                return (ArrayList) positions.get(pos);
            } else {
                return new ArrayList();
            }
        }

        /**
         * Throws for a name not in the Position table; the given list is stored as is and replaces
         * any earlier list for that position.
         */
        public void setShipsAtPosition(String pos, ArrayList shiplist) {
            if (Position.getPosition(pos) == null) {
                throw new IllegalArgumentException("Attempted to set an invalid position: " + pos +
                                                   ".");
            }

            if (positions == null) {
                positions = new Hashtable();
            }

            positions.put(pos, shiplist);
        }

        /**
         * Unlike setShipsAtPosition, an unknown position only prints to standard error and returns
         * without changing anything.
         */
        public void addShipToPosition(String pos, String pieceID) {
            if (Position.getPosition(pos) == null) {
                System.err.println("Attempted to set an invalid position: " + pos + ".");
                return;
            }

            if (positions == null) {
                positions = new Hashtable();
            }

            ArrayList currentList = (ArrayList) positions.get(pos);

            // Creates and stores an empty list on the first placement at a position.
            if (currentList == null) {
                currentList = new ArrayList();
                positions.put(pos, currentList);
            }

            currentList.add(pieceID); //bugbug - do dupe check
        }

        /**
         * Removes the ID from every position list; ArrayList.remove(Object) drops only the first
         * match, so an ID listed twice under one position keeps one copy.
         */
        public void removeShip(String pieceID) {
            if (positions == null) {
                return;
            }

            Enumeration e = positions.keys();

            while (e.hasMoreElements()) {
                ArrayList currentList = (ArrayList) positions.get(e.nextElement());
                if (currentList != null && currentList.contains(pieceID)) {
                    currentList.remove(pieceID);
                }
            }
        }

        /**
         * Accepts a mix of ID strings and GamePiece objects, other element types being skipped;
         * each element goes through addShipToPosition, so an unknown position prints one error per
         * element.
         */
        public void addShipsToPosition(String pos, Collection collection) {
            Iterator i = collection.iterator();

            while (i.hasNext()) {
                Object o = i.next();
                if (o instanceof String) {
                    addShipToPosition(pos, (String) o);
                }
                if (o instanceof GamePiece) {
                    addShipToPosition(pos, ((GamePiece) o).getID());
                }
            }
        }

        /**
         * Removes the given pieces (IDs or GamePieces) from every position.
         */
        public void removeShips(Collection collection) {
            // Elements that are neither String nor GamePiece are ignored.
            Iterator i = collection.iterator();

            while (i.hasNext()) {
                Object o = i.next();
                if (o instanceof String) {
                    removeShip((String) o);
                }
                if (o instanceof GamePiece) {
                    removeShip(((GamePiece) o).getID());
                }
            }
        }

        /**
         * Distinct IDs across all positions; an empty array when no table exists.
         */
        public String[] getAllIDsOnSide() {
            if (positions == null) {
                return new String[0];
            }

            HashSet allIDSet = new HashSet();
            Iterator i = positions.values().iterator();

            while (i.hasNext()) {
                allIDSet.addAll((ArrayList) i.next());
            }

            String[] allIDs = new String[allIDSet.size()];
            return (String[]) allIDSet.toArray(allIDs);
        }

        /**
         * Weighting callback for SumOverPosition; each total below supplies its own.
         */
        interface PositionGamePieceAggregator {
            public float aggregate(Position p, UnitGamePiece gp);
        }

        /**
         * Adds aggregate(p, gp) over every piece in every position as a float, and callers
         * truncate the sum toward zero with an int cast. Each ID is resolved through
         * gc.getGamePiece and cast to UnitGamePiece, so every placed piece must be one.
         */
        private float SumOverPosition(GameController gc,
                                      PositionGamePieceAggregator sumFunction) {
            float ew = 0;

            if (positions == null) {
                return ew;
            }

            Enumeration e = positions.keys();
            while (e.hasMoreElements()) {
                String posName = (String) e.nextElement();
                // Positions are stored by name, so the weights come from the shared static table.
                Position p = Position.getPosition(posName);
                ArrayList allIDs = (ArrayList) positions.get(posName);
                if (allIDs == null) {
                    continue;
                }

                for (int j = 0; j < allIDs.size(); j++) {
                    UnitGamePiece gp =
                        (UnitGamePiece) gc.getGamePiece((String) allIDs.get(j));
                    ew += sumFunction.aggregate(p, gp);
                }
            }

            return ew;
        }

        /**
         * Example: a piece with 3 ew factors in battleline0 (ew 1.0) and one with 2 in base1 (ew
         * 0.5) sum to 3.0 + 1.0 = 4.
         */
        public int getEw(GameController gc) {
            float ew = SumOverPosition(gc, new PositionGamePieceAggregator() {
                public float aggregate(Position p, UnitGamePiece gp) {
                    return p.ewPercent() * gp.getEWFactors();
                }
            });

            return (int) ew;
        }

        /**
         * Same pattern with attPercent; a scout0 placement (attack 0.0, ew 1.0) adds to ew but not
         * to attack.
         */
        public int getAttack(GameController gc) {
            float attack = SumOverPosition(gc, new PositionGamePieceAggregator() {
                public float aggregate(Position p, UnitGamePiece gp) {
                    return p.attPercent() * gp.getAttack();
                }
            });

            return (int) attack;
        }

        /**
         * Fighters and heavy fighters both use ftrPercent; example: 5 fighters placed in base1
         * (fighters 0.0) add nothing, while in base0 (1.0) they add 5.
         */
        public int getFighters(GameController gc) {
            float fighters = SumOverPosition(gc, new PositionGamePieceAggregator() {
                public float aggregate(Position p, UnitGamePiece gp) {
                    return p.ftrPercent() * (float) gp.getFighters();
                }
            });

            return (int) fighters;
        }

        public int getHeavyFighters(GameController gc) {
            float hvyFighters = SumOverPosition(gc, new PositionGamePieceAggregator() {
                public float aggregate(Position p, UnitGamePiece gp) {
                    return p.ftrPercent() * (float) gp.getHeavyFighters();
                }
            });

            return (int) hvyFighters;
        }

        /**
         * Example: 3 PFs at a position with fighter percentage 1.0 count as 6.
         */
        public int getPFs(GameController gc) {
            float pfs = SumOverPosition(gc, new PositionGamePieceAggregator() {
                //pfs are counted with a 2x factor
                public float aggregate(Position p, UnitGamePiece gp) {
                    return p.ftrPercent() * ((float) gp.getNumOfPFs()) *
                        (float) 2.0;
                }
            });

            return (int) pfs;
        }

        /**
         * Only carrierDrone0 to carrierDrone5, hospital0 and Support have a drone percentage of
         * 1.0; every other position adds 0 here.
         */
        public int getDrones(GameController gc) {
            float drones = SumOverPosition(gc, new PositionGamePieceAggregator() {
                public float aggregate(Position p, UnitGamePiece gp) {
                    return p.dronePercent() * (float) gp.getDroneFactors();
                }
            });

            return (int) drones;
        }

        /**
         * Each placed piece counts as its position's ship percentage, whatever its own values;
         * example: two pieces in battleline0 and one in flagship1 give 1.0 + 1.0 + 0.0 = 2.
         */
        public int getShips(GameController gc) {
            float ships = SumOverPosition(gc, new PositionGamePieceAggregator() {
                public float aggregate(Position p, UnitGamePiece gp) {
                    return p.shipPercent * (float) 1.0;
                }
            });

            return (int) ships;
        }

        /**
         * returns the position orders, keyed by piece ID.  If the
         * given state shows the BIR, also adds a special BIR order.
         */
        public Hashtable getOrders(BattleBoardState state) {
            Hashtable orders = new Hashtable();

            if (positions != null) {
                Enumeration e = positions.keys();

                while (e.hasMoreElements()) {
                    String pos = (String) e.nextElement();
                    System.out.println("BattleHex:getOrders:Key is " + pos);
                    ArrayList list = (ArrayList) positions.get(pos);

                    for (int i = 0; i < list.size(); i++) {
                        String pieceID = (String) list.get(i);
                        System.out.println("BattleHex:getOrders:Piece is " + pieceID);
                        orders.put(pieceID, pos);
                    }
                }
            }

            // bir is stored as a decimal string under "bir:", the key setOrders reads it back
            // from.
            if (state.isBIRShown()) {
                orders.put("bir:", "" + bir);
            }

            return orders;
        }

        /**
         * Reverses getOrders: "bir:" is parsed with Integer.decode, which also accepts forms like
         * "0x1F" and throws NumberFormatException on other text; every other key is a piece ID
         * appended to the named position. Existing placements are not cleared first, so applying
         * the same orders twice lists each piece twice. Values must be Strings.
         */
        public void setOrders(Hashtable orders) {

            Enumeration e = orders.keys();

            while (e.hasMoreElements()) {
                String order = (String) e.nextElement();
                System.out.println("BattleHex:setOrders:" + order.toString() + "," +
                                   orders.get(order).toString());

                if (order.equals("bir:")) {
                    int value = Integer.decode((String) orders.get(order)).intValue();
                    setBir(value);
                } else {
                    setPositionOrder(order, (String) orders.get(order));
                }
            }
        }

        /**
         * Appends without checking the position name against the Position table, unlike
         * setShipsAtPosition.
         */
        protected void setPositionOrder(String pieceID, String position) {
            if (positions == null) {
                positions = new Hashtable();
            }

            ArrayList list = (ArrayList) positions.get(position);

            if (list == null) {
                list = new ArrayList();
                positions.put(position, list);
            }

            list.add(pieceID);
        }

    } //end of Side class

    /**
     * All legal positions.
     */
    public static class Position {
        private static HashMap positions;

        /**
         * Every percentage is 0.0, so pieces placed in reserve add nothing to any total.
         */
        public static final String RESERVE = "reserve";

        private String name;

        private float attPercent, ewPercent, ftrPercent, shipPercent, dronePercent;

        /**
         * Leaves the name null and every percentage at 0.0.
         */
        protected Position() {
        }

        protected Position(String name,
                        float atpct, float ewpct, float ftrpct, float shippct,
                        float drnpct) {
            this.name = name;
            this.attPercent = atpct;
            this.ewPercent = ewpct;
            this.ftrPercent = ftrpct;
            this.shipPercent = shippct;
            this.dronePercent = drnpct;
        }

        public String name() {
            return name;
        }

        public float attPercent() {
            return attPercent;
        }

        public float ewPercent() {
            return ewPercent;
        }

        public float ftrPercent() {
            return ftrPercent;
        }

        public float shipPercent() {
            return shipPercent;
        }

        public float dronePercent() {
            return dronePercent;
        }

        /**
         * The map key is what lookups and Side tables use. Most entries count fully for attack,
         * ew, fighters and ships; base, prime, swac, apt, diplomacy0, general0 and flagship1 set
         * the ship share to 0.0, and base1 and base2 also halve attack and ew and drop fighters.
         */
        private static void createPositions() {
            positions = new HashMap();
            positions.put("battleline0",
                          new Position("battleline0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("battleline1",
                          new Position("battleline1", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("battleline2",
                          new Position("battleline2", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("battleline3",
                          new Position("battleline3", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("battleline4",
                          new Position("battleline4", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("battleline5",
                          new Position("battleline5", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("battleline6",
                          new Position("battleline6", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("battleline7",
                          new Position("battleline7", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("battleline8",
                          new Position("battleline8", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("battleline9",
                          new Position("battleline9", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("battleline10",
                          new Position("battleline10", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("convoy0",
                          new Position("convoy0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("convoy1",
                          new Position("convoy1", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("convoy2",
                          new Position("convoy2", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("base0",
                          new Position("base0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 0.0, (float) 0.0));
            positions.put("base1",
                          new Position("base1", (float) 0.5, (float) 0.5, (float) 0.0,
                                       (float) 0.0, (float) 0.0));
            positions.put("base2",
                          new Position("base2", (float) 0.5, (float) 0.5, (float) 0.0,
                                       (float) 0.0, (float) 0.0));
            positions.put("pdu0",
                          new Position("pdu0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("pdu1",
                          new Position("pdu1", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("pdu2",
                          new Position("pdu2", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("pdu3",
                          new Position("pdu3", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("pdu4",
                          new Position("pdu4", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("pdu5",
                          new Position("pdu5", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("saf0",
                          new Position("saf0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("ltf0",
                          new Position("ltf0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("frd0",
                          new Position("ftd0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("frd1",
                          new Position("ftd1", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("flagship0",
                          new Position("flagship0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("flagship1", //the same, but 0 for ship count
                          new Position("flagship1", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 0.0, (float) 0.0));
            positions.put("general0",
                          new Position("general0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 0.0, (float) 0.0));
            positions.put("command0",
                          new Position("command0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("command1",
                          new Position("command1", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("groupBonus0",
                          new Position("groupBonus0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("groupBonus1",
                          new Position("groupBonus1", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            positions.put("formBonus0",
                          new Position("formBonus0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            // Counts only toward ew.
            positions.put("scout0",
                          new Position("scout0", (float) 0.0, (float) 1.0, (float) 0.0,
                                       (float) 0.0, (float) 0.0));
            // Drone-only positions: every other percentage is 0.0.
            positions.put("carrierDrone0",
                          new Position("carrierDrone0", (float) 0.0, (float) 0.0,
                                       (float) 0.0, (float) 0.0, (float) 1.0));
            positions.put("carrierDrone1",
                          new Position("carrierDrone1", (float) 0.0, (float) 0.0,
                                       (float) 0.0, (float) 0.0, (float) 1.0));
            positions.put("carrierDrone2",
                          new Position("carrierDrone2", (float) 0.0, (float) 0.0,
                                       (float) 0.0, (float) 0.0, (float) 1.0));
            positions.put("carrierDrone3",
                          new Position("carrierDrone3", (float) 0.0, (float) 0.0,
                                       (float) 0.0, (float) 0.0, (float) 1.0));
            positions.put("carrierDrone4",
                          new Position("carrierDrone4", (float) 0.0, (float) 0.0,
                                       (float) 0.0, (float) 0.0, (float) 1.0));
            positions.put("carrierDrone5",
                          new Position("carrierDrone5", (float) 0.0, (float) 0.0,
                                       (float) 0.0, (float) 0.0, (float) 1.0));
            positions.put("hospital0",
                          new Position("hospital0", (float) 0.0, (float) 0.0, (float) 0.0,
                                       (float) 0.0, (float) 1.0));
            positions.put("prime0",
                          new Position("prime0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 0.0, (float) 0.0));
            positions.put("prime1",
                          new Position("prime1", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 0.0, (float) 0.0));
            positions.put("prime2",
                          new Position("prime2", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 0.0, (float) 0.0));
            positions.put("prime3",
                          new Position("prime3", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 0.0, (float) 0.0));
            positions.put("swac0",
                          new Position("swac0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 0.0, (float) 0.0));
            positions.put("swac1",
                          new Position("swac1", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 0.0, (float) 0.0));
            positions.put("diplomacy0",
                          new Position("diplomacy0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 0.0, (float) 0.0));
            positions.put("apt0",
                          new Position("apt0", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 0.0, (float) 0.0));
            positions.put("apt1",
                          new Position("apt1", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 0.0, (float) 0.0));
            positions.put("apt2",
                          new Position("apt2", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 0.0, (float) 0.0));
            positions.put("Force",
                          new Position("Force", (float) 1.0, (float) 1.0, (float) 1.0,
                                       (float) 1.0, (float) 0.0));
            // Counts only toward fighters and drones.
            positions.put("Support",
                          new Position("Support", (float) 0.0, (float) 0.0, (float) 1.0,
                                       (float) 0.0, (float) 1.0));

            positions.put("Free Scout",
                          new Position("Free Scout", (float) 0.0, (float) 1.0, (float) 0.0,
                                       (float) 0.0, (float) 0.0));
            positions.put(RESERVE,
                          new Position(RESERVE, (float) 0.0, (float) 0.0, (float) 0.0,
                                       (float) 0.0, (float) 0.0));

        } //end createPositions

        /**
         * Get a list of all legal positions.
         */
        public static Position[] getPositions() {
            // Builds the table on first use.
            if (positions == null) {
                createPositions();
            }

            // Order follows the HashMap and is unspecified; because the table holds many entries,
            // toArray allocates a correctly sized array instead of filling the one-element seed.
            return (Position[]) positions.values().toArray(new Position[1]);
        }

        /**
         * Get the position of the given name, if it exists.
         */
        public static Position getPosition(String s) {
            // Builds the table on first use, like getPositions.
            if (positions == null) {
                createPositions();
            }

            if (positions.containsKey(s)) {
                return (Position) positions.get(s);
            }

            // An unknown name, or null, ends here; Side's placement methods use this null to
            // reject or skip unknown positions.
            return null;
        }
    } //end of Position definition

} //end of BattleHex
