/*
 * Holds a game piece's state as a name-to-value table and routes each change to the right
 * listeners. setAttribute stores or removes a value. Unless the state is frozen, told not to fire,
 * or given an equal plain value, it builds a PIECE_CHANGE event; the changePiece hooks here and on
 * the piece see it before the game controller processes it, and a board move also repeats on every
 * piece the stack holds. Each move pushes the location just left, so undoMove can restore it under
 * the undo flag. Other helpers read values as typed numbers, flags and text, and parse edited text
 * back to the stored type. They also work out hiding, stacking and the plug-in's files.
 */
package gub.gp;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoard;
import gub.Util;
import gub.event.PieceEvent;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;

import java.io.Serializable;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;

/**
 * The state of a game piece: named attributes. This is what is saved and what is sent to the
 * other players; a change made through setAttribute is told to the piece's controller as a
 * PIECE_CHANGE event.
 */
public class GamePieceAttributes implements AttributeContainer, Serializable {
    static final long serialVersionUID = -3345102745129935651L;
    /**
     * Keys into the attribute table; these texts are what a serialized piece stores, so renaming
     * one leaves values saved earlier under the old key.
     */
    public static final String ID = "id";
    public static final String LABEL = "Label";
    public static final String OWNER = "owner";
    public static final String BOARD_LOCATION = "boardLocation";
    public static final String PIECE_NAME = "pieceName";
    public static final String IMAGE_PATTERN = "imagePattern";
    public static final String PLUGIN_ID = "pluginId";
    public static final String BOARD_PILE = "boardPile";
    public static final String NOTE = "note";
    public static final String SHOWN = "shown";
    /** id of the stack piece holding this piece, "" when in none */
    public static final String STACK_PIECE = "stackPiece";
    /** Boolean: the piece is a stack piece even while it holds none */
    public static final String IS_STACK_PIECE = "isStackPiece";
    /** Vector of the ids of the pieces a stack piece holds */
    public static final String STACK_PIECE_IDS = "stackPieceIds";
    /** comma separated names of the attributes the other players do not see */
    public static final String HIDDEN_ATTRIBUTES = "hidden";
    /** the HiddenExemptions, as made by createHiddenExemptionsFromString */
    public static final String HIDDEN_USER_EXEMPTIONS = "hidden_user_exemptions";
    /** size of the counter in percent of the cell */
    public static final String COUNTER_SIZE = "counter_size";
    /** Colours filled behind and drawn around the counter */
    public static final String BG_COLOR = "bg_color";
    public static final String BORDER_COLOR = "border_color";
    /** Hashtable of the groups the piece is in: name -> Integer level */
    public static final String GROUPS = "groups";

    /**
     * The only serialized state; the transient fields below come back null or false after a piece
     * is read, so the move history and the flags do not travel.
     */
    protected Hashtable attributes = new Hashtable();
    /**
     * With null there is no controller, board or plug-in to find, so no event fires and formatting
     * falls back to plain toString.
     */
    transient GamePiece gp;
    /** the positions before the moves that can be taken back, the last on top */
    transient Vector positions;
    /**
     * Set only around an undo, so events are marked as undos and setBoardLocation does not push
     * the location being undone onto positions.
     */
    transient boolean undoChange;
    /**
     * Copied into every event this object fires, and reported by isGroupChange.
     */
    transient boolean groupChange;
    /**
     * Freezing stops only the event and the stack copy; the value is still stored and gp still
     * gets firePieceUpdate.
     */
    transient boolean frozen;

    public GamePieceAttributes() {
        this(null);
    }

    /**
     * initAttributes runs from this constructor, so a subclass's override runs before that
     * subclass's own field initialisers have run.
     */
    public GamePieceAttributes(GamePiece gp) {
        this.gp = gp;
        initAttributes();
    }

    /** Sets the starting attributes; subclasses add theirs. */
    protected void initAttributes() {
    }

    /**
     * Reads the starting attributes of a pieces file line: '|' separated "name=value" fields
     * (subclasses first take their own fields off the end); whole numbers become Integers and
     * true/false Booleans. False when there is no '|'.
     */
    public boolean decode(String encoded, String pluginId) {
        // A line with no '|' is not in this form; the caller gets false and nothing is set.
        if (encoded.indexOf("|") < 0) {
            return false;
        }
        // Example: "x=3|open=true|name= Red " gives Integer 3, Boolean true and the String "Red";
        // a field with no '=', or starting with one, is skipped.
        String[] fields = encoded.split("\\|");
        for (int i = 0; i < fields.length; i++) {
            int eq = fields[i].indexOf('=');
            if (eq > 0) {
                String value = fields[i].substring(eq + 1).trim();
                Object obj = value;
                // Only whole decimal numbers become Integers, so "3.5" or "+3" stays text; a
                // number too large for an int makes Integer.valueOf throw NumberFormatException
                // out of decode.
                if (value.matches("-?[0-9]+")) {
                    obj = Integer.valueOf(value);
                } else if (value.equals("true") || value.equals("false")) {
                    obj = Boolean.valueOf(value);
                }
                // Stored without firing, so decoding announces nothing to the game, though gp
                // still gets firePieceUpdate for each field.
                setAttribute(fields[i].substring(0, eq).trim(), obj, false);
            }
        }
        // Set after the fields, so the given id replaces any pluginId field the line held.
        if (pluginId != null) {
            setAttribute(PLUGIN_ID, pluginId, false);
        }
        return true;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        setAttribute(name, value, true);
    }

    /**
     * Stores the value (null removes the attribute); when fire is true and the piece belongs to a
     * game, the change goes to the controller as a PIECE_CHANGE event.
     */
    public void setAttribute(String name, Object value, boolean fire) {
        // Read before the store so the event and the update carry the previous value.
        Object old = attributes.get(name);
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
        // Setting a plain value to what it already is changes nothing, so nobody is told.
        boolean same = old != null && old.equals(value)
            && (value instanceof String || value instanceof Number || value instanceof Boolean);
        if (fire && !same && !frozen) {
            firePieceChangeEvent(name, old, value);
            // Only a fired change reaches the stack, so decodes and changes from other players do
            // not move held pieces here.
            if (attributeShouldBeAppliedToStack(name)) {
                applyToStack(name, value);
            }
        }
        // gp hears every store, fired or not, frozen or not, same value or not.
        if (gp != null) {
            gp.firePieceUpdate(name, old, value);
        }
    }

    /**
     * A change made here, in a piece of a game: the piece's own changePiece sees it first, then
     * the controller's listeners.
     */
    protected void firePieceChangeEvent(String name, Object oldValue, Object newValue) {
        GameController gc = getGameController();
        // Without a controller or an id there is no game to tell, so nothing happens; setID stores
        // without firing.
        if (gc != null && getID() != null) {
            PieceEvent pe = new PieceEvent(getID(), PieceEvent.PIECE_CHANGE, name, oldValue, newValue, true);
            pe.setUndo(undoChange);
            pe.setGroupChange(groupChange);
            // The sender is this client's user name, or null when no GUB instance exists.
            pe.setSentBy(GUB.getGUB() == null ? null : GUB.getGUB().getUserName());
            // Order: this object's changePiece, then the piece's, then the controller, so both
            // hooks see the change before any controller listener.
            changePiece(pe);
            if (gp != null) {
                gp.changePiece(pe);
            }
            gc.processEvent(pe);
        }
    }

    /** Tells of a value changed in place, such as a Vector the attribute holds, to all who listen. */
    public void firePieceChangeEvent(String name) {
        // Old and new are the same object, which fits a value altered in place; this path does not
        // check frozen and does not apply to the stack.
        Object value = getAttribute(name);
        firePieceChangeEvent(name, value, value);
        if (gp != null) {
            gp.firePieceUpdate(name, value, value);
        }
    }

    /** True for the attributes a change of which goes to the pieces the stack holds too: a move. */
    protected boolean attributeShouldBeAppliedToStack(String name) {
        return BOARD_LOCATION.equals(name);
    }

    protected void applyToStack(String name, Object value) {
        GameController gc = getGameController();
        // Held pieces are found by id through the controller; an id with no piece is skipped, and
        // without a controller nothing is applied.
        Vector ids = (Vector)getAttribute(STACK_PIECE_IDS);
        for (int i = 0; gc != null && ids != null && i < ids.size(); i++) {
            GamePiece held = gc.getGamePiece((String)ids.elementAt(i));
            if (held != null) {
                // Going through setAttribute fires for each held piece, and a held piece that is
                // itself a stack passes the move on to its own held pieces.
                held.getAttributeObject().setAttribute(name, value);
            }
        }
    }

    /** While frozen, changes are not told to anyone. */
    public void setIsFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /** A filter selecting the pieces whose attribute equals the value. */
    public static Filter createAttributeFilter(final String name, final Object value) {
        Filter filter = new Filter(false) {
            public boolean isSelected(GamePiece gp) {
                // A null value selects pieces lacking the attribute; otherwise equals is used, so
                // Integer 3 does not match the String "3".
                return value == null ? gp.getAttribute(name) == null : value.equals(gp.getAttribute(name));
            }
        };
        // The name reads like "pieceName=Tank".
        filter.setName(name + "=" + value);
        return filter;
    }

    /** Called for each change made here, before the listeners hear of it. */
    protected void changePiece(PieceEvent pe) {
    }

    /** Applies a change received from another player, without sending it on. */
    public void updatePiece(PieceEvent pe) {
        // An event naming no attribute is ignored; a null new value removes the attribute, and
        // nothing is sent back out.
        if (pe.getAttribute() != null) {
            setAttribute(pe.getAttribute(), pe.getNewValue(), false);
        }
    }

    /** Sets the value as the taking back of an earlier change. */
    public void undoAttribute(String name, Object value) {
        // The earlier flag is put back in finally, so nested undos and exceptions leave it as it
        // was.
        boolean old = undoChange;
        undoChange = true;
        try {
            setAttribute(name, value);
        } finally {
            undoChange = old;
        }
    }

    /** True while the piece changes along with the others of its group. */
    public boolean isGroupChange() {
        return groupChange;
    }

    /** Moves the piece; the position before can be taken back with undoMove. */
    public void setBoardLocation(BoardLocation loc) {
        // Nothing is pushed while undoing, outside a game, or on a first placement with no earlier
        // location, so a first placement cannot be taken back.
        if (!undoChange && getGameController() != null && getBoardLocation() != null) {
            if (positions == null) {
                positions = new Vector();
            }
            // Pushed before the move, so the top of positions is the location just left.
            positions.addElement(getBoardLocationInfo());
        }
        setAttribute(BOARD_LOCATION, loc);
        // Called even when nothing was pushed.
        positionSaved();
    }

    /** Called after a move or its taking back; the next move is compared with this position. */
    protected void positionSaved() {
    }

    /**
     * Takes back the last move.
     * @return false when there is none
     */
    public boolean undoMove() {
        if (positions == null || positions.isEmpty()) {
            return false;
        }
        // Pops the latest position: after moves A to B to C, one undo returns to B and a second to
        // A.
        SavePositionInfo info = (SavePositionInfo)positions.remove(positions.size() - 1);
        boolean old = undoChange;
        // Held for the whole restore, so any setBoardLocation inside it pushes nothing and every
        // change it fires is marked as an undo.
        undoChange = true;
        try {
            restoreBoardLocationInfo(info);
        } finally {
            undoChange = old;
        }
        positionSaved();
        return true;
    }

    /** The position a move can be taken back to. */
    public SavePositionInfo getBoardLocationInfo() {
        return new SavePositionInfo(getBoardLocation());
    }

    /**
     * Pairs with getBoardLocationInfo: whatever that one saves, this one must put back.
     */
    protected void restoreBoardLocationInfo(SavePositionInfo info) {
        undoAttribute(BOARD_LOCATION, info.getBoardLocation());
    }

    /** The live attribute table. */
    public Map getAttributes() {
        // Changes made through the returned map skip every event and update.
        return attributes;
    }

    public String getFormattedAttribute(String name) {
        Object value = getAttribute(name);
        // An absent attribute gives "" even when hidden; only a set, hidden one gives "Hidden".
        if (value == null) {
            return "";
        }
        if (isHiddenFromUser(name)) {
            return "Hidden";
        }
        // Inside a game, locations use the board's own notation; outside one they use the
        // location's toString.
        if (value instanceof BoardLocation) {
            GameBoard board = getGameBoard();
            return board == null ? value.toString() : board.formatBoardLocation((BoardLocation)value);
        }
        return value.toString();
    }

    /**
     * Converts text to the type the attribute holds (Integer, Double, Boolean or BoardLocation);
     * anything else stays text. Throws NumberFormatException for a bad number.
     */
    public Object parseField(String name, String text) {
        // The type comes from the value stored now, so an absent attribute stays text unless it is
        // the board location; with Integer 5 stored, " 7 " gives Integer 7.
        Object current = getAttribute(name);
        if (current instanceof Integer) {
            return Integer.valueOf(text.trim());
        } else if (current instanceof Double) {
            return Double.valueOf(text.trim());
        } else if (current instanceof Boolean) {
            // Boolean.valueOf ignores case and gives false for anything but "true", so this branch
            // never throws.
            return Boolean.valueOf(text.trim());
        } else if (current instanceof BoardLocation || BOARD_LOCATION.equals(name)) {
            GameBoard board = getGameBoard();
            // With no board the result is null, and setField then removes the attribute.
            return board == null ? null : board.getMap().convertStringToBoardLocation(text);
        }
        return text;
    }

    public void setField(String name, String text) {
        setAttribute(name, parseField(name, text));
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object value = getAttribute(name);
        if (value instanceof Boolean) {
            return ((Boolean)value).booleanValue();
        }
        // Other values go through their text: the String "TRUE" gives true, but Integer 1 gives
        // false.
        return value == null ? defaultValue : Boolean.valueOf(value.toString()).booleanValue();
    }

    public int getIntAttribute(String name) {
        return getIntAttribute(name, 0);
    }

    public int getIntAttribute(String name, int defaultValue) {
        Object value = getAttribute(name);
        // A Double 2.9 truncates to 2; text is parsed after trimming, and unparsable or absent
        // values give the default.
        if (value instanceof Number) {
            return ((Number)value).intValue();
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double getDoubleAttribute(String name, double defaultValue) {
        Object value = getAttribute(name);
        if (value instanceof Number) {
            return ((Number)value).doubleValue();
        }
        try {
            return value == null ? defaultValue : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setIntAttribute(String name, int value) {
        setAttribute(name, new Integer(value));
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object value = getAttribute(name);
        return value == null ? defaultValue : value.toString();
    }

    /** The value to sort by: the value itself when comparable, else its text. */
    public Comparable getSortAttribute(String name) {
        Object value = getAttribute(name);
        // null passes through to the sorter; values that are not Comparable, such as a Vector,
        // sort by their formatted text, which may be "Hidden".
        if (value == null || value instanceof Comparable) {
            return (Comparable)value;
        }
        return getFormattedAttribute(name);
    }

    public String getID() { return getStringAttribute(ID, null); }
    /**
     * Stored without firing, so setting the id never sends an event.
     */
    public void setID(String id) { setAttribute(ID, id, false); }
    public String getLabel() { return getStringAttribute(LABEL, ""); }
    public void setLabel(String label) { setAttribute(LABEL, label); }
    public String getImagePatternName() { return getStringAttribute(IMAGE_PATTERN, null); }
    public void setImagePatternName(String pattern) { setAttribute(IMAGE_PATTERN, pattern); }
    public String getPieceName() { return getStringAttribute(PIECE_NAME, ""); }
    public void setPieceName(String name) { setAttribute(PIECE_NAME, name); }
    public String getOwner() { return getStringAttribute(OWNER, null); }
    public void setOwner(String owner) { setAttribute(OWNER, owner); }
    public BoardLocation getBoardLocation() { return (BoardLocation)getAttribute(BOARD_LOCATION); }
    /**
     * A missing or non-numeric pile reads as 0.
     */
    public int getBoardPile() { return getIntAttribute(BOARD_PILE, 0); }
    /**
     * A piece is shown unless SHOWN holds false.
     */
    public boolean isShown() { return getBooleanAttribute(SHOWN, true); }

    public String getPluginId() {
        GamePlugin plugin = getGamePlugin();
        // The game's plug-in takes precedence; the stored PLUGIN_ID serves only pieces outside a
        // game.
        return plugin != null ? plugin.getPluginId() : getStringAttribute(PLUGIN_ID, null);
    }

    /** The plug-in's directory, from the game or else from the plug-in id the piece holds. */
    public String getPluginDir() {
        GamePlugin plugin = getGamePlugin();
        if (plugin != null) {
            return plugin.getPluginDir();
        }
        String id = getStringAttribute(PLUGIN_ID, null);
        // Looks the stored id up among the known plug-ins; a missing table, id or entry gives
        // null.
        GamePluginDefinition def = id == null || GUB.getGamePlugins() == null ? null
            : (GamePluginDefinition)GUB.getGamePlugins().get(id);
        return def == null ? null : def.getDir();
    }

    /** The path of an image file named relative to the plug-in's directory. */
    public String getImageFilename(String name) {
        return name == null ? null : Util.getFullPath(getPluginDir(), name, GUB.loadFilesAsResource());
    }

    public Vector getHiddenAttributes() {
        Vector names = new Vector();
        String list = getStringAttribute(HIDDEN_ATTRIBUTES, "");
        // Empty entries are dropped, so "" gives no names and "a,,b" gives a and b; names are not
        // trimmed, so " b" stays distinct from "b".
        String[] parts = list.split(",");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() > 0) {
                names.addElement(parts[i]);
            }
        }
        return names;
    }

    protected void setHiddenAttributes(Vector names) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < names.size(); i++) {
            buf.append(i > 0 ? "," : "").append(names.elementAt(i));
        }
        // The whole list is written back through setAttribute, so each change fires once with the
        // full new text.
        setAttribute(HIDDEN_ATTRIBUTES, buf.toString());
    }

    /** Hides the attribute's value from the other players. */
    public void addHiddenAttribute(String name) {
        Vector names = getHiddenAttributes();
        // A name already present is not added again, and no event fires when nothing changes.
        if (!names.contains(name)) {
            names.addElement(name);
            setHiddenAttributes(names);
        }
    }

    public void removeHiddenAttribute(String name) {
        Vector names = getHiddenAttributes();
        if (names.removeElement(name)) {
            setHiddenAttributes(names);
        }
    }

    /** True when the user of this client may not see the attribute's value. */
    public boolean isHiddenFromUser(String name) {
        // The owner's client always sees its own values, as does every client when the piece has
        // no owner.
        if (isLocal() || !getHiddenAttributes().contains(name)) {
            return false;
        }
        String user = GUB.getGUB() == null ? null : GUB.getGUB().getUserName();
        // Exemptions are parsed afresh from the stored text on every call.
        Vector exemptions = createHiddenExemptionsFromString(getStringAttribute(HIDDEN_USER_EXEMPTIONS, null));
        // Any one exemption naming the user reveals the value: "A:u1+u2;B:u3" shows it to u1, u2
        // and u3 and hides it from everyone else.
        for (int i = 0; i < exemptions.size(); i++) {
            if (!((HiddenExemptions)exemptions.elementAt(i)).isHidden(user)) {
                return false;
            }
        }
        return true;
    }

    /** Reads "name:user+user;name:user..." into HiddenExemptions; null gives none. */
    public static Vector createHiddenExemptionsFromString(String str) {
        Vector list = new Vector();
        if (str == null) {
            return list;
        }
        String[] entries = str.split(";");
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].length() == 0) {
                continue;
            }
            int colon = entries[i].indexOf(':');
            // An entry with no ':' becomes an exemption with no users, which reveals to no one.
            HiddenExemptions ex = new HiddenExemptions(colon < 0 ? entries[i] : entries[i].substring(0, colon));
            if (colon >= 0) {
                // The '+' is escaped because split takes a regular expression.
                String[] users = entries[i].substring(colon + 1).split("\\+");
                for (int j = 0; j < users.length; j++) {
                    if (users[j].length() > 0) {
                        ex.addUser(users[j]);
                    }
                }
            }
            list.addElement(ex);
        }
        return list;
    }

    /** True when the piece belongs to the user of this client. */
    public boolean isLocal() {
        String owner = getOwner();
        // With no owner, or no GUB instance, every client counts as local.
        return owner == null || GUB.getGUB() == null || owner.equals(GUB.getGUB().getUserName());
    }

    /** True for a stack piece, one holding other pieces. */
    public boolean isStackPiece() {
        Vector ids = (Vector)getAttribute(STACK_PIECE_IDS);
        // && binds tighter than ||, so a stack piece either holds at least one id or has the flag
        // set.
        return ids != null && ids.size() > 0 || getBooleanAttribute(IS_STACK_PIECE, false);
    }

    /** The id of the stack piece holding this piece, "" when in none. */
    public String getStackPiece() {
        return getStringAttribute(STACK_PIECE, "");
    }

    public void addPieceToStack(String id) {
        Vector ids = (Vector)getAttribute(STACK_PIECE_IDS);
        // A copy is changed and stored, so the Vector held before, and the old value in the event,
        // are left unaltered.
        ids = ids == null ? new Vector() : new Vector(ids);
        if (!ids.contains(id)) {
            ids.addElement(id);
            setAttribute(STACK_PIECE_IDS, ids);
        }
    }

    public void removeFromStack(String id) {
        Vector ids = (Vector)getAttribute(STACK_PIECE_IDS);
        if (ids != null && ids.contains(id)) {
            // Copied for the same reason as in addPieceToStack; an id not held changes nothing and
            // fires nothing.
            ids = new Vector(ids);
            ids.removeElement(id);
            setAttribute(STACK_PIECE_IDS, ids);
        }
    }

    /** The id of the piece at the top of the stacks holding this piece; its own when in none. */
    public String getTopOfStack() {
        GameController gc = getGameController();
        GamePieceAttributes top = this;
        // Climbs holder by holder: a piece in stack S, which is held by T, gives T's id; a holder
        // id with no piece stops the climb at the last piece found.
        while (top.inStack() && gc != null) {
            GamePiece holder = gc.getGamePiece(top.getStackPiece());
            if (holder == null) {
                break;
            }
            top = holder.getAttributeObject();
        }
        return top.getID();
    }

    /** True when the piece is held by a terrain piece (a planet) rather than another piece. */
    public boolean isInTerrainStack() {
        GameController gc = getGameController();
        return inStack() && gc != null && gc.getTerrainPiece(getStackPiece()) != null;
    }

    /** True when the piece is held by a stack piece. */
    public boolean inStack() {
        return getStringAttribute(STACK_PIECE, "").length() > 0;
    }

    /** The attributes shown in the piece's info dialog: all it has, sorted by name. */
    public Vector getInfoColumns() {
        Vector names = new Vector(attributes.keySet());
        // The keys are the String names, so the order is String.compareTo's, with upper case
        // first: "Label" comes before "boardLocation".
        Collections.sort(names);
        return names;
    }

    public String[] getInfoColumnsArray() {
        Vector names = getInfoColumns();
        return (String[])names.toArray(new String[names.size()]);
    }

    /** The attributes preselected for revealing. */
    public Vector getRevealColumns() {
        Vector names = new Vector();
        names.addElement(LABEL);
        names.addElement(PIECE_NAME);
        return names;
    }

    public GamePiece getGamePiece() { return gp; }

    public GameController getGameController() {
        return gp == null ? null : gp.getGameController();
    }

    public GameBoard getGameBoard() {
        GameController gc = getGameController();
        return gc == null ? null : gc.getGameBoard();
    }

    public GamePlugin getGamePlugin() {
        GameController gc = getGameController();
        return gc == null ? null : gc.getGamePlugin();
    }

    public String toString() {
        return getLabel();
    }

    /**
     * A named exemption from the hiding of attributes: the users it names see them.
     */
    /**
     * What a user may see of a piece: an action number the plug-in gives its meaning.
     */
    public static class UserAction implements Serializable {
        protected String username;
        protected int action;

        public UserAction(String username, int action) {
            this.username = username;
            this.action = action;
        }

        public String getUsername() { return username; }
        public void setUsername(String username) { this.username = username; }
        public int getAction() { return action; }
        public void setAction(int action) { this.action = action; }

        public String toString() {
            return username + ":" + action;
        }
    }

    public static class HiddenExemptions implements Serializable {
        static final long serialVersionUID = 1L;
        protected String name;
        protected Vector users = new Vector();

        public HiddenExemptions(String name) {
            this.name = name;
        }

        public String getName() { return name; }

        public void addUser(String user) {
            if (!users.contains(user)) {
                users.addElement(user);
            }
        }

        /** True when the hidden attributes stay hidden from the user. */
        public boolean isHidden(String user) {
            // Only users added to this exemption see the hidden values; everyone else, null
            // included, does not.
            return !users.contains(user);
        }

        public boolean equals(Object obj) {
            // Equality and hash use the name only, so two exemptions with the same name but
            // different users count as equal.
            return obj instanceof HiddenExemptions && name.equals(((HiddenExemptions)obj).name);
        }

        public int hashCode() {
            return name.hashCode();
        }

        /** The form createHiddenExemptionsFromString reads, one entry. */
        public String toString() {
            // Example: name "A" with users u1 and u2 gives "A:u1+u2", which
            // createHiddenExemptionsFromString reads back to the same exemption.
            StringBuffer buf = new StringBuffer(name).append(':');
            for (int i = 0; i < users.size(); i++) {
                buf.append(i > 0 ? "+" : "").append(users.elementAt(i));
            }
            return buf.toString();
        }
    }

    /**
     * Where a piece was before a move.
     */
    public static class SavePositionInfo implements Serializable {
        static final long serialVersionUID = 1L;
        protected BoardLocation loc;

        public SavePositionInfo(BoardLocation loc) {
            this.loc = loc;
        }

        public BoardLocation getBoardLocation() {
            return loc;
        }
    }
}
