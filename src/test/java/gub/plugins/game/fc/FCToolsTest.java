/*
 * Runs one fc game, FC_Tools, shared by the tests in name order. It checks the board's chart and
 * dice menu items, an impulse alarm, and three standalone windows started through their main
 * methods: the ship definition tool, the fighter definition tool and SSDComponent. The helpers
 * cover the interaction: popup opens the board menu at 10,10, mouse dispatches synthetic
 * left-button events on the event thread, and copyResource copies a classpath definition into a
 * temporary directory so that saves never touch the resources. Saved definitions are checked by
 * searching their text for SSD=box lines.
 */
package gub.plugins.game.fc;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GameFrame;
import gub.plugins.game.fc.tools.FighterSSDDefinitionTool;
import gub.plugins.game.fc.tools.SSDDefinitionTool;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pd.pfranz.map.BoardLocation;

/**
 * Charts, dice and the impulse alarm of an fc game, and the fc definition tools.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FCToolsTest
{
    /**
     * Set once by start and shared by every test, so each test sees the board as the previous test
     * left it.
     */
    static GameFrame frame;
    static FCGameBoard board;

    @BeforeClass
    public static void start() throws Exception
    {
        startAndLogin("Kirk");
        frame = newGame("FC", "Tools", "FC_Tools");
        board = (FCGameBoard) frame.getGamePanel().getGameBoard();
    }

    static void popup(String label) throws Exception
    {
        openPopup(board, new BoardLocation(10, 10));
        menu(board.getPopupMenu(), label);
    }

    static Path copyResource(String name, Path dir) throws Exception
    {
        // Keeps only the file name, so data/fc/ships/x.def is copied to dir/x.def. Files.copy
        // without a replace option throws if that target already exists.
        Path to = dir.resolve(Paths.get(name).getFileName());
        Files.copy(FCToolsTest.class.getClassLoader().getResourceAsStream(name), to);
        return to;
    }

    @Test
    public void a_weaponAndMiscCharts() throws Exception
    {
        popup("Weapon Charts...");
        Window charts = waitForWindow("Weapon Charts - FC_Tools");
        JTable table = find(charts, JTable.class, 0);
        Rectangle cell = onEdt(() -> table.getCellRect(0, 1, true));
        // Pressing a damage cell adds its value to the running total.
        mouse(table, MouseEvent.MOUSE_PRESSED, cell.x + 2, cell.y + 2);
        // the die column holds no damage
        mouse(table, MouseEvent.MOUSE_PRESSED, 2, cell.y + 2);
        String value = onEdt(() -> String.valueOf(table.getValueAt(0, 1)));
        JTextField total = find(charts, JTextField.class, 0);
        // The total equals the first cell's value alone, which proves the press in the die column
        // added nothing.
        assertEquals(Double.parseDouble(value), Double.parseDouble(onEdt(() -> total.getText())), 0);
        click(button(charts, "Display"));
        waitFor(() -> chat(frame).contains("Total Weapons Damage = " + Double.parseDouble(value)));
        click(button(charts, "Clear"));
        // Clear resets the total field to the text 0.
        waitFor(() -> "0".equals(total.getText()));

        popup("Miscellaneous Charts...");
        Window misc = waitForWindow("Miscellaneous Charts - FC_Tools");
        assertTrue(onEdt(() -> find(misc, JTable.class, 0).getRowCount() > 0));
    }

    @Test
    public void b_diceRoll() throws Exception
    {
        popup("Roll 2 Dice");
        // Accepts any two faces from 1 to 6 and any sum; (?s) lets .* span the chat's line breaks.
        waitFor(() -> chat(frame).matches("(?s).*Kirk rolled 2 6-sided dice: [1-6] \\+ [1-6] = \\d+.*"));
        // The one-die roll is also reachable as a button in the game frame, found by the popup
        // menu's action constant.
        click(button(frame, FCGameBoardPopupMenu.ACTION_ROLL_1DIE));
        waitFor(() -> chat(frame).matches("(?s).*Kirk rolled 1 6-sided dice: [1-6] = [1-6].*"));
    }

    @Test
    public void c_impulseAlarm() throws Exception
    {
        click(button(frame, "Alarms..."));
        Window list = waitForWindow("Alarm List");
        click(button(list, "Add..."));
        Window type = waitForWindow("Type of Alarms");
        onEdt(() -> { find(type, JComboBox.class, 0).setSelectedItem(FCPlugin.impAlarm); return null; });
        click(button(type, "OK"));
        Window edit = waitForWindow("Impulse Alarm");
        click(button(edit, "OK"));
        // An alarm with no notification message is refused with a message box, and the editor
        // stays open for another try.
        Window empty = waitForWindow("Message");
        assertEquals("You must specify a notification message.", onEdt(() -> find(empty, JOptionPane.class, 0).getMessage()));
        click(button(empty, "OK"));
        waitFor(() -> !empty.isShowing() && edit.isShowing());
        onEdt(() -> {
            // The second combo box gets 2, the impulse the alarm is for; the text becomes the
            // notification shown when it fires.
            find(edit, JComboBox.class, 1).setSelectedItem(2);
            find(edit, JTextField.class, 0).setText("impulse two");
            return null;
        });
        click(button(edit, "OK"));
        waitFor(() -> find(list, JTable.class, 0).getRowCount() == 1);
        click(button(list, "Close"));

        // turn 1 impulse 1: Speed Change, four Movement pulses, the fire phases and Launch
        javax.swing.AbstractButton next = button(frame, "Next Phase");
        // Starting from energy allocation, the nine steps are Speed Change, four Movement pulses,
        // three fire phases and Launch.
        for(int i = 0; i < 9; i++)
            onEdt(() -> { next.doClick(); return null; });
        // The second value counts pulses from 0, so 3 is impulse 1's last pulse. The next step, to
        // 4, starts impulse 2, which is where the alarm fires.
        assertEquals(new FCGameBoardAttributes.TurnImpulse(0, 3, FCGameBoardAttributes.LAUNCH_PHASE), board.getCurrentTurnImpulse());
        assertFalse(onEdt(() -> showing("Message") != null));
        click(next);
        Window msg = waitForWindow("Message");
        assertEquals("Alarm: impulse two", onEdt(() -> find(msg, JOptionPane.class, 0).getMessage()));
        assertEquals(new FCGameBoardAttributes.TurnImpulse(0, 4, FCGameBoardAttributes.SPEED_PHASE), board.getCurrentTurnImpulse());
        click(button(msg, "OK"));
        waitFor(() -> !msg.isShowing());

        // it fires once: back and forward again shows nothing
        FCGameBoardAttributes.TurnImpulse at = board.getCurrentTurnImpulse();
        click(button(frame, "Prev Phase"));
        // Waiting until the position has changed confirms that Prev Phase took effect before
        // stepping forward into the alarm's impulse again.
        waitFor(() -> !at.equals(board.getCurrentTurnImpulse()));
        click(next);
        waitFor(() -> at.equals(board.getCurrentTurnImpulse()));
        assertFalse(onEdt(() -> showing("Message") != null));
    }

    /**
     * Sends a left-button event with click count 1 straight to the component on the event thread,
     * without a real mouse. The tools see exactly the press, drag and release sequence each caller
     * chooses.
     */
    static void mouse(java.awt.Component c, int id, int x, int y) throws Exception
    {
        onEdt(() -> {
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    @Test
    public void d_ssdDefinitionToolEditsABox() throws Exception
    {
        Path dir = Files.createTempDirectory("fcdef");
        File def = copyResource("data/fc/ships/fed_ca_fleet.def", dir).toFile();
        // The tool is started through its main method on the event thread and then found by its
        // window title.
        SwingUtilities.invokeLater(() -> SSDDefinitionTool.main(new String[0]));
        JFrame tool = (JFrame) waitForWindow("Fed Commander Definition Tool");
        menu(tool.getJMenuBar(), "Load Ship Definition");
        chooseFile("Select ship definition file", def);
        // The title containing the loaded file's path shows that the load finished.
        waitFor(() -> tool.getTitle().contains(def.getPath()));
        // the image the definition names shows at once
        java.awt.Component image = onEdt(() -> find(tool, javax.swing.JScrollPane.class, 0).getViewport().getView());
        javax.swing.ImageIcon gif = new javax.swing.ImageIcon(FCToolsTest.class.getClassLoader().getResource("data/fc/ships/fed_ca_fleet.gif"));
        // The view's preferred size equals the GIF's own size, so the image the definition names
        // was loaded at 1:1.
        assertEquals(new java.awt.Dimension(gif.getIconWidth(), gif.getIconHeight()), onEdt(() -> image.getPreferredSize()));

        // photon A at 90,106: drag a selection round it and edit its designator
        menu(tool.getJMenuBar(), "Selection Mode");
        // Pressing at 88,104 and releasing at 101,117 frames the box whose corner is 90,106. The
        // neighbouring box at 102,106 starts past the release point, so it is not selected.
        mouse(image, MouseEvent.MOUSE_PRESSED, 88, 104);
        mouse(image, MouseEvent.MOUSE_RELEASED, 101, 117);
        menu(tool.getJMenuBar(), "Edit Box");
        Window edit = waitForWindow("Edit Box");
        onEdt(() -> { find(edit, JTextField.class, 0).setText("Z"); return null; });
        click(button(edit, "Ok"));
        waitFor(() -> !edit.isShowing());

        File saved = new File(dir.toFile(), "edited.def");
        menu(tool.getJMenuBar(), "Save Ship Definition");
        chooseFile("Save ship definition file", saved);
        waitFor(() -> saved.exists());
        String text = new String(Files.readAllBytes(saved.toPath()));
        // The edited box keeps its place and other fields but now has Z as its designator, while
        // the B box beside it is unchanged.
        assertTrue(text, text.contains("SSD=box,90,106,26,Z,FA,"));
        assertTrue(text.contains("SSD=box,102,106,26,B,FA,"));

        // at 2:1 the scaled copy has the box at twice its place; the definition has no embedded image
        File scaled = new File(dir.toFile(), "scaled.def");
        menu(tool.getJMenuBar(), "2:1");
        menu(tool.getJMenuBar(), "Save Scaled Ship Definition");
        chooseFile("Save ship definition file", scaled);
        waitFor(() -> scaled.exists());
        String scaledText = new String(Files.readAllBytes(scaled.toPath()));
        // 90,106 doubled gives 180,212; the 26 and the designator Z are not scaled.
        assertTrue(scaledText, scaledText.contains("SSD=box,180,212,26,Z,FA,"));
    }

    @Test
    public void e_fighterDefinitionToolMovesABox() throws Exception
    {
        Path dir = Files.createTempDirectory("fcfighter");
        File def = copyResource("data/fc/fighters/f18.fighter_def", dir).toFile();
        SwingUtilities.invokeLater(() -> FighterSSDDefinitionTool.main(new String[0]));
        JFrame tool = (JFrame) waitForWindow("Fighter SSD Definition Tool");
        menu(tool.getJMenuBar(), "Load Fighter Definition");
        chooseFile("Select Fighter definition file", def);
        waitFor(() -> tool.getTitle().contains(def.getName()));
        Window types = waitForWindow("Type Of Box");
        // Loading also opens a Type Of Box window, whose combo box is set to its second entry
        // before drawing.
        onEdt(() -> { find(types, JComboBox.class, 0).setSelectedIndex(1); return null; });

        java.awt.Component image = onEdt(() -> find(tool, javax.swing.JScrollPane.class, 0).getViewport().getView());
        javax.swing.ImageIcon gif = new javax.swing.ImageIcon(FCToolsTest.class.getClassLoader().getResource("data/fc/fighters/f18.gif"));
        assertEquals(new java.awt.Dimension(gif.getIconWidth(), gif.getIconHeight()), onEdt(() -> image.getPreferredSize()));
        // Pressing at 12,12 and dragging to 98,12 shifts the box whose corner is 10,10 by 86
        // pixels along x, giving 96,10 in the saved file.
        mouse(image, MouseEvent.MOUSE_PRESSED, 12, 12);
        mouse(image, MouseEvent.MOUSE_DRAGGED, 98, 12);
        mouse(image, MouseEvent.MOUSE_RELEASED, 98, 12);

        File saved = new File(dir.toFile(), "moved.fighter_def");
        menu(tool.getJMenuBar(), "Save Fighter Definition");
        chooseFile("Save Fighter definition file", saved);
        waitFor(() -> saved.exists());
        String text = new String(Files.readAllBytes(saved.toPath()));
        assertTrue(text, text.contains("SSD=box,96,10,51,FA,1"));
        // No box is left at 10,10, so the box was moved rather than copied.
        assertFalse(text.contains("SSD=box,10,10,"));
    }

    @Test
    public void f_ssdComponentMainShowsAnSsd() throws Exception
    {
        String baseDir = new File(FCToolsTest.class.getClassLoader().getResource("data/fc").toURI()).getPath();
        // SSDComponent.main takes a base directory and a definition path relative to it; here the
        // base is the data/fc resource folder on disk.
        SwingUtilities.invokeLater(() -> SSDComponent.main(new String[] { baseDir, "ships/kli_d7_fleet.def" }));
        // Polls every open window for a showing JFrame holding an SSDComponent that has been laid
        // out with a nonzero width and whose SSD returns at least one box for findBoxByHit(29,
        // false).
        waitFor(() -> {
            for(Window w : Window.getWindows())
            {
                SSDComponent c = w.isShowing() && w instanceof JFrame ? find((JFrame) w, SSDComponent.class, 0) : null;
                if(c != null && c.getWidth() > 0 && c.getSSD().findBoxByHit(29, false).length > 0)
                    return true;
            }
            return false;
        });
    }
}
