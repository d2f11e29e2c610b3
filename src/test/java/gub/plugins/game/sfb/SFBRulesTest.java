/*
 * Builds an EAF from the text that EafDefinition saves, and checks how its computed lines follow
 * the values set on each turn and how turns are kept. It also checks the cost of a speed plot
 * change shown by ChangeSpeedPlotPanel, the moves SFBPlugin gives per impulse, the turn mode
 * chart, and loading scenarios, including a file with a bad line. The Swing panel is built and
 * changed on the event thread through SwingHelper.onEdt.
 */
package gub.plugins.game.sfb;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.plugins.game.sfb_cadet.data.Scenario;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * The EAF's computed lines across turns, for a ship whose lines EafDefinition wrote, and the cost
 * of a speed plot change.
 */
public class SFBRulesTest
{
    /**
     * Turns the line reference into a line number and reads that line at a turn index, which
     * getValue(String) alone cannot do.
     */
    static String value(Eaf eaf, String ref, int turn)
    {
        return eaf.getValue(eaf.getLineNo(ref), turn);
    }

    @Test
    public void eafComputedLinesAcrossTurns() throws Exception
    {
        EafDefinition def = new EafDefinition();
        def.addWeaponLine("Phaser");
        def.addWeaponLine("Photon");
        def.addNonWeaponLine("Cloak");
        StringWriter ship = new StringWriter();
        def.saveDefinition(new PrintWriter(ship, true));
        // A title line is put in front of the saved definition, and the whole text is passed as
        // UTF-8 bytes, which is the form the Eaf constructor reads.
        Eaf eaf = new Eaf(("title=Test\n" + ship).getBytes("UTF-8"));
        assertEquals("Photon", eaf.getLine(eaf.getLineNo("Weapon2")).getName());

        eaf.startTurn();
        eaf.setValue("Warp", "30");
        eaf.setValue("Impulse", "5");
        eaf.setValue("Weapon1", "2");
        eaf.setValue("Weapon2", "2.5");
        eaf.setValue("NonWeapon1", "3");
        eaf.setValue("Movement", "12.0i");
        // TPA is Warp plus Impulse, 30 + 5 = 35. Total is 2 + 2.5 + 3 + 12 = 19.5, and Left is 35
        // - 19.5 = 15.5.
        assertEquals("35", eaf.getValue("TPA"));
        assertEquals("19.5", eaf.getValue("Total"));
        assertEquals("15.5", eaf.getValue("Left"));
        assertEquals("0", eaf.getValue("Prev_Total"));

        // the new turn starts from the last allocation; computed lines cannot be set
        eaf.startTurn();
        assertEquals("30", eaf.getValue("Warp"));
        eaf.setValue("Movement", "20");
        eaf.setValue("Total", "99");
        // The 99 is ignored: with Movement now 20, Total is 2 + 2.5 + 3 + 20 = 27.5.
        assertEquals("27.5", eaf.getValue("Total"));
        assertEquals("19.5", eaf.getValue("Prev_Total"));
        // Turn index 0 still holds the first turn's Total.
        assertEquals("19.5", value(eaf, "Total", 0));

        // past ten turns the oldest is dropped, the turns keep their numbers
        for (int i = 0; i < 9; i++)
            eaf.startTurn();
        // Eleven turns have been started but only ten are kept, so the first kept turn is offset
        // 1.
        assertEquals(1, eaf.getTurnOffset());
        assertEquals(10, eaf.getNumberOfTurns());
        assertEquals("27.5", value(eaf, "Total", 1));
        assertEquals("27.5", eaf.getValue("Prev_Total"));
    }

    @Test
    public void speedPlotChangeCost() throws Exception
    {
        // speed 8 to 16 from impulse 9: 6 moves more, twice that capped by the moves at 16
        ChangeSpeedPlotPanel panel = onEdt(() -> new ChangeSpeedPlotPanel("1-32=8", 8, 0.5, false));
        onEdt(() -> { panel.setSpeedPlot("1-8=8,9-32=16"); return null; });
        // At 0.5 energy per move, the 14 moves on the label cost 14 × 0.5 = 7.0.
        assertEquals(3.0, panel.getChangeCost(), 0);
        assertEquals("Num Of Moves : 14 (Energy = 7.0)", find(panel, JLabel.class, 1).getText());
        assertEquals("Legal Speed Plot", find(panel, JLabel.class, 0).getText());
    }

    @Test
    public void movementPerImpulse()
    {
        // speed 5 of 32 moves in impulses 7, 13, 20, 26 and 32
        StringBuilder moves = new StringBuilder();
        for (int imp = 1; imp <= 32; imp++)
            if (SFBPlugin.doesSpeedMoveThisImpulse(5, imp, 32))
                moves.append(imp).append(' ');
        // Checks each impulse from 1 to 32 in turn and collects the ones in which speed 5 moves.
        assertEquals("7 13 20 26 32 ", moves.toString());
        // faster than the impulses: some impulses move twice; a cadet turn of 8 impulses
        assertEquals(2, SFBPlugin.getMovementCountThisImpulse(40, 4, 32));
        assertEquals(1, SFBPlugin.getMovementCountThisImpulse(10, 7, 8));
        assertEquals(2, SFBPlugin.getMovementCountThisImpulse(10, 8, 8));
        assertEquals(0, SFBPlugin.getMovementCountThisImpulse(4, 9, 8));
        // A negative speed still gives one move in impulse 1.
        assertEquals(1, SFBPlugin.getMovementCountThisImpulse(-8, 1, 8));
    }

    @Test
    public void turnModeChart()
    {
        // Mode D's entries are ranges: the first is "1-3" and the eighth, "31+", is open-ended and
        // starts at 31.
        TurnModeChart.TurnMode d = SFBPlugin.getTurnModeChart().getMode("D");
        assertEquals("1-3", d.getMode()[0].toString());
        assertEquals("31+", d.getMode()[7].toString());
        assertEquals(31, d.getMode()[7].getStart());
        // A mode letter missing from the chart gives null rather than an exception.
        assertNull(SFBPlugin.getTurnModeChart().getMode("Z"));
    }

    @Test
    public void scenarioFilesAndAMalformedLine() throws Exception
    {
        Scenario.loadScenarioList("data/sfbol/scenarios.txt");
        // getList is keyed by scenario name.
        Scenario patrol = Scenario.getList().get("Cadet Patrol");
        assertEquals(8, patrol.getNumOfImpulses());
        assertTrue(patrol.isUsesEa());
        assertFalse(Scenario.getList().get("Cadet Duel").isUsesEa());
        // Entries are grouped by side name, and the path is where the units are looked up.
        java.util.Map<String, java.util.List<Scenario.Entry>> sides = patrol.getEntries("data/sfbol");
        assertEquals(2, sides.get("Your").size());
        Scenario.Entry lex = sides.get("Your").get(1);
        assertEquals("Lexington", lex.getUnitName());
        assertEquals("1012A", lex.getPosition());
        assertEquals(8, lex.getStartingSpeed());
        assertFalse(lex.isSelectable());

        // an impulse count that is no number stops the load; the list read before stays
        try {
            Scenario.loadScenarioList("data/test/bad_scenarios.txt");
            fail("malformed line accepted");
        } catch (NumberFormatException e) {
        }
        // The failed load leaves the two scenarios from the earlier file, and nothing from the bad
        // file is added.
        assertEquals(2, Scenario.getList().size());
        assertNull(Scenario.getList().get("Good One"));
    }
}
