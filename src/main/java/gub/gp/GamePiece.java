package gub.gp;

import gub.GameController;
import gub.GameFrame;
import gub.Util;
import gub.board.GameBoard;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.GamePlugin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.SortUtil;

/**
 * A piece of a game. Its state is in its attributes (getAttributeObject()); the piece adds the
 * drawing, the popup menu and the actions on it. The controller attaches the piece when it adds it
 * to the game.
 */
public class GamePiece extends BaseGamePiece {
    static ImageHolder imageHolder = new ImageHolder();
    protected GamePieceAttributes attribs;
    transient GameController gc;
    transient GamePiecePopupMenu popup;
    transient Vector pieceListeners;

    public GamePiece() {
        attribs = createAttributes();
    }

    public GamePiece(String pieceName, String label) {
        this();
        attribs.setAttribute(GamePieceAttributes.PIECE_NAME, pieceName, false);
        attribs.setAttribute(GamePieceAttributes.LABEL, label, false);
    }

    public GamePiece(GamePieceAttributes attribs) {
        this.attribs = attribs;
        attribs.gp = this;
    }

    protected GamePieceAttributes createAttributes() {
        return new GamePieceAttributes(this);
    }

    public GamePieceAttributes getAttributeObject() { return attribs; }
    public String getID() { return attribs.getID(); }
    public void setID(String id) { attribs.setID(id); }
    public String getLabel() { return attribs.getLabel(); }
    public BoardLocation getBoardLocation() { return attribs.getBoardLocation(); }
    public void setLabel(String label) { attribs.setLabel(label); }
    public Object getAttribute(String name) { return attribs.getAttribute(name); }
    public void setAttribute(String name, Object value) { attribs.setAttribute(name, value); }
    public String getOwner() { return attribs.getOwner(); }
    public boolean isShown() { return attribs.isShown(); }
    public boolean isLocal() { return attribs.isLocal(); }

    /** True when the user of this client owns the piece and may change it. */
    public boolean isLocalOwner() {
        return attribs.isLocal();
    }

    /** Gives the piece a new id when it is added to a game. */
    public void resetId() {
        attribs.setAttribute(GamePieceAttributes.ID, null, false);
    }

    public void setBoardLocation(BoardLocation loc) {
        attribs.setBoardLocation(loc);
    }

    public void setBoardLocation(int x, int y) {
        setBoardLocation(new BoardLocation(x, y));
    }

    /** Takes back the last move; false when there is none. */
    public boolean undoMove() {
        return attribs.undoMove();
    }

    /** True when a move from oldLoc to newLoc may be made; asks the user where needed. */
    public boolean isLegalMove(BoardLocation oldLoc, BoardLocation newLoc) {
        return true;
    }

    /** Sets the piece's drawing position to the image box of its hex. */
    public void calcPositionFromBoardLocation() {
        GameBoard board = getGameBoard();
        BoardLocation loc = getBoardLocation();
        if (board == null || loc == null) {
            return;
        }
        Point pt = board.getImageLocationFromBoardLocation(loc.x, loc.y);
        if (pt != null) {
            setLocation(pt.x, pt.y);
        }
        board.repaint();
    }

    /** Puts the piece in the named group; level is kept with the name. */
    public void addGroup(String name, int level) {
        Hashtable groups = new Hashtable(getGroupTable());
        groups.put(name, new Integer(level));
        attribs.setAttribute(GamePieceAttributes.GROUPS, groups);
    }

    public void removeGroup(String name) {
        Hashtable groups = new Hashtable(getGroupTable());
        if (groups.remove(name) != null) {
            attribs.setAttribute(GamePieceAttributes.GROUPS, groups);
        }
    }

    /** The names of the groups the piece is in. */
    public Vector getGroups() {
        return new Vector(getGroupTable().keySet());
    }

    protected Hashtable getGroupTable() {
        Object groups = attribs.getAttribute(GamePieceAttributes.GROUPS);
        return groups instanceof Hashtable ? (Hashtable)groups : new Hashtable();
    }

    /** A copy of the piece with copies of its attributes, not in any game. */
    public GamePiece getClone() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(attribs);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            GamePieceAttributes copy = (GamePieceAttributes)in.readObject();
            GamePiece clone = (GamePiece)getClass().newInstance();
            clone.attribs = copy;
            copy.gp = clone;
            return clone;
        } catch (Exception e) {
            throw new IllegalStateException("Can not copy " + getLabel() + ": " + e);
        }
    }

    /** The attributes of each piece of the Vector. */
    public static Vector getGamePieceAttributes(Vector pieces) {
        Vector list = new Vector();
        for (int i = 0; i < pieces.size(); i++) {
            list.addElement(((GamePiece)pieces.elementAt(i)).getAttributeObject());
        }
        return list;
    }

    /** Hears of each change of this piece's attributes, as PIECE_UPDATE events. */
    public void addPieceListener(PieceListener l) {
        if (pieceListeners == null) {
            pieceListeners = new Vector();
        }
        if (!pieceListeners.contains(l)) {
            pieceListeners.addElement(l);
        }
    }

    public void removePieceListener(PieceListener l) {
        if (pieceListeners != null) {
            pieceListeners.removeElement(l);
        }
    }

    void firePieceUpdate(String name, Object oldValue, Object newValue) {
        if (pieceListeners == null || pieceListeners.isEmpty()) {
            return;
        }
        final PieceEvent pe = new PieceEvent(getID(), PieceEvent.PIECE_UPDATE, name, oldValue, newValue, true);
        final Vector listeners = (Vector)pieceListeners.clone();
        Runnable r = new Runnable() {
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    ((PieceListener)listeners.elementAt(i)).pieceEvent(pe);
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    public GameFrame getGameFrame() {
        GamePlugin plugin = getGamePlugin();
        return plugin == null ? null : plugin.getGameFrame();
    }

    /** The component the piece's dialogs are shown over. */
    public Component notifyParentComponent() {
        GameBoard board = getGameBoard();
        return board == null ? null : board.notifyParentComponent();
    }

    public Frame notifyFrame() {
        GameBoard board = getGameBoard();
        return board == null ? null : board.notifyFrame();
    }

    /** Keeps the board from handling the mouse while a dialog of the piece is up. */
    public void lockParentComp() {
        if (getGameBoard() != null) {
            getGameBoard().lockParentComp();
        }
    }

    public void unlockParentComp() {
        if (getGameBoard() != null) {
            getGameBoard().unlockParentComp();
        }
    }

    public void setGameController(GameController gc) { this.gc = gc; }
    public GameController getGameController() { return gc; }

    public GameBoard getGameBoard() {
        return gc == null ? null : gc.getGameBoard();
    }

    public GamePlugin getGamePlugin() {
        return gc == null ? null : gc.getGamePlugin();
    }

    /** Draws this piece over the others on its pile. */
    public void moveToFront() {
        getGameController().moveToFront(this);
    }

    public void discardPiece() {
        getGameController().movePieceToDiscardPile(this);
    }

    /**
     * Asks the user, then takes the piece out of the game.
     * @return true when removed
     */
    public boolean removePiece(Component parent) {
        int answer = JOptionPane.showConfirmDialog(parent, "Remove " + getLabel() + "?", "Remove Piece",
            JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION) {
            return false;
        }
        getGameController().removePiece(this);
        return true;
    }

    /** Lets the user pick attributes and shows their values in the game's chat area. */
    public void revealInfo() {
        GamePlugin plugin = getGamePlugin();
        GamePlugin.ColumnDescriptionList colList = plugin.getColumnsList();
        RevealDlg dlg = new RevealDlg(Util.getFirstFrame(getGameBoard()), "Reveal " + getLabel(), colList,
            attribs.getInfoColumns(), attribs.getRevealColumns(), null);
        String[] names = dlg.getAttributes();
        if (names == null) {
            return;
        }
        StringBuffer text = new StringBuffer(getLabel() + " revealed to " + dlg.getRevealTo() + ":");
        for (int i = 0; i < names.length; i++) {
            text.append(" " + colList.getColumnHeading(names[i]) + "=" + attribs.getFormattedAttribute(names[i]) + ";");
        }
        plugin.sendMessage(text.toString(), GamePlugin.GAME_PIECE_STYLE);
    }

    protected GamePiecePopupMenu createPopupMenu() {
        return new StandardGamePiecePopupMenu();
    }

    public GamePiecePopupMenu getPopupMenu() {
        if (popup == null) {
            popup = createPopupMenu();
        }
        popup.setGamePiece(this);
        return popup;
    }

    public void popupMenu(Component comp, int x, int y) {
        GamePiecePopupMenu menu = getPopupMenu();
        if (menu.getComponentCount() > 0) {
            menu.show(comp, x, y);
        }
    }

    public GamePiecePromptDlg createPromptDlg(Frame frame, GameController gc) {
        return getPromptDlg(frame, gc);
    }

    /** The add-piece prompt of this kind of piece. */
    protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc) {
        return new GamePiecePromptDlg(frame, "Add " + attribs.getPieceName(), gc, this);
    }

    public Vector getStackPieceIds() {
        Vector ids = (Vector)attribs.getAttribute(GamePieceAttributes.STACK_PIECE_IDS);
        return ids == null ? new Vector() : ids;
    }

    public void setStackPieceIds(Vector ids) {
        attribs.setAttribute(GamePieceAttributes.STACK_PIECE_IDS, ids);
    }

    /** Puts the piece in the stack piece of the id ("" for none). */
    public void setStackPiece(String id) {
        attribs.setAttribute(GamePieceAttributes.STACK_PIECE, id);
    }

    /** The id of the stack piece holding this piece, "" when in none. */
    public String getStackPiece() {
        return attribs.getStackPiece();
    }

    /** Makes the piece a stack piece (one holding others) or a plain one. */
    public void setStackPiece(boolean isStack) {
        attribs.setAttribute(GamePieceAttributes.IS_STACK_PIECE, Boolean.valueOf(isStack));
    }

    public boolean isStackPiece() {
        return attribs.isStackPiece();
    }

    public boolean inStack() {
        return attribs.inStack();
    }

    public void addPieceToStack(String id) {
        attribs.addPieceToStack(id);
    }

    public void removeFromStack(String id) {
        attribs.removeFromStack(id);
    }

    /** The id of the piece at the top of the stacks holding this piece; its own when in none. */
    public String getTopOfStack() {
        return attribs.getTopOfStack();
    }

    /** The ids of all the pieces the stack holds, those of stacks within it too. */
    public Vector getAllStackPieceIds() {
        return getAllStackPieceIds(false);
    }

    /** As getAllStackPieceIds(), with the piece's own id first when includeSelf. */
    public Vector getAllStackPieceIds(boolean includeSelf) {
        Vector ids = new Vector();
        if (includeSelf) {
            ids.addElement(getID());
        }
        Vector held = getStackPieceIds();
        for (int i = 0; i < held.size(); i++) {
            String id = (String)held.elementAt(i);
            GamePiece gp = gc == null ? null : gc.getGamePiece(id);
            if (gp != null) {
                ids.addAll(gp.getAllStackPieceIds(true));
            } else {
                ids.addElement(id);
            }
        }
        return ids;
    }

    /** While frozen, changes of the attributes are not told to anyone. */
    public void setIsFrozen(boolean frozen) {
        attribs.setIsFrozen(frozen);
    }

    public String getNote() {
        return attribs.getStringAttribute(GamePieceAttributes.NOTE, "");
    }

    public void setNote(String note) {
        attribs.setAttribute(GamePieceAttributes.NOTE, note);
    }

    public String getPieceName() {
        return attribs.getPieceName();
    }

    public void setPieceName(String name) {
        attribs.setPieceName(name);
    }

    public String getName() {
        return getLabel();
    }

    /** True when the piece is hidden from the user of this client. */
    public boolean isCovered() {
        return !isShown() && !isLocal();
    }

    public String getBoardLocationString() {
        return attribs.getFormattedAttribute(GamePieceAttributes.BOARD_LOCATION);
    }

    public ImageIcon getImageIcon() {
        return new ImageIcon(getCurrentImage());
    }

    /** Called for each change made to the piece here, after its attributes have seen it. */
    public void changePiece(PieceEvent pe) {
    }

    public ImageHolder getImageHolder() {
        return imageHolder;
    }

    public static ImageHolder getStaticImageHolder() {
        return imageHolder;
    }

    public void setImagePatternName(String pattern) {
        attribs.setImagePatternName(pattern);
    }

    public String getImagePatternName() {
        return attribs.getStringAttribute(GamePieceAttributes.IMAGE_PATTERN, null);
    }

    /** The path of the piece's image: its pattern with '#' as 'a'. */
    public String getImageFilename() {
        String pattern = getImagePatternName();
        return pattern == null ? null : getImageFilename(pattern.replace('#', 'a'));
    }

    /** The path of an image file named relative to the plug-in's directory. */
    public String getImageFilename(String name) {
        return attribs.getImageFilename(name);
    }

    protected Image getCurrentImage() {
        return getImageHolder().getImage(getImageFilename());
    }

    /** Degrees clockwise the image is turned when drawn. */
    public double getRotation() {
        return 0;
    }

    /** Colour filled behind the turned image, or null for none. */
    public Color getRotateBackground() {
        return null;
    }

    /**
     * Draws the piece in the cell whose image box starts at x,y: the image as a square counter
     * turned by getRotation(), the label at its foot.
     */
    public void renderComponent(Graphics g, int x, int y) {
        Point size = getGameBoard() == null ? new Point(48, 48) : getGameBoard().getImageSize();
        int side = Math.min(size.x, size.y) * 3 / 4 * attribs.getIntAttribute(GamePieceAttributes.COUNTER_SIZE, 100) / 100;
        // the piece is as big as the counter it is drawn as
        getSize().setSize(side, side);
        int cx = x + size.x / 2;
        int cy = y + size.y / 2;
        Graphics2D g2 = (Graphics2D)g.create();
        g2.rotate(Math.toRadians(getRotation()), cx, cy);
        Object bg = attribs.getAttribute(GamePieceAttributes.BG_COLOR);
        Color back = bg instanceof Color ? (Color)bg : getRotateBackground();
        if (back != null) {
            g2.setColor(back);
            g2.fillRect(cx - side / 2, cy - side / 2, side, side);
        }
        Image image = getCurrentImage();
        if (image != null) {
            g2.drawImage(image, cx - side / 2, cy - side / 2, side, side, null);
        }
        Object border = attribs.getAttribute(GamePieceAttributes.BORDER_COLOR);
        if (border instanceof Color) {
            g2.setColor((Color)border);
            g2.drawRect(cx - side / 2, cy - side / 2, side - 1, side - 1);
        }
        g2.dispose();
        String label = getLabel();
        if (label.length() > 0) {
            Graphics lg = g.create();
            lg.setFont(new Font("SansSerif", Font.PLAIN, 9));
            FontMetrics fm = lg.getFontMetrics();
            int w = fm.stringWidth(label);
            int ly = cy + side / 2 - fm.getDescent();
            lg.setColor(Color.white);
            lg.fillRect(cx - w / 2 - 1, ly - fm.getAscent(), w + 2, fm.getHeight());
            lg.setColor(Color.black);
            lg.drawString(label, cx - w / 2, ly);
            lg.dispose();
        }
    }

    public String toString() {
        return getLabel();
    }

    /**
     * Orders pieces (or attributes) by their labels.
     */
    public static class LabelCompartor implements SortUtil.Compare {
        public int compare(Object a, Object b) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }
}
