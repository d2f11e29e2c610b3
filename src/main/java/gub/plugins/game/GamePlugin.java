package gub.plugins.game;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.board.GameBoard;
import gub.board.GameControlPanel;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmDefinition;
import gub.event.GamePluginEvent;
import gub.gd.GameDefinition;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceInfo;
import gub.net.GUBNetMessage;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.pbem.PBEMServer;
import gub.tp.TerrainPieceDefinition;

import java.awt.Frame;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import pd.pfranz.util.SortUtil;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * A game plug-in. Plug-ins are made by reflection from their definition's
 * class name, so every subclass has a constructor without arguments.
 */
public abstract class GamePlugin
{
    public static final String GAME_PIECE_STYLE = "Game Piece Announcements";
    public static final String DICE_STYLE = "Dice Rolls";
    public static final String PLAYER_MODE = "Player";
    public static final String OBSERVER_MODE = "Observer";

    static final AlarmDefinition rangeAlarm = new AlarmDefinition(AlarmController.RANGE_ALARM,
        "Range", "Range Alarm", "gub.board.alarm.RangeAlarm");

    public SelectorDlg selectorDlg;

    private GameDefinition gameDefinition;
    private GameController gameController;
    private GamePieceDefinition[] gamePieceDefs;
    private ColumnDescriptionList columnsList;
    private FilterManager filterManager;

    public abstract String getVersion();

    public abstract String getShownEventKey();

    public abstract String getLockEventKey();

    public abstract void plugin();

    public abstract GamePanel createGamePanel(ChatFrame container, GamePanel.Configuration conf);

    /**
     * The pieces file, one piece definition a line:
     * name,className,breakdown,imagePattern,encodedAttributes
     */
    protected abstract String getPiecesFilename();

    /**
     * The definition whose class name names this plug-in's class; null before the program has
     * read its plug-ins.
     */
    public GamePluginDefinition getGamePluginDefinition()
    {
        if(GUB.getGamePlugins() == null)
            return null;
        Enumeration defs = GUB.getGamePlugins().elements();
        while(defs.hasMoreElements())
        {
            GamePluginDefinition def = (GamePluginDefinition) defs.nextElement();
            if(getClass().getName().equals(def.getClassName()))
                return def;
        }
        return null;
    }

    public String getPluginId()
    {
        GamePluginDefinition def = getGamePluginDefinition();
        return def == null ? null : def.getId();
    }

    public String getPluginDir()
    {
        GamePluginDefinition def = getGamePluginDefinition();
        return def == null ? null : def.getDir();
    }

    public void setGameDefinition(GameDefinition def)
    {
        gameDefinition = def;
    }

    public GameDefinition getGameDefinition()
    {
        return gameDefinition;
    }

    public GameControlPanel createGameControlPanel(ChatFrame frame)
    {
        return new GameControlPanel(getGameController(), frame);
    }

    /**
     * Set by the controller when it is made for this plug-in.
     */
    public void setGameController(GameController gc)
    {
        gameController = gc;
    }

    public GameController getGameController()
    {
        return gameController;
    }

    public GameBoard getGameBoard()
    {
        return gameController == null ? null : gameController.getGameBoard();
    }

    public GamePanel getGamePanel()
    {
        return gameController == null ? null : gameController.getGamePanel();
    }

    public GameFrame getGameFrame()
    {
        Frame frame = Util.getFirstFrame(getGamePanel());
        return frame instanceof GameFrame ? (GameFrame) frame : null;
    }

    /**
     * Opens the add-piece dialog, or shows it again at the hex picked on the board.
     */
    public void selectPiece(Frame parent)
    {
        if(selectorDlg != null)
        {
            selectorDlg.setVisible(true);
            if(getGameBoard().getAddPieceLocation() != null)
                selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
            return;
        }
        if(getGameController() == null)
            return;
        selectorDlg = new GamePieceSelectorDlg(parent, getGameController(), false, false);
        if(getGameBoard().getAddPieceLocation() != null)
            selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
    }

    /**
     * The text styles of the chat area.
     */
    public Vector getTextStyles()
    {
        Vector vec = new Vector();
        vec.addElement(GAME_PIECE_STYLE);
        vec.addElement(DICE_STYLE);
        return vec;
    }

    // ---------- piece definitions

    public GamePieceDefinition[] getGamePieceDefs()
    {
        if(gamePieceDefs == null)
            gamePieceDefs = loadGamePieces();
        return gamePieceDefs;
    }

    public void setGamePieceDefs(GamePieceDefinition[] defs)
    {
        gamePieceDefs = defs;
    }

    public GamePieceDefinition getGamePieceDef(String name)
    {
        GamePieceDefinition[] defs = getGamePieceDefs();
        for(int i = 0; i < defs.length; i++)
        {
            if(defs[i].getPieceName().equals(name))
                return defs[i];
        }
        return null;
    }

    public GamePieceDefinition getGamePieceDefUsingBreakdown(String breakdown)
    {
        GamePieceDefinition[] defs = getGamePieceDefs();
        for(int i = 0; i < defs.length; i++)
        {
            if(defs[i].getTotalBreakdown().equals(breakdown))
                return defs[i];
        }
        return null;
    }

    /**
     * The names of the breakdown levels; subclasses add theirs.
     */
    public Vector getGamePieceDefBreakdown()
    {
        return new Vector();
    }

    /**
     * Reads the pieces file; lines starting with '#' are skipped.
     */
    protected GamePieceDefinition[] loadGamePieces()
    {
        Vector defs = new Vector();
        String filename = getPiecesFilename();
        if(filename != null)
        {
            DelimitedFile file = new DelimitedFile(filename, ",", false, GUB.loadFilesAsResource());
            try
            {
                file.readFile();
                for(int i = 0; i < file.getRowCount(); i++)
                {
                    DelimitedLine line = file.getRow(i);
                    if(line.size() < 4 || ((String) line.elementAt(0)).trim().startsWith("#"))
                        continue;
                    StringBuffer attrs = new StringBuffer();
                    for(int j = 4; j < line.size(); j++)
                    {
                        if(j > 4)
                            attrs.append(',');
                        attrs.append(line.elementAt(j));
                    }
                    defs.addElement(new GamePieceDefinition(this, ((String) line.elementAt(0)).trim(),
                        ((String) line.elementAt(1)).trim(), ((String) line.elementAt(2)).trim(),
                        ((String) line.elementAt(3)).trim(), attrs.toString()));
                }
            } catch(FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        GamePieceDefinition[] pcs = new GamePieceDefinition[defs.size()];
        defs.copyInto(pcs);
        return pcs;
    }

    /**
     * The base game has no stack pieces.
     */
    public GamePiece createStackPiece(Frame frame, Vector pieces, String label)
    {
        return null;
    }

    // ---------- columns and filters

    public ColumnDescriptionList getColumnsList()
    {
        if(columnsList == null)
        {
            columnsList = new ColumnDescriptionList();
            getInternalColumns(columnsList);
        }
        return columnsList;
    }

    protected void getInternalColumns(ColumnDescriptionList list)
    {
        list.addColumn(new ColumnDescription(GamePieceAttributes.ID, "Id", String.class));
        list.addColumn(new ColumnDescription(GamePieceAttributes.LABEL, "Label", String.class, true, true));
        list.addColumn(new ColumnDescription(GamePieceAttributes.PIECE_NAME, "Piece", String.class));
        list.addColumn(new ColumnDescription(GamePieceAttributes.OWNER, "Owner", String.class));
        list.addColumn(new ColumnDescription(GamePieceAttributes.BOARD_LOCATION, "Location", String.class));
        list.addColumn(new ColumnDescription(GamePieceAttributes.NOTE, "Note", String.class, true, true));
    }

    /**
     * The attributes asked for each piece when many are added at once.
     */
    public Vector getMassiveAddFields()
    {
        Vector vec = new Vector();
        vec.addElement(GamePieceAttributes.LABEL);
        return vec;
    }

    /**
     * The columns of the terrain pieces; plug-ins add theirs.
     */
    protected void getInternalTerrainColumns(ColumnDescriptionList list)
    {
        list.addColumn(new ColumnDescription(TerrainPieceDefinition.TYPE, "Type", String.class));
        list.addColumn(new ColumnDescription("boardLocation", "Location", String.class));
    }

    /**
     * The kind of terrain of the name, from the lines "name,className" of the plug-in's
     * terrain.csv; null when there is none.
     */
    public TerrainPieceDefinition getTerrainPieceDef(String name)
    {
        DelimitedFile file = new DelimitedFile(Util.getFullPath(getPluginDir(), "terrain.csv", GUB.loadFilesAsResource()),
            ",", false, GUB.loadFilesAsResource());
        try
        {
            file.readFile();
        } catch(FileNotFoundException e)
        {
            return null;
        }
        for(int i = 0; i < file.getRowCount(); i++)
        {
            DelimitedLine line = file.getRow(i);
            if(line.size() >= 2 && ((String) line.elementAt(0)).trim().equals(name))
                return new TerrainPieceDefinition(name, ((String) line.elementAt(1)).trim());
        }
        return null;
    }

    /**
     * Orders columns by their headings.
     */
    public static SortUtil.Compare getColumnDescriptionCompare()
    {
        return new SortUtil.Compare()
        {
            public int compare(Object a, Object b)
            {
                return ((ColumnDescription) a).getHeading().compareToIgnoreCase(((ColumnDescription) b).getHeading());
            }
        };
    }

    public FilterManager getFilterManager()
    {
        if(filterManager == null)
            filterManager = new FilterManager(createDefaultFilterList());
        return filterManager;
    }

    protected List createDefaultFilterList()
    {
        return new ArrayList();
    }

    // ---------- alarms

    public List getAlarmDefinitionList()
    {
        List defs = new ArrayList();
        defs.add(rangeAlarm);
        return defs;
    }

    public AlarmDefinition[] getAlarmDefinitions()
    {
        List defs = getAlarmDefinitionList();
        return (AlarmDefinition[]) defs.toArray(new AlarmDefinition[defs.size()]);
    }

    // ---------- messages

    /**
     * The game room on the server, or null when playing offline.
     */
    protected Room getRoom()
    {
        if(GUB.getGUB() == null || GUB.getGUB().isWorkOffline() || getGamePanel() == null)
            return null;
        Server server = GUB.getGUB().getServer();
        return server == null ? null : server.findRoom(getGamePanel().getChannelName());
    }

    public void sendMessage(String text, String style)
    {
        sendMessage(text, style, true);
    }

    /**
     * Shows the text in the game's chat area and sends it to the other players.
     */
    public void sendMessage(String text, String style, boolean echo)
    {
        if(echo)
            echoMessage(text, style);
        Room room = getRoom();
        if(room != null)
            room.sendTextMessage(text);
    }

    /**
     * Shows the text in this game's chat area only.
     */
    public void echoMessage(final String text, final String style)
    {
        final GamePanel panel = getGamePanel();
        if(panel == null)
        {
            Util.console(text);
            return;
        }
        if(SwingUtilities.isEventDispatchThread())
            panel.message(1, text, style);
        else
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    panel.message(1, text, style);
                }
            });
    }

    /**
     * Sends a plug-in event to the other players; offline there are none,
     * so this player receives it.
     */
    public void fireGamePluginEvent(String type, Object obj)
    {
        GamePluginEvent evt = new GamePluginEvent(type, obj);
        Room room = getRoom();
        if(room != null)
        {
            evt.setSentBy(GUB.getGUB().getUserName());
            room.sendObjectMessage(new GUBNetMessage(GUB.getGUB().getUserName(), GUBNetMessage.FIRE_EVENT, evt));
        }
        else
            pluginEvent(evt);
    }

    /**
     * Sends the event to the other players, and hands it to this client's pluginEvent too;
     * local tells whether it counts as made here.
     */
    public void loopbackGamePluginEvent(String type, Object obj, boolean local)
    {
        GamePluginEvent evt = new GamePluginEvent(type, obj);
        evt.setSentBy(GUB.getGUB().getUserName());
        evt.setLocal(local);
        Room room = getRoom();
        if(room != null)
            room.sendObjectMessage(new GUBNetMessage(GUB.getGUB().getUserName(), GUBNetMessage.FIRE_EVENT, evt));
        pluginEvent(evt);
    }

    /**
     * Rolls numDice dice of that many sides numOfRolls times; each roll goes to the chat.
     */
    public void rollDice(int numOfRolls, int numDice, int sides)
    {
        for(int r = 0; r < numOfRolls; r++)
        {
            int[] dice = Util.rollDice(numDice, sides);
            StringBuffer sb = new StringBuffer();
            int total = 0;
            for(int i = 0; i < dice.length; i++)
            {
                total += dice[i];
                sb.append(i == 0 ? "" : " + ").append(dice[i]);
            }
            sendMessage(GUB.getGUB().getUserName() + " rolled " + numDice + " " + sides + "-sided dice: " + sb
                + " = " + total, DICE_STYLE);
        }
    }

    /**
     * Binds the plug-in's hot keys on the component; the game window calls it for its panels.
     */
    public void assignHotKeys(JComponent comp)
    {
    }

    /**
     * Receives the plug-in events of the players.
     */
    public void pluginEvent(GamePluginEvent evt)
    {
    }

    // ---------- modes

    public String getInitialPlayerMode()
    {
        return PLAYER_MODE;
    }

    public boolean isPlayerMode(String mode)
    {
        return PLAYER_MODE.equals(mode);
    }

    public boolean isObserverMode(String mode)
    {
        return OBSERVER_MODE.equals(mode);
    }

    public boolean isInPlayerMode()
    {
        return getGameBoard() == null || isPlayerMode(getGameBoard().getCurrentMode());
    }

    /**
     * True unless the server's account check confirmed a registered user.
     */
    public boolean isDemoMode()
    {
        Server server = GUB.getGUB() == null ? null : GUB.getGUB().getServer();
        if(server instanceof PBEMServer)
            return ((PBEMServer) server).isDemoUser();
        return true;
    }

    // ---------- nested classes

    /**
     * A column of the piece tables: an attribute and its heading.
     */
    public static class ColumnDescription implements Serializable
    {
        protected String attributeName;
        protected String heading;
        protected Class columnType;
        protected boolean editable;
        protected boolean textEditor;

        public ColumnDescription(String attributeName)
        {
            this(attributeName, attributeName, String.class);
        }

        public ColumnDescription(String attributeName, String heading, Class columnType)
        {
            this(attributeName, heading, columnType, false, false);
        }

        public ColumnDescription(String attributeName, String heading, Class columnType, boolean editable)
        {
            this(attributeName, heading, columnType, editable, false);
        }

        public ColumnDescription(String attributeName, String heading, Class columnType, boolean editable,
            boolean textEditor)
        {
            this.attributeName = attributeName;
            this.heading = heading;
            this.columnType = columnType;
            this.editable = editable;
            this.textEditor = textEditor;
        }

        public String getAttributeName()
        {
            return attributeName;
        }

        public String getHeading()
        {
            return heading;
        }

        public Class getColumnType()
        {
            return columnType;
        }

        public boolean isEditable()
        {
            return editable;
        }

        public boolean isTextEditor()
        {
            return textEditor;
        }

        /**
         * A text field for text-edited columns, a check box for editable
         * booleans, else null (the table's default).
         */
        public TableCellEditor getTableCellEditor()
        {
            if(textEditor)
                return new DefaultCellEditor(new JTextField());
            if(editable && Boolean.class.equals(columnType))
                return new DefaultCellEditor(new JCheckBox());
            return null;
        }

        public boolean equals(Object obj)
        {
            return obj instanceof ColumnDescription
                && attributeName.equals(((ColumnDescription) obj).attributeName);
        }

        public int hashCode()
        {
            return attributeName.hashCode();
        }

        public String toString()
        {
            return heading;
        }
    }

    public static class ColumnDescriptionList implements Serializable
    {
        protected Vector columns = new Vector();

        public void addColumn(ColumnDescription col)
        {
            int index = columns.indexOf(col);
            if(index >= 0)
                columns.setElementAt(col, index);
            else
                columns.addElement(col);
        }

        public ColumnDescription findColumn(String attributeName)
        {
            int index = columns.indexOf(new ColumnDescription(attributeName));
            return index < 0 ? null : (ColumnDescription) columns.elementAt(index);
        }

        /**
         * The heading of the attribute's column, or the attribute name.
         */
        public String getColumnHeading(String attributeName)
        {
            ColumnDescription col = findColumn(attributeName);
            return col == null ? attributeName : col.getHeading();
        }

        /**
         * The columns of the attributes, in their order.
         */
        public List getColumns(Vector attributeNames)
        {
            List list = new ArrayList();
            for(int i = 0; i < attributeNames.size(); i++)
            {
                String name = (String) attributeNames.elementAt(i);
                ColumnDescription col = findColumn(name);
                list.add(col == null ? new ColumnDescription(name) : col);
            }
            return list;
        }

        public List getColumns()
        {
            return new ArrayList(columns);
        }
    }

    /**
     * A kind of piece the player can add: its class, its place in the
     * breakdown ("a/b") and its encoded starting attributes.
     */
    public static class GamePieceDefinition implements GamePieceInfo
    {
        protected GamePlugin plugin;
        protected String pieceName;
        protected String className;
        protected String breakdown;
        protected String imagePattern;
        protected String encodedAttributes;

        public GamePieceDefinition(GamePlugin plugin, String pieceName, String className, String breakdown,
            String imagePattern, String encodedAttributes)
        {
            this.plugin = plugin;
            this.pieceName = pieceName;
            this.className = className;
            this.breakdown = breakdown;
            this.imagePattern = imagePattern;
            this.encodedAttributes = encodedAttributes;
        }

        /**
         * A new piece of the class, its attributes decoded from the definition.
         */
        public GamePiece createGamePiece()
        {
            try
            {
                GamePiece gp = (GamePiece) Util.loadClass(className).newInstance();
                initAttributes(gp.getAttributeObject());
                return gp;
            } catch(Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * The attributes a new piece of this kind starts with.
         */
        public GamePieceAttributes createGamePieceAttribute()
        {
            GamePiece gp = createGamePiece();
            return gp == null ? null : gp.getAttributeObject();
        }

        protected void initAttributes(GamePieceAttributes attrs)
        {
            if(encodedAttributes != null && encodedAttributes.length() > 0)
                attrs.decode(encodedAttributes, plugin.getPluginId());
            attrs.setAttribute(GamePieceAttributes.PIECE_NAME, pieceName, false);
            attrs.setAttribute(GamePieceAttributes.IMAGE_PATTERN, imagePattern, false);
            attrs.setAttribute(GamePieceAttributes.PLUGIN_ID, plugin.getPluginId(), false);
        }

        public GamePlugin getGamePlugin()
        {
            return plugin;
        }

        public String getPieceName()
        {
            return pieceName;
        }

        public String getClassName()
        {
            return className;
        }

        public boolean isLibraryPiece()
        {
            return false;
        }

        /**
         * The counter image of the first facing, or null when it cannot be read.
         */
        public ImageIcon getImageIcon()
        {
            try
            {
                return Util.loadImage(Util.getFullPath(plugin.getPluginDir(), imagePattern.replace('#', 'a'),
                    GUB.loadFilesAsResource()), GUB.loadFilesAsResource());
            } catch(FileNotFoundException e)
            {
                return null;
            }
        }

        public String getImagePattern()
        {
            return imagePattern;
        }

        public String getTotalBreakdown()
        {
            return breakdown;
        }

        public String getFirstBreakdown()
        {
            return getBreakdownPart(0);
        }

        /**
         * The i-th part of the breakdown, or "" past its end.
         */
        public String getBreakdownPart(int i)
        {
            String[] parts = breakdown.split("/");
            return i < parts.length ? parts[i] : "";
        }

        public boolean equals(Object obj)
        {
            return obj instanceof GamePieceDefinition
                && breakdown.equals(((GamePieceDefinition) obj).breakdown)
                && pieceName.equals(((GamePieceDefinition) obj).pieceName);
        }

        public int hashCode()
        {
            return breakdown.hashCode();
        }

        public String toString()
        {
            return pieceName;
        }
    }
}
