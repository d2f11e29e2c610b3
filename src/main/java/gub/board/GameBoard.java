package gub.board;

import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.board.alarm.AlarmController;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.SinglePieceAttributeDlg;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.map.Map;

/**
 * The board: paints the plug-in's map and the pieces on it, selects pieces with the mouse and moves
 * them by dragging. The per-board state (properties, alarms, range trackers, window positions)
 * lives in its GameBoardAttributes.
 */
public class GameBoard extends JPanel implements PieceListener, BoardListener {
    public static final String ACTION_REMOVE_PIECES = "ACTION_REMOVE_PIECES";
    public static final String ACTION_CLEAR_SELECTION = "ACTION_CLEAR_SELECTION";
    public static final String RANGE_RINGS = "rangeRings";
    /** shared attribute: the size of the board in cells, when set apart from the game definition */
    public static final String BOARD_SIZE = "boardSize";
    /** pixels between the pieces of one stack */
    static final int STACK_OFFSET = 4;
    static final int MARGIN = 10;

    protected GameController gc;
    protected GameBoardAttributes attribs;
    protected GameBoardPopupMenu popupMenu;
    protected Vector selected = new Vector();
    protected BoardLocation addPieceLocation;
    protected String currentMode;
    Map map;
    JComponent actionBar;
    MapOverlay mapOverlay;
    JPanel userInterface;
    JScrollPane scroller;
    AlarmController alarmController;
    BoardLocation dragFrom;
    BoardLocation dragTo;
    /** while above 0 a dialog of a piece is up and the board ignores the mouse */
    int lockCount;

    public GameBoard(GameController gc) {
        this.gc = gc;
        setLayout(null);
        setBackground(Color.white);
        setOpaque(true);
        setFocusable(true);
        attribs = createAttributes();
        currentMode = gc.getGamePlugin().getInitialPlayerMode();
        popupMenu = createPopupMenu();
        MouseHandler mh = new MouseHandler();
        addMouseListener(mh);
        addMouseMotionListener(mh);
        addKeyStrokeBindings();
        gc.addPieceListener(this);
        gc.addBoardListener(this);
    }

    // ---------------------------------------------------------------- overridable parts

    public GameBoardAttributes createAttributes() {
        return new GameBoardAttributes(getGamePlugin().getPluginId());
    }

    public GameBoardPopupMenu createPopupMenu() {
        return new GameBoardPopupMenu(this);
    }

    /**
     * A bar of plug-in controls shown above the board (onPiecesDlg false) and in the pieces window
     * (onPiecesDlg true); the base board has none.
     */
    public JComponent createActionBar(boolean onPiecesDlg) {
        return null;
    }

    // ---------------------------------------------------------------- access

    public GameController getGameController() {
        return gc;
    }

    public GamePlugin getGamePlugin() {
        return gc.getGamePlugin();
    }

    public GamePanel getGamePanel() {
        return gc.getGamePanel();
    }

    public GameControlUI getPieceDlg() {
        return getGamePanel() == null ? null : getGamePanel().getPieceDlg();
    }

    public Frame getFrame() {
        return Util.getFirstFrame(this);
    }

    public Frame notifyFrame() {
        return getFrame();
    }

    /** The frame the board is shown in, to put dialogs over. */
    public Frame getGameBoardFrame() {
        return getFrame();
    }

    public GameFrame getGameFrame() {
        return getGamePlugin().getGameFrame();
    }

    /** The component dialogs about the board are shown over. */
    public Component notifyParentComponent() {
        return this;
    }

    public void lockParentComp() {
        lockCount++;
    }

    public void unlockParentComp() {
        if (lockCount > 0) {
            lockCount--;
        }
    }

    public boolean isParentCompLocked() {
        return lockCount > 0;
    }

    public GameBoardPopupMenu getPopupMenu() {
        return popupMenu;
    }

    public JComponent getActionBar() {
        if (actionBar == null) {
            actionBar = createActionBar(false);
        }
        return actionBar;
    }

    /**
     * The board in a scroll pane, under the popup menu's toolbar and the action bar.
     */
    public Component getUserInterface() {
        if (userInterface == null) {
            userInterface = new JPanel(new BorderLayout());
            JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            north.add(popupMenu.createToolBar());
            if (getActionBar() != null) {
                north.add(getActionBar());
            }
            scroller = new JScrollPane(this);
            scroller.getVerticalScrollBar().setUnitIncrement(16);
            scroller.getHorizontalScrollBar().setUnitIncrement(16);
            userInterface.add(north, BorderLayout.NORTH);
            userInterface.add(scroller, BorderLayout.CENTER);
        }
        return userInterface;
    }

    public GameBoardAttributes getBoardAttributeObject() {
        return attribs;
    }

    public void setBoardAttributeObject(GameBoardAttributes obj) {
        attribs = obj;
        map = null;
        revalidate();
        repaint();
    }

    public String getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(String mode) {
        currentMode = mode;
    }

    // ---------------------------------------------------------------- geometry

    /**
     * The plug-in's map, sized from the game definition and the board attributes' cell size.
     */
    public Map getMap() {
        if (map == null) {
            map = getGamePlugin().getGameDefinition().getMap();
            if (map.getMapSize() == null) {
                map.setMapSize(getGamePlugin().getGameDefinition().getBoardSize());
            }
            if (attribs != null && attribs.cellSize > 0) {
                map.setCellSize(attribs.cellSize);
            }
        }
        Object size = attribs == null ? null : attribs.getSharedAttribute(BOARD_SIZE);
        if (size instanceof BoardLocation && !size.equals(map.getMapSize())) {
            map.setMapSize((BoardLocation)size);
        }
        return map;
    }

    public BoardLocation getBoardSize() {
        return getMap().getMapSize();
    }

    /** Resizes the board; share sends the size to the other players too. */
    public void setBoardSize(BoardLocation size, boolean share) {
        if (share) {
            fireBoardSetAttributeEvent(BOARD_SIZE, getBoardSize(), size);
        } else {
            attribs.setSharedAttribute(BOARD_SIZE, size);
        }
        revalidate();
        repaint();
    }

    public MapOverlay getMapOverlay() {
        return mapOverlay;
    }

    /** Colours and symbols drawn over the cells; null for none. */
    public void setMapOverlay(MapOverlay overlay) {
        mapOverlay = overlay;
        resetMapImage();
    }

    public String formatBoardLocation(BoardLocation loc) {
        return loc == null ? "" : getMap().formatBoardLocation(loc);
    }

    public BoardLocation calcBoardLocation(int x, int y) {
        return getMap().getLocation(new Point(x, y));
    }

    public Point getCenterOfBoardLocation(BoardLocation loc) {
        return getMap().getCenter(loc);
    }

    /**
     * Size of the box a piece image is drawn in: twice the distance from a cell's top-left corner
     * to its centre.
     */
    public Point getImageSize() {
        BoardLocation loc = new BoardLocation(1, 1);
        Point pos = getMap().getImagePosition(loc);
        Point center = getMap().getCenter(loc);
        return new Point((center.x - pos.x) * 2, (center.y - pos.y) * 2);
    }

    public Point getImageLocationFromBoardLocation(int x, int y) {
        return getMap().getImagePosition(new BoardLocation(x, y));
    }

    public BoardLocation getAddPieceLocation() {
        return addPieceLocation;
    }

    public void setAddPieceLocation(BoardLocation loc) {
        addPieceLocation = loc;
    }

    public Dimension getPreferredSize() {
        Dimension d = getMap().getDimension();
        return new Dimension(d.width + MARGIN, d.height + MARGIN);
    }

    /**
     * Scrolls the board so that the given board pixel is in the middle of the view.
     */
    public void centerBoard(int x, int y) {
        if (scroller == null) {
            return;
        }
        JViewport vp = scroller.getViewport();
        Dimension ext = vp.getExtentSize();
        Dimension size = getPreferredSize();
        int nx = Math.max(0, Math.min(x - ext.width / 2, size.width - ext.width));
        int ny = Math.max(0, Math.min(y - ext.height / 2, size.height - ext.height));
        vp.setViewPosition(new Point(nx, ny));
    }

    // ---------------------------------------------------------------- pieces and painting

    public Vector getGamePieces(boolean onBoard) {
        return gc.getGamePieces(onBoard);
    }

    /**
     * Pieces drawn on the board with their drawing positions, bottom of each stack first.
     */
    protected Vector getPiecePositions() {
        Vector result = new Vector();
        Vector pieces = getGamePieces(true);
        if (pieces == null) {
            return result;
        }
        Hashtable stackSizes = new Hashtable();
        for (int i = 0; i < pieces.size(); i++) {
            GamePiece gp = (GamePiece)pieces.elementAt(i);
            BoardLocation loc = gp.getBoardLocation();
            if (loc == null) {
                continue;
            }
            Integer n = (Integer)stackSizes.get(loc);
            int k = n == null ? 0 : n.intValue();
            stackSizes.put(loc, new Integer(k + 1));
            Point pt = getImageLocationFromBoardLocation(loc.x, loc.y);
            pt.translate(k * STACK_OFFSET, k * STACK_OFFSET);
            result.addElement(new Object[] {gp, pt});
        }
        return result;
    }

    /**
     * The piece drawn last in the hex, or null.
     */
    public GamePiece getTopPieceAt(BoardLocation loc) {
        Vector pieces = getPiecePositions();
        for (int i = pieces.size() - 1; i >= 0; i--) {
            GamePiece gp = (GamePiece)((Object[])pieces.elementAt(i))[0];
            if (loc.equals(gp.getBoardLocation())) {
                return gp;
            }
        }
        return null;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Rectangle clip = g.getClipBounds();
        if (clip == null) {
            clip = new Rectangle(0, 0, getWidth(), getHeight());
        }
        g.setColor(Color.black);
        if (mapOverlay != null) {
            mapOverlay.draw(g, getMap());
        }
        g.setColor(Color.black);
        getMap().draw(g, clip, this);
        Point size = getImageSize();
        Vector pieces = getPiecePositions();
        for (int i = 0; i < pieces.size(); i++) {
            Object[] entry = (Object[])pieces.elementAt(i);
            GamePiece gp = (GamePiece)entry[0];
            Point pt = (Point)entry[1];
            gp.renderComponent(g, pt.x, pt.y);
            if (selected.contains(gp)) {
                g.setColor(Color.red);
                g.drawRect(pt.x, pt.y, size.x - 1, size.y - 1);
                g.drawRect(pt.x + 1, pt.y + 1, size.x - 3, size.y - 3);
            }
        }
        paintRangeRings(g);
        if (dragTo != null && !dragTo.equals(dragFrom)) {
            Point pt = getImageLocationFromBoardLocation(dragTo.x, dragTo.y);
            g.setColor(Color.blue);
            g.drawRect(pt.x, pt.y, size.x - 1, size.y - 1);
        }
        for (int i = 0; i < getComponentCount(); i++) {
            if (getComponent(i) instanceof StringEnd) {
                ((StringEnd)getComponent(i)).paintString(g);
            }
        }
    }

    /**
     * Circles at each range of the range ring list around the selected pieces.
     */
    protected void paintRangeRings(Graphics g) {
        List rings = getRangeRings();
        if (rings.isEmpty() || selected.isEmpty()) {
            return;
        }
        Map m = getMap();
        int step = m.getCenter(new BoardLocation(1, 2)).y - m.getCenter(new BoardLocation(1, 1)).y;
        g.setColor(Color.magenta);
        for (int i = 0; i < selected.size(); i++) {
            BoardLocation loc = ((GamePiece)selected.elementAt(i)).getBoardLocation();
            if (loc == null) {
                continue;
            }
            Point c = m.getCenter(loc);
            for (int j = 0; j < rings.size(); j++) {
                int r = ((Integer)rings.get(j)).intValue() * step;
                g.drawOval(c.x - r, c.y - r, 2 * r, 2 * r);
            }
        }
    }

    public List getRangeRings() {
        List rings = (List)getProperty(RANGE_RINGS);
        return rings == null ? new ArrayList() : rings;
    }

    public void setRangeRings(List rings) {
        attribs.setProperty(RANGE_RINGS, new Vector(rings));
        repaint();
    }

    public Image captureBoard() {
        Dimension d = getPreferredSize();
        BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setClip(0, 0, d.width, d.height);
        paintComponent(g);
        g.dispose();
        return img;
    }

    public void resetMapImage() {
        repaint();
    }

    // ---------------------------------------------------------------- selection

    /**
     * Selects the piece; clear first drops the pieces selected before.
     */
    public void setCurrentGamePiece(GamePiece gp, boolean clear) {
        if (clear) {
            selected.removeAllElements();
        }
        if (gp != null && !selected.contains(gp)) {
            selected.addElement(gp);
        }
        selectionChanged();
    }

    public void addSelectedGamePiece(GamePiece gp) {
        setCurrentGamePiece(gp, false);
    }

    public void setSelectedGamePiece(List pieces) {
        selected.removeAllElements();
        if (pieces != null) {
            for (int i = 0; i < pieces.size(); i++) {
                if (pieces.get(i) != null && !selected.contains(pieces.get(i))) {
                    selected.addElement(pieces.get(i));
                }
            }
        }
        selectionChanged();
    }

    public Vector getSelectedGamePieces() {
        return new Vector(selected);
    }

    /**
     * Tells listeners of the "selectedPieces" property (the pieces window) and repaints.
     */
    protected void selectionChanged() {
        firePropertyChange("selectedPieces", null, getSelectedGamePieces());
        repaint();
    }

    /**
     * Sets the board location of each piece through its attributes, so the change is an event of
     * the piece.
     */
    public void movePiecesTo(Vector pieces, BoardLocation loc) {
        for (int i = 0; i < pieces.size(); i++) {
            GamePiece gp = (GamePiece)pieces.elementAt(i);
            if (!loc.equals(gp.getBoardLocation()) && gp.isLegalMove(gp.getBoardLocation(), loc)) {
                gp.setBoardLocation(loc);
            }
        }
    }

    /**
     * Moves each piece (pieces or their attributes) forward along its facing by that many hexes;
     * a negative count takes back the last move of each.
     */
    public static void movePieces(GameController gc, int hexes, Vector pieces) {
        Map map = gc.getGameBoard().getMap();
        for (int i = 0; i < pieces.size(); i++) {
            Object obj = pieces.elementAt(i);
            GamePiece gp = obj instanceof GamePiece ? (GamePiece)obj
                : gc.getGamePiece(((GamePieceAttributes)obj).getID());
            if (gp == null || gp.getBoardLocation() == null) {
                continue;
            }
            if (hexes < 0) {
                gp.undoMove();
                continue;
            }
            int facing = gp instanceof FacingGamePiece ? ((FacingGamePiece)gp).getFacing() : 0;
            BoardLocation loc = gp.getBoardLocation();
            for (int n = 0; n < hexes; n++) {
                loc = map.moveOne(loc, facing);
            }
            if (!loc.equals(gp.getBoardLocation()) && gp.isLegalMove(gp.getBoardLocation(), loc)) {
                gp.setBoardLocation(loc);
            }
        }
    }

    // ---------------------------------------------------------------- stored per board

    public Object getProperty(String name) {
        return attribs.getProperty(name);
    }

    public String getProperty(String name, String defaultValue) {
        Object value = attribs.getProperty(name);
        return value == null ? defaultValue : value.toString();
    }

    public void setProperty(String name, String value) {
        attribs.setProperty(name, value);
    }

    public void setProperty(String name, int value) {
        attribs.setProperty(name, new Integer(value));
    }

    public Vector getRangeTrackers(String name) {
        return attribs.getRangeTrackers(name);
    }

    public void setRangeTrackers(String name, Vector trackers) {
        attribs.setRangeTrackers(name, trackers);
    }

    public ArrayList getAlarms() {
        return attribs.getAlarms();
    }

    public void setAlarms(ArrayList alarms) {
        attribs.setAlarms(alarms);
    }

    public AlarmController getAlarmController() {
        if (alarmController == null) {
            alarmController = new AlarmController(gc);
        }
        return alarmController;
    }

    /**
     * Asks the other players for the board again, as on joining the room.
     */
    public void syncBoard() {
        if (getGamePanel() != null) {
            getGamePanel().setChannelName(getGamePanel().getChannelName());
        }
    }

    /**
     * Whether the game window keeps its chat area: the user's setting for the plug-in, on unless
     * turned off.
     */
    public boolean isChatAreaShown() {
        return GUB.getUserInfoPropBoolean(getGamePlugin().getPluginId() + ".chatAreaShown", true);
    }

    public Rectangle getWindowPosition(String name) {
        return attribs.getWindowPosition(name);
    }

    public void setWindowPosition(String name, Rectangle bounds) {
        attribs.setWindowPosition(name, bounds);
    }

    // ---------------------------------------------------------------- shared attributes and events

    /**
     * Stores a shared attribute and tells the board listeners (and through them the other players).
     */
    protected void fireBoardSetAttributeEvent(String name, Object oldValue, Object newValue) {
        attribs.setSharedAttribute(name, newValue);
        BoardEvent event = new BoardEvent(this, "MsgBoardSetAttribute", oldValue, newValue);
        event.setAttribute(name);
        gc.fireBoardEvent(event);
    }

    /**
     * A shared attribute changed by another player.
     */
    protected void updateSharedAttribute(String name, Object value) {
        attribs.setSharedAttribute(name, value);
        repaint();
    }

    public void pieceEvent(PieceEvent pe) {
        if (PieceEvent.PIECE_REMOVE.equals(pe.getType())) {
            dropFromSelection(pe.getId());
        }
        repaint();
    }

    public void boardEvent(BoardEvent be) {
        if ("MsgBoardSetAttribute".equals(be.getType()) && !be.isLocal()) {
            updateSharedAttribute(be.getAttribute(), be.getObject());
        } else if ("MsgBoardPcRemoved".equals(be.getType()) && be.getObject() instanceof GamePieceAttributes) {
            dropFromSelection(((GamePieceAttributes)be.getObject()).getID());
        }
        revalidate();
        repaint();
    }

    void dropFromSelection(Object id) {
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (((GamePiece)selected.elementAt(i)).getID().equals(id)) {
                selected.removeElementAt(i);
                selectionChanged();
            }
        }
    }

    // ---------------------------------------------------------------- keys

    protected void addKeyStrokeBindings() {
        addKeyStrokeBinding(ACTION_REMOVE_PIECES, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        addKeyStrokeBinding(ACTION_CLEAR_SELECTION, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }

    /**
     * The key runs actionPerformed(ActionEvent, action) while the board's window has the focus.
     */
    protected void addKeyStrokeBinding(final String action, KeyStroke ks) {
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(ks, action);
        getActionMap().put(action, new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                GameBoard.this.actionPerformed(ae, action);
            }
        });
    }

    /**
     * Board actions; others go to the popup menu.
     */
    public void actionPerformed(ActionEvent ae, String actionCommand) {
        if (ACTION_REMOVE_PIECES.equals(actionCommand)) {
            Vector pieces = getSelectedGamePieces();
            for (int i = 0; i < pieces.size(); i++) {
                ((GamePiece)pieces.elementAt(i)).removePiece(this);
            }
        } else if (ACTION_CLEAR_SELECTION.equals(actionCommand)) {
            setCurrentGamePiece(null, true);
        } else {
            popupMenu.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
        }
    }

    // ---------------------------------------------------------------- mouse

    class MouseHandler extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            if (isParentCompLocked()) {
                return;
            }
            requestFocusInWindow();
            if (e.isPopupTrigger()) {
                showPopup(e);
                return;
            }
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            BoardLocation loc = calcBoardLocation(e.getX(), e.getY());
            if (loc == null) {
                return;
            }
            setAddPieceLocation(loc);
            GamePlugin plugin = getGamePlugin();
            if (plugin.selectorDlg != null && plugin.selectorDlg.isVisible()) {
                plugin.selectorDlg.selectAddPosition(loc);
            }
            GamePiece gp = getTopPieceAt(loc);
            boolean add = e.isShiftDown() || e.isControlDown();
            if (gp == null) {
                if (!add) {
                    setCurrentGamePiece(null, true);
                }
                return;
            }
            if (add && selected.contains(gp)) {
                selected.removeElement(gp);
                selectionChanged();
                return;
            }
            if (!selected.contains(gp)) {
                setCurrentGamePiece(gp, !add);
            }
            if (e.getClickCount() == 2) {
                GamePieceAttributes pa = gp.getAttributeObject();
                new SinglePieceAttributeDlg(gc, pa, pa.getInfoColumnsArray(), pa.getPieceName() + " Info", false);
                return;
            }
            dragFrom = loc;
        }

        public void mouseDragged(MouseEvent e) {
            if (dragFrom == null) {
                return;
            }
            BoardLocation loc = calcBoardLocation(e.getX(), e.getY());
            if (loc != null && !loc.equals(dragTo)) {
                dragTo = loc;
                repaint();
            }
        }

        public void mouseReleased(MouseEvent e) {
            BoardLocation from = dragFrom;
            dragFrom = null;
            dragTo = null;
            if (e.isPopupTrigger()) {
                showPopup(e);
                return;
            }
            if (from == null) {
                return;
            }
            BoardLocation loc = calcBoardLocation(e.getX(), e.getY());
            if (loc != null && !loc.equals(from)) {
                movePiecesTo(getSelectedGamePieces(), loc);
            }
            repaint();
        }
    }

    /**
     * The piece's own menu over a piece, the board menu elsewhere.
     */
    protected void showPopup(MouseEvent e) {
        BoardLocation loc = calcBoardLocation(e.getX(), e.getY());
        GamePiece gp = loc == null ? null : getTopPieceAt(loc);
        if (gp != null) {
            if (!selected.contains(gp)) {
                setCurrentGamePiece(gp, true);
            }
            gp.popupMenu(this, e.getX(), e.getY());
            return;
        }
        if (loc != null) {
            setAddPieceLocation(loc);
        }
        popupMenu.popupX = e.getX();
        popupMenu.popupY = e.getY();
        popupMenu.show(this, e.getX(), e.getY());
    }
}
