/*
 * Draws counter images for fleets and for ships in normal, crippled and destroyed states, using
 * drawing helpers inherited from CounterCreator. Each create method gets an image from
 * createImage(size), fills its background and then draws text or marks at positions given as
 * fractions of size; each save method builds the matching image and writes it to a file. Ship
 * counters place three lines at a sixth, a half and five sixths of size, and damaged states
 * replace the middle line with a bracketed bar or an X. main loads the ship chart and then writes
 * counters from it.
 */
package gub.plugins.game.fne.gp;

import gub.gp.CounterCreator;
import gub.plugins.game.fne.ShipInfoTable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class FNECounterCreator extends CounterCreator {

    public FNECounterCreator() {
        super();
    }

    public BufferedImage createFleetCounter(int size, Color foreColor, Color backColor, String fleetText) {
        BufferedImage image = this.createImage(size);
        Graphics2D g = (Graphics2D) image.getGraphics();
        this.fillBack(g, size, backColor);
        this.renderFleetText(g, size, foreColor, fleetText);

        return image;
    }

    public void saveFleetCounter(String filename, int size, Color foreColor, Color backColor, String fleetText) {
        BufferedImage image = this.createFleetCounter(size, foreColor, backColor, fleetText);
        this.save(filename, image);

    }

    public void saveShipCounter(String filename, int size, Color foreColor, Color backColor, String line1, String line2, String line3) {
        // createShipCounter takes the background colour before the foreground, unlike the other
        // create methods, so the two colours are passed here in swapped order to match it.
        BufferedImage image = this.createShipCounter(size, backColor, foreColor, line1, line2, line3);
        this.save(filename, image);
    }

    public BufferedImage createShipCounter(int size, Color backColor, Color foreColor, String line1, String line2, String line3) {
        BufferedImage image = this.createImage(size);
        Graphics2D g = (Graphics2D) image.getGraphics();
        // All three lines start at a 5% left offset, so at size 45 x is (int) 2.25 = 2 and the y
        // values are 7, 22 and 37.
        this.fillBack(g, size, backColor);
        // render name
        this.renderLeftText(g, this.getNormalShipFont(size), size, foreColor, (int) (size * 0.05), size / 6, line1);
        // render class
        this.renderLeftText(g, this.getSymbolShipFont(size), size, foreColor, (int) (size * 0.05), size / 2, line2);
        // render offense
        this.renderLeftText(g, this.getNormalShipFont(size), size, foreColor, (int) (size * 0.05), 5 * size / 6, line3);

        return image;
    }

    public void saveCrippledCounter(String filename, int size, Color foreColor, Color backColor, String line1, String line2, String line3) {
        BufferedImage image = this.createCrippledCounter(size, foreColor, backColor, line1, line2, line3);
        this.save(filename, image);

    }

    public BufferedImage createCrippledCounter(int size, Color foreColor, Color backColor, String line1, String line2, String line3) {
        BufferedImage image = this.createImage(size);
        Graphics2D g = (Graphics2D) image.getGraphics();
        this.fillBack(g, size, backColor);
        // render name
        this.renderLeftText(g, this.getNormalShipFont(size), size, foreColor, (int) (size * 0.05), size / 6, line1);
        // render crippled class bar
        this.renderCrippledBar(g, this.getSymbolShipFont(size), size, foreColor, line2);
        // render offense
        this.renderLeftText(g, this.getNormalShipFont(size), size, foreColor, (int) (size * 0.05), 5 * size / 6, line3);

        return image;
    }

    public void saveDestroyedCounter(String filename, int size, Color foreColor, Color backColor, String line1, String line3) {
        BufferedImage image = this.createDestroyedCounter(size, foreColor, backColor, line1, line3);
        this.save(filename, image);
    }

    public BufferedImage createDestroyedCounter(int size, Color foreColor, Color backColor, String line1, String line3) {
        BufferedImage image = this.createImage(size);
        Graphics2D g = (Graphics2D) image.getGraphics();
        this.fillBack(g, size, backColor);
        // render name
        this.renderLeftText(g, this.getNormalShipFont(size), size, foreColor, (int) (size * 0.05), size / 6, line1);
        // render destroyed X
        this.renderDestroyedX(g, foreColor, size);
        // render turn destroyed
        this.renderLeftText(g, this.getNormalShipFont(size), size, foreColor, (int) (size * 0.05), 5 * size / 6, line3);

        return image;
    }

    protected Font getNormalShipFont(int size) {
        // deriveFont replaces the base size of 12, so only family and style come from here; size
        // 45 gives 45 / 3.675, about 12.24 points.
        Font f = new Font("Arial Narrow", Font.PLAIN, 12);
        // font size scales with the counter size
        f = f.deriveFont((float) (size / 3.675));

        return f;
    }

    /**
     * Builds the same font as getNormalShipFont; subclasses can override it to change only the
     * middle line's font.
     */
    protected Font getSymbolShipFont(int size) {
        Font f = new Font("Arial Narrow", Font.PLAIN, 12);
        // font size scales with the counter size
        f = f.deriveFont((float) (size / 3.675));

        return f;
    }

    protected void renderFleetText(Graphics2D g, int size, Color color, String text) {
        // Integer division sets the font size, so size 45 gives 7 points, with the text wrapped
        // into at most three lines.
        int fontSize = size / 6;
        Font font = new Font("Arial", Font.PLAIN, fontSize);
        int maxLines = 3;

        this.renderCounterCenteredText(g, font, size, color, text, maxLines);
    }

    /**
     * draws "[** text **]"
     */
    protected void renderCrippledBar(Graphics2D g, Font font, int size, Color textColor, String text) {
        g.setFont(font);
        g.setColor(textColor);

        this.getFudgeFactor(font, size);
        FontMetrics metrics = g.getFontMetrics();
        // The width is measured with the font just set on g, so the right bar starts exactly where
        // the drawn text ends.
        int width = metrics.stringWidth(text);
        // Bars are a fifth of size tall and centred vertically: at size 45 they start at y = (int)
        // (22 - 4.5) = 17 and are 9 pixels high. The left bar fills the 2-pixel margin, and the
        // right bar runs from 2 + width to 2 + 42 = 44, the same end whatever the text width.
        float barPct = 0.2f;

        // left side brace [
        g.fillRect(0, (int) (size / 2 - (size * barPct) / 2), (int) (size * 0.05), (int) (size * barPct));

        this.renderLeftText(g, font, size, textColor, (int) (size * 0.05), size / 2, text);

        // right side brace ]
        g.fillRect((int) (size * 0.05) + width, (int) (size / 2 - (size * barPct) / 2), (int) (size * 0.95) - width, (int) (size * barPct));

    }

    /* 
     * draws a destroyed marker X.
     * 
     * The position of the leg is controlled by leftMarginPct and topMarginPct
     * The thickness of the leg is controlled by barPct
     * The color of X is the given color
     */
    protected void renderDestroyedX(Graphics2D g, Color color, int size) {
        // The legs span 5% to 95% of the width and the middle third of the height, drawn with a
        // stroke a fifth of size wide, 9 pixels at size 45. The stroke stays set on g after this
        // returns.
        float leftMarginPct = 0.05f;
        float topMarginPct = 0.33333334f;
        float barPct = 0.2f;

        // top left to lower right
        g.setColor(color);

        BasicStroke s = new BasicStroke((size * barPct));
        g.setStroke(s);

        g.drawLine((int) (size * leftMarginPct), (int) (size * topMarginPct), (int) (size * (1 - leftMarginPct)), (int) (size * (1 - topMarginPct)));
        // lower left to upper right
        g.drawLine((int) (size * (1 - leftMarginPct)), (int) (size * topMarginPct), (int) (size * leftMarginPct), (int) (size * (1 - topMarginPct)));

    }
    
    
    /**
     * Arguments: the directory of sit.chart (default the shipped chart on the class path) and the
     * output directory (default "counters" in the temporary directory).
     */
    public static void main(String[] argv) {
        new FNECounterCreator();
        // load the master ship chart before creating counters
        try {
            // The chart is read from argv[0], or from "data/fne" when no arguments are given, and
            // the third argument is true only in that no-argument case. Any exception while
            // loading is ignored and counter creation still runs.
            ShipInfoTable.loadMasterShipChart("sit.chart", argv.length > 0 ? argv[0] : "data/fne", argv.length == 0);
        }catch (Exception e) {}
             
             
            // Output goes to argv[1] when present, otherwise to a "counters" directory under
            // java.io.tmpdir.
            ShipInfoTable.createCounters(argv.length > 1 ? argv[1] : new java.io.File(System.getProperty("java.io.tmpdir"), "counters").getPath(),45);
        
    }
}
