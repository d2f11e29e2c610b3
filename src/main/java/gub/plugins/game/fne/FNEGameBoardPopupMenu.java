/*
 * Supplies the FNE game board's right-click menu and toolbar, and turns their action commands into
 * calls on the game plugin, the board and the game controller. Each event goes first to the
 * superclass handler, and then its command string is matched against the constants below. The
 * matching branch does one of several jobs: it logs into a server game through a dialog, reassigns
 * a hex owner and redraws the overlay, loads a game reader file, opens fleet management, floats
 * panels, resupplies the player's units, or shows a charts window. The board and its plugin are
 * cast to their FNE types throughout. The inherited popupX/popupY locate the clicked hex, and
 * miscDlg keeps the one charts window for reuse.
 */
package gub.plugins.game.fne;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.board.GameBoard;
import gub.board.GameBoardPopupMenu;
import gub.charts.ChartsDlg;
import gub.exceptions.LoadFailedException;
import gub.plugins.game.fne.dlg.GameLogin;
import gub.plugins.game.fne.gp.UnitGamePiece;
import gub.plugins.game.fne.server.FNEServer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.ui.MenuUtil;
import pd.pfranz.util.ExtensionFilter;
import pd.sgbeal.ui.JFileSaver;

public class FNEGameBoardPopupMenu extends GameBoardPopupMenu {

    /**
     * Action that will connect to a FNE server and then log in to a specified
     * game.
     */
    public static final String ACTION_CONNECT_TO_FNE_SERVER = "ACTION_CONNECT_TO_FNE_SERVER";

    /**
     * Action that will change the ownership of a hex after prompting for a new
     * owner.
     */
    public static final String ACTION_CHANGE_OWNERSHIP = "ACTION_CHANGE_OWNERSHIP";

    /**
     * Action that will add a specified Game Reader file.
     */
    public static final String ACTION_ADD_GAME_READER_FILE = "ACTION_ADD_GAME_READER_FILE";

    public static final String TOGGLE_BATTLEBOARD_FLOATING = "TOGGLE_BATTLEBOARD_FLOATING";
    public static final String TOGGLE_INFOPANEL_FLOATING = "TOGGLE_INFOPANEL_FLOATING";
    public static final String TOGGLE_SHOW_BASES = "TOGGLE_SHOW_BASES";
    public static final String TOGGLE_SHOW_PLANETS = "TOGGLE_SHOW_PLANETS";
    public static final String TOGGLE_SHOW_HEX_OWNERSHIP = "TOGGLE_SHOW_HEX_OWNERSHIP";
    public static final String TOGGLE_SHOW_QUERY = "TOGGLE_SHOW_QUERY";
    public static final String ACTION_RESUPPLY_FIGHTERS = "ACTION_RESUPPLY_FIGHTERS";
    public static final String ACTION_SET_ALL_SHIPS_IN_SUPPLY = "ACTION_SET_ALL_SHIPS_IN_SUPPLY";
    public static final String ACTION_MISC_CHART_POPUP = "ACTION_MISC_CHART_POPUP";
    public static final String ACTION_NEW_MANAGE_FLEET = "ACTION_NEW_MANAGE_FLEET";

    /**
     * These initializers run only after super(gb) returns, so they can find only items that the
     * superclass constructor has already built; an item carrying this command that is not a check
     * box makes the cast throw.
     */
    JCheckBoxMenuItem jcmShowBases = (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_SHOW_BASES);
    JCheckBoxMenuItem jcmShowPlanets = (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_SHOW_PLANETS);
    JCheckBoxMenuItem jcmShowHexOwnership = (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_SHOW_HEX_OWNERSHIP);
    JCheckBoxMenuItem jcmShowQuery = (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_SHOW_QUERY);

    JFrame miscDlg;

    public FNEGameBoardPopupMenu(GameBoard gb) {
        super(gb);
    }

    public String getMenuFilename() {
        return "data/fne/menus/fne_board_popup.xml";
    }

    public void show(Component origin, int x, int y) {
        super.show(origin, x, y);
    }

    /**
     * Appends the fleet button, a separator and a feedback button after the superclass items. If
     * any of these steps throws, for example on an image load, the error is printed and the vector
     * is returned with whatever was already added.
     */
    protected Vector getToolbarItems()
        {
            Vector vec = super.getToolbarItems();

            // add additional Toolbar items here.
            try {
                addToolbarNonMenuItem(vec, ACTION_NEW_MANAGE_FLEET, "Manage all fleets at this location", Util.loadImage("data/fne/toolbar/ManageFleet.jpg", true));
                addToolbarItemSeparator(vec);
                addToolbarNonMenuItem(vec,"ACTION_FEEDBACK",       "Send Feedback",          Util.loadImage("toolbar/Feedback.jpg",      true));
            }
            catch (Throwable e)
                {
                    e.printStackTrace();
                }
            return vec;           
        }

    public JMenu createMenu () {
        JMenu menu = super.createMenu();
        return menu;
    }

    public void actionPerformed (ActionEvent ae) {
        // The superclass sees every command first; the constants here are distinct strings, so at
        // most one branch below runs after it.
        super.actionPerformed(ae);

        if (ae.getActionCommand().equals(ACTION_CONNECT_TO_FNE_SERVER)) {
            ((FNEGamePlugin)board.getGamePlugin()).connectToFNEServer();
            // If the game list cannot be fetched, a message is shown and the method returns before
            // any login dialog appears.
            FNEServer.GameInfo[] gameList = null;
            try {
                gameList = ((FNEGamePlugin)board.getGamePlugin()).getGameListFromFNEServer();
            }
            catch (LoadFailedException fail) {
                JOptionPane.showMessageDialog(null, "Problem getting game list from server");
                return;
            }
            GameLogin dlg = new GameLogin(board.getGameBoardFrame(), gameList);
            dlg.show();
            // A null selected game skips the login entirely; a failed login only shows a message
            // naming the game.
            if (dlg.getSelectedGame() != null) {
                try {
                    ((FNEGamePlugin)board.getGamePlugin()).logIntoFNEServer(dlg.getUsername(), dlg.getPassword(), dlg.getSelectedGame());
                }
                catch (LoadFailedException fail) {
                    JOptionPane.showMessageDialog(null, "Problem loading game " + dlg.getSelectedGame());
                }
            }
            return;
        }

        if (ae.getActionCommand().equals(ACTION_CHANGE_OWNERSHIP)) {
            // popupX/popupY are where the popup was opened, so the hex under the right-click is
            // the one that gets reassigned.
            BoardLocation loc = board.calcBoardLocation(popupX, popupY);
            String curOwner = ((FNEGameBoard)board).getHexOwner(loc);
            String curOwnerMsg = "The owner of this hex is currently undefined.";
            if (curOwner != null) {
                curOwnerMsg = "The owner of this hex is currently " + curOwner + ".";
            }

            // "No one" is listed first and is the preselected choice; it is then passed on as a
            // plain owner string like any faction name.
            ArrayList factions = new ArrayList();
            factions.add("No one");
            factions.addAll(((FNEGameBoardAttributes)board.getBoardAttributeObject()).getFactionList());
            String raceToChange = (String)JOptionPane.showInputDialog(board.getFrame(), curOwnerMsg + " Change the hex owner to the following:", "Which race?",
                                                                  JOptionPane.QUESTION_MESSAGE, null, factions.toArray(), factions.get(0));
            // A null result means the dialog was dismissed; choosing the current owner also
            // returns, so no change call or overlay rebuild happens. For example, if the hex
            // belongs to a faction and that faction is picked again, nothing changes.
            if ((raceToChange == null) || (raceToChange.length() <= 0)) {
                return;
            }
            if (raceToChange.equals(curOwner)) {
                return;
            }

            ((FNEGamePlugin)board.getGamePlugin()).changeHexOwner(loc, raceToChange);

            // The overlay is rebuilt from the hex data after the change, so the map shows the new
            // owner without a separate refresh.
            MapOverlay overlay = ((FNEGameBoard)board).createOverlayFromHexInfo();
            board.setMapOverlay(overlay);
        }

        if (ae.getActionCommand().equals(ACTION_ADD_GAME_READER_FILE)) {
            addGameReaderFile(ae);
        }

        if (ae.getActionCommand().equals(ACTION_NEW_MANAGE_FLEET)) {
            ((FNEGameBoard)board).newManageFleet();
        }

        if (ae.getActionCommand().equals(TOGGLE_SHOW_BASES)) {
            board.calcBoardLocation(popupX, popupY);
            JOptionPane.showMessageDialog(null, "Feature not implemented yet - Bases will be shown.");
        }

        if (ae.getActionCommand().equals(TOGGLE_SHOW_PLANETS)) {
            JOptionPane.showMessageDialog(null, "Feature not implemented yet - Planets will be shown.");
        }

        // The state is read from the check box that fired the event; the same command from any
        // other kind of source does nothing here.
        if (ae.getActionCommand().equals(TOGGLE_INFOPANEL_FLOATING) && (ae.getSource() instanceof JCheckBoxMenuItem)) {
            JCheckBoxMenuItem jcm = (JCheckBoxMenuItem) ae.getSource();
            ((FNEGameBoard)board).setInfoPanelFloating(jcm.getState());
            return;
        }

        if (ae.getActionCommand().equals(TOGGLE_BATTLEBOARD_FLOATING) && (ae.getSource() instanceof JCheckBoxMenuItem)) {
            JCheckBoxMenuItem jcm = (JCheckBoxMenuItem) ae.getSource();
            ((FNEGameBoard)board).setBattleBoardFloating(jcm.getState());
            return;
        }

        if (ae.getActionCommand().equals(TOGGLE_SHOW_HEX_OWNERSHIP)) {
            JOptionPane.showMessageDialog(null, "Feature not implemented yet - Hex Ownership will be shown.");
        }

        if (ae.getActionCommand().equals(TOGGLE_SHOW_QUERY)) {
            JOptionPane.showMessageDialog(null, "Feature not implemented yet - Query will not be shown.");
        }

        if (ae.getActionCommand().equals(ACTION_SET_ALL_SHIPS_IN_SUPPLY)) {
            setAllShipsInSupply(ae);
        }

        if (ae.getActionCommand().equals(ACTION_RESUPPLY_FIGHTERS)) {
            resupplyFighters(ae);
        }

        if (ae.getActionCommand().equals(ACTION_MISC_CHART_POPUP)) {
            miscChartPopup(ae);
        }
    }

    /**
     * Creates the charts window the first time and registers it as a floating window of the game
     * panel; later calls reuse that window and bring it to the front.
     */
    protected void miscChartPopup(ActionEvent ae)
        {
            if (miscDlg==null)
                {
                    miscDlg = new ChartsDlg("Miscellaneous Charts - " + board.getGamePanel().getChannelName(), "FNE:misc_chart");
                    board.getGamePanel().addFloatingWindow(miscDlg);
                }

            miscDlg.setVisible(true);
            miscDlg.toFront();
        }
        
    protected void addGameReaderFile(ActionEvent ae)
    {
        // The last directory used is stored as a user property, with "" as the fallback when none
        // is saved.
        String startingDirectory = GUB.getUserInfoProp ("FNE.GameReaderDirectory", "");
        JFileSaver jfs = new JFileSaver (startingDirectory);
        jfs.setFileFilter (new ExtensionFilter (((FNEGamePlugin)board.getGamePlugin()).getGameReaderExtension(), "FNE Game Reader File"));
        // Only an explicit cancel stops here; any other dialog result goes on to read the selected
        // file.
        if (jfs.showOpenDialog (board.getGameBoardFrame()) == JFileChooser.CANCEL_OPTION) {
            return;
        }

        String filename = jfs.getSelectedFile().getName();
        String baseDir = jfs.getSelectedFile().getParent();
        // The directory is saved before reading, so the next dialog opens there even if loading
        // fails.
        GUB.setUserInfoProp("FNE.GameReaderDirectory", baseDir);
        
        GameReader reader = new GameReader(board.getGameController());

        try {
            // The file name and its directory are passed separately. A failure is only logged to
            // standard error, and the user sees no dialog.
            reader.readFileIntoGame(filename, baseDir, false);
        }
        catch (Exception e) {
            System.err.println(e.toString());
            e.printStackTrace(System.err);
            System.err.println("Unable to load file " + filename + "." + e.getMessage());
        }
    }

    protected void setAllShipsInSupply(ActionEvent ae) {
        GameController gc = board.getGameController();
        // Only pieces returned by the controller are touched, and non-unit pieces are skipped. An
        // empty vector leaves everything unchanged.
        Vector v = gc.getMyGamePieces(false);
        for (int i=0; i<v.size(); i++) {
            if (v.elementAt(i) instanceof UnitGamePiece) {
                UnitGamePiece gp = (UnitGamePiece)v.elementAt(i);
                gp.setInSupply(true);
            }
        }
    }

    /**
     * Walks the same piece list as setAllShipsInSupply, but refills fighters on each unit instead
     * of marking it in supply.
     */
    protected void resupplyFighters(ActionEvent ae) {
        GameController gc = board.getGameController();
        Vector v = gc.getMyGamePieces(false);
        for (int i=0; i<v.size(); i++) {
            if (v.elementAt(i) instanceof UnitGamePiece) {
                UnitGamePiece gp = (UnitGamePiece)v.elementAt(i);
                gp.refillFighters();
            }
        }
    }

}
