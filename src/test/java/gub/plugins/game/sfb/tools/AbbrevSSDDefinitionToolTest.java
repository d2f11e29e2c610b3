/*
 * Drives the abbreviated SSD definition tool through its menus, file choosers and dialogs, the way
 * a user would. One tool window, started once by start, is shared by every test. The methods run
 * in name order because a_ copies fed_ca.def into the temporary directory and c_ loads that same
 * copy. Each step waits on the tool's title, its SSD or a window's state, since the actions
 * complete later on the event thread.
 */
package gub.plugins.game.sfb.tools;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import com.cim.dlgedit.loader.DialogResource;

import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.ShipDefinition;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The abbreviated SSD definition tool as its main starts it, driven through its menu and dialogs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AbbrevSSDDefinitionToolTest
{
    /**
     * Set once in start and shared by every test in name order.
     */
    static AbbrevSSDDefinitionTool tool;
    static Path dir;

    @BeforeClass
    public static void start() throws Exception
    {
        // A fresh temporary gub.home is set before main runs.
        System.setProperty("gub.home", Files.createTempDirectory("gubhome").toString());
        dir = Files.createTempDirectory("abbrev");
        // main runs on the event thread, and the test picks up its frame by title.
        SwingUtilities.invokeLater(() -> AbbrevSSDDefinitionTool.main(new String[0]));
        tool = (AbbrevSSDDefinitionTool) waitForWindow(AbbrevSSDDefinitionTool.TITLE);
    }

    /**
     * Picks the menu item, then answers the file chooser with the given title using the file.
     */
    static void open(String menuItem, String title, File file) throws Exception
    {
        menu(tool.getJMenuBar(), menuItem);
        chooseFile(title, file);
    }

    /** Answers the Refits dialog's name input. */
    static void refitName(Window refits, String button, String name) throws Exception
    {
        // The Add or Rename button opens an Input dialog. The name is typed into it and confirmed,
        // and the method waits until the dialog has closed.
        click(button(refits, button));
        Window input = waitForWindow("Input");
        onEdt(() -> { find(input, JTextField.class, 0).setText(name); return null; });
        click(button(input, "OK"));
        waitFor(() -> !input.isShowing());
    }

    @Test
    public void a_refitAndMovedBoxSaveAndLoadBack() throws Exception
    {
        File def = dir.resolve("fed_ca.def").toFile();
        // The shipped definition is copied from the classpath, so saves only touch the temporary
        // directory.
        Files.copy(getClass().getClassLoader().getResourceAsStream("data/sfbol/ships/fed_ca.def"), def.toPath());
        open("Load Ship Definition", "Select ship definition file", def);
        waitFor(() -> tool.getTitle().contains(def.getPath()));

        menu(tool.getJMenuBar(), "Refits...");
        Window refits = waitForWindow("Refits");
        JComboBox list = find(refits, JComboBox.class, 0);
        refitName(refits, "Add", "Plasma Refit");
        // The new refit is added as the third item, after Base and Drone Refit, and is selected.
        waitFor(() -> list.getItemCount() == 3 && list.getSelectedIndex() == 2);
        JTextField bpv = onEdt(() -> (JTextField) DialogResource.getComponentByName(refits, "bpvCost"));
        onEdt(() -> { bpv.setText("12"); return null; });
        refitName(refits, "Rename", "Photon Refit");
        waitFor(() -> "Photon Refit".equals(list.getSelectedItem()));
        // Renaming keeps the bpv of 12 typed before.
        assertEquals("12", onEdt(() -> bpv.getText()));

        // back to the base boxes; select the first (20,30) and move it right
        onEdt(() -> { list.setSelectedIndex(0); return null; });
        Component image = tool.ssdImage;
        onEdt(() -> {
            // A click at (30, 35) lands inside the box at (20, 30) and selects it.
            image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, 30, 35, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        menu(tool.getJMenuBar(), "Right One");
        // "Right One" moves the box to (21, 30).
        waitFor(() -> tool.def.getSSD().findBoxByExactLocation(21, 30) != null);

        File saved = dir.resolve("saved.def").toFile();
        open("Save Ship Definition", "Save ship definition file", saved);
        waitFor(() -> saved.exists() && tool.getTitle().contains(saved.getPath()));
        open("Load Ship Definition", "Select ship definition file", saved);
        waitFor(() -> tool.def.getSSD() != null && tool.def.getSSD().findBoxByExactLocation(21, 30) != null);
        SSD ssd = tool.def.getSSD();
        // After the save and reload, the old location is empty and the box is at (21, 30).
        assertNull(ssd.findBoxByExactLocation(20, 30));
        assertEquals(2, ssd.getRefits().size());
        assertEquals("Drone Refit", ssd.getRefits().get(0).getName());
        assertEquals("Photon Refit", ssd.getRefits().get(1).getName());
        assertEquals(12, ssd.getRefits().get(1).getBpvCost());
        // Reloading leaves the list with the same three items.
        assertEquals(3, (int) onEdt(() -> list.getItemCount()));
    }

    @Test
    public void b_fileThatIsNotAShip() throws Exception
    {
        String before = tool.getTitle();
        File text = dir.resolve("notes.def").toFile();
        Files.write(text.toPath(), "just some notes\n".getBytes());
        open("Load Ship Definition", "Select ship definition file", text);
        Window msg = waitForWindow("Message");
        assertEquals("notes.def is not an abbreviated SSD ship definition", onEdt(() -> find(msg, JOptionPane.class, 0).getMessage()));
        click(button(msg, "OK"));
        waitFor(() -> !msg.isShowing());
        // The refused file leaves the tool's title as it was.
        assertEquals(before, tool.getTitle());
    }

    @Test
    public void c_loadShipDropsTheShownRefitsFields() throws Exception
    {
        File def = dir.resolve("fed_ca.def").toFile();
        open("Load Ship Definition", "Select ship definition file", def);
        waitFor(() -> tool.getTitle().contains(def.getPath()));
        menu(tool.getJMenuBar(), "Refits...");
        Window refits = waitForWindow("Refits");
        JComboBox list = find(refits, JComboBox.class, 0);
        JTextField bpv = onEdt(() -> (JTextField) DialogResource.getComponentByName(refits, "bpvCost"));
        onEdt(() -> { list.setSelectedItem("Drone Refit"); return null; });
        // Drone Refit shows 6, its bpv from the file copied in a_.
        waitFor(() -> "6".equals(bpv.getText()));
        onEdt(() -> { bpv.setText("9"); return null; });

        // the edit survives closing and reopening the dialog
        onEdt(() -> { refits.dispatchEvent(new WindowEvent(refits, WindowEvent.WINDOW_CLOSING)); return null; });
        waitFor(() -> !refits.isShowing());
        menu(tool.getJMenuBar(), "Refits...");
        waitFor(() -> refits.isShowing());
        onEdt(() -> { list.setSelectedItem("Drone Refit"); return null; });
        assertEquals("the edit after reopening", "9", onEdt(() -> bpv.getText()));

        // a typed value is not carried into the ship loaded next
        onEdt(() -> { bpv.setText("7"); return null; });
        ShipDefinition first = tool.def;
        open("Load Ship Definition", "Select ship definition file", def);
        // Loading selects Base again, a sign the dialog was reset for the new ship.
        waitFor(() -> tool.def != first && "Base".equals(list.getSelectedItem()));
        File saved = dir.resolve("again.def").toFile();
        open("Save Ship Definition", "Save ship definition file", saved);
        waitFor(() -> saved.exists() && tool.getTitle().contains(saved.getPath()));
        ShipDefinition second = tool.def;
        open("Load Ship Definition", "Select ship definition file", saved);
        waitFor(() -> tool.def != second);
        // The reloaded file holds 6, not the 9 or 7 typed in the dialog.
        assertEquals("the file's bpv", 6, tool.def.getSSD().getRefits().get(0).getBpvCost());
    }
}
