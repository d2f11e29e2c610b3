package gub.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.board.GameBoard;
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
import java.util.Vector;

import javax.swing.JOptionPane;

import pd.pfranz.map.BoardLocation;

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
    public String getOwner() { return attribs.getOwner(); }
    public boolean isShown() { return attribs.isShown(); }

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

    public ImageHolder getImageHolder() {
        return imageHolder;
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
        if (name == null) {
            return null;
        }
        GamePlugin plugin = getGamePlugin();
        return Util.getFullPath(plugin == null ? null : plugin.getPluginDir(), name, GUB.loadFilesAsResource());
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
        int side = Math.min(size.x, size.y) * 3 / 4;
        int cx = x + size.x / 2;
        int cy = y + size.y / 2;
        Graphics2D g2 = (Graphics2D)g.create();
        g2.rotate(Math.toRadians(getRotation()), cx, cy);
        if (getRotateBackground() != null) {
            g2.setColor(getRotateBackground());
            g2.fillRect(cx - side / 2, cy - side / 2, side, side);
        }
        Image image = getCurrentImage();
        if (image != null) {
            g2.drawImage(image, cx - side / 2, cy - side / 2, side, side, null);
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
}
