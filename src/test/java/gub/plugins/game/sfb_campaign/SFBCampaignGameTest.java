package gub.plugins.game.sfb_campaign;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;
import gub.plugins.game.sfb_campaign.gp.UnitGamePieceAttributes;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pd.pfranz.map.BoardLocation;

/**
 * A Single Player campaign game: the window, the units, the game master and the popup's dialogs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SFBCampaignGameTest
{
    static GameFrame frame;
    static GameController gc;
    static SFBCampaignGameBoard board;

    @BeforeClass
    public static void start() throws Exception
    {
        startAndLogin("Kirk");
    }

    static void popup(String label) throws Exception
    {
        openPopup(board, new BoardLocation(20, 15));
        menu(board.getPopupMenu(), label);
    }

    @Test
    public void a_newGameFromMenuOpensCampaignBoard() throws Exception
    {
        menu(GUB.getGUB().getUI().getJMenuBar(), "SFB Campaign");
        Window input = waitForWindow("New Game");
        onEdt(() -> { find(input, JTextField.class, 0).setText("Sector"); return null; });
        click(button(input, "OK"));
        frame = gameFrame("Campaign_Sector");
        gc = frame.getGamePanel().getGameController();
        board = (SFBCampaignGameBoard) gc.getGameBoard();
        assertTrue(frame.getGamePanel() instanceof SFBCampaignGamePanel);
        assertTrue(onEdt(() -> board.isShowing()));
    }

    @Test
    public void b_addPieceListsChartAndFleetsAndAddsUnits() throws Exception
    {
        click(button(waitForWindow("Pieces - Sector"), "Add..."));
        Window add = waitForWindow("Add Piece");
        JList list = find(add, JList.class, 0);
        List<String> names = onEdt(() -> {
            List<String> n = new ArrayList<String>();
            for(int i = 0; i < list.getModel().getSize(); i++)
                n.add(((GamePlugin.GamePieceDefinition) list.getModel().getElementAt(i)).getPieceName());
            return n;
        });
        // 13 chart entries and a fleet for each of the 4 races, the fleet before the race's ships
        assertEquals(17, names.size());
        assertEquals("Federation Fleet", names.get(names.indexOf("Federation - CA") - 1));
        assertTrue(names.contains("Klingon Fleet") && names.contains("General - CONTACT"));
        String[][] units = { { "Federation - CA", "0505", "Ent", "Kirk" }, { "Klingon - D7", "0508", "Kli", "Kang" } };
        for(String[] u : units)
        {
            onEdt(() -> {
                list.setSelectedIndex(names.indexOf(u[0]));
                find(add, JTextField.class, 0).setText(u[1]);
                find(add, JTextField.class, 1).setText(u[2]);
                return null;
            });
            click(button(add, "Add"));
            waitFor(() -> piece(gc, u[2]) != null);
            onEdt(() -> { ((UnitGamePiece) piece(gc, u[2])).getUnitAttributes().setPlayer(u[3]); return null; });
        }
        click(button(add, "Close"));
        UnitGamePieceAttributes kli = ((UnitGamePiece) piece(gc, "Kli")).getUnitAttributes();
        assertEquals("Klingon", kli.getRace());
        assertEquals("D7", kli.getUnitType());
        assertEquals(121, kli.getIntAttribute("bpv"));
        assertEquals("Kang", kli.getPlayer());
    }

    @Test
    public void c_gameMasterClaimedOnceEnablesOwnerItems() throws Exception
    {
        openPopup(board, new BoardLocation(20, 15));
        assertFalse(onEdt(() -> findItem(board.getPopupMenu(), "Rules...").isEnabled()));
        menu(board.getPopupMenu(), "Game Master");
        waitFor(() -> "Kirk".equals(board.getGameOwner()));
        openPopup(board, new BoardLocation(20, 15));
        assertTrue(onEdt(() -> findItem(board.getPopupMenu(), "Rules...").isEnabled()
            && findItem(board.getPopupMenu(), "Change Game Master...").isEnabled()));
        menu(board.getPopupMenu(), "Game Master");
        Window msg = waitForWindow("Error Assigning Game Master");
        assertEquals("Sorry Game Master is already assigned to Kirk",
            onEdt(() -> find(msg, JOptionPane.class, 0).getMessage()));
        click(button(msg, "OK"));
    }
}
