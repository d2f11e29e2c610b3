package gub.plugins.game.fne;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GameController;
import gub.GameFrame;

import java.awt.Window;

import javax.swing.JTabbedPane;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A Single Player game of the fne plug-in, played through its windows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FNEGameTest
{
    static GameFrame frame;
    static FNEGameBoard board;
    static GameController gc;

    @BeforeClass
    public static void start() throws Exception
    {
        startAndLogin("Kirk");
        frame = newGame("FNE", "Border", "FNE_Border");
        board = (FNEGameBoard) frame.getGamePanel().getGameBoard();
        gc = frame.getGamePanel().getGameController();
    }

    @Test
    public void a_gameWindowHasBoardInfoPanelAndSelectedInformation() throws Exception
    {
        JTabbedPane tabs = frame.getGamePanel().getTabsMain();
        assertEquals("Board", onEdt(() -> tabs.getTitleAt(0)));
        assertTrue(onEdt(() -> tabs.indexOfTab("Selected Information")) > 0);
        assertTrue(onEdt(() -> find(frame, FNEInfoPanel.class, 0) != null));
    }
}
