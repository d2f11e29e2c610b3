/*
 * Checks the combat rules against the data files under data/sfbol: hits allocated through
 * DACAllocator to an AbbrevSSD, PA panel degradation through PaPanelUtil and PaPanelDamageModel,
 * and the order of the impulse segments from ImpulseSegment. The box and hit type tables are
 * loaded once, before any test, by SSDTest's loader, because the SSDs built here need them. Every
 * test reads the damage back through destroyed, which counts the destroyed boxes of one kind.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.*;


import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the combat jobs rest on: the damage allocation chart's order of hit types, its fall
 * through to the next one and its once-per-volley entries; PA panel degradation; the order of the
 * impulse segments.
 */
public class CombatRulesTest
{
    static final String DIR = "data/sfbol";

    @BeforeClass
    public static void loadTables()
    {
        // The same loader SSDTest uses, so both classes read one set of tables.
        SSDTest.loadTables();
    }

    /**
     * Adds up getNumOfDestroyedBoxes over every box that findBoxByKind returns for the kind, so a
     * ship with no box of that kind gives 0.
     */
    public static int destroyed(SSD ssd, int kind)
    {
        int n = 0;
        for (SSD.Box box : ssd.findBoxByKind(kind, false))
            n += box.getNumOfDestroyedBoxes();
        return n;
    }

    @Test
    public void dacHitOrderAndFallThrough()
    {
        AbbrevSSD fed = new AbbrevSSD("ships/fed_ca.def", DIR, true);
        DACAllocator dac = new DACAllocator(DIR + "/dac.table", fed, "Hood");
        // roll 7: the CA has no cargo (6), so the hits go to its 3 transporters (7), then batteries (18)
        for (int i = 0; i < 4; i++)
            assertTrue(dac.allocateHit(7));
        // Four hits on roll 7 give 3 on kind 7 and only the fourth on kind 18, so the fall through
        // happens once kind 7 is used up.
        assertEquals(3, destroyed(fed, 7));
        assertEquals(1, destroyed(fed, 18));
        // roll 5: right warp (once per volley) takes the first hit, the next goes on to forward hull
        assertTrue(dac.allocateHit(5));
        assertTrue(dac.allocateHit(5));
        assertEquals(1, destroyed(fed, 28));
        assertEquals(1, destroyed(fed, 11));
        // a new volley: right warp again
        dac.resetDAC();
        assertTrue(dac.allocateHit(5));
        assertEquals(2, destroyed(fed, 28));
        assertFalse(dac.allocateHit(13));
    }

    @Test
    public void paPanelDegradation()
    {
        AbbrevSSD andro = new AbbrevSSD("ships/andro_int.def", DIR, true);
        PaPanelUtil.Panel[] panels = PaPanelUtil.getPanels(andro, 1, 2);
        assertEquals("0e/0d", panels[1].toString());
        panels[1].setDegradation(2);
        panels[1].setEnergy(3);
        assertTrue(PaPanelUtil.setPanelDegradation(andro, 1, panels));
        assertEquals("3e/2d", PaPanelUtil.getPanels(andro, 1, 2)[1].toString());
        assertEquals(2, destroyed(andro, PaPanelUtil.CAPACITY_KIND));
        // at the standard level (6) a degraded panel holds no more than 6 less its degradation
        PaPanelDamageModel model = new PaPanelDamageModel(andro, 1, 2);
        model.setCurrentLevel(6);
        // A value over the cap is not kept as typed: 5 reads back as 3, while 4 is kept.
        model.setValueAt("5", 1, 1);
        assertEquals("3", model.getValueAt(1, 1));
        model.setValueAt("4", 1, 1);
        assertEquals("4", model.getValueAt(1, 1));
    }

    @Test
    public void activitySegmentOrder() throws Exception
    {
        // The name given here is the key that getImpulseSegmentLeafs uses below to find the same
        // list.
        ImpulseSegment.loadImpulseSegments("test list", DIR + "/tourn_imp.act");
        List<String> keys = new ArrayList<String>();
        for (Object seg : ImpulseSegment.getImpulseSegmentLeafs("test list"))
            keys.add(((ImpulseSegment) seg).getKey());
        // movement, then launches, then direct fire
        assertTrue(keys.indexOf("6A2") < keys.indexOf("6B2"));
        assertTrue(keys.indexOf("6B3") < keys.indexOf("6D1"));
        // 6B2 must follow 6B1 directly, with no segment between them.
        assertEquals(keys.indexOf("6B1") + 1, keys.indexOf("6B2"));
    }
}
