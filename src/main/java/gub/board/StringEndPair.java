/*
 * Keeps two StringEnd dots as a linked pair joined by a string, forwarding position, size,
 * painting and string settings to both ends so they stay in step. Getters that describe the string
 * read a single end and rely on the setters having kept both ends equal. The pair serializes to a
 * pipe-separated line of end centres, dot colours, string colour, width and XOR flag. fromString
 * reads those fields back in the same order and returns null when the text cannot be parsed.
 */
package gub.board;

import gub.GUBProperties;
import gub.Util;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;

import pd.sgbeal.util.ColorHandler;

public class StringEndPair implements GUBProperties {
    private static final long serialVersionUID = -1419337628519637453L;
    /**
     * Index 0 is the first end and index 1 the second; the constructor makes each end the other's
     * partner.
     */
    StringEnd[] stringEnds = new StringEnd[2];

    public StringEndPair() {
        // Defaults to a dot size of 10 and a green first dot.
        this(10, Color.green);
    }

    public StringEndPair(Color c1) {
        this(10, c1);
    }

    public StringEndPair(int s, Color c1) {
        // The second dot's colour is the first colour brightened twice, so the two ends can be
        // told apart.
        this(s, c1, c1.brighter().brighter());
    }

    public StringEndPair(int s, Color c1, Color c2) {
        // The string colour defaults to white.
        this(s, c1, c2, Color.white);
    }

    /**
     * Both ends share dot size s and string colour cs but keep their own dot colours; they start
     * at (10,10) and (15,15) so they do not overlap.
     */
    public StringEndPair(int s, Color c1, Color c2, Color cs) {
        stringEnds[0] = new StringEnd(s, c1, cs);
        stringEnds[1] = new StringEnd(s, c2, cs);
        stringEnds[0].setPartner(stringEnds[1]);
        stringEnds[0].setLocation(10, 10);
        stringEnds[1].setPartner(stringEnds[0]);
        stringEnds[1].setLocation(15, 15);
    }

    public void setDotSize(int size) {
        stringEnds[0].setDotSize(size);
        stringEnds[1].setDotSize(size);
    }

    public void saveBoardLocation() {
        stringEnds[0].saveBoardLocation();
        stringEnds[1].saveBoardLocation();
    }

    public void moveToSavedLocation() {
        stringEnds[0].moveToSavedLocation();
        stringEnds[1].moveToSavedLocation();
    }

    public void setBounds(int x, int y, int w, int h) {
        stringEnds[0].setBounds(x, y, w, h);
        stringEnds[1].setBounds(x, y, w, h);
    }

    public void setBounds(Rectangle r) {
        stringEnds[0].setBounds(r);
        stringEnds[1].setBounds(r);
    }

    public void setLocation(int x1, int y1, int x2, int y2) {
        stringEnds[0].setLocation(x1, y1);
        stringEnds[1].setLocation(x2, y2);
    }

    public void setLocation(Point p1, Point p2) {
        stringEnds[0].setLocation(p1);
        stringEnds[1].setLocation(p2);
    }

    public void setBounds(int x, int y, int w, int h, int x2, int y2, int w2,
            int h2) {
        stringEnds[0].setBounds(x, y, w, h);
        stringEnds[1].setBounds(x2, y2, w2, h2);
    }

    public void setBounds(Rectangle r, Rectangle r2) {
        stringEnds[0].setBounds(r);
        stringEnds[1].setBounds(r2);
    }

    public void repaint() {
        for (int i = 0; i < stringEnds.length; i++) {
            stringEnds[i].repaint();
        }
    }

    public StringEnd[] getStringEnds() {
        return stringEnds;
    }

    public void setPainting(boolean b) {
        stringEnds[0].setPainting(b);
        stringEnds[1].setPainting(b);
    }

    public boolean isPainting() {
        // Reads only the second end; setPainting keeps both ends equal, so either end would give
        // the same answer.
        return stringEnds[1].isPainting();
    }

    public void setStringColor(Color c) {
        stringEnds[0].setStringColor(c);
        stringEnds[1].setStringColor(c);
    }

    public Color getStringColor() {
        return stringEnds[0].getStringColor();
    }

    public int getStringWidth() {
        return stringEnds[0].getStringWidth();
    }

    public boolean isXOR() {
        return stringEnds[0].isXOR();
    }

    public void setXOR(boolean b) {
        // Only the first end's flag is changed; isXOR and toString also read that end.
        stringEnds[0].setXOR(b);
    }

    /**
     * @return center coordinates of both string ends relative to parent:
     *         x1, y1, x2, y2
     */
    public int[] getLine() {
        // Each centre is the top-left location plus half the size, using integer division; for
        // example, location (10,10) with width and height 7 gives centre (13,13).
        int[] line = new int[4];
        // end 1 center
        line[0] = stringEnds[0].getLocation().x + stringEnds[0].getWidth() / 2;
        line[1] = stringEnds[0].getLocation().y + stringEnds[0].getHeight()
                / 2;
        // end 2 center
        line[2] = stringEnds[1].getLocation().x + stringEnds[1].getWidth() / 2;
        line[3] = stringEnds[1].getLocation().y + stringEnds[1].getHeight()
                / 2;
        return line;
    }

    /**
     * Produces x1|y1|dot1|x2|y2|dot2|stringColour|width|xor| with a trailing pipe, recording
     * centres rather than top-left corners.
     */
    public String toString() {
        int[] loc = getLine();
        ColorHandler ch = Util.getColorHandler();
        StringBuffer sb = new StringBuffer(80);

        sb.append(loc[0] + "|" + loc[1] + "|"
                + ch.getNameForColor(stringEnds[0].getDotColor()) + "|");
        sb.append(loc[2] + "|" + loc[3] + "|"
                + ch.getNameForColor(stringEnds[1].getDotColor()) + "|");
        sb.append(ch.getNameForColor(getStringColor()) + "|");
        sb.append(getStringWidth() + "|" + stringEnds[0].isXOR() + "|");
        return sb.toString();
    }

    public static StringEndPair fromString(String s) {
        ColorHandler colorHandler = Util.getColorHandler();
        StringTokenizer st = new StringTokenizer(s, "|");
        try {
            StringEndPair sep = new StringEndPair();
            StringEnd[] se = sep.getStringEnds();
            // Tokens are read in exactly the order toString writes them; StringTokenizer skips the
            // trailing pipe.
            int x1 = Integer.parseInt((String) st.nextElement());
            int y1 = Integer.parseInt((String) st.nextElement());
            se[0].setDotColor(colorHandler.getColorForName((String) st
                    .nextElement()));
            int x2 = Integer.parseInt((String) st.nextElement());
            int y2 = Integer.parseInt((String) st.nextElement());
            se[1].setDotColor(colorHandler.getColorForName((String) st
                    .nextElement()));
            // Stored centres are turned back into top-left corners using the sizes of the freshly
            // built ends; for example, centre 13 with width 7 gives 10.
            sep.setLocation(x1 - se[0].getWidth() / 2, y1 - se[0].getHeight() / 2,
                    x2 - se[1].getWidth() / 2, y2 - se[1].getHeight() / 2);
            sep.setStringColor(colorHandler.getColorForName((String) st
                    .nextElement()));
            // string width is parsed but not applied
            Integer.parseInt((String) st.nextElement());
            // Boolean.valueOf yields true only for "true" (ignoring case); any other token gives
            // false without failing.
            Boolean b = Boolean.valueOf((String) st.nextElement());
            sep.setXOR(b.booleanValue());
            return sep;
        } catch (Exception e) {
            // A missing token or an unparsable number lands here, so callers receive null instead
            // of a partial pair.
            Util.console("Error creating STRING from: " + s);
            return null;
        }
    }
}
