package gub.plugins.game.fne;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUB;
import gub.GameController;
import gub.GamePanel;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.event.TerrainEvent;
import gub.event.TerrainListener;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fne.dlg.AllSelectedInfoPanels;
import gub.plugins.game.fne.gp.UnitGamePiece;
import gub.plugins.game.fne.gp.UnitGamePieceAttributes;
import gub.tp.TerrainPiece;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.tabwin.TabWindow;
import pd.pfranz.util.HexMapUtil;

/**
 * Game panel for the FNE plugin. It reports piece, board and terrain events from its controller as
 * chat lines, forwards some of them to the FNE server when connected, and keeps one battle tab per
 * battle hex.
 */
public class FNEGamePanel extends GamePanel implements PieceListener, BoardListener, TerrainListener {
    /**
     * Keyed by getWindowTabKey(hex), with BattlePanelWindowTab values. A Hashtable accepts no null
     * keys or values.
     */
    Hashtable battlePanels = new Hashtable();
    EconomicsFormPanel econForm;
    
    protected JPanel infoPanel;
    protected TabWindow econFormContainer;
    protected TabWindow infoPanelContainer;
    
    public FNEGamePanel(ChatFrame container, GamePanel.Configuration conf) {
        super(container, conf);
    }
    
    public void initGameBoardController(GamePlugin plugin) {
      // This panel registers for all three event kinds on the new controller, so events reach it
      // only after this method has run.
      controller = new FNEGameBoardController( null, GUB.getGUB().getProperties(), plugin);
      controller.addPieceListener(this);
      controller.addBoardListener(this);
      controller.addTerrainListener(this);
    }

    /**
     * Puts each existing battle tab back into the floating or docked state the board asks for. The
     * info panel tab is built anew on every call.
     */
    protected void initFloatingWindows() {
        super.initFloatingWindows();

        // Create the info panel tab.
        createInfoPanel();
        FNEGameBoard board = (FNEGameBoard) getGameBoard();
        
        // battlePanels is set only by its field initializer. In Java that runs after the
        // superclass constructor returns, so an override reached from that constructor would see
        // null here.
        if (battlePanels != null) {
            for (Enumeration e = battlePanels.keys() ; e.hasMoreElements() ;) {
                BattlePanelWindowTab panel = (BattlePanelWindowTab)battlePanels.get(e.nextElement());
                // convertTabWindow may hand back a different window, so the stored container is
                // replaced with its result.
                panel.setContainer(convertTabWindow(panel.getContainer(), board.isBattleBoardFloating()));
            }
        }
    }
    
    public void updateTitle() {
        super.updateTitle();
        if (battlePanels != null) {
            for (Enumeration e = battlePanels.keys() ; e.hasMoreElements() ;) {
                BattlePanelWindowTab panel = (BattlePanelWindowTab)battlePanels.get(e.nextElement());
                updateTitle(panel.getContainer());
            }
        }
    }
    
    /**
     * Each tab's container is swapped for the converted window. Callers must read getContainer()
     * again afterwards and not keep the old one.
     */
    public void convertBattleBoardsToFloating(boolean floating) {
        if (battlePanels != null) {
            for (Enumeration e = battlePanels.keys() ; e.hasMoreElements() ;) {
                BattlePanelWindowTab panel = (BattlePanelWindowTab)battlePanels.get(e.nextElement());
                panel.setContainer(convertTabWindow(panel.getContainer(), floating));
            }
        }
    }
    
    public void convertInfoPanelToFloating(boolean floating) {
        infoPanelContainer = convertTabWindow(infoPanelContainer, floating);
    }
    
    /**
     * Dispatches on the attribute name. Attributes not listed here are ignored.
     */
    public void pieceEvent(PieceEvent pe) {
        System.out.println("STBTMP - pieceEvent - I have received a PieceEvent.");
        System.out.println("STBTMP - pieceEvent - Type is /" + pe.getType() + "/");
        System.out.println("STBTMP - pieveEvent - Attribute is /" + pe.getAttribute() + "/");

        if ("boardLocation".equals(pe.getAttribute())) {
            processBoardLocationPieceEvent(pe);
        }
        else if ("status".equals(pe.getAttribute())) {
            processStatusPieceEvent(pe);
        }
        else if ("system".equals(pe.getAttribute())) {
            processSystemPieceEvent(pe);
        }
        else if ("fighters".equals(pe.getAttribute())) {
            processFighterPieceEvent(pe);
        }
        else if ("num_of_pdus".equals(pe.getAttribute())) {
            processNumberOfPDUPieceEvent(pe);
        }
    }

    /**
     * The event is skipped if its piece or the piece's attributes can't be found. The problem is
     * logged to both stdout and stderr. Only ADD and UPDATE produce a chat line.
     */
    public void terrainEvent(TerrainEvent te) {
        System.out.println("STBTMP:FNEGamePanel.terrainEvent:" + te.getId() + ":" + te.getType());
        TerrainPiece tp = getGameController().getTerrainPiece(te.getId());
        if (tp == null) {
            System.out.println("On a terrain event, somehow the piece is null. " + te.getType() + ":" + te.getSentBy() + ":" + te.getId());
            System.err.println("On a terrain event, somehow the piece is null. " + te.getType() + ":" + te.getSentBy() + ":" + te.getId());
            return;
        }
        if (tp.getAttributes() == null) {
            System.out.println("On a terrain event, somehow the attributes are null. " + te.getType() + ":" + te.getSentBy() + ":" + te.getId());
            System.err.println("On a terrain event, somehow the attributes are null. " + te.getType() + ":" + te.getSentBy() + ":" + te.getId());
            return;
        }
        
        if (te.getType().equals(TerrainEvent.ADD)) {                                                                           
          message(1, te.getSentBy() + " has added " + tp.getAttributes().getChatLineID() + " at " + tp.getAttributes().getChatLineLocation() + ".", "Game Piece Style");
        }
        
        if (te.getType().equals(TerrainEvent.UPDATE)) {
          // No old information is kept, so only the terrain ID and location are reported.
          System.out.println("STBTMP:terrainEventChange:" + tp.getAttributes().getChatLineID());
          message(1, te.getSentBy() + " has changed " + tp.getAttributes().getChatLineID() + " at " + tp.getAttributes().getChatLineLocation() + ".", "Game Piece Style");
        }
    }
    
    /**
     * The old and new values must be Integer, or the cast throws ClassCastException.
     */
    private void processNumberOfPDUPieceEvent(PieceEvent pe) {
        UnitGamePiece gp = (UnitGamePiece)getGameController().getGamePiece(pe.getId());
        message(1, pe.getSentBy() + " has changed the number of PDUs on " + 
                gp.getChatLineID() + " from " + (Integer)pe.getOldValue() +  " to " +
                (Integer)pe.getNewValue(), "Game Piece Style");
    }
    
    /**
     * The fighter count arrives as Double, unlike the Integer PDU count.
     */
    private void processFighterPieceEvent(PieceEvent pe) {
        UnitGamePiece gp = (UnitGamePiece)getGameController().getGamePiece(pe.getId());
        message(1, pe.getSentBy() + " has changed the number of fighters on " + 
                gp.getChatLineID() + " from " + (Double)pe.getOldValue() +  " to " +
                (Double)pe.getNewValue(), "Game Piece Style");
    }
    
    /**
     * A system change is only forwarded to the server, and no chat line is written. The piece is
     * looked up only when a connection exists.
     */
    private void processSystemPieceEvent(PieceEvent pe) {
        // If we are connected to a server, then update the server.
        if (((FNEGamePlugin)getGamePlugin()).isConnectedToFNEServer()) {
            UnitGamePiece gp = (UnitGamePiece)getGameController().getGamePiece(pe.getId());
            ((FNEGamePlugin)getGamePlugin()).sendSystemChangeToFNEServer(gp, (String)pe.getOldValue(), (String)pe.getNewValue());
        }
    }
    
    /**
     * The status change goes to the server first. It is reported in chat whether or not a server
     * is connected.
     */
    private void processStatusPieceEvent(PieceEvent pe) {
        // If we are connected to a server, then update the server.
        UnitGamePiece gp = (UnitGamePiece)getGameController().getGamePiece(pe.getId());
        if (((FNEGamePlugin)getGamePlugin()).isConnectedToFNEServer()) {
            ((FNEGamePlugin)getGamePlugin()).sendStatusChangeToFNEServer(gp, (String)pe.getOldValue(), (String)pe.getNewValue());
        }
        message(1, pe.getSentBy() + " has changed the status of " + gp.getChatLineID() + " from " +
                (String)pe.getOldValue() + " to " + (String)pe.getNewValue(), "Game Piece Style");
    }
    
    /**
     * The server receives every move made on this board, including undos and stacked pieces, but
     * not moves that came from the server or other players. Chat reporting below is narrower.
     */
    private void processBoardLocationPieceEvent(PieceEvent pe) {
        UnitGamePiece gp = (UnitGamePiece)getGameController().getGamePiece(pe.getId());

        // If we are connected to a server, then update the server.
        if (pe.isLocal() && ((FNEGamePlugin)getGamePlugin()).isConnectedToFNEServer()) {
            ((FNEGamePlugin)getGamePlugin()).sendMoveToFNEServer(gp, (BoardLocation)pe.getOldValue(), (BoardLocation)pe.getNewValue());
        }
        
        // Only report moves of pieces that are not stacked on another piece.
        if (gp.getStackPiece()==null || gp.getStackPiece().equals("")) {
            // On undo the piece already sits at its restored location, so the formatted
            // "boardLocation" names where it went back to.
            if (pe.isUndo()) {
                message(1, pe.getSentBy() + " has taken back move of " + gp.getChatLineID() + " to " +
                        gp.getAttributeObject().getFormattedAttribute("boardLocation"), "Game Piece Style");            
            } else {
                // Check the range to see if it is across more than one hex.
                BoardLocation oldLoc = (BoardLocation)pe.getOldValue();
                BoardLocation newLoc = (BoardLocation)pe.getNewValue();
                // Hex distance between the old and new location. For example, a move to an
                // adjacent hex gives 1 and counts as a normal move, two hexes away gives 2 and
                // counts as "strategic", and the same hex gives 0.
                int range = HexMapUtil.range(oldLoc, newLoc, getGameBoard().getMap().getOddTop());
                if (range > 1) {
                    message(1, pe.getSentBy() + " has moved " + gp.getChatLineID() + " strategically to " +
                            gp.getAttributeObject().getFormattedAttribute("boardLocation"), "Game Piece Style");         
                } else {
                    message(1, pe.getSentBy() + " has moved " + gp.getChatLineID() + " to " +
                            gp.getAttributeObject().getFormattedAttribute("boardLocation"), "Game Piece Style");        
                }
            }
        }
    }
    
    public void setChannelName(String name) {
        super.setChannelName(name);
        // Room setup uses the name just stored by the superclass.
        setupRoom(name);
    }
    
    /**
     * Tab key for a battle hex: the formatted location, plus "/system" when the system is
     * non-empty. If the location formats as "0102" and the system is "Alpha", the key is
     * "0102/Alpha"; with a null or empty system it is just "0102". It matches
     * BattlePanelWindowTab.getBattlePanelPrefix().
     */
    public String getWindowTabKey(BattleHex hex) {
        String key = getGameBoard().formatBoardLocation(hex.getLoc());
        if (hex.getSystem() != null && hex.getSystem().length() > 0) {
            key += "/" + hex.getSystem();
        }
        
        return key;
    }

    /**
     * Only "MsgBoardPcAdded" events with shown attributes are reported, and only for unit types 1
     * and 3. Other types add no chat line.
     */
    public void boardEvent(BoardEvent e) {
        System.out.println("STB - Received board event of type " + e.getType());
        
        if ("MsgBoardPcAdded".equals(e.getType())) {
            UnitGamePieceAttributes attribs = (UnitGamePieceAttributes)e.getObject();
            
            if (attribs != null && attribs.isShown()) {
                if (attribs.getUnitType() == 1) {
                    StringBuffer buf = new StringBuffer("Fleet ");
                    buf.append(attribs.getLabel());
                    buf.append(" has been added at ");
                    buf.append(attribs.getFormattedAttribute("boardLocation"));
                    message(1, buf.toString(), "Game Piece Style");
                }
                
                if (attribs.getUnitType() == 3) {
                    StringBuffer buf = new StringBuffer(attribs.getRace());
                    buf.append(" ");
                    buf.append(attribs.getDesignator());
                    buf.append(" has been added ");

                    String fleetName = attribs.getFleetName();
                    // Only an empty name leaves out the fleet clause; any other value, including
                    // null, is appended.
                    if (!"".equals(fleetName)) {
                        buf.append("to fleet ");
                        buf.append(fleetName);
                        buf.append(" ");
                    }
                    
                    buf.append("at ");
                    buf.append(attribs.getFormattedAttribute("boardLocation"));
                    message(1, buf.toString(), "Game Piece Style");
                }
            }
        }
    }
    
    /**
     * Re-implements the method in GamePanel to allow sending text messages to 
     * the server if required.
     */
    public void processText(String text) {
        // The text is handled locally first and then forwarded when a server is connected.
        super.processText(text);
        if (((FNEGamePlugin)getGamePlugin()).isConnectedToFNEServer()) {
            ((FNEGamePlugin)getGamePlugin()).sendMessageToFNEServer(text);
        }
    }
    
    /**
     * Creates a window tab containing the Economics Form if one is not already present.
     */
    public void createEconomicsForm() {
        // At most one economics form exists while econFormContainer is set. Later calls return
        // without doing anything.
        if (econFormContainer != null) {
            return;
        }

        econForm = new EconomicsFormPanel((FNEGamePlugin)getGamePlugin());
        econFormContainer = createTabWindow("Economics Form", econForm, false);
    }

    /**
     * Creates a window tab containing the info panels of the selected units.
     */
    public void createInfoPanel() {
        infoPanel = new JPanel();
        infoPanelContainer = createTabWindow("Selected Information", infoPanel, false);

        // The selection starts as an empty list.
        AllSelectedInfoPanels panel = new AllSelectedInfoPanels(new ArrayList(), getGameController());
        infoPanel.add(panel);
    }

    /**
     * Creates a tab to display all of the battle board information for the ships in a hex and 
     * optionally selects the tab. Does nothing if the tab already exists.
     * @param hex Battle hex to create the Battle Panel for.
     * @param select true to select the new tab.
     */
    public void createBattleView(BattleHex hex, boolean select) {
        // Creates the tab docked, selects it if asked, floats it if the board says so, and only
        // then registers it. A second call for the same key does nothing.
        String key = getWindowTabKey(hex);
        
        // Do nothing if the key already exist. Tab already exist.
        if (battlePanels.containsKey(key)) {
            return;
        }

        FNEGameBoard board = (FNEGameBoard) getGameBoard();
        BattlePanelWindowTab panel = new BattlePanelWindowTab(getGameController(), hex);
        panel.setContainer(createTabWindow(panel.getBattlePanelTitle(), panel.getBattlePanel(), false));

        // Select the tab if requested.
        if (select) {
            // Selection happens before the float conversion, while the tab still sits in the main
            // tabs. The component's parent is what the tabbed pane selects.
            getTabsMain().setSelectedComponent(panel.getContainer().getComponent().getParent());
        }
        
        // Convert to floating if requested.
        if (board.isBattleBoardFloating()) {
            panel.setContainer(convertTabWindow(panel.getContainer(), true));
        }
        
        // Add the panel to the Hashtable.
        battlePanels.put(key, panel);
    }
    
    /**
     * Removes the battle panel tab of a hex, if present.
     * @param hex Battle hex to remove the Battle Panel from.
     */    
    public void removeBattleView(BattleHex hex) {
        // A hex with no tab is ignored. The tab window is removed before its entry is dropped.
        String key = getWindowTabKey(hex);
        if (battlePanels.containsKey(key)) {
            FNEGameBoard board = (FNEGameBoard) getGameBoard();
            BattlePanelWindowTab panel = (BattlePanelWindowTab)battlePanels.get(key);
            panel.getContainer().remove();
            
            battlePanels.remove(key);
        }
    }
    
    /**
     * Removes the battle board of a side from the battle panel of a hex.
     * @param hex Battle hex.
     * @param side Side whose board is removed.
     */
    public void removeBattleBoard(BattleHex hex, String side) {
        // createBattleView must have run for this hex first, otherwise this throws. The same
        // applies to the board and ship methods below.
        String key = getWindowTabKey(hex);
        // An error has occurred, previous call should have created the window.
        if (!battlePanels.containsKey(key)) {
            throw new RuntimeException("Somehow a board was attempted to be removed from a non-existent hex.");
        }
        
        // Get the panel and remove the board.
        BattlePanelWindowTab panel = (BattlePanelWindowTab)battlePanels.get(key);
        panel.getBattlePanel().removeBattleBoard(side);
    }
    
    /**
     * Adds a battle board for a side to the battle panel of a hex.
     * @param hex Battle hex.
     * @param side Side the board belongs to.
     * @param active true if the board is active.
     */
    public void addBattleBoard(BattleHex hex, String side, boolean active) {
        String key = getWindowTabKey(hex);

        // An error has occurred, previous call should have created the window.
        if (!battlePanels.containsKey(key)) {
            throw new RuntimeException("Somehow a board was attempted to be added to a non-existent hex.");
        }
        
        // The board panel starts with an empty ship list and gets the inverse of active.
        BattleBoardPanel board = new BattleBoardPanel(new Vector(), getGameController(), ! active, hex, side);
        
        BattlePanelWindowTab panel = (BattlePanelWindowTab)battlePanels.get(key);
        panel.getBattlePanel().addBattleBoard(side, board, active);
    }
    
    /**
     * Adds ships to a particular board.
     * @param hex Battle hex.
     * @param side Side whose board the ships are added to.
     * @param ships Array of ships to be added to the battle board.
     */
    public void addShipsToBattle(BattleHex hex, String side, UnitGamePiece[] ships) {
        String key = getWindowTabKey(hex);

        // An error has occurred, previous call should have created the window.
        if (!battlePanels.containsKey(key)) {
            throw new RuntimeException("Somehow ships were attempted to be added to a non-existent battle hex.");
        }

        BattlePanelWindowTab panel = (BattlePanelWindowTab)battlePanels.get(key);
        panel.getBattlePanel().addShipsToBoard(side, ships);
    }
    
    /**
     * Remove ships from a board.
     * @param hex Battle hex.
     * @param side String of whose ships are to be removed.
     * @param ships Array of ships to remove.
     */
    public void removeShipsFromBattle(BattleHex hex, String side, UnitGamePiece[] ships) {
        String key = getWindowTabKey(hex);

        // An error has occurred, previous call should have created the window.
        if (!battlePanels.containsKey(key)) {
            throw new RuntimeException("Somehow ships were attempted to be removed from a non-existent battle hex.");
        }

        BattlePanelWindowTab panel = (BattlePanelWindowTab)battlePanels.get(key);
        // Reports the number of ships passed in, before they are removed.
        message(1, "" + ships.length + " ships have been removed from the battle board at " + 
                getGameBoard().formatBoardLocation(hex.getLoc()), "Game Piece Style");
        
        panel.getBattlePanel().removeShipsFromBoard(side, ships);
    }
    
    /**
     * Panels are matched by location and system rather than by key. Every matching panel is
     * updated.
     */
    public void assignBattleOrders(BattleHex hex, String side) {
        // Go through all the battle panels.
        for (Enumeration e = battlePanels.elements() ; e.hasMoreElements() ;) {
            BattlePanelWindowTab panel = (BattlePanelWindowTab)e.nextElement();
            
            if (panel == null) {
                continue;
            }
            
            if (panel.getLoc().equals(hex.getLoc()) && sameSystem(panel.getSystem(), hex.getSystem())) {
                panel.getBattlePanel().assignBattleOrders(side);
            }
        }
    }
    
    public void changeVBIR(BattleHex hex) {
        for (Enumeration e = battlePanels.elements() ; e.hasMoreElements() ;) {
            BattlePanelWindowTab panel = (BattlePanelWindowTab)e.nextElement();
            
            if (panel == null) {
                continue;
            }
            
            if (panel.getLoc().equals(hex.getLoc()) && sameSystem(panel.getSystem(), hex.getSystem())) {
                panel.getBattlePanel().refreshStateInformation();
            }
        }
    }
    
    public void markBattleStateRequest(BoardLocation loc, String system, String side, String state) {
        for (Enumeration e = battlePanels.elements() ; e.hasMoreElements() ;) {
            BattlePanelWindowTab panel = (BattlePanelWindowTab)e.nextElement();
            
            if (panel == null) {
                continue;
            }
            
            if (panel.getLoc().equals(loc) && sameSystem(panel.getSystem(), system)) {
                panel.getBattlePanel().markBattleStateRequest();
            }
        }
    }
    
    public void changeBattleState(BattleHex hex) {
        for (Enumeration e = battlePanels.elements() ; e.hasMoreElements() ;) {
            BattlePanelWindowTab panel = (BattlePanelWindowTab)e.nextElement();
            
            if (panel == null) {
                continue;
            }
            
            if (panel.getLoc().equals(hex.getLoc()) && sameSystem(panel.getSystem(), hex.getSystem())) {
                panel.getBattlePanel().changeBattleState();
            }
        }
    }
    
    private static boolean sameSystem(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    protected void setupRoom(String name) {
        FNEGameBoard board = (FNEGameBoard) getGameBoard();
    }    
     
    
    /**
     * Counts the users in the room, including this user, and decides whether this client creates
     * the room or joins it.
     */
    class SetupGameRunnable extends ChatPanel.UserListRunnable {
        public void run(List userList) {
            int numOfNicks = userList.size();

            String users[] = (String[]) userList.toArray(new String[0]);

            if (users != null) {
                int count = users.length;
                GUB gubInstance = GUB.getGUB();
                boolean found = false;
                for (int i = 0; i < users.length; i++) {
                    // Each listed name is canonicalized before comparing it with this user's name.
                    if (gubInstance.canonicalizeUserName(users[i]).equals(gubInstance.getUserName())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    count++;
                }
                // This user is counted even if missing from the list. For example, ["a", "b"]
                // without this user gives 3, and an empty list gives 1, which leads to the
                // first-user path.
                numOfNicks = Math.max(numOfNicks, count);
            }

            // Outside offline mode, an empty room switches the board to observer mode.
            if (numOfNicks == 0 && !GUB.getGUB().isWorkOffline()) {
                getGameBoard().setCurrentMode("Observer");
                return;
            }

            if (numOfNicks == 1) {
                firstUserCreatesRoom();
            } else {
                nextUserJoinsRoom();
            }
        }

        void firstUserCreatesRoom() {
            
        }
        
        void nextUserJoinsRoom() {
            
        }
    }
          
    
    /**
     * BattlePanelWindowTab acts as a container for the BattlePanel and the container in which it exists.
     */
    class BattlePanelWindowTab {
        BattlePanel panel = null;
        TabWindow container = null;
        GameController gc = null;
        private BattleHex hex;
        
        public BattleHex getHex() {
            return hex;
        }
        
        public BoardLocation getLoc() {
            return hex.getLoc();
        }
        
        public String getSystem() {
            return hex.getSystem();
        }

        /**
         * Same format as FNEGamePanel.getWindowTabKey, so the tab title equals its map key.
         */
        public String getBattlePanelPrefix() {
            String prefix = gc.getGameBoard().formatBoardLocation(hex.getLoc());
            if (hex.getSystem() != null && hex.getSystem().length() > 0) {
                prefix += "/" + hex.getSystem();
            }
            return prefix;
        }
        
        public String getBattlePanelTitle() {
            String title = getBattlePanelPrefix();
            return title;
        }
        
        public BattlePanelWindowTab(GameController gc, BattleHex hex) {
            this.gc = gc;
            this.hex = hex;
            this.panel = new BattlePanel(hex, gc);
        }

        public TabWindow getContainer() {
            return container;
        }
        public void setContainer(TabWindow w) {
            container = w;
        }
        public BattlePanel getBattlePanel() {
            return panel;
        }
    }
}
