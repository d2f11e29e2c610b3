/*
 * Builds the board's popup menu, and on request a menu-bar menu, from an XML file, and builds a
 * toolbar whose buttons use the same action strings. Every menu item and button ends in
 * actionPerformed, which dispatches on the command. Commands that act on a place read popupX and
 * popupY, so those must be set before dispatch; the toolbar's listener sets them from the
 * selection or the view. The alarm, range tracker and chart dialogs are made on first use and then
 * reused, and keepPosition keeps their bounds in the board's window positions.
 */
package gub.board;

import gub.GUB;
import gub.GameController;
import gub.board.alarm.DlgAlarmList;
import gub.board.rtracker.RangeTrackerDlg;
import gub.charts.ChartsDlg;
import gub.gp.DlgManageRangeList;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.SamePositionListDlg;
import gub.plugins.game.GamePlugin;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pd.pfranz.map.BoardLocation;

/**
 * The board's popup menu, read from an XML menu file: a root &lt;menu label=".."&gt; holding
 * &lt;menu&gt;, &lt;item label=".." action=".." [type="checkbox"] [selected="true"]/&gt; and
 * &lt;separator/&gt; elements. The same actions make the board's toolbar. An action
 * "ACTION_CHARTS:&lt;chart type&gt;" opens the charts of that type.
 */
public class GameBoardPopupMenu extends JPopupMenu implements ActionListener {
    /**
     * These strings must match the action attributes in the menu file, or findLabel finds no label
     * and the tip falls back to the raw string.
     */
    public static final String ACTION_CENTER_BOARD = "ACTION_CENTER_BOARD";
    public static final String ACTION_ROLL_DICE = "ACTION_ROLL_DICE";
    public static final String ACTION_ALARMS = "ACTION_ALARMS";
    public static final String ACTION_RANGE_TRACKER = "ACTION_RANGE_TRACKER";
    public static final String ACTION_PIECES_AT_HEX = "ACTION_PIECES_AT_HEX";
    public static final String ACTION_RANGE_RINGS = "ACTION_RANGE_RINGS";
    /**
     * Used only as a prefix followed by a colon; the bare string matches no branch of
     * actionPerformed.
     */
    public static final String ACTION_CHARTS = "ACTION_CHARTS";

    protected GameBoard board;
    /** board position of the last popup (or of the toolbar's target) */
    protected int popupX;
    protected int popupY;
    /**
     * Null when the file is missing or fails to parse; createMenu and findLabel both accept null.
     */
    Element menuRoot;
    DlgAlarmList alarmDlg;
    RangeTrackerDlg rangeDlg;
    /**
     * Keyed by chart type, so each type has at most one dialog.
     */
    Hashtable chartDlgs = new Hashtable();

    public GameBoardPopupMenu(GameBoard gb) {
        board = gb;
        // This runs inside the constructor, so an overriding getMenuFilename must not depend on a
        // subclass's fields, which are not yet initialized.
        menuRoot = loadMenu(getMenuFilename());
        if (menuRoot != null) {
            addItems(this, menuRoot);
        }
    }

    public String getMenuFilename() {
        return "data/base/menu/board_popup.xml";
    }

    /**
     * The same items as a menu for a menu bar.
     */
    public JMenu createMenu() {
        JMenu menu = new JMenu(menuRoot == null ? "Board" : menuRoot.getAttribute("label"));
        if (menuRoot != null) {
            // New items are built for the menu because a Swing component can have only one parent;
            // the popup's items can't be shared.
            addItems(menu, menuRoot);
        }
        return menu;
    }

    Element loadMenu(String filename) {
        InputStream in = null;
        try {
            // The class path is tried first, through the context class loader or else this class's
            // loader; only after that is the path tried as a file under the root directory.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = getClass().getClassLoader();
            }
            in = loader.getResourceAsStream(filename);
            if (in == null && new File(GUB.getRootDir(), filename).exists()) {
                in = new FileInputStream(new File(GUB.getRootDir(), filename));
            }
            if (in == null) {
                System.err.println("Menu file not found: " + filename);
                return null;
            }
            // Only the root element is kept; the stream is closed in the finally block whether
            // parsing succeeds or not.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    void addItems(JComponent parent, Element e) {
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Text, whitespace and comment nodes between elements are skipped.
            if (children.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element)children.item(i);
            // Submenus are filled recursively before they are attached; tags other than menu, item
            // and separator are ignored.
            if (child.getTagName().equals("menu")) {
                JMenu sub = new JMenu(child.getAttribute("label"));
                addItems(sub, child);
                parent.add(sub);
            } else if (child.getTagName().equals("item")) {
                JMenuItem item;
                // The checkbox starts selected only when the attribute is exactly "true".
                if (child.getAttribute("type").equals("checkbox")) {
                    item = new JCheckBoxMenuItem(child.getAttribute("label"),
                            child.getAttribute("selected").equals("true"));
                } else {
                    item = new JMenuItem(child.getAttribute("label"));
                }
                item.setActionCommand(child.getAttribute("action"));
                // Every item shares this listener, so the action string is the only thing that
                // tells them apart.
                item.addActionListener(this);
                parent.add(item);
            } else if (child.getTagName().equals("separator")) {
                parent.add(new JPopupMenu.Separator());
            }
        }
    }

    /**
     * The label of the menu item with the action, or null.
     */
    String findLabel(Element e, String action) {
        if (e == null) {
            return null;
        }
        // Searches depth first from the element itself, so the first match in document order wins.
        if (action.equals(e.getAttribute("action"))) {
            return e.getAttribute("label");
        }
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                String label = findLabel((Element)children.item(i), action);
                if (label != null) {
                    return label;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- toolbar

    /**
     * One toolbar entry: a button for an action, a component, or a separator (neither).
     */
    protected static class ToolbarItem {
        String action;
        String tip;
        Icon icon;
        Component comp;

        /**
         * A separator is an entry with neither an action nor a component, as
         * addToolbarItemSeparator makes it.
         */
        boolean isSeparator() {
            return action == null && comp == null;
        }
    }

    /**
     * The default toolbar; subclasses can override this and trim it with the remove helpers.
     */
    protected Vector getToolbarItems() {
        Vector vec = new Vector();
        // The cast picks the ImageIcon overload; a plain null would match both the ImageIcon and
        // Component overloads and not compile.
        addToolbarItem(vec, ACTION_CENTER_BOARD, (ImageIcon)null);
        addToolbarItem(vec, ACTION_RANGE_TRACKER, (ImageIcon)null);
        addToolbarItem(vec, ACTION_PIECES_AT_HEX, (ImageIcon)null);
        addToolbarItemSeparator(vec);
        addToolbarItem(vec, ACTION_ROLL_DICE, (ImageIcon)null);
        addToolbarItemSeparator(vec);
        addToolbarItem(vec, ACTION_ALARMS, (ImageIcon)null);
        return vec;
    }

    /**
     * A button for an action of the menu; its tip is the menu item's label.
     */
    protected void addToolbarItem(Vector vec, String action, ImageIcon icon) {
        // An action missing from the menu uses its own string as the tip.
        String label = findLabel(menuRoot, action);
        addToolbarNonMenuItem(vec, action, label == null ? action : label, icon);
    }

    /**
     * The action is kept only so removeToolbarItem can find the entry; the component is added as
     * it is, without this class's listener.
     */
    protected void addToolbarItem(Vector vec, String action, Component comp) {
        ToolbarItem item = new ToolbarItem();
        item.action = action;
        item.comp = comp;
        vec.addElement(item);
    }

    protected void addToolbarNonMenuItem(Vector vec, String action, String tip, ImageIcon icon) {
        ToolbarItem item = new ToolbarItem();
        item.action = action;
        item.tip = tip;
        item.icon = icon;
        vec.addElement(item);
    }

    protected void addToolbarItemSeparator(Vector vec) {
        vec.addElement(new ToolbarItem());
    }

    protected void removeToolbarItem(Vector vec, String action) {
        // Walking backwards keeps the indices still to visit valid after a removal, and every
        // matching entry is removed.
        for (int i = vec.size() - 1; i >= 0; i--) {
            if (action.equals(((ToolbarItem)vec.elementAt(i)).action)) {
                vec.removeElementAt(i);
            }
        }
    }

    /**
     * Removes the entry at the index if it is a separator.
     */
    protected void removeToolbarItemSeparator(Vector vec, int index) {
        // An index that is out of range or not on a separator makes this do nothing.
        if (index >= 0 && index < vec.size() && ((ToolbarItem)vec.elementAt(index)).isSeparator()) {
            vec.removeElementAt(index);
        }
    }

    /**
     * Toolbar buttons act on the first selected piece's hex, or on the middle of the view.
     */
    public JToolBar createToolBar() {
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        // Sets popupX and popupY before delegating, because centering and the pieces list read
        // that position.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                Vector sel = board.getSelectedGamePieces();
                Point pt = null;
                if (!sel.isEmpty() && ((GamePiece)sel.elementAt(0)).getBoardLocation() != null) {
                    // The first selected piece counts only if it has a board location; otherwise
                    // the view is used.
                    pt = board.getCenterOfBoardLocation(((GamePiece)sel.elementAt(0)).getBoardLocation());
                } else if (board.getParent() instanceof JViewport) {
                    Rectangle r = ((JViewport)board.getParent()).getViewRect();
                    // For a view of x 100, y 200, width 400 and height 300, the point is (300,
                    // 350).
                    pt = new Point(r.x + r.width / 2, r.y + r.height / 2);
                } else {
                    pt = new Point(0, 0);
                }
                popupX = pt.x;
                popupY = pt.y;
                GameBoardPopupMenu.this.actionPerformed(ae);
            }
        };
        Vector items = getToolbarItems();
        for (int i = 0; i < items.size(); i++) {
            ToolbarItem item = (ToolbarItem)items.elementAt(i);
            if (item.isSeparator()) {
                tb.addSeparator();
            } else if (item.comp != null) {
                tb.add(item.comp);
            } else {
                // With no icon, the button shows the tip as its text.
                JButton btn = item.icon == null ? new JButton(item.tip) : new JButton(item.icon);
                btn.setToolTipText(item.tip);
                btn.setActionCommand(item.action);
                btn.addActionListener(listener);
                // Clicking a button leaves keyboard focus where it was.
                btn.setFocusable(false);
                tb.add(btn);
            }
        }
        return tb;
    }

    // ---------------------------------------------------------------- actions

    public void actionPerformed(ActionEvent ae) {
        String cmd = ae.getActionCommand();
        // Events with no command are ignored.
        if (cmd == null) {
            return;
        }
        GameController gc = board.getGameController();
        if (cmd.equals(ACTION_CENTER_BOARD)) {
            board.centerBoard(popupX, popupY);
        } else if (cmd.equals(ACTION_ROLL_DICE)) {
            // Always two six-sided dice.
            rollDice(2, 6);
        } else if (cmd.equals(ACTION_ALARMS)) {
            if (alarmDlg == null) {
                alarmDlg = new DlgAlarmList(board.getFrame(), board.getAlarmController());
                // keepPosition runs only when the dialog is made, so each dialog gets a single
                // listener.
                keepPosition(alarmDlg, alarmDlg.getWindowName());
            }
            alarmDlg.setVisible(true);
        } else if (cmd.equals(ACTION_RANGE_TRACKER)) {
            if (rangeDlg == null) {
                rangeDlg = new RangeTrackerDlg(board.getFrame(), "Range Tracker", gc);
                keepPosition(rangeDlg, rangeDlg.getWindowName());
            }
            rangeDlg.setVisible(true);
        } else if (cmd.equals(ACTION_PIECES_AT_HEX)) {
            showPiecesAt(board.calcBoardLocation(popupX, popupY));
        } else if (cmd.equals(ACTION_RANGE_RINGS)) {
            DlgManageRangeList dlg = new DlgManageRangeList(board.getFrame(), board.getRangeRings());
            dlg.setVisible(true);
            // The board's rings change only when the dialog was not cancelled.
            if (!dlg.wasCancelled()) {
                board.setRangeRings(dlg.getRangeRingList());
            }
        } else if (cmd.startsWith(ACTION_CHARTS + ":")) {
            // The prefix plus the colon is 14 characters, so "ACTION_CHARTS:fire" gives the type
            // "fire".
            String type = cmd.substring(ACTION_CHARTS.length() + 1);
            ChartsDlg dlg = (ChartsDlg)chartDlgs.get(type);
            if (dlg == null) {
                // The title is the menu label for this exact command, or "Charts", followed by the
                // channel name.
                String label = findLabel(menuRoot, cmd);
                dlg = new ChartsDlg((label == null ? "Charts" : label) + " - "
                        + board.getGamePanel().getChannelName(), type);
                // Cached and registered once, so later requests for the type reuse and raise the
                // same dialog.
                chartDlgs.put(type, dlg);
                board.getGamePanel().addFloatingWindow(dlg);
                keepPosition(dlg, dlg.getWindowName());
            }
            dlg.setVisible(true);
            // Brings forward a dialog that is already open behind other windows.
            dlg.toFront();
        }
    }

    /**
     * Rolls the dice and tells everybody the result through the chat.
     */
    protected void rollDice(int num, int sides) {
        board.getGamePlugin().rollDice(1, num, sides);
    }

    /**
     * The list of the pieces in the hex.
     */
    protected void showPiecesAt(BoardLocation loc) {
        // A null location, such as one off the map, shows nothing.
        if (loc == null) {
            return;
        }
        Vector pieces = board.getGamePieces(true);
        Vector here = new Vector();
        for (int i = 0; pieces != null && i < pieces.size(); i++) {
            GamePiece gp = (GamePiece)pieces.elementAt(i);
            // Pieces with no board location never match, since equals with null gives false.
            if (loc.equals(gp.getBoardLocation())) {
                here.addElement(gp.getAttributeObject());
            }
        }
        String hex = board.formatBoardLocation(loc);
        if (here.isEmpty()) {
            JOptionPane.showMessageDialog(board, "There are no pieces at " + hex + ".");
            return;
        }
        // At this point the list is not empty, so gpa[0] exists and its info columns are used for
        // every row.
        GamePieceAttributes[] gpa = new GamePieceAttributes[here.size()];
        here.copyInto(gpa);
        new SamePositionListDlg(board.getFrame(), board.getGameController(), gpa,
                gpa[0].getInfoColumnsArray(), "Pieces at " + hex, false);
    }

    /**
     * Places the window where the board last saw it and records where it goes.
     */
    protected void keepPosition(final Window w, final String name) {
        // A position saved under this name is restored before tracking starts.
        Rectangle r = board.getWindowPosition(name);
        if (r != null) {
            w.setBounds(r);
        }
        // Every move and every resize records the window's current bounds under the name, so the
        // last place and size are kept.
        w.addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                board.setWindowPosition(name, w.getBounds());
            }

            public void componentResized(ComponentEvent e) {
                board.setWindowPosition(name, w.getBounds());
            }
        });
    }
}
