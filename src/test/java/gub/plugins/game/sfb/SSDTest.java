/*
 * Loads the shipped ship files into AbbrevSSD and TextSSD, and checks their boxes, refits, labels
 * and the save and load round trip. It then damages boxes directly, through a click on the SSD
 * view and through SsdTableModel, and undoes the damage with restoreDamage from the change buffer.
 * loadTables must run before any SSD is built, and CombatRulesTest calls it for the same reason.
 */
package gub.plugins.game.sfb;

import static gub.SwingHelper.onEdt;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import javax.swing.JComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import pd.pfranz.util.StreamUtil;

/**
 * The sfb SSDs of the shipped ship files: loading them, hitting boxes and restoring the damage
 * from the change buffer.
 */
public class SSDTest
{
    static final String DIR = "data/sfbol";

    /**
     * Reads the kind names, box definitions, hit type names, default hit types and abbreviated
     * kind names that the SSD classes use for every ship.
     */
    @BeforeClass
    public static void loadTables()
    {
        SSD.loadKindNames(DIR + "/boxtypes.names");
        SSD.loadBoxDefinitions(DIR + "/boxtype.defs");
        SSD.loadHitTypeNames(DIR + "/hittypes.names");
        SSD.loadDefaultHitTypes(DIR + "/default.hittypes");
        AbbrevSSD.loadAbbrevKindNames(DIR + "/abbrev_boxtypes.names");
    }

    /**
     * The ship's text as saveShip writes it, which lets two SSDs be compared as strings.
     */
    static String save(SSD ssd) throws Exception
    {
        StringWriter out = new StringWriter();
        ssd.saveShip(new PrintWriter(out, true));
        return out.toString();
    }

    @Test
    public void shippedShipsLoad() throws Exception
    {
        AbbrevSSD fed = new AbbrevSSD("ships/fed_ca.def", DIR, true);
        assertEquals(27, fed.getSelectedRefitBoxes().length);
        assertEquals("Drone Refit", fed.getRefits().get(0).getName());
        assertEquals(6, fed.getRefits().get(0).getBpvCost());
        AbbrevSSD.Box[] phasers = fed.findBoxWithDesignation(15, "3");
        assertEquals("Phaser-1 3 (FH)", SSD.getLabel(15, phasers[0].getDesignation(2), phasers[0].getFiringArc()));
        assertTrue(phasers[0].isPossibleHit(26));
        // what the definition tool saves loads back the same
        String text = save(fed);
        // Saving, loading the saved bytes and saving again must give the same text.
        assertEquals(text, save(new AbbrevSSD(text.getBytes())));
        fed.applyRefit(0);
        // After refit 0 is applied there is exactly one kind 14 box with designation E.
        assertEquals(1, fed.findBoxByDesignation(14, "E").length);

        TextSSD d7 = new TextSSD("ships/kli_d7.def", DIR, true);
        SSD.SystemBoxSummary[] summary = d7.createBoxSummary();
        SSD.SystemBoxSummary disruptor = null;
        for (SSD.SystemBoxSummary row : summary)
        {
            if (row.getLabel().equals("Disruptor A (FA)"))
                disruptor = row;
        }
        assertNotNull(disruptor);
        assertEquals(15, d7.findBoxByDesignation(10, "").length);
        assertTrue(SSD.isDroneBox(14) && SSD.isADDBox(35) && SSD.isPlasmaRackBox(40) && SSD.isPhaserBox(16));
    }

    @Test
    public void hitsAndDamageRestore() throws Exception
    {
        AbbrevSSD fed = new AbbrevSSD("ships/fed_ca.def", DIR, true);
        // The undamaged summary, compared at the end once the damage is restored.
        String before = fed.toString();
        // The buffer is set before any damage, so every later change is recorded for
        // restoreDamage.
        fed.setChangeBuffer(new StringBuffer());
        AbbrevSSD.Box shield = (AbbrevSSD.Box) fed.findBoxByDesignation(29, "1")[0];
        shield.markDestroyed();
        shield.markDestroyed();
        AbbrevSSD.Box phaser = fed.findBoxWithDesignation(15, "3")[0];
        phaser.setState("3", 2);
        assertEquals(28, shield.getNumOfBoxes());
        assertEquals(2, phaser.getState(2));
        assertEquals(3, phaser.getNumOfBoxes());
        // One destroyed box and 148 shield boxes left, after the two marks on shield 1 and the
        // phaser state change.
        assertEquals("Total =96 (1 destroyed / 95 left) Shield Boxes Left = 148", fed.toString());

        // a click in edit mode on the SSD's view takes one more box
        JComponent view = onEdt(() -> fed.createUI("SFB", DIR, true));
        assertTrue(view instanceof BaseSSDComponent);
        Rectangle rect = shield.getBoundRectangle();
        onEdt(() -> {
            ((SSDModify) view).setMode(SSDModify.EDIT_MODE);
            // A click 5 pixels inside the shield's rectangle, in edit mode, takes the shield from
            // 28 to 27 boxes.
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, rect.x + 5, rect.y + 5, 1, false));
            BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
            // The view is painted into an image to run its paint path after the click.
            view.paint(image.getGraphics());
            return image;
        });
        assertEquals(27, shield.getNumOfBoxes());

        // the damage is kept with the ship (serialized) and undone from the change buffer
        AbbrevSSD saved = (AbbrevSSD) StreamUtil.cloneViaSerialization(fed);
        saved.restoreDamage(fed.getChangeBuffer().toString());
        assertEquals(before, saved.toString());
        // The phaser's state at index 2, set to 2 above, is back to 1.
        assertEquals(1, ((AbbrevSSD.Box) saved.findBoxByExactLocation(phaser.getX(), phaser.getY())).getState(2));

        // text SSD boxes have no location; their damage is restored all the same
        TextSSD d7 = new TextSSD("ships/kli_d7.def", DIR, true);
        d7.setChangeBuffer(new StringBuffer());
        SsdTableModel model = new SsdTableModel(d7, true);
        int row = 0;
        // Finds the row whose first column reads "Left Warp".
        while (!model.getValueAt(row, 0).equals("Left Warp"))
            row++;
        model.setValueAt("12", row, 1);
        SSD.Box[] warp = d7.findBoxByDesignation(10, "");
        // Setting 12 left of 15 warp boxes changes the state of the last box, index 14, to 2.
        assertEquals(2, warp[14].getState());
        Vector ssds = new Vector();
        ssds.add(d7);
        assertEquals(12, count(MultiSSD.findBoxByKind(ssds, 10, true)));
        d7.restoreDamage(d7.getChangeBuffer().toString());
        assertEquals(15, count(MultiSSD.findBoxByKind(ssds, 10, true)));
    }

    /**
     * Adds getNumOfBoxes over the boxes, so multi-box entries count in full.
     */
    static int count(SSD.Box[] boxes)
    {
        int num = 0;
        for (SSD.Box box : boxes)
            num += box.getNumOfBoxes();
        return num;
    }
}
