/*
 * Runs the fne plug-in's command-line mains against the files under src/main/resources/data/fne
 * and checks what they print, write or open. output swaps System.out or System.err for a UTF-8
 * capture around a single run and restores it in finally, so a main that throws still leaves the
 * stream in place. Tests that write files get their own new temporary directory from temp. Mains
 * that open windows are found by window title, and the windows are disposed at the end.
 */
package gub.plugins.game.fne;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.plugins.game.fne.gp.FNECounterCreator;
import gub.plugins.game.fne.server.FNEServer;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.Test;

/**
 * The fne plug-in's mains, as the README starts them, on the shipped data.
 */
public class FNEMainsTest
{
    /**
     * A relative path, resolved against the working directory, which must be the project root.
     */
    static final String CHART = "src/main/resources/data/fne/sit.chart";

    /**
     * Lets lambdas call mains that declare checked exceptions.
     */
    interface Main
    {
        void run() throws Exception;
    }

    /** What the main prints on standard output (or, with err, on standard error). */
    static String output(boolean err, Main main) throws Exception
    {
        PrintStream old = err ? System.err : System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Encoded and decoded as UTF-8 on both ends, so the text read back matches what was
        // printed.
        PrintStream capture = new PrintStream(bytes, true, "UTF-8");
        if(err)
            System.setErr(capture);
        else
            System.setOut(capture);
        try
        {
            main.run();
        } finally
        {
            if(err)
                System.setErr(old);
            else
                System.setOut(old);
        }
        return bytes.toString("UTF-8");
    }

    static File temp(String name) throws Exception
    {
        // Each call makes a new directory, so tests never see each other's files.
        return new File(Files.createTempDirectory("fnemains").toFile(), name);
    }

    @Test
    public void shipTableLoadListsRacesAndDesignators() throws Exception
    {
        String out = output(false, () -> ShipInfoTable.main(new String[] { "-load", CHART }));
        assertTrue(out.contains("Race = Federation Designator = [CA]"));
        assertTrue(out.contains("Race = Klingon Designator = [PDU]"));
    }

    @Test
    public void shipTableDumpXmlIsReadBackByThePluginsLoader() throws Exception
    {
        File xml = temp("sit.xml");
        // Written with -dumpxml and read back by a separate table, so the check covers both writer
        // and loader.
        ShipInfoTable.main(new String[] { "-dumpxml", CHART, xml.getPath() });
        ShipInfoTable table = new ShipInfoTable();
        try(FileInputStream in = new FileInputStream(xml))
        {
            table.loadSitXml(in);
        }
        // The shipped static table is the reference for the entry count.
        assertEquals(ShipInfoTable.getShipInfoTable().getAllEntries().size(), table.getAllEntries().size());
        assertEquals(10, table.getEntry("Klingon", "D7").commandRating);
        ShipInfoTable.Cost build = table.getEntry("Federation", "CV").getBuildCosts()[0];
        // A build cost prints as base+fighter cost, here 9.0 + 3.0 for the CV.
        assertEquals("9.0+3.0", build.getCost() + "+" + build.getFighterCost());
        assertEquals(2.0f, table.getEntry("Federation", "CV").findConversionCost("CA").getFighterCost(), 0);
        assertEquals(1.0f, table.getEntry("Klingon", "D7").findConversionCost("D6").getCost(), 0);
    }

    @Test
    public void rawTableIsRewrittenInTableColumns() throws Exception
    {
        File out = temp("sit.csv");
        // With no flag, the first path is the raw CSV read and the second the rewritten file.
        ShipInfoTable.main(new String[] { "src/main/resources/data/fne/sit_raw.csv", out.getPath() });
        String csv = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        assertTrue(csv.contains("CA,8-10*/4-5,10,160,CA(3),DD:3,Build:8,0,\"Command cruiser\""));
        assertTrue(csv.contains("DD,5-6/2-3,8,(Y165),DD(4),FF:2/CL:1,Cost:5,0,\"Escort\""));
    }

    @Test
    public void editorShowsTheShippedRacesAndTheirShips() throws Exception
    {
        ShipInfoTableEditor.main(new String[0]);
        Window w = waitForWindow("Ship Info Table Editor");
        JComboBox races = find(w, JComboBox.class, 0);
        JComboBox ships = find(w, JComboBox.class, 1);
        // The first race and ship are selected, and Federation has six ships.
        assertEquals("Federation CA 6", onEdt(() -> races.getSelectedItem() + " " + ships.getSelectedItem() + " " + ships.getItemCount()));
        onEdt(() -> { races.setSelectedItem("Klingon"); return null; });
        // Changing the race refills the ship combo, with D7 first for Klingon.
        assertEquals("D7", onEdt(() -> ships.getItemAt(0)));
        onEdt(() -> { w.dispose(); return null; });
    }

    @Test
    public void counterCreatorWritesCountersForEveryShip() throws Exception
    {
        File dir = temp("counters");
        // Counters go into a directory per race, as front, back and dest images per designator.
        FNECounterCreator.main(new String[] { "src/main/resources/data/fne", dir.getPath() });
        assertTrue(new File(dir, "Federation/CAfront.gif").length() > 0);
        assertTrue(new File(dir, "Klingon/E4back.gif").length() > 0);
        assertTrue(new File(dir, "Klingon/D7dest.gif").length() > 0);
        // ImageIO returns null for data it cannot decode, so this checks the file is a readable
        // image.
        assertNotNull(javax.imageio.ImageIO.read(new File(dir, "Federation/CAfront.gif")));
    }

    @Test
    public void battleStateWalkEndsAtTheLastState() throws Exception
    {
        String out = output(false, () -> BattleBoardState.main(new String[0]));
        assertTrue(out.endsWith("STATE=Choose the BIR\n NEXT STATE=Resolve damage\nSTATE=Resolve damage\n"));
    }

    @Test
    public void multiMapPanelShowsTwoMapsWithLabels() throws Exception
    {
        gub.plugins.game.fne.dlg.MultiMapPanel.main(new String[0]);
        Window w = waitForWindow("Test");
        // Index 49 exists and 50 does not: exactly fifty labels once the window is filled.
        waitFor(() -> find(w, JLabel.class, 49) != null);
        assertNull(onEdt(() -> find(w, JLabel.class, 50)));
        onEdt(() -> { w.dispose(); return null; });
    }

    @Test
    public void fneServerMainParsesAnXmlFileAndPrintsWhatFails() throws Exception
    {
        // A well-formed file prints nothing on standard error.
        assertEquals("", output(true, () -> FNEServer.main(new String[] { "src/main/resources/data/fne/sit.chart.xml" })));
        File bad = temp("bad.xml");
        // The GAME element is never closed, so parsing fails.
        Files.write(bad.toPath(), "<FEONLINE><GAME></FEONLINE>".getBytes("UTF-8"));
        assertTrue(output(true, () -> FNEServer.main(new String[] { bad.getPath() })).contains("XMLParseException"));
    }
}
