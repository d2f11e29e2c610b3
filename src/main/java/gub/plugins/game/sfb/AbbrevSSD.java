/*
 * Maintains a ship display whose boxes each summarize several damage boxes in one labelled
 * rectangle, with a count, designators and a firing-arc label. A static table, loaded once from an
 * "="-delimited file, maps kind numbers to display names. Box definitions, guard positions and
 * damage come in as comma-separated lines joined by '|'. Each AbbrevSSD.Box keeps a status entry
 * per damage box, where 2 means destroyed, and keeps its current count in step with that array.
 * Status changes write the box's previous status line into the outer changeBuffer, and
 * restoreDamage reads that same format back. loadAbbrevKindNames must run before getAbbrevKindInt
 * is used or any box name is drawn.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.ColorHandler;

/**
 * Every factory and array helper here creates AbbrevSSD.Box objects, so the base SSD works on
 * arrays of this subtype. The casts to AbbrevSSD.Box[] throughout depend on that.
 */
public class AbbrevSSD extends SSD implements Serializable {
    // box count marking a macro location holding box, which is not drawn.
    static final int DELETED_BOX = -1000;

    static final int NAME_OFFSET = 0;
    static final int ARC_NAME_OFFSET = 5;

    /**
     * Where paint draws a box's firing-arc label: to the right, left or below the box, or appended
     * to the name for ARCPOS_TOP. The value is read from the part after '+' in the arc field of a
     * box line.
     */
    static final int ARCPOS_NONE = 0;
    static final int ARCPOS_RIGHT = 1;
    static final int ARCPOS_LEFT = 2;
    static final int ARCPOS_BOTTOM = 3;
    static final int ARCPOS_TOP = 4;

    /**
     * Shared zero-length results, so empty cases allocate nothing; a zero-length array cannot be
     * written to.
     */
    static final AbbrevSSD.Box[] EMPTY_ABBREV_SELECTION = new AbbrevSSD.Box[0];
    static final int[] EMPTY_STATUS_LIST = new int[0];

    static final long serialVersionUID = -21394700272841340L;

    /**
     * Static, so every sheet shares one kind table. kindIntHash is the reverse of kindNamesHash
     * and is built from it.
     */
    private static Map<Integer, String> kindNamesHash = null;
    private static Map<String, Integer> kindIntHash = null;

    /**
     * Loads at most once: after a successful load, calls with any other file name return without
     * reading it.
     */
    public static void loadAbbrevKindNames(String fileName) {
        if (kindNamesHash != null) {
            return;
        }
        // If the file is missing, the exception comes before kindNamesHash is assigned, so both
        // maps stay null and a later call tries again.
        try {
            DelimitedFile kindNamesFile = new DelimitedFile(fileName, "=", false, GUB.loadFilesAsResource());
            kindNamesHash = kindNamesFile.loadResourceIntoMap();

            // get quick reverse lookup.
            kindIntHash = new Hashtable<>();
            // Where two kinds share a name, the kind visited last wins the reverse entry.
            Iterator<Integer> iter = kindNamesHash.keySet().iterator();
            while (iter.hasNext()) {
                Integer key = iter.next();
                kindIntHash.put(kindNamesHash.get(key), key);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both before the table is loaded and for a kind number the file does not list.
     */
    public static String getAbbrevKindName(int kind) {
        Integer key = new Integer(kind);
        if (kindNamesHash == null) {
            return null;
        }
        return kindNamesHash.get(key);
    }

    /**
     * Needs loadAbbrevKindNames to have succeeded first, because kindIntHash is dereferenced
     * without a null check.
     */
    public static Integer getAbbrevKindInt(String kindName) {
        if (kindName == null) {
            return null;
        }
        return kindIntHash.get(kindName);
    }

    /**
     * Returns the shared static map itself, so callers that change it change the names every box
     * draws.
     */
    public static Map<Integer, String> getAbbrevKindMap() {
        return kindNamesHash;
    }

    public AbbrevSSD(boolean mode) {
        super(mode);
    }

    public AbbrevSSD(String fileName, String baseDir, boolean loadAsResource) {
        super(fileName, baseDir, loadAsResource);
    }

    public AbbrevSSD(byte[] bytes) {
        super(bytes);
    }

    /**
     * Lets the base SSD create boxes of this subtype when it builds a sheet.
     */
    @Override
    public SSD.Box createBox() {
        return new AbbrevSSD.Box();
    }

    /**
     * Each '|' piece has the form "x,y,f0,f1,..." and is parsed into one reused box. Every flag
     * equal to "1" produces a guard position at that x,y with the flag's index. For example,
     * "10,20,0,1,1" yields positions (10,20,1) and (10,20,2).
     */
    @Override
    public List<SSD.GuardPosition> createGuardPositions(StringBuffer lines) {
        // A null buffer gives null, but an unsplittable buffer gives an empty list, so callers
        // must handle both.
        if (lines == null) {
            return null;
        }
        List<String> list = StringSplitter.splitStringBuffer(lines, "|");
        List<SSD.GuardPosition> result = new ArrayList<>();
        AbbrevSSD.Box box = new AbbrevSSD.Box();

        if (list == null) {
            return result;
        }

        for (int lineNo = 0; lineNo < list.size(); lineNo++) {
            String line = list.get(lineNo);
            try {
                box.processPositionLine(line);
                boolean[] positions = box.getSelectedBoxes();
                for (int idx = 0; idx < positions.length; idx++) {
                    if (positions[idx]) {
                        result.add(new SSD.GuardPosition(box.getX(), box.getY(), idx));
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Each element must be an SSD.RefitInfo or the cast throws. A null list does nothing.
     */
    public void importRefits(List refitList) {
        if (refitList == null) {
            return;
        }
        for (int i = 0; i < refitList.size(); i++) {
            addRefit((SSD.RefitInfo) refitList.get(i));
        }
    }

    /**
     * Makes a new entry holding only the cost, designator, move cost, name and turn offset of
     * info. The boxes of info are not carried over.
     */
    public void addRefit(SSD.RefitInfo info) {
        SSD.RefitInfo result = new SSD.RefitInfo();
        result.setBpvCost(info.getBpvCost());
        result.setDesignator(info.getDesignator());
        result.setMoveCost(info.getMoveCost());
        result.setName(info.getName());
        result.setTurnMoveOffset(info.getTurnModeOffset());

        refits.add(result);
    }

    @Override
    public SSD.Box[] emptySelection() {
        return EMPTY_ABBREV_SELECTION;
    }

    /**
     * Resizes the boxes currently in the selection.
     */
    public void incrementSize(int dx, int dy) {
        incrementSize((AbbrevSSD.Box[]) getSelectedRefitBoxes(), dx, dy);
    }

    /**
     * Adds dx to the width and dy to the height of every selected box; negative deltas shrink it.
     * No lower bound is checked.
     */
    public void incrementSize(AbbrevSSD.Box[] list, int dx, int dy) {
        if (selectedBoxes == null) {
            return;
        }
        for (int i = 0; i < selectedBoxes.size(); i++) {
            AbbrevSSD.Box box = (AbbrevSSD.Box) selectedBoxes.get(i);
            box.setWidth(box.getWidth() + dx);
            box.setHeight(box.getHeight() + dy);
        }
    }

    /**
     * Intentionally empty for this sheet type.
     */
    @Override
    public void markExtraRefitBoxesAsDestroyed() {
    }

    /**
     * Each refit box replaces the first base box at exactly the same x,y, or is appended when none
     * is there. Before it is placed, a kind 215 box is filled with state 5 and any other box is
     * reset to its full count. An out-of-range refitNo or a refit without boxes leaves the sheet
     * unchanged.
     */
    @Override
    public void applyRefit(int refitNo) {
        if (refitNo < 0 || refitNo >= refits.size()) {
            return;
        }
        AbbrevSSD.Box[] refit = (AbbrevSSD.Box[]) ((SSD.RefitInfo) refits.get(refitNo)).getBoxes();
        if (refit == null) {
            return;
        }

        for (int i = 0; i < refit.length; i++) {
            int j;
            for (j = 0; j < boxes.length; j++) {
                if (refit[i].getX() == boxes[j].getX() && refit[i].getY() == boxes[j].getY()) {
                    // Kind 215 boxes are also the ones paint skips outside definition mode.
                    if (refit[i].getKind() == 215) {
                        refit[i].fillState(5);
                    } else {
                        refit[i].setNumOfBoxes(refit[i].getMaxNumOfBoxes());
                    }
                    boxes[j] = refit[i];
                    break;
                }
            }
            // no box at that location yet, so the refit box is added
            if (j >= boxes.length) {
                if (refit[i].getKind() == 215) {
                    refit[i].fillState(5);
                } else {
                    refit[i].setNumOfBoxes(refit[i].getMaxNumOfBoxes());
                }
                addBaseBox(refit[i]);
            }
        }
    }

    /**
     * Appends a blank box to the selected refit boxes and returns it. A null selection becomes a
     * one-element array.
     */
    @Override
    public SSD.Box addBox() {
        AbbrevSSD.Box[] list = (AbbrevSSD.Box[]) getSelectedRefitBoxes();
        if (list == null) {
            list = new AbbrevSSD.Box[1];
            list[0] = new AbbrevSSD.Box();
        } else {
            AbbrevSSD.Box[] tmp = new AbbrevSSD.Box[list.length + 1];
            System.arraycopy(list, 0, tmp, 0, list.length);
            tmp[list.length] = new AbbrevSSD.Box();
            list = tmp;
        }
        setSelectedRefitBoxes(list);
        return list[list.length - 1];
    }

    /**
     * Copies the whole array to grow it by one slot, so adding n boxes one at a time costs
     * quadratic copying.
     */
    @Override
    public void addBaseBox(SSD.Box box) {
        if (boxes == null) {
            boxes = new AbbrevSSD.Box[1];
            boxes[0] = box;
        } else {
            AbbrevSSD.Box[] tmp = new AbbrevSSD.Box[boxes.length + 1];
            System.arraycopy(boxes, 0, tmp, 0, boxes.length);
            tmp[boxes.length] = (AbbrevSSD.Box) box;
            boxes = tmp;
        }
    }

    /**
     * Builds a new array without the entry at delBox; for example, [a,b,c] with delBox 1 gives
     * [a,c]. A null list, or an index at or past the end, returns the list unchanged.
     */
    @Override
    protected SSD.Box[] removeBox(SSD.Box[] list, int delBox) {
        if (list != null && delBox < list.length) {
            AbbrevSSD.Box[] tmp = new AbbrevSSD.Box[list.length - 1];
            int counter = 0;
            for (int i = 0; i < list.length; i++) {
                if (i != delBox) {
                    tmp[counter++] = (AbbrevSSD.Box) list[i];
                }
            }
            list = tmp;
        }
        return list;
    }

    /**
     * Moves the pasted group so that its top-left corner, the smallest x and the smallest y over
     * all boxes, lands at x,y, keeping relative spacing. For example, boxes at (10,20) and (30,25)
     * pasted at (100,100) land at (100,100) and (120,105).
     */
    @Override
    public void pasteSelection(SSD.Box[] paste, int x, int y) {
        if (paste == null || paste.length == 0) {
            return;
        }
        int sx = paste[0].getX();
        int sy = paste[0].getY();
        for (int i = 1; i < paste.length; i++) {
            sx = Math.min(paste[i].getX(), sx);
            sy = Math.min(paste[i].getY(), sy);
        }
        if (selectedBoxes == null) {
            selectedBoxes = new ArrayList<>();
        }
        AbbrevSSD.Box[] tmp = (AbbrevSSD.Box[]) paste;
        for (int i = 0; i < tmp.length; i++) {
            // Each copy takes the source's current count as both its count and its maximum, so its
            // status starts all at 1. Arc position and status are not carried over.
            AbbrevSSD.Box added = addBox(
                    tmp[i].getX() - sx + x,
                    tmp[i].getY() - sy + y,
                    tmp[i].getWidth(),
                    tmp[i].getHeight(),
                    tmp[i].getNumOfBoxes(),
                    tmp[i].getDesignation(),
                    tmp[i].getFiringArc(),
                    tmp[i].getKind(),
                    tmp[i].getPossibleHits(),
                    tmp[i].getSection(),
                    tmp[i].getTextBackground());

            // New boxes join the selection as well as the refit boxes, so a paste leaves exactly
            // the added boxes plus any earlier selection selected.
            selectedBoxes.add(added);
        }
    }

    /**
     * Appends a box built from these values to the selected refit boxes and returns that box. A
     * null selection starts a one-element array.
     */
    public AbbrevSSD.Box addBox(int x, int y, int width, int height, int numOfBoxes, String des, int arc,
            int boxType, int[] hits, int section, Color bkgClr) {
        AbbrevSSD.Box[] tmp;
        int startIndex = 0;

        tmp = (AbbrevSSD.Box[]) getSelectedRefitBoxes();

        if (tmp == null) {
            tmp = new AbbrevSSD.Box[1];
        } else {
            startIndex = tmp.length;
            AbbrevSSD.Box[] tmp1 = new AbbrevSSD.Box[tmp.length + 1];
            System.arraycopy(tmp, 0, tmp1, 0, tmp.length);
            // This placeholder is overwritten straight away by the box built below.
            tmp1[tmp.length] = new AbbrevSSD.Box();
            tmp = tmp1;
        }

        tmp[startIndex++] = new AbbrevSSD.Box(x, y, width, height, numOfBoxes, des, arc, boxType, hits, section,
                bkgClr);

        setSelectedRefitBoxes(tmp);
        return tmp[startIndex - 1];
    }

    /**
     * Deep copies through Box.clone, so the copies can be damaged or moved without touching the
     * originals.
     */
    @Override
    protected SSD.Box[] cloneBoxes(ArrayList list) {
        AbbrevSSD.Box[] tmp = new AbbrevSSD.Box[list.size()];
        for (int i = 0; i < tmp.length; i++) {
            AbbrevSSD.Box box = (AbbrevSSD.Box) list.get(i);
            tmp[i] = (AbbrevSSD.Box) box.clone();
        }
        return tmp;
    }

    /**
     * Shallow copy: the array is new but holds the same box objects.
     */
    @Override
    protected SSD.Box[] copyBoxes(ArrayList list) {
        AbbrevSSD.Box[] tmp = new AbbrevSSD.Box[list.size()];
        list.toArray(tmp);
        return tmp;
    }

    /**
     * Allocates a new array one slot longer than list, or of length 1 for null, with every slot
     * null. No entries are copied in.
     */
    @Override
    protected AbbrevSSD.Box[] expandBoxes(SSD.Box[] list) {
        if (list == null) {
            return new AbbrevSSD.Box[1];
        }
        AbbrevSSD.Box[] result = new AbbrevSSD.Box[list.length + 1];
        return result;
    }

    /**
     * Every element must be an AbbrevSSD.Box, otherwise Vector.copyInto throws
     * ArrayStoreException.
     */
    @Override
    protected SSD.Box[] copyBoxes(Vector list) {
        AbbrevSSD.Box[] tmp = new AbbrevSSD.Box[list.size()];
        list.copyInto(tmp);
        return tmp;
    }

    /**
     * Parses one box definition line through Box.processLine.
     */
    @Override
    protected SSD.Box processLine(String line) {
        AbbrevSSD.Box box = new AbbrevSSD.Box();
        box.processLine(line);
        return box;
    }

    /**
     * The "kind" designates which attribute must match to find a
     * macro region's boxes; -1 matches any kind.
     */
    public AbbrevSSD.Box[] findBoxByDesignation(int kind, List<String> designations) {
        // Searches the currently selected refit boxes.
        return findBoxByDesignation(getSelectedRefitBoxes(), kind, designations);
    }

    static final List<String> EMPTY_LIST = new ArrayList<>();

    /**
     * Returns true when every entry is null or whitespace, including for a zero-length list. The
     * list itself must not be null.
     */
    public static boolean isEmptyDesignationList(List<String> list) {
        boolean result = true;
        for (int i = 0; i < list.size(); i++) {
            String str = list.get(i);
            if (str != null && str.trim().length() != 0) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Finds the boxes whose designators are exactly the given ones.
     * Null, empty or blank designation lists are treated alike.
     * The "kind" designates which attribute must match to find a
     * macro region's boxes; -1 matches any kind.
     */
    public AbbrevSSD.Box[] findBoxByDesignation(SSD.Box[] list, int kind, List<String> designations) {
        if (list == null) {
            return null;
        }
        if (designations == null) {
            designations = EMPTY_LIST;
        } else if (isEmptyDesignationList(designations)) {
            designations = EMPTY_LIST;
        }
        // Matches need the same count and every requested designator present, using exact equals
        // rather than sameDesignator. Order does not matter: requested [A,B] matches a box with
        // [B,A]. Duplicates are not counted, so requested [A,A] also matches a box with [A,B].
        Vector results = new Vector<>();

        for (int i = 0; i < list.length; i++) {
            if (kind == -1 || list[i].getKind() == kind) {
                List<String> des = ((AbbrevSSD.Box) list[i]).getDesignations();

                if (des == null) {
                    des = EMPTY_LIST;
                } else if (isEmptyDesignationList(des)) {
                    des = EMPTY_LIST;
                }

                if (des.size() == designations.size()) {
                    boolean resultsSame = true;
                    for (String s : designations) {
                        if (!des.contains(s)) {
                            resultsSame = false;
                            break;
                        }
                    }
                    if (resultsSame) {
                        results.addElement(list[i]);
                    }
                }
            }
        }
        // Returns null rather than an empty array when nothing matches.
        if (results.size() == 0) {
            return null;
        }
        AbbrevSSD.Box[] result = (AbbrevSSD.Box[]) copyBoxes(results);
        return result;
    }

    /**
     * The "kind" designates which attribute must match to find a
     * macro region's boxes; -1 matches any kind.
     */
    public AbbrevSSD.Box[] findBoxWithDesignation(int kind, String str) {
        // Searches the currently selected refit boxes.
        return findBoxWithDesignation(getSelectedRefitBoxes(), kind, str);
    }

    /**
     * Low level designation matching.
     * A null or empty designation matches boxes without designators.
     * Otherwise a box matches when its designators contain the designation
     * or its designator list is empty.
     *
     * The "kind" designates which attribute must match to find a
     * macro region's boxes; -1 matches any kind.
     */
    public AbbrevSSD.Box[] findBoxWithDesignation(SSD.Box[] list, int kind, String designation) {
        if (list == null) {
            return null;
        }
        if (designation == null) {
            designation = "";
        }
        Vector results = new Vector<>();
        for (int i = 0; i < list.length; i++) {
            if (kind == -1 || list[i].getKind() == kind) {
                List<String> designations = ((AbbrevSSD.Box) list[i]).getDesignations();
                // Traced cases: for a designation of "", a box with a null list or an empty list
                // matches and a box with [A] does not. For "A", a null list does not match, an
                // empty list matches, and [A,B] matches. The designation is not trimmed, so " "
                // counts as non-empty.
                if ((designations != null || designation.length() <= 0)
                        && (designations == null || designations.size() <= 0 || designation.length() != 0)
                        && (designations == null || designations.size() <= 0
                                || designations.contains(designation))) {
                    results.addElement(list[i]);
                }
            }
        }
        if (results.size() == 0) {
            return null;
        }

        AbbrevSSD.Box[] result = (AbbrevSSD.Box[]) copyBoxes(results);
        return result;
    }

    /**
     * Each '|' entry has the getStatusLine form "x,y,s0,s1,...". For example, "10,20,1,2,1" gives
     * the box at (10,20) the status [1,2,1] and a count of 2.
     */
    @Override
    public void restoreDamage(String str) {
        if (str == null) {
            return;
        }
        Vector damageParts = StringSplitter.splitString(str, "|");
        // entries are applied from last to first, so the earliest one for a box is kept
        for (int partNo = damageParts.size() - 1; partNo >= 0; partNo--) {
            String damage = (String) damageParts.get(partNo);
            if (damage.length() == 0) {
                continue;
            }
            Vector parts = StringSplitter.splitString(damage, ",");
            try {
                int x = Integer.valueOf((String) parts.elementAt(0));
                int y = Integer.valueOf((String) parts.elementAt(1));
                int[] stat = new int[parts.size() - 2];
                for (int i = 0; i < stat.length; i++) {
                    stat[i] = Integer.valueOf((String) parts.elementAt(i + 2));
                }

                // Only a box at exactly this x,y is updated, and setBoxStatus bypasses
                // changeBuffer, so restoring records no new changes.
                AbbrevSSD.Box box = (AbbrevSSD.Box) findBoxByExactLocation(x, y);
                if (box != null) {
                    box.setBoxStatus(stat);
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Centres str by its measured width and places the baseline so that the ascent sits
     * mid-height. For example, y=0, height=20 and ascent 12 give a baseline at 16. drawString uses
     * the font already set on g, so callers set font first for the centring to match.
     */
    public static void drawStringCenter(Graphics2D g, String str, int x, int y, int width, int height, Font font,
            Color bkgColor) {
        Rectangle2D bounds = font.getStringBounds(str, g.getFontRenderContext());
        FontMetrics metrics = g.getFontMetrics(font);
        int strX = x + (width - (int) bounds.getWidth()) / 2;
        int strY = y + height - (height - metrics.getAscent()) / 2;

        if (bkgColor != null) {
            Color tmp = g.getColor();
            g.setColor(bkgColor);
            // The background starts one pixel below the top of the ascent and matches the string's
            // measured bounds.
            g.fillRect(strX, strY + 1 - metrics.getAscent(), (int) bounds.getWidth(), (int) bounds.getHeight());
            g.setColor(tmp);
        }
        g.drawString(str, strX, strY);
    }

    /**
     * Draws with the top-left corner at x,y, so the first baseline is y plus the ascent. Each '\n'
     * line is placed one line height lower.
     */
    public static void drawStringLeft(Graphics2D g, String str, int x, int y, Font font, Color bkgColor) {
        Rectangle2D bounds = font.getStringBounds(str, g.getFontRenderContext());
        FontMetrics metrics = g.getFontMetrics(font);
        int height = (int) metrics.getLineMetrics(str, g).getHeight();
        int strX = x;
        int strY = y + metrics.getAscent();

        if (bkgColor != null) {
            Color tmp = g.getColor();
            g.setColor(bkgColor);
            g.fillRect(strX, y, (int) bounds.getWidth(), (int) bounds.getHeight());
            g.setColor(tmp);
        }
        drawMultiLineString(g, str, strX, strY, height);
    }

    /**
     * Right-aligns text block at x by subtracting the widest line's width, so every line starts at
     * the same left edge.
     */
    public static void drawStringRight(Graphics2D g, String str, int x, int y, Font font, Color bkgColor) {
        FontMetrics metrics = g.getFontMetrics(font);
        int width = 0;
        int height = 0;
        List<String> parts = Util.splitString(str, '\n');
        for (String part : parts) {
            Rectangle2D bounds = font.getStringBounds(part, g.getFontRenderContext());
            if (bounds.getWidth() > width) {
                width = (int) bounds.getWidth();
            }
            if (bounds.getHeight() > height) {
                height = (int) bounds.getHeight();
            }
        }

        int strX = x - width;
        int strY = y + metrics.getAscent();
        // Line spacing comes from the metrics of the whole string, the same way drawStringLeft
        // spaces its lines.
        int lineHeight = (int) metrics.getLineMetrics(str, g).getHeight();

        if (bkgColor != null) {
            Color tmp = g.getColor();
            g.setColor(bkgColor);
            g.fillRect(strX, y, width, height);
            g.setColor(tmp);
        }
        drawMultiLineString(g, str, strX, strY, lineHeight);
    }

    /**
     * Draws each '\n'-separated line at x, starting at baseline y and stepping down by height per
     * line.
     */
    public static void drawMultiLineString(Graphics2D g, String str, int x, int y, int height) {
        List<String> lines = Util.splitString(str, '\n');
        int strY = y;
        for (String line : lines) {
            g.drawString(line, x, strY);
            strY += height;
        }
    }

    /**
     * Boxes whose possible hits include 29 are counted only toward the shield total, using their
     * current count. All other boxes add to total, left and destroyed. For example, one box with 3
     * of 4 left and one hit-29 box with 5 give "Total =4 (1 destroyed / 3 left) Shield Boxes Left
     * = 5".
     */
    @Override
    public String toString() {
        if (boxes == null) {
            return "No Boxes";
        }
        int destroyed = 0;
        int left = 0;
        int shieldBoxes = 0;
        int total = 0;

        for (int i = 0; i < boxes.length; i++) {
            if (!boxes[i].isPossibleHit(29)) {
                total += boxes[i].getMaxNumOfBoxes();
                left += boxes[i].getNumOfBoxes();
                destroyed += boxes[i].getMaxNumOfBoxes() - boxes[i].getNumOfBoxes();
            } else {
                shieldBoxes += boxes[i].getNumOfBoxes();
            }
        }
        return "Total =" + total + " (" + destroyed + " destroyed / " + left + " left)" + " Shield Boxes Left = "
                + shieldBoxes;
    }

    static final Color grayBox = new Color(127, 157, 185);

    /**
     * An inner, non-static class, so each box reads its sheet's changeBuffer, colours, selection
     * and definition mode. numOfBoxes tracks how many status entries are not 2, and
     * setMaxNumOfBoxes rebuilds the status array.
     */
    public class Box extends SSD.Box {
        static final long serialVersionUID = 782614632024167826L;

        /**
         * -1 means no size has been set yet.
         */
        private int width = -1;
        private int height = -1;
        private int numOfBoxes;
        private int maxNumOfBoxes;
        private int arcPosition;
        private Color textBackground;
        private List<String> designations;
        /**
         * One entry per damage box: 1 intact, 2 destroyed, 3 counted as repaired, and 5 the value
         * fillState gives kind 215 refit boxes.
         */
        private int[] boxStatus;
        /**
         * Per-damage-box selection flags. They are transient, so after deserialization they are
         * null and recreated lazily.
         */
        private transient boolean[] selectedBox;

        public Box() {
            super();
        }

        /**
         * Count and maximum both start at numOfBoxes, so the status array is all 1. The
         * designation string is split on '/'.
         */
        public Box(int x, int y, int width, int height, int numOfBoxes, String designation, int firingArc, int kind,
                int[] newPossibleHits, int section, Color textBkg) {
            super();
            setX(x);
            setY(y);
            setWidth(width);
            setHeight(height);
            setNumOfBoxes(numOfBoxes);
            setMaxNumOfBoxes(numOfBoxes);
            setFiringArc(firingArc);
            setKind(kind);
            setDesignationList(designation);
            setPossibleHits(newPossibleHits);
            setSection(section);
            setTextBackground(textBkg);

            assignNullIfDefault();
        }

        public Color getTextBackground() {
            return textBackground;
        }

        public void setTextBackground(Color textBackground) {
            this.textBackground = textBackground;
        }

        /**
         * The constructor receives only the first designator, so the full designator list is
         * copied afterwards. The status array is copied after setMaxNumOfBoxes has reset it to all
         * 1; doing it the other way round would lose the damage.
         */
        @Override
        public Object clone() {
            int[] hits = null;
            if (getPossibleHits() != null) {
                hits = new int[getPossibleHits().length];
                System.arraycopy(getPossibleHits(), 0, hits, 0, getPossibleHits().length);
            }

            AbbrevSSD.Box result = new AbbrevSSD.Box(getX(), getY(), getWidth(), getHeight(), getNumOfBoxes(),
                    getDesignation(), getFiringArc(), getKind(), hits, getSection(), getTextBackground());
            result.setMaxNumOfBoxes(getMaxNumOfBoxes());
            result.setArcPosition(getArcPosition());

            if (boxStatus != null) {
                result.boxStatus = new int[boxStatus.length];
                System.arraycopy(boxStatus, 0, result.boxStatus, 0, boxStatus.length);
            }

            if (selectedBox != null) {
                result.selectedBox = new boolean[selectedBox.length];
                System.arraycopy(selectedBox, 0, result.selectedBox, 0, selectedBox.length);
            }

            if (designations != null) {
                result.designations = new ArrayList<>();
                result.designations.addAll(designations);
            }

            return result;
        }

        @Override
        public boolean needsMultiSelector() {
            return true;
        }

        /**
         * Ignores a designator that is already present, keeping the list free of duplicates.
         */
        public void addDesignation(String desig) {
            if (designations == null) {
                designations = new ArrayList<>();
            }
            if (!designations.contains(desig)) {
                designations.add(desig);
            }
        }

        /**
         * Removes only the first equal entry, and does nothing when the list is null.
         */
        public void removeDesignation(String desig) {
            if (designations != null) {
                designations.remove(desig);
            }
        }

        /**
         * Compares with SSD.sameDesignator and depends on a non-null list, which
         * setDesignationList always provides.
         */
        @Override
        public boolean hasDesignation(String name) {
            for (String desig : getDesignations()) {
                if (SSD.sameDesignator(desig, name)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getDesignation() {
            List<String> list = getDesignations();
            if (list == null) {
                return "";
            }
            if (list.size() == 0) {
                return "";
            }
            return list.get(0);
        }

        /**
         * An index past the end returns "", except for a single-designator list, which returns its
         * only entry for any index. For example, [A] with num 3 gives "A", while [A,B] with num 3
         * gives "".
         */
        @Override
        public String getDesignation(int num) {
            List<String> list = getDesignations();
            if (num < 0) {
                return "";
            }
            if (list == null) {
                return "";
            }
            if (num >= list.size()) {
                if (list.size() == 1) {
                    return list.get(0);
                }
                return "";
            }
            return list.get(num);
        }

        @Override
        public List<String> getDesignations() {
            return designations;
        }

        @Override
        public void setDesignations(List<String> list) {
            designations = list;
        }

        /**
         * StringTokenizer drops empty pieces, so "A//B" gives [A,B], and null or "" gives an empty
         * list rather than null.
         */
        public void setDesignationList(String str) {
            List<String> list = new ArrayList<>();
            if (str != null) {
                StringTokenizer tok = new StringTokenizer(str, "/");
                while (tok.hasMoreTokens()) {
                    list.add(tok.nextToken());
                }
            }
            setDesignations(list);
        }

        /**
         * Joins with '/', the inverse of setDesignationList, so "A/B" round-trips unchanged.
         */
        public String getDesignationList() {
            if (designations == null) {
                return "";
            }
            StringBuffer list = new StringBuffer();
            boolean first = true;
            for (Iterator<String> it = designations.iterator(); it.hasNext();) {
                if (!first) {
                    list.append('/');
                } else {
                    first = false;
                }
                list.append(it.next());
            }
            return list.toString();
        }

        @Override
        public void setDesignation(String newDesignation) {
            setDesignationList(newDesignation);
        }

        /**
         * Returns the index of the first designator that sameDesignator matches, or -1.
         */
        public int findDesignator(String str) {
            List<String> list = getDesignations();
            if (list == null) {
                return -1;
            }
            for (int i = 0; i < list.size(); i++) {
                if (SSD.sameDesignator(list.get(i), str)) {
                    return i;
                }
            }
            return -1;
        }

        // "x,y" followed by a 1 or 0 per box telling whether it is selected.
        @Override
        public String getPositionLine() {
            // Before any selection is made, the flags are all false and sized to the maximum
            // count.
            StringBuilder sb = new StringBuilder();
            if (selectedBox == null) {
                selectedBox = new boolean[getMaxNumOfBoxes()];
            }
            sb.append(getX());
            sb.append(",");
            sb.append(getY());

            for (int i = 0; i < selectedBox.length; i++) {
                sb.append(",");
                sb.append(selectedBox[i] ? "1" : "0");
            }
            return sb.toString();
        }

        /**
         * Throws when the line has fewer than two fields or a coordinate is not a number. The flag
         * array is sized from the line only when none exists yet. Flags past its length are
         * ignored, and any value other than "1" counts as unselected.
         */
        @Override
        public void processPositionLine(String str) throws Exception {
            List<String> parts = StringSplitter.splitString(str, ",");
            setX(Integer.valueOf(parts.get(0)));
            setY(Integer.valueOf(parts.get(1)));

            if (selectedBox == null) {
                selectedBox = new boolean[parts.size() - 2];
            }
            for (int i = 2; i < parts.size(); i++) {
                if (i - 2 < selectedBox.length) {
                    selectedBox[i - 2] = parts.get(i).equals("1");
                }
            }
        }

        @Override
        public boolean canBeDestroyed() {
            return getNumOfBoxes() > 0;
        }

        /**
         * An unknown designator becomes index -1 and so returns -1.
         */
        @Override
        public int getState(String des) {
            return getState(findDesignator(des));
        }

        /**
         * Indexes outside the status array return -1 rather than throwing.
         */
        @Override
        public int getState(int idx) {
            if (idx < 0) {
                return -1;
            }
            if (idx >= boxStatus.length) {
                return -1;
            }

            return boxStatus[idx];
        }

        @Override
        public void setState(String des, int state) {
            setState(findDesignator(des), state);
        }

        /**
         * The status line is recorded before the change and only when the value really changes, so
         * changeBuffer holds earlier states. idx must be a valid index; setState(String, int) with
         * an unknown designator passes -1, which throws.
         */
        @Override
        public void setState(int idx, int state) {
            if (boxStatus[idx] != state && AbbrevSSD.this.changeBuffer != null) {
                AbbrevSSD.this.changeBuffer.append(getStatusLine());
                AbbrevSSD.this.changeBuffer.append('|');
            }
            boxStatus[idx] = state;
            // The count is recomputed from the whole array, so it stays equal to the number of
            // non-2 entries.
            setNumOfBoxes(countBoxes(boxStatus));
        }

        /**
         * Unlike setState, this records the prior status even when nothing changes.
         */
        public void fillState(int state) {
            if (AbbrevSSD.this.changeBuffer != null) {
                AbbrevSSD.this.changeBuffer.append(getStatusLine());
                AbbrevSSD.this.changeBuffer.append('|');
            }
            if (boxStatus != null) {
                for (int i = 0; i < boxStatus.length; i++) {
                    boxStatus[i] = state;
                }
            }
            setNumOfBoxes(countBoxes(boxStatus));
        }

        public int getCountOfBoxes() {
            return countBoxes(boxStatus);
        }

        // counts the boxes not in state 2 (destroyed)
        int countBoxes(int[] list) {
            int num = 0;
            for (int stat : list) {
                if (stat != 2) {
                    num++;
                }
            }
            return num;
        }

        @Override
        public boolean canBeEditted() {
            return getState() != 5;
        }

        /**
         * Every entry goes back to 1 and the count back to the maximum, after the prior line is
         * recorded.
         */
        @Override
        public void resetState() {
            if (AbbrevSSD.this.changeBuffer != null) {
                AbbrevSSD.this.changeBuffer.append(getStatusLine());
                AbbrevSSD.this.changeBuffer.append('|');
            }
            for (int i = 0; i < boxStatus.length; i++) {
                boxStatus[i] = 1;
            }
            setNumOfBoxes(getMaxNumOfBoxes());
        }

        /**
         * Each call destroys the first undestroyed entry, and the call after the last one resets
         * the box. For a maximum of 3 the count runs 3, 2, 1, 0, 3.
         */
        @Override
        public void incrementState() {
            if (getNumOfBoxes() != 0) {
                if (AbbrevSSD.this.changeBuffer != null) {
                    AbbrevSSD.this.changeBuffer.append(getStatusLine());
                    AbbrevSSD.this.changeBuffer.append('|');
                }
                for (int i = 0; i < boxStatus.length; i++) {
                    if (boxStatus[i] != 2) {
                        boxStatus[i] = 2;
                        break;
                    }
                }
                setNumOfBoxes(getNumOfBoxes() - 1);
            } else {
                resetState();
            }
        }

        /**
         * Has the form "x,y,s0,s1,...", the format restoreDamage reads back.
         */
        @Override
        public String getStatusLine() {
            String result = "" + getX() + "," + getY();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < boxStatus.length; i++) {
                sb.append(",");
                sb.append(boxStatus[i]);
            }
            result += sb.toString();
            return result;
        }

        /**
         * Goes through setState so the change is recorded. When every entry is already 2, nothing
         * happens.
         */
        @Override
        public void markDestroyed() {
            for (int i = 0; i < boxStatus.length; i++) {
                if (boxStatus[i] != 2) {
                    setState(i, 2);
                    break;
                }
            }
        }

        /**
         * A negative index means the first undestroyed entry.
         */
        @Override
        public void markDestroyed(int idx) {
            if (idx < 0) {
                markDestroyed();
            } else {
                setState(idx, 2);
            }
        }

        @Override
        public void paint(Graphics g, double xScale, double yScale) {
            // The rectangle is inset by one model unit before scaling. For example, x=10 and
            // width=20 at scale 2 give startX=22 and rectWidth=38.
            int border = 1;
            int startX = (int) Math.ceil((getX() + border) * xScale);
            int startY = (int) Math.ceil((getY() + border) * yScale);
            int rectWidth = (int) Math.ceil((getWidth() - border) * xScale);
            int rectHeight = (int) Math.ceil((getHeight() - border) * yScale);

            Color damageColor = AbbrevSSD.this.getDamageColor();
            Color textColor = AbbrevSSD.this.getTextColor();
            Color fillColor = AbbrevSSD.this.getBoxFillColor();
            if (damageColor == null) {
                damageColor = Color.red;
            }
            if (textColor == null) {
                textColor = Color.black;
            }
            if (fillColor == null) {
                fillColor = Color.white;
            }
            // Outside definition mode, kind 215 boxes are not drawn at all.
            if (!AbbrevSSD.this.getDefinitionMode() && getKind() == 215) {
                return;
            }
            // Macro holding boxes are filled with the text colour, and outside definition mode
            // nothing more is drawn on them.
            if (getNumOfBoxes() == DELETED_BOX) {
                g.setColor(textColor);
            } else {
                g.setColor(fillColor);
            }
            g.fillRect(startX, startY, rectWidth, rectHeight);
            if (!AbbrevSSD.this.getDefinitionMode() && getNumOfBoxes() == DELETED_BOX) {
                return;
            }
            String str = "" + getNumOfBoxes();
            List<String> list = getDesignations();
            // Stacked summary boxes show the designator at index max minus count instead of the
            // number. For example, a maximum of 4 with 3 left and [A,B,C,D] shows "B".
            if (list != null && list.size() > 0 && SSD.isStackedSummaryBox(getKind())) {
                int offset = getMaxNumOfBoxes() - getNumOfBoxes();
                if (list.size() > offset) {
                    str = list.get(offset);
                }
            }
            if (getKind() == 99) {
                str = "" + getNumOfDestroyedBoxes() + "/" + getNumOfRepairedBoxes();
            }
            // Colour priority: selected, then deleted, then damaged, then normal text.
            if (AbbrevSSD.this.selectedBoxes != null && AbbrevSSD.this.selectedBoxes.contains(this)) {
                g.setColor(AbbrevSSD.this.selectionColor);
            } else if (getNumOfBoxes() == DELETED_BOX) {
                g.setColor(textColor);
            } else if (getNumOfBoxes() < getMaxNumOfBoxes()) {
                g.setColor(damageColor);
            } else {
                g.setColor(textColor);
            }
            // The damage bar grows along the longer side in proportion, truncated by integer
            // division. For example, width 40 with 1 of 4 destroyed gives 10 pixels. Kind 99 adds
            // a cyan repaired bar straight after it.
            if (getNumOfBoxes() < getMaxNumOfBoxes() && getNumOfBoxes() != DELETED_BOX) {
                if (rectHeight < rectWidth) {
                    int fillWidth = rectWidth * getNumOfDestroyedBoxes() / getMaxNumOfBoxes();
                    g.fillRect(startX, startY, fillWidth, rectHeight);
                    if (getKind() == 99) {
                        int repairedWidth = rectWidth * getNumOfRepairedBoxes() / getMaxNumOfBoxes();
                        g.setColor(Color.cyan);
                        g.fillRect(startX + fillWidth, startY, repairedWidth, rectHeight);
                    }
                } else {
                    int fillHeight = rectHeight * getNumOfDestroyedBoxes() / getMaxNumOfBoxes();
                    g.fillRect(startX, startY, rectWidth, fillHeight);
                    if (getKind() == 99) {
                        int repairedHeight = rectHeight * getNumOfRepairedBoxes() / getMaxNumOfBoxes();
                        g.setColor(Color.cyan);
                        g.fillRect(startX, startY + fillHeight, rectWidth, repairedHeight);
                    }
                }
                g.setColor(textColor);
            }

            // The font is sized from the shorter side so the label fits both ways.
            int fontHeight;
            if (rectHeight < rectWidth) {
                fontHeight = rectHeight;
            } else {
                fontHeight = rectWidth;
            }
            Font font = getFont(fontHeight);
            g.setFont(font);
            drawStringCenter((Graphics2D) g, str, startX, startY, rectWidth, rectHeight, font, null);
            if (getNumOfBoxes() < getMaxNumOfBoxes() && getNumOfBoxes() != DELETED_BOX) {
                g.setColor(damageColor);
            }
            // The name is drawn in a band one font height tall just above the box, in the damage
            // colour once the box is damaged.
            String kindName = getBoxName();
            drawStringCenter((Graphics2D) g, kindName, startX, startY - fontHeight - 0, rectWidth, fontHeight, font,
                    getTextBackground());

            // Right and left placements put each arc on its own line, 5 pixels from the box.
            // Bottom draws the single arc string under the box. Top is handled in getBoxName, and
            // ARCPOS_NONE draws nothing.
            List<String> arcs = SSD.getFiringArcStringList(getFiringArc());
            String arc = null;
            if (arcs != null && getArcPosition() != ARCPOS_NONE) {
                switch (getArcPosition()) {
                    case ARCPOS_RIGHT:
                        arc = Util.joinString(arcs, '\n');
                        drawStringLeft((Graphics2D) g, arc, startX + rectWidth + 5, startY, font,
                                getTextBackground());
                        break;
                    case ARCPOS_LEFT:
                        arc = Util.joinString(arcs, '\n');
                        drawStringRight((Graphics2D) g, arc, startX - 5, startY, font, getTextBackground());
                        break;
                    case ARCPOS_BOTTOM:
                        arc = SSD.getFiringArcString(getFiringArc());
                        drawStringCenter((Graphics2D) g, arc, startX, startY + rectHeight, rectWidth, fontHeight,
                                font, getTextBackground());
                        break;
                    default:
                        break;
                }
            }

            // The outline takes the selection colour first. In definition mode it stays the text
            // colour even for damaged boxes.
            if (AbbrevSSD.this.selectedBoxes != null && AbbrevSSD.this.selectedBoxes.contains(this)) {
                g.setColor(AbbrevSSD.this.selectionColor);
            } else if (AbbrevSSD.this.getDefinitionMode()) {
                g.setColor(textColor);
            } else if (getNumOfBoxes() < getMaxNumOfBoxes()) {
                g.setColor(damageColor);
            } else {
                g.setColor(textColor);
            }
            int pip = rectHeight / 8;
            // The previous stroke is restored so the 1.5 width does not carry over to the next
            // drawing.
            Stroke current = ((Graphics2D) g).getStroke();
            ((Graphics2D) g).setStroke(new BasicStroke(1.5F));
            g.drawRect(startX, startY, rectWidth, rectHeight);
            ((Graphics2D) g).setStroke(current);
        }

        /**
         * Throws if the kind table is not loaded or lacks this kind, because the name is
         * upper-cased without a null check. For example, a kind 26 box named N with designators
         * A/B becomes "N #A/B". Kind 18 adds its designators only when it has any, and kind 151
         * uses them as the whole name.
         */
        protected String getBoxName() {
            String boxName = getAbbrevKindName(getKind()).toUpperCase();
            if (getKind() == 26 || getKind() == 99) {
                boxName += " #" + getDesignationList();
            } else if (getKind() == 18) {
                String desig = getDesignationList();
                if (desig != null && desig.length() > 0) {
                    boxName += " #" + getDesignationList();
                }
            } else if (getKind() == 151) {
                boxName = getDesignationList();
            }

            if (getArcPosition() == ARCPOS_TOP) {
                boxName += "(" + SSD.getFiringArcString(getFiringArc()) + ")";
            }
            return boxName;
        }

        /**
         * The font is two thirds of the given height, rounded down; 18 gives 12.
         */
        protected Font getFont(int height) {
            return new Font("SansSerif", Font.BOLD, height * 2 / 3);
        }

        /**
         * Covers the box, the name above it and any arc label, for repainting. The box size adds
         * the border instead of subtracting it, so this area is larger than the painted rectangle.
         */
        public Rectangle getBoundRectangle(Graphics2D g, double xScale, double yScale) {
            int border = 1;
            int startX = (int) Math.ceil((getX() + border) * xScale);
            int startY = (int) Math.ceil((getY() + border) * yScale);
            int rectWidth = (int) Math.ceil((getWidth() + border) * xScale);
            int rectHeight = (int) Math.ceil((getHeight() + border) * yScale);

            Font savedFont = g.getFont();
            Font font = getFont(rectHeight);
            g.setFont(font);
            Rectangle2D bounds = font.getStringBounds(getBoxName(), g.getFontRenderContext());
            // The font of g is restored, so measuring leaves the caller's graphics state
            // unchanged.
            g.setFont(savedFont);
            int offsetY = (int) bounds.getHeight() + 0;
            int offsetX = 0;
            // A name wider than the box widens the area and shifts it left by half the excess. For
            // example, a box width of 40 with a name width of 60 gives an offset of 10 and a width
            // of 60.
            if (bounds.getWidth() > rectWidth) {
                offsetX = ((int) bounds.getWidth() - rectWidth) / 2;
                rectWidth = (int) bounds.getWidth();
            }

            List<String> arcs = SSD.getFiringArcStringList(getFiringArc());
            String arc = null;
            if (arcs != null && getArcPosition() != ARCPOS_NONE) {
                int arcWidth = 0;
                int arcHeight = (int) bounds.getHeight();
                for (String arcLine : arcs) {
                    Rectangle2D rect = font.getStringBounds(arcLine, g.getFontRenderContext());
                    if (rect.getWidth() > arcWidth) {
                        arcWidth = (int) rect.getWidth();
                    }
                }
                switch (getArcPosition()) {
                    case ARCPOS_RIGHT:
                        rectWidth += arcWidth + 5;
                        break;
                    // A left label grows the area and moves its left edge out by the same amount.
                    case ARCPOS_LEFT:
                        rectWidth += arcWidth + 5;
                        offsetX += arcWidth + 5;
                        break;
                    case ARCPOS_BOTTOM: {
                        arc = SSD.getFiringArcString(getFiringArc());
                        Rectangle2D arcBounds = font.getStringBounds(arc, g.getFontRenderContext());
                        if (arcBounds.getWidth() > rectWidth) {
                            offsetX = ((int) arcBounds.getWidth() - rectWidth) / 2;
                            rectWidth = (int) arcBounds.getWidth();
                        }
                        rectHeight = (int) (rectHeight + arcBounds.getHeight());
                        break;
                    }
                    default:
                        break;
                }
            }
            return new Rectangle(startX - offsetX, startY - offsetY, rectWidth, rectHeight + offsetY);
        }

        /**
         * The scaled box alone, without labels, used by needToDraw.
         */
        public Rectangle getBoundRectangle(double xScale, double yScale) {
            int startX = (int) Math.ceil(getX() * xScale);
            int startY = (int) Math.ceil(getY() * yScale);
            int rectWidth = (int) Math.ceil(getWidth() * xScale);
            int rectHeight = (int) Math.ceil(getHeight() * yScale);
            return new Rectangle(startX, startY, rectWidth, rectHeight);
        }

        @Override
        public Rectangle getBoundRectangle() {
            return new Rectangle(getX(), getY(), getWidth(), getHeight());
        }

        /**
         * A null clip means the whole view is being painted. Otherwise the box is drawn when its
         * scaled rectangle overlaps the clip.
         */
        @Override
        public boolean needToDraw(Rectangle clipRect, double xScale, double yScale) {
            if (clipRect == null) {
                return true;
            }
            Rectangle rect = getBoundRectangle(xScale, yScale);
            if (SwingUtilities.isRectangleContainingRectangle(clipRect, rect)) {
                return true;
            }
            return clipRect.intersects(rect);
        }

        /**
         * Writes the comma format processLine reads. A blank designation is written as a single
         * space, because StringTokenizer would drop an empty field and shift every later field.
         * The text background is written with '#' and the section with '$', the latter only when
         * it is 0 or more.
         */
        @Override
        protected void save(String prefix, PrintWriter pw) {
            pw.print(prefix);
            pw.print(getX());
            pw.print(",");
            pw.print(getY());
            pw.print(",");
            pw.print(getKind());
            pw.print(",");
            if (getDesignation() == null || getDesignation().length() == 0) {
                pw.print(" ");
            } else {
                pw.print(getDesignationList());
            }
            pw.print(",");
            pw.print(getFiringArc());
            pw.print("+");
            pw.print(getArcPosition());
            pw.print(",");
            // The current count goes in the count field, and processLine reads that field as both
            // count and maximum.
            pw.print(getNumOfBoxes());
            pw.print(",");
            pw.print(getWidth());
            pw.print(",");
            pw.print(getHeight());
            for (Enumeration e = getPossibleHitsEnum(); e.hasMoreElements();) {
                pw.print(",");
                pw.print(((Integer) e.nextElement()).intValue());
            }
            if (getTextBackground() != null) {
                pw.print(",");
                pw.print("#");
                pw.print(ColorHandler.getStringFromColor(getTextBackground()));
            }
            if (getSection() >= 0) {
                pw.print(",");
                pw.print("$");
                pw.print(getSection());
            }
            pw.println();
        }

        /**
         * Has the same fields as save, except that the text background is left out.
         */
        @Override
        public String createJSon() {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            builder.append("\"x\": ");
            builder.append(getX());
            builder.append(", \"y\": ");
            builder.append(getY());
            builder.append(", \"kind\": ");
            builder.append(getKind());
            builder.append(", \"designation\": \"");
            if (getDesignation() != null && getDesignation().length() != 0) {
                builder.append(getDesignationList());
            } else {
                builder.append(" ");
            }
            builder.append("\"");
            builder.append(", \"firing_arc\": ");
            builder.append(getFiringArc());
            builder.append(", \"arc_position\": ");
            builder.append(getArcPosition());
            builder.append(", \"num_of_boxes\": ");
            builder.append(getNumOfBoxes());
            builder.append(", \"width\": ");
            builder.append(getWidth());
            builder.append(", \"height\": ");
            builder.append(getHeight());
            builder.append(", \"possible_hits\": ");
            builder.append("[");
            Enumeration e = getPossibleHitsEnum();
            boolean first = true;
            while (e.hasMoreElements()) {
                if (!first) {
                    builder.append(",");
                } else {
                    first = false;
                }
                builder.append((Integer) e.nextElement());
            }
            builder.append("]");
            builder.append(", \"section\": ");
            builder.append(getSection());
            builder.append("}");
            return builder.toString();
        }

        // x,y,kind,designations,firingArc[+arcPosition],numOfBoxes,width,height
        // followed by possible hits, "#color" for the text background and "$section".
        @Override
        public void processLine(String line) {
            // StringTokenizer skips empty fields, which is why save never writes an empty
            // designation. For example, "10,20,5,A/B,3+1,4,30,15,7,$2" gives position (10,20),
            // kind 5, designators [A,B], arc 3 drawn on the right, 4 boxes, size 30x15, hits [7]
            // and section 2.
            StringTokenizer toks = new StringTokenizer(line, ",");
            Vector hits = new Vector<>();
            int counter = 0;
            while (toks.hasMoreTokens()) {
                String token = toks.nextToken();
                int num;
                // Fields 3 and 4 are text or "arc+position", so they are not parsed as plain
                // numbers.
                if (counter == 3 || counter == 4) {
                    num = -1;
                } else if (token.length() == 0) {
                    num = -1;
                } else if (token.startsWith("$")) {
                    num = Integer.parseInt(token.substring(1));
                } else if (token.startsWith("#")) {
                    num = 0;
                } else {
                    num = Integer.parseInt(token);
                }
                switch (counter) {
                    case 0:
                        setX(num);
                        break;
                    case 1:
                        setY(num);
                        break;
                    case 2:
                        setKind(num);
                        break;
                    case 3:
                        setDesignationList(token.trim());
                        break;
                    case 4: {
                        int idx = token.indexOf("+");
                        if (idx < 0) {
                            setFiringArc(Integer.parseInt(token));
                        } else {
                            setFiringArc(Integer.parseInt(token.substring(0, idx)));
                            setArcPosition(Integer.parseInt(token.substring(idx + 1)));
                        }
                        break;
                    }
                    // Setting the maximum also resets the status array to all 1, so a freshly
                    // parsed box starts undamaged.
                    case 5:
                        setNumOfBoxes(num);
                        setMaxNumOfBoxes(num);
                        break;
                    case 6:
                        setWidth(num);
                        break;
                    case 7:
                        setHeight(num);
                        break;
                    default:
                        if (token.startsWith("$")) {
                            setSection(num);
                        } else if (token.startsWith("#")) {
                            setTextBackground(ColorHandler.getColorFromString(token.substring(1)));
                        } else {
                            hits.addElement(new Integer(num));
                        }
                        break;
                }
                counter++;
            }
            setPossibleHits(hits);
            setState(1);
        }

        /**
         * The test uses model coordinates with strict bounds, so edge points miss. For example,
         * x=10 with width 20 accepts 11 to 29.
         */
        @Override
        public boolean hit(int x, int y) {
            if (x > getX() && x < getX() + width) {
                if (y > getY() && y < getY() + height) {
                    return true;
                }
                return false;
            }
            return false;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public int getNumOfBoxes() {
            return numOfBoxes;
        }

        @Override
        public void setNumOfBoxes(int numOfBoxes) {
            this.numOfBoxes = numOfBoxes;
        }

        @Override
        public int getNumOfDestroyedBoxes() {
            return getMaxNumOfBoxes() - getNumOfBoxes();
        }

        /**
         * Counts state 3 entries among the first maximum-count indexes; getState gives -1 past the
         * end of the array.
         */
        @Override
        public int getNumOfRepairedBoxes() {
            int num = 0;
            for (int i = 0; i < getMaxNumOfBoxes(); i++) {
                if (getState(i) == 3) {
                    num++;
                }
            }
            return num;
        }

        @Override
        public int getMaxNumOfBoxes() {
            return maxNumOfBoxes;
        }

        /**
         * Discards all previous damage and selection by rebuilding the status as all 1 and the
         * flags as all false. A maximum of 0 or less uses the shared empty status and leaves the
         * flags untouched.
         */
        @Override
        public void setMaxNumOfBoxes(int maxNumOfBoxes) {
            this.maxNumOfBoxes = maxNumOfBoxes;
            if (maxNumOfBoxes <= 0) {
                boxStatus = EMPTY_STATUS_LIST;
            } else {
                boxStatus = new int[maxNumOfBoxes];
                for (int i = 0; i < boxStatus.length; i++) {
                    boxStatus[i] = 1;
                }
                selectedBox = new boolean[maxNumOfBoxes];
            }
        }

        /**
         * Stores the caller's array itself and recounts from it. Its length may differ from the
         * maximum count.
         */
        public void setBoxStatus(int[] stat) {
            boxStatus = stat;
            setNumOfBoxes(countBoxes(boxStatus));
        }

        @Override
        public void setSelectedBoxes(boolean[] selected) {
            selectedBox = selected;
        }

        /**
         * Returns the internal array, so callers that set flags in it change the selection
         * directly.
         */
        @Override
        public boolean[] getSelectedBoxes() {
            if (selectedBox == null) {
                selectedBox = new boolean[getMaxNumOfBoxes()];
            }
            return selectedBox;
        }

        /**
         * Returns true when no damage box is flagged, including when there are no flags at all.
         */
        @Override
        public boolean emptySelectedBoxes() {
            if (selectedBox == null) {
                selectedBox = new boolean[getMaxNumOfBoxes()];
            }
            for (int i = 0; i < selectedBox.length; i++) {
                if (selectedBox[i]) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int getArcPosition() {
            return arcPosition;
        }

        /**
         * Expected to be one of the ARCPOS constants. Any other value draws no arc label.
         */
        @Override
        public void setArcPosition(int arcPosition) {
            this.arcPosition = arcPosition;
        }
    }
}
