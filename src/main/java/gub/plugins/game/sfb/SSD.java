/*
 * Keeps a ship's system boxes and refits, reads them from and writes them to the record format
 * described below, and paints, edits and summarizes them. The static tables filled by the load
 * methods are shared by every instance and supply kind names, default hits and box definitions, so
 * they must be loaded before ships are read or kinds are asked about. processShip turns records
 * into Box objects for the base list and for each RefitInfo. In definition mode, edits go to the
 * list chosen by selectedRefit; in play the base list is used, and applyRefit appends refit boxes
 * to it before markExtraRefitBoxesAsDestroyed fills in the rest. Each Box state change passes
 * through recordChange into the optional change buffer, which restoreDamage can replay backwards.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.Util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JComponent;

import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.util.ColorHandler;

/*
  ship file records (see data/sfbol/ships):

  SSD=image,<image file>          the SSD image of a drawn SSD
  SSD=boxsize,<width>,<height>    the box size of a drawn SSD
  SSD=<box>                       a base box
  REFIT_NAME=<name>               starts a refit
  REFIT_SETTINGS=<bpv cost>,<move cost>,<turn mode offset>,<designator>
  REFIT=<box>                     a box of the last refit
  damage_color=, text_color=, box_fill_color=   colours (rrggbb or a colour name)

  A drawn SSD box is x,y,kind,designation,firing arc,state,hit...[,$section]; AbbrevSSD boxes have
  their own layout (AbbrevSSD.Box.processLine).

  The static tables (data/sfbol) are "key=value" lines: boxtypes.names kind=name, hittypes.names
  hit=name, default.hittypes kind=hit,hit..., boxtype.defs kind=type,flags,phaser capacitor use.
**/
public class SSD implements Serializable, SSDUserInterface {
    static final long serialVersionUID = -1728716203917424526L;

    /**
     * Summary types for createBoxSummary: one row per kind and designation, or one row per kind
     * for kinds flagged S.
     */
    public static final int SYSTEM_SUMMARY = 0;
    public static final int STACKED_SUMMARY = 1;

    /**
     * Record prefixes read by processShip and written by saveShip; settings and box lines of a
     * refit are ignored until a REFIT_NAME line has started one.
     */
    static final String PREFIX = "SSD=";
    static final String REFIT_PREFIX = "REFIT=";
    static final String REFIT_NAME_PREFIX = "REFIT_NAME=";
    static final String REFIT_SETTINGS_PREFIX = "REFIT_SETTINGS=";
    static final Color DEFAULT_SELECTION_COLOR = Color.red;

    /**
     * Shared by every SSD and filled only by the load methods. kindNames maps an Integer kind to
     * its name and kindInts is the reverse, so a name listed for two kinds maps back to the later
     * line. A key read again replaces the earlier value.
     */
    static Hashtable kindNames = new Hashtable();
    static Hashtable kindInts = new Hashtable();
    static Hashtable hitTypeNames = new Hashtable();
    static Hashtable defaultHits = new Hashtable();
    static Hashtable boxDefinitions = new Hashtable();

    /** Firing arcs: bit i covers the 30 degrees starting i*30 degrees clockwise from dead ahead. */
    static final String[] arcNames = { "360", "FX", "RX", "FH", "RH", "L", "R", "FA", "RA", "LF", "RF", "LR", "RR", "LS", "RS" };
    /**
     * Parallel to arcNames: arcValues[i] is the bit mask of arcNames[i], and names combine by OR.
     */
    static final int[] arcValues = { 0xFFF, 0xF0F, 0x3FC, 0xE07, 0x1F8, 0xFC0, 0x03F, 0xC03, 0x0F0, 0xF00, 0x00F, 0x3C0, 0x03C, 0x780, 0x01E };

    /**
     * The base boxes. Adding or removing builds a new array and assigns it here, so an array
     * handed out earlier keeps its old elements.
     */
    protected Box[] boxes;
    /**
     * Transient and cleared on each load and refit change, so it is reached through getSelected,
     * which creates it when null; it holds the same Box objects as the lists.
     */
    protected transient List<Box> selectedBoxes;
    protected List<RefitInfo> refits = new ArrayList<>();
    protected StringBuffer changeBuffer;
    protected Color selectionColor = DEFAULT_SELECTION_COLOR;

    /**
     * In definition mode, finding, painting and the extent also use the selected refit's boxes,
     * not only the base list.
     */
    boolean definitionMode;
    boolean tournamentShip;
    /**
     * "none" means no image; saveShip then writes neither the image record nor the box size
     * record.
     */
    String imageFilename = "none";
    /**
     * Every Box takes its bounds from this shared size, so changing it resizes all boxes at once.
     */
    int boxSizeX = 10;
    int boxSizeY = 10;
    /**
     * Null means not set; saveShip then writes no record for it, and paint draws the damage cross
     * in black.
     */
    Color damageColor;
    Color textColor;
    Color boxFillColor;
    /** -1 is the base boxes, else the refit whose boxes are edited. */
    transient int selectedRefit = -1;
    /**
     * Indices into refits passed to applyRefit, in call order; markExtraRefitBoxesAsDestroyed
     * skips these.
     */
    List<Integer> appliedRefits = new ArrayList<>();

    public SSD() {
    }

    public SSD(boolean definitionMode) {
        this.definitionMode = definitionMode;
    }

    public SSD(String fileName, String baseDirectory, boolean loadAsResource) {
        loadShip(fileName, baseDirectory, loadAsResource);
    }

    public SSD(byte[] data) {
        loadShip(data, false);
    }

    public boolean getDefinitionMode() {
        return definitionMode;
    }

    public boolean getTournamentShip() {
        return tournamentShip;
    }

    public void setTournamentShip(boolean value) {
        tournamentShip = value;
    }

    // ---------------------------------------------------------------- static tables

    /**
     * Hands each "key=value" line that is not empty or a comment ('#') to the loader as the
     * trimmed key and value; lines with a bad number are skipped. A missing file gives no lines.
     */
    static void readTable(String path, Consumer<String[]> loader) {
        // Lines are trimmed first, so a comment may be indented, and only the first '=' splits, so
        // a value may itself hold '='. A NumberFormatException from the loader drops just that
        // line, while an IOException ends the read and keeps whatever was loaded so far.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(ReaderUtil.getReader(path, GUB.loadFilesAsResource()));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int idx = line.indexOf('=');
                if (line.startsWith("#") || idx < 0)
                    continue;
                try {
                    loader.accept(new String[] { line.substring(0, idx).trim(), line.substring(idx + 1).trim() });
                } catch (NumberFormatException e) {
                }
            }
        } catch (IOException e) {
            Util.debug("SSD: table " + path + " not loaded: " + e);
        } finally {
            // The reader is null here when the path could not be opened, so only an opened reader
            // is closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Splits on delim and parses each piece after trimming; empty pieces are skipped and the array
     * is cut to the count parsed, so they leave no zeros, and null or blank input gives an empty
     * array. A piece that is not a number throws NumberFormatException to the caller.
     */
    static int[] parseIntList(String str, String delim) {
        Vector parts = StringSplitter.splitString(str == null ? "" : str.trim(), delim);
        int[] values = new int[parts.size()];
        int count = 0;
        for (int i = 0; i < parts.size(); i++) {
            String part = ((String) parts.elementAt(i)).trim();
            if (part.length() > 0)
                values[count++] = Integer.parseInt(part);
        }
        return Arrays.copyOf(values, count);
    }

    /** Lines "kind=name". */
    public static void loadKindNames(String path) {
        // Fills both directions at once; a kind that is not an integer throws
        // NumberFormatException, and readTable skips that line.
        readTable(path, kv -> {
            Integer kind = Integer.valueOf(kv[0]);
            kindNames.put(kind, kv[1]);
            kindInts.put(kv[1], kind);
        });
    }

    /** Lines "hit=name". */
    public static void loadHitTypeNames(String path) {
        readTable(path, kv -> hitTypeNames.put(Integer.valueOf(kv[0]), kv[1]));
    }

    /** Lines "kind=hit,hit,...". */
    public static void loadDefaultHitTypes(String path) {
        // The hits are parsed while the table is read, so one bad number in the list drops the
        // kind's whole line.
        readTable(path, kv -> defaultHits.put(Integer.valueOf(kv[0]), parseIntList(kv[1], ",")));
    }

    /** Lines "kind=type,flags,phaser capacitor use"; see BoxDefinition. */
    public static void loadBoxDefinitions(String path) {
        // A line whose type field is not a number is dropped by readTable, because the
        // BoxDefinition constructor throws NumberFormatException.
        readTable(path, kv -> boxDefinitions.put(Integer.valueOf(kv[0]), new BoxDefinition(kv[1])));
    }

    /**
     * Never null: a kind missing from the table, for example because loadKindNames has not run,
     * reads as "Unknown(42)" for kind 42.
     */
    public static String getKindName(int kind) {
        String name = (String) kindNames.get(new Integer(kind));
        return name == null ? "Unknown(" + kind + ")" : name;
    }

    /**
     * Trims the name but otherwise matches it exactly, case included; gives null when the name is
     * absent.
     */
    public static Integer getKindInt(String name) {
        return name == null ? null : (Integer) kindInts.get(name.trim());
    }

    /**
     * An unnamed hit type reads as its number.
     */
    public static String getHitTypeName(int hit) {
        String name = (String) hitTypeNames.get(new Integer(hit));
        return name == null ? "" + hit : name;
    }

    /**
     * Returns a copy, so a caller may change the array without touching the table; a kind without
     * defaults gives an empty array, never null.
     */
    public static int[] getDefaultHits(int kind) {
        int[] hits = (int[]) defaultHits.get(new Integer(kind));
        return hits == null ? new int[0] : (int[]) hits.clone();
    }

    /**
     * Null for a kind not in the loaded definitions; every type and flag test below then answers
     * false.
     */
    public static BoxDefinition getBoxDefinition(int kind) {
        return (BoxDefinition) boxDefinitions.get(new Integer(kind));
    }

    /** Kind name, then the designation and the firing arc when there are, e.g. "Phaser-1 3 (FA+L)". */
    public static String getLabel(int kind, String desig, int arc) {
        // For a kind named "Phaser-1", desig " 3 " and arc 0 give "Phaser-1 3": the designation is
        // trimmed and a zero arc adds no brackets.
        StringBuffer buf = new StringBuffer(getKindName(kind));
        if (!isEmptyString(desig))
            buf.append(" ").append(desig.trim());
        if (arc != 0)
            buf.append(" (").append(getFiringArcString(arc)).append(")");
        return buf.toString();
    }

    /**
     * Gives -1 when the kind has no definition, which matches none of the type numbers tested
     * below.
     */
    static int getKindOfBox(int kind) {
        BoxDefinition def = getBoxDefinition(kind);
        return def == null ? -1 : def.type;
    }

    /**
     * Flags were uppercased when the definition was read, so callers must pass the uppercase
     * letter.
     */
    static boolean hasFlag(int kind, char flag) {
        BoxDefinition def = getBoxDefinition(kind);
        return def != null && def.flags.indexOf(flag) >= 0;
    }

    public static boolean isDroneBox(int kind) {
        int type = getKindOfBox(kind);
        return type == 3 || type == 4;
    }

    public static boolean isPlasmaBox(int kind) {
        return getKindOfBox(kind) == 2;
    }

    public static boolean isPlasmaRackBox(int kind) {
        return getKindOfBox(kind) == 13;
    }

    public static boolean isADDBox(int kind) {
        return hasFlag(kind, 'A');
    }

    public static boolean isPhaserBox(int kind) {
        return hasFlag(kind, 'P');
    }

    /** Direct-fire weapons, plasma launchers, drone and plasma racks. */
    public static boolean isWeaponBox(int kind) {
        // A kind with no definition is never a weapon.
        int type = getKindOfBox(kind);
        return type == 1 || type == 2 || type == 3 || type == 4 || type == 13;
    }

    /** Boxes (flag H) whose use is not shown to the opponent at all. */
    public static boolean isAllFireInfoHidden(int kind) {
        return hasFlag(kind, 'H');
    }

    public static boolean isStackedSummaryBox(int kind) {
        return hasFlag(kind, 'S');
    }

    public static boolean isMassDriverBox(int kind) {
        return hasFlag(kind, 'M');
    }

    public static boolean isTEMBox(int kind) {
        return hasFlag(kind, 'T');
    }

    public static boolean isTachyonMissleBox(int kind) {
        return hasFlag(kind, 'Y');
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** Equal after trimming, ignoring case, and numbers by value ("03" is "3"); null is "". */
    public static boolean sameDesignator(String desig1, String desig2) {
        // Example: "03" and " 3" fail the text compare, then both parse to 3 and match; null and
        // "" match as two empty strings; "A" and "B" fail both tests and give false.
        String str1 = desig1 == null ? "" : desig1.trim();
        String str2 = desig2 == null ? "" : desig2.trim();
        if (str1.equalsIgnoreCase(str2))
            return true;
        try {
            return Integer.parseInt(str1) == Integer.parseInt(str2);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- firing arcs

    /** "FA+L" style names, or the int itself; empty or unknown names give 0. */
    public static int convertStringToFiringArc(String str) {
        // A plain number is taken as the mask itself. Otherwise names are matched after
        // uppercasing, so "fa+l" works, and a name not in arcNames adds nothing, so "FA+XX" gives
        // just FA's mask.
        if (isEmptyString(str))
            return 0;
        str = str.trim();
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
        }
        int arc = 0;
        Vector parts = StringSplitter.splitString(str.toUpperCase(), "+");
        for (int i = 0; i < parts.size(); i++) {
            int idx = Arrays.asList(arcNames).indexOf(((String) parts.elementAt(i)).trim());
            if (idx >= 0)
                arc |= arcValues[idx];
        }
        return arc;
    }

    /** The names covering the arc, largest first; null for 0, the number when no names fit. */
    public static List<String> getFiringArcStringList(int arc) {
        if (arc == 0)
            return null;
        List<String> list = new ArrayList<>();
        // Only the twelve 30-degree bits are tracked as left to cover; any bits above them neither
        // stop the loop nor count as covered.
        int left = arc & 0xFFF;
        for (int j = 0; j < arcNames.length && left != 0; j++) {
            // A name is taken only when all its bits lie inside the arc, so it never claims a
            // sector the arc lacks, and only when it covers something still left, so it is never
            // redundant. Names are tried in arcNames order: 0xFC3 skips "360" and the wider names,
            // takes "L" (leaving 0x003), then "FA", and so gives "L+FA".
            if ((arcValues[j] & arc) == arcValues[j] && (arcValues[j] & left) != 0) {
                list.add(arcNames[j]);
                left &= ~arcValues[j];
            }
        }
        // When the names cannot cover every bit, the list is discarded and the number alone is
        // returned, which convertStringToFiringArc reads back as the same mask.
        if (left != 0) {
            list.clear();
            list.add("" + arc);
        }
        return list;
    }

    /** The names joined by '+'; "" for 0. */
    public static String getFiringArcString(int arc) {
        List<String> list = getFiringArcStringList(arc);
        return list == null ? "" : String.join("+", list);
    }

    /** Numbers padded to five digits, so they sort by value: "7" gives "00007". */
    public static String padDesignation(String desig) {
        // Only all-digit strings are padded, so "12A" stays as it is; a number of more than five
        // digits keeps only its last five.
        String trimmed = desig == null ? "" : desig.trim();
        if (trimmed.matches("[0-9]+")) {
            String num = "00000" + trimmed;
            return num.substring(num.length() - 5);
        }
        return trimmed;
    }

    /**
     * Shared comparator for weapon order. Padding makes "9" sort before "10" ("00009" < "00010"),
     * and padded numbers, starting with '0', sort before letter designations. Equal kind and
     * designation fall back to y and then x, so the boxes run row by row.
     */
    static final SortUtil.Compare weaponComparator = new SortUtil.Compare() {
        public int compare(Object obj1, Object obj2) {
            Box box1 = (Box) obj1;
            Box box2 = (Box) obj2;
            int result = Integer.compare(box1.getKind(), box2.getKind());
            if (result == 0)
                result = padDesignation(box1.getDesignation()).compareTo(padDesignation(box2.getDesignation()));
            if (result == 0)
                result = Integer.compare(box1.getY(), box2.getY());
            return result != 0 ? result : Integer.compare(box1.getX(), box2.getX());
        }
    };

    /** Orders boxes by kind, designation (numbers by value), then position. */
    public static SortUtil.Compare getWeaponComparator() {
        return weaponComparator;
    }

    // ---------------------------------------------------------------- load and save

    public boolean loadShip(String fileName, String baseDirectory, boolean loadAsResource) {
        try {
            // The path is built from the base directory by Util.getFullPath; a read failure is
            // printed and gives false.
            return processShip(new BufferedReader(ReaderUtil.getReader(Util.getFullPath(baseDirectory, fileName, loadAsResource), loadAsResource)));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean loadShip(byte[] data, boolean loadEmbeddedImage) {
        // The bytes are decoded with the platform default charset, as InputStreamReader does when
        // given none.
        return processShip(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data))));
    }

    /**
     * Replaces the boxes and refits by the records read. A bad record is printed and skipped, and
     * the result is then false.
     */
    public boolean processShip(BufferedReader reader) {
        // Base boxes are collected here and replace boxes only after the reading ends, while
        // refits is reset at once. The image name, box size and colours are not reset, so a file
        // lacking those records keeps the previous values.
        Vector base = new Vector();
        // Null until the first REFIT_NAME line; this is how REFIT_SETTINGS and REFIT lines before
        // any refit name get ignored.
        Vector refitBoxes = null;
        refits = new ArrayList<>();
        boolean result = true;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    if (line.startsWith(PREFIX)) {
                        String rec = line.substring(PREFIX.length());
                        if (rec.startsWith("image,")) {
                            // 6 and 8 are the lengths of "image," and "boxsize,". A box size
                            // record with fewer than two numbers throws, and the catch below marks
                            // the load as failed.
                            imageFilename = rec.substring(6).trim();
                        } else if (rec.startsWith("boxsize,")) {
                            int[] size = parseIntList(rec.substring(8), ",");
                            boxSizeX = size[0];
                            boxSizeY = size[1];
                        } else {
                            // Any other SSD= record is a base box; going through createBox lets
                            // the box type parse its own layout.
                            base.addElement(processLine(rec));
                        }
                    } else if (line.startsWith(REFIT_NAME_PREFIX)) {
                        // A new refit name first stores the boxes gathered for the previous refit,
                        // then starts a fresh list for the new one.
                        if (refitBoxes != null)
                            refits.get(refits.size() - 1).setBoxes(copyBoxes(refitBoxes));
                        refits.add(new RefitInfo(line.substring(REFIT_NAME_PREFIX.length()).trim()));
                        refitBoxes = new Vector();
                    } else if (line.startsWith(REFIT_SETTINGS_PREFIX) && refitBoxes != null) {
                        refits.get(refits.size() - 1).processSettings(line.substring(REFIT_SETTINGS_PREFIX.length()));
                    } else if (line.startsWith(REFIT_PREFIX) && refitBoxes != null) {
                        refitBoxes.addElement(processLine(line.substring(REFIT_PREFIX.length())));
                    } else if (line.startsWith("damage_color=")) {
                        // Colour records may appear anywhere in the file; 13, 11 and 15 are the
                        // lengths of their prefixes.
                        damageColor = ColorHandler.getColorFromString(line.substring(13));
                    } else if (line.startsWith("text_color=")) {
                        textColor = ColorHandler.getColorFromString(line.substring(11));
                    } else if (line.startsWith("box_fill_color=")) {
                        boxFillColor = ColorHandler.getColorFromString(line.substring(15));
                    }
                } catch (RuntimeException e) {
                    // A bad record is not fatal: reading goes on with the next line and only the
                    // result turns false.
                    Util.debug("SSD: bad record " + line + ": " + e);
                    result = false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
        // The last refit has no later REFIT_NAME line to store its boxes, so they are stored here.
        if (refitBoxes != null)
            refits.get(refits.size() - 1).setBoxes(copyBoxes(refitBoxes));
        boxes = copyBoxes(base);
        // The old selection pointed into the replaced boxes.
        selectedBoxes = null;
        return result;
    }

    protected Box processLine(String line) {
        Box box = createBox();
        box.processLine(line);
        return box;
    }

    /**
     * Factory for every box this SSD makes, used by processLine and addBox; the box is bound to
     * this SSD as its outer instance.
     */
    public Box createBox() {
        return new Box();
    }

    /**
     * Writes records in the order processShip needs: image and box size, then base boxes, then
     * each refit's name before its settings and boxes, and the colours last. A null refit
     * designator is written empty, so the settings line keeps four fields.
     */
    public void saveShip(PrintWriter output) throws IOException {
        if (!"none".equals(imageFilename)) {
            output.println(PREFIX + "image," + imageFilename);
            output.println(PREFIX + "boxsize," + boxSizeX + "," + boxSizeY);
        }
        // A null box array writes no box records.
        for (int i = 0; boxes != null && i < boxes.length; i++)
            boxes[i].save(PREFIX, output);
        for (RefitInfo refit : refits) {
            output.println(REFIT_NAME_PREFIX + refit.getName());
            output.println(REFIT_SETTINGS_PREFIX + refit.getBpvCost() + "," + refit.getMoveCost() + "," + refit.getTurnModeOffset() + ","
                    + (refit.getDesignator() == null ? "" : refit.getDesignator()));
            for (int i = 0; refit.getBoxes() != null && i < refit.getBoxes().length; i++)
                refit.getBoxes()[i].save(REFIT_PREFIX, output);
        }
        if (damageColor != null)
            output.println("damage_color=" + ColorHandler.getStringFromColor(damageColor));
        if (textColor != null)
            output.println("text_color=" + ColorHandler.getStringFromColor(textColor));
        if (boxFillColor != null)
            output.println("box_fill_color=" + ColorHandler.getStringFromColor(boxFillColor));
    }

    /**
     * Builds the JSON by hand: an object with the base boxes and, for each refit, its name, costs
     * and boxes.
     */
    public String createJson() {
        StringBuilder builder = new StringBuilder("{\"boxes\": ");
        appendJson(builder, boxes);
        builder.append(", \"refits\": [");
        for (int i = 0; i < refits.size(); i++) {
            RefitInfo refit = refits.get(i);
            builder.append(i > 0 ? ", " : "").append("{\"name\": \"").append(refit.getName()).append("\", \"bpv_cost\": ")
                    .append(refit.getBpvCost()).append(", \"move_cost\": ").append(refit.getMoveCost())
                    .append(", \"turn_mode_offset\": ").append(refit.getTurnModeOffset()).append(", \"boxes\": ");
            appendJson(builder, refit.getBoxes());
            builder.append("}");
        }
        return builder.append("]}").toString();
    }

    /**
     * A null list gives an empty JSON array.
     */
    static void appendJson(StringBuilder builder, Box[] list) {
        builder.append("[");
        for (int i = 0; list != null && i < list.length; i++)
            builder.append(i > 0 ? ", " : "").append(list[i].createJSon());
        builder.append("]");
    }

    public String getImageFilename() {
        return imageFilename;
    }

    public Color getDamageColor() {
        return damageColor;
    }

    public Color getTextColor() {
        return textColor;
    }

    public Color getBoxFillColor() {
        return boxFillColor;
    }

    // ---------------------------------------------------------------- typed arrays (AbbrevSSD)

    public Box[] emptySelection() {
        return new Box[0];
    }

    /**
     * Box arrays are made only through these methods, expandBoxes and emptySelection, so a
     * subclass overriding them decides the array's element type.
     */
    protected Box[] copyBoxes(ArrayList list) {
        return (Box[]) list.toArray(new Box[list.size()]);
    }

    protected Box[] copyBoxes(Vector list) {
        Box[] result = new Box[list.size()];
        list.copyInto(result);
        return result;
    }

    /**
     * Unlike copyBoxes, each element is a clone with its own hits array, so editing the result
     * leaves the list's boxes alone.
     */
    protected Box[] cloneBoxes(ArrayList list) {
        Box[] result = new Box[list.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = (Box) ((Box) list.get(i)).clone();
        return result;
    }

    /** An array one longer than the list, for the caller to fill. */
    protected Box[] expandBoxes(Box[] list) {
        return new Box[list == null ? 1 : list.length + 1];
    }

    /** The list without the index; unchanged when null or the index is past its end. */
    protected Box[] removeBox(Box[] list, int delBox) {
        // Returns a new array and never changes the one given.
        if (list == null || delBox >= list.length)
            return list;
        ArrayList rest = new ArrayList(Arrays.asList(list));
        rest.remove(delBox);
        return copyBoxes(rest);
    }

    // ---------------------------------------------------------------- refits

    public List<RefitInfo> getRefits() {
        return refits;
    }

    /** -1 selects the base boxes. */
    public void setSelectedRefit(int refitNo) {
        // The selection is cleared because its boxes belong to the list shown before.
        selectedRefit = refitNo;
        selectedBoxes = null;
    }

    public Box[] getSelectedRefitBoxes() {
        // Any number outside the refit list, -1 included, means the base boxes;
        // setSelectedRefitBoxes uses the same rule, so both always address the same list.
        if (selectedRefit < 0 || selectedRefit >= refits.size())
            return boxes;
        return refits.get(selectedRefit).getBoxes();
    }

    /**
     * Replaces the whole array; with no refit selected, the new array becomes the base boxes.
     */
    public void setSelectedRefitBoxes(Box[] list) {
        if (selectedRefit < 0 || selectedRefit >= refits.size())
            boxes = list;
        else
            refits.get(selectedRefit).setBoxes(list);
    }

    /** Adds the refit's boxes to the drawn boxes; out-of-range numbers are ignored. */
    public void applyRefit(int refitNo) {
        // A refit read without boxes is ignored and not recorded as applied.
        if (refitNo < 0 || refitNo >= refits.size() || refits.get(refitNo).getBoxes() == null)
            return;
        // The refit's own Box objects are appended, not copies, so the refit list and the base
        // list then share them and a state change shows in both.
        Box[] refit = refits.get(refitNo).getBoxes();
        for (int i = 0; i < refit.length; i++)
            addBaseBox(refit[i]);
        appliedRefits.add(refitNo);
    }

    /** The boxes of the refits not applied are added destroyed, so they show as not there. */
    public void markExtraRefitBoxesAsDestroyed() {
        for (int i = 0; i < refits.size(); i++) {
            Box[] refit = refits.get(i).getBoxes();
            // Must run after every applyRefit call, since it reads appliedRefits to know which
            // refits to skip.
            if (appliedRefits.contains(i) || refit == null)
                continue;
            for (int j = 0; j < refit.length; j++) {
                // A position that already holds a base box or a box of an applied refit is left
                // alone.
                if (findBoxByExactLocation(refit[j].getX(), refit[j].getY()) == null) {
                    Box box = (Box) refit[j].clone();
                    // The state is set directly rather than through setState, so nothing reaches
                    // the change buffer.
                    box.state = 2;
                    addBaseBox(box);
                }
            }
        }
    }

    // ---------------------------------------------------------------- edit

    public void addBaseBox(Box box) {
        // Always appends to the base list, whatever refit is selected; the array grows by one on
        // each call.
        Box[] list = expandBoxes(boxes);
        if (boxes != null)
            System.arraycopy(boxes, 0, list, 0, boxes.length);
        list[list.length - 1] = box;
        boxes = list;
    }

    /** A new empty box appended to the selected refit boxes. */
    public Box addBox() {
        // The new box has the Box defaults: position 0,0, kind 0, state 1 and no section.
        Box[] old = getSelectedRefitBoxes();
        Box[] list = expandBoxes(old);
        if (old != null)
            System.arraycopy(old, 0, list, 0, old.length);
        list[list.length - 1] = createBox();
        setSelectedRefitBoxes(list);
        return list[list.length - 1];
    }

    /** Removes the box from the selected refit boxes and the selection. */
    public void removeBox(Box box) {
        Box[] list = getSelectedRefitBoxes();
        // indexOf relies on equals, which Box does not override, so only this exact object is
        // found; it is removed from the selection even when it was not in the list.
        int idx = list == null ? -1 : Arrays.asList(list).indexOf(box);
        if (idx >= 0)
            setSelectedRefitBoxes(removeBox(list, idx));
        getSelected().remove(box);
    }

    /** Copies of the boxes moved so their top left corner is at x,y, added and selected. */
    public void pasteSelection(Box[] paste, int x, int y) {
        if (paste == null || paste.length == 0)
            return;
        // The smallest x and the smallest y of the pasted boxes, taken separately, form the corner
        // that moves to x,y. Example: boxes at 30,40 and 50,45 pasted at 100,100 give sx 30 and sy
        // 40, and copies at 100,100 and 120,105.
        int sx = paste[0].getX();
        int sy = paste[0].getY();
        for (int i = 1; i < paste.length; i++) {
            sx = Math.min(paste[i].getX(), sx);
            sy = Math.min(paste[i].getY(), sy);
        }
        for (int i = 0; i < paste.length; i++) {
            // Each copy joins the existing selection without clearing it; because the copies are
            // clones, pasting the same array again makes new boxes.
            Box box = (Box) paste[i].clone();
            box.setX(paste[i].getX() - sx + x);
            box.setY(paste[i].getY() - sy + y);
            // The list is fetched again on each pass because setSelectedRefitBoxes replaced it on
            // the one before.
            Box[] old = getSelectedRefitBoxes();
            Box[] list = expandBoxes(old);
            if (old != null)
                System.arraycopy(old, 0, list, 0, old.length);
            list[list.length - 1] = box;
            setSelectedRefitBoxes(list);
            getSelected().add(box);
        }
    }

    /** Moves the selected boxes. */
    public void increment(int dx, int dy) {
        // Moves the boxes in place; nothing goes to the change buffer, which only tracks states.
        for (Box box : getSelected()) {
            box.setX(box.getX() + dx);
            box.setY(box.getY() + dy);
        }
    }

    /** Guard positions from "|" separated position lines; drawn SSDs have none. */
    public List<GuardPosition> createGuardPositions(StringBuffer lines) {
        // Returns null only for null input; any lines give an empty list.
        return lines == null ? null : new ArrayList<GuardPosition>();
    }

    // ---------------------------------------------------------------- find

    public Box findBoxByExactLocation(int x, int y) {
        // Searches only the base boxes, never a refit list, and needs the exact top left corner.
        for (int i = 0; boxes != null && i < boxes.length; i++) {
            if (boxes[i].getX() == x && boxes[i].getY() == y)
                return boxes[i];
        }
        return null;
    }

    /** The box of the selected refit boxes that covers the point, the last added first. */
    public Box findBoxByLocation(int x, int y) {
        // Outside definition mode only the base boxes are searched. Searching from the end returns
        // the box painted last, which is the one on top where boxes overlap.
        Box[] list = definitionMode ? getSelectedRefitBoxes() : boxes;
        for (int i = list == null ? -1 : list.length - 1; i >= 0; i--) {
            if (list[i].hit(x, y))
                return list[i];
        }
        return null;
    }

    /** Boxes of the kind (-1 any) that have the designation; an empty array when none. */
    public Box[] findBoxByDesignation(int kind, String desig) {
        Vector vec = new Vector();
        for (int i = 0; boxes != null && i < boxes.length; i++) {
            // Designations are matched by sameDesignator, so "03" finds a box designated "3".
            if ((kind == -1 || boxes[i].getKind() == kind) && boxes[i].hasDesignation(desig))
                vec.addElement(boxes[i]);
        }
        return copyBoxes(vec);
    }

    public Box[] findBoxByKind(int kind, boolean undamagedOnly) {
        Vector vec = new Vector();
        for (int i = 0; boxes != null && i < boxes.length; i++) {
            // With undamagedOnly, destroyed boxes (none left) are dropped, while repaired boxes
            // still count.
            if (boxes[i].getKind() == kind && !(undamagedOnly && boxes[i].getNumOfBoxes() == 0))
                vec.addElement(boxes[i]);
        }
        return copyBoxes(vec);
    }

    // ---------------------------------------------------------------- summaries

    public SystemBoxSummary[] createBoxSummary() {
        return createBoxSummary(SYSTEM_SUMMARY);
    }

    /**
     * One row per kind and designation (STACKED_SUMMARY: per kind for stacked summary kinds),
     * counting the boxes left and the boxes there are, in weapon order.
     */
    public SystemBoxSummary[] createBoxSummary(int summaryType) {
        Vector rows = new Vector();
        Hashtable byKey = new Hashtable();
        // Sorts a copy, so the boxes keep their order; sorting first makes the rows and the
        // stacked designation lists come out in weapon order.
        Box[] sorted = boxes == null ? new Box[0] : (Box[]) boxes.clone();
        SortUtil.bubbleSort(sorted, weaponComparator);
        for (int i = 0; i < sorted.length; i++) {
            Box box = sorted[i];
            boolean stacked = summaryType == STACKED_SUMMARY && isStackedSummaryBox(box.getKind());
            // The key uses the designation as written, so "3" and "03" form separate rows here,
            // although sameDesignator treats them alike.
            String key = box.getKind() + ":" + (stacked ? "" : box.getDesignation());
            SystemBoxSummary row = (SystemBoxSummary) byKey.get(key);
            if (row == null) {
                // The first box of a key fixes the row's arc, hits and section; later boxes only
                // add their counts.
                if (summaryType == STACKED_SUMMARY)
                    row = new StackedSystemBoxSummary(box.getKind(), stacked ? null : box.getDesignation(), box.getFiringArc(), 0, box.getPossibleHits(), box.getSection());
                else
                    row = new SystemBoxSummary(box.getKind(), box.getDesignation(), box.getFiringArc(), 0, box.getPossibleHits(), box.getSection());
                row.maxBoxes = 0;
                byKey.put(key, row);
                rows.addElement(row);
            }
            // Example: three boxes of one kind designated "1", one of them destroyed, give
            // numOfBoxes 2 and maxBoxes 3.
            row.numOfBoxes += box.getNumOfBoxes();
            row.maxBoxes += box.getMaxNumOfBoxes();
            // For a stacked row, the designations of all its boxes are listed in sorted order; a
            // non-stacked row in a stacked summary lists its one designation once per box.
            if (row instanceof StackedSystemBoxSummary)
                ((StackedSystemBoxSummary) row).designations.add(box.getDesignation());
        }
        // The array type follows the summary type, so STACKED_SUMMARY results can be cast to
        // StackedSystemBoxSummary[].
        SystemBoxSummary[] result = summaryType == STACKED_SUMMARY ? new StackedSystemBoxSummary[rows.size()] : new SystemBoxSummary[rows.size()];
        rows.copyInto(result);
        return result;
    }

    // ---------------------------------------------------------------- selection

    List<Box> getSelected() {
        if (selectedBoxes == null)
            selectedBoxes = new ArrayList<>();
        return selectedBoxes;
    }

    public boolean isSelectedBox(Box box) {
        return getSelected().contains(box);
    }

    public void addSelectedBoxList(Box box) {
        // Null and boxes already selected are ignored, so the list holds no duplicates.
        if (box != null && !getSelected().contains(box))
            getSelected().add(box);
    }

    public void removeSelectedBoxList(Box box) {
        getSelected().remove(box);
    }

    public Box[] getSelectedBoxes() {
        // Returns a new array, so changing it does not change the selection.
        if (getSelected().isEmpty())
            return emptySelection();
        return copyBoxes(new ArrayList(getSelected()));
    }

    // ---------------------------------------------------------------- damage

    /** While not null, every box state change adds the box's status line before it, and '|'. */
    public StringBuffer getChangeBuffer() {
        return changeBuffer;
    }

    public void setChangeBuffer(StringBuffer buf) {
        changeBuffer = buf;
    }

    /**
     * Box.setState calls this before it stores the new state, so the line holds the state the box
     * had before the change.
     */
    void recordChange(Box box) {
        if (changeBuffer != null)
            changeBuffer.append(box.getStatusLine()).append('|');
    }

    /**
     * Puts back the states of the status lines of the buffer ("x,y,state|"), the newest first;
     * unknown boxes are skipped.
     */
    public void restoreDamage(String str) {
        if (str == null)
            return;
        Vector parts = StringSplitter.splitString(str, "|");
        // Walking from the newest entry back, a box changed several times ends with its oldest
        // recorded state, which is its state before the first change. Example: a box at 30,40
        // going from 1 to 2 to 3 leaves "30,40,1|30,40,2|", and restoring sets 2 and then 1.
        for (int i = parts.size() - 1; i >= 0; i--) {
            try {
                int[] values = parseIntList((String) parts.elementAt(i), ",");
                // A negative x means the second number is an index into the base boxes, as
                // getStatusLine writes for boxes without a location. States are set directly, so
                // restoring adds nothing to the change buffer; entries that fail to parse or index
                // are skipped.
                Box box = values[0] < 0 ? boxes[values[1]] : findBoxByExactLocation(values[0], values[1]);
                if (box != null)
                    box.state = values[2];
            } catch (RuntimeException e) {
            }
        }
    }

    // ---------------------------------------------------------------- painting and UI

    public JComponent createUI(String pluginId, String baseDirectory, boolean loadAsResource) {
        return new SSDComponent(this, baseDirectory, loadAsResource);
    }

    /** The area the boxes (and, in definition mode, the selected refit's boxes) cover. */
    public Rectangle getBoxExtent() {
        // A new Rectangle sits at 0,0 and Rectangle.add includes that point, so the extent always
        // reaches the origin.
        Rectangle rect = new Rectangle();
        Box[] list = boxes;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; list != null && i < list.length; i++)
                rect.add(list[i].getBoundRectangle());
            // The second pass adds the selected refit's boxes in definition mode; with no refit
            // selected it adds the base boxes again, which changes nothing.
            list = definitionMode ? getSelectedRefitBoxes() : null;
        }
        return rect;
    }

    /** The boxes in the clip; in definition mode the selected refit's boxes over them. */
    public void paintBoxes(Graphics g, Rectangle clip, double scaleX, double scaleY) {
        Box[] list = boxes;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; list != null && i < list.length; i++) {
                if (list[i].needToDraw(clip, scaleX, scaleY))
                    list[i].paint(g, scaleX, scaleY);
            }
            // The second pass runs only when a refit is selected in definition mode, so base boxes
            // are never painted twice and refit boxes are drawn over them.
            list = definitionMode && selectedRefit >= 0 ? getSelectedRefitBoxes() : null;
        }
    }

    // ---------------------------------------------------------------- nested types

    /**
     * One system box. State 1 intact, 2 destroyed, 3 repaired. Drawn boxes have the SSD's box
     * size at x,y; text boxes have no location (-1,-1).
     */
    public class Box implements Serializable, Cloneable {
        static final long serialVersionUID = -4863270372135419284L;

        /**
         * x and y are the unscaled top left corner; possibleHits null means the kind's defaults
         * apply, and section -1 means none.
         */
        int x;
        int y;
        int kind;
        String designation = "";
        int firingArc;
        int[] possibleHits;
        int section = -1;
        int state = 1;
        int repairedAs = -1;

        public Box() {
        }

        public Box(int x, int y, int state, String desig, int firingArc, int repairedAs, int kind, int[] possibleHits, int section) {
            this.x = x;
            this.y = y;
            this.state = state;
            setDesignation(desig);
            this.firingArc = firingArc;
            this.repairedAs = repairedAs;
            this.kind = kind;
            this.possibleHits = possibleHits;
            this.section = section;
        }

        public SSD getSSD() {
            return SSD.this;
        }

        @Override
        public Object clone() {
            try {
                // super.clone keeps the link to the same outer SSD and shares every field; only
                // the hits array is copied, so the clone's hits can change on their own.
                Box box = (Box) super.clone();
                if (possibleHits != null)
                    box.possibleHits = (int[]) possibleHits.clone();
                return box;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        /**
         * All boxes share the SSD's box size, so there is no height per box.
         */
        public int getHeight() {
            return boxSizeY;
        }

        public int getKind() {
            return kind;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public int getFiringArc() {
            return firingArc;
        }

        public void setFiringArc(int arc) {
            firingArc = arc;
        }

        public int getSection() {
            return section;
        }

        public void setSection(int section) {
            this.section = section;
        }

        /**
         * A drawn box has no arc position, and the setter ignores its value.
         */
        public int getArcPosition() {
            return 0;
        }

        public void setArcPosition(int arcPosition) {
        }

        /** The kind's default hits while none of its own are set. */
        public int[] getPossibleHits() {
            // Returns the box's own array, not a copy, when one is set.
            return possibleHits == null ? getDefaultHits(kind) : possibleHits;
        }

        public void setPossibleHits(int[] hits) {
            possibleHits = hits;
        }

        /** The hit types as a Vector of Integer. */
        public void setPossibleHits(Vector hits) {
            // Every element must be an Integer, or a ClassCastException is thrown.
            possibleHits = new int[hits.size()];
            for (int i = 0; i < possibleHits.length; i++)
                possibleHits[i] = ((Integer) hits.elementAt(i)).intValue();
        }

        public Enumeration getPossibleHitsEnum() {
            Vector vec = new Vector();
            for (int hit : getPossibleHits())
                vec.addElement(new Integer(hit));
            return vec.elements();
        }

        public boolean isPossibleHit(int hit) {
            for (int possible : getPossibleHits()) {
                if (possible == hit)
                    return true;
            }
            return false;
        }

        /** Hits equal to the kind's default hits are dropped, so the defaults apply. */
        public void assignNullIfDefault() {
            // Called after a record is read, so defaults are not stored per box and a box left on
            // defaults follows the table.
            if (possibleHits != null && Arrays.equals(possibleHits, getDefaultHits(kind)))
                possibleHits = null;
        }

        public String getLabel() {
            return SSD.getLabel(kind, getDesignation(), firingArc);
        }

        public String getDesignation() {
            return designation;
        }

        /**
         * A drawn box has one designation and one state, so the indexed and named overloads here
         * ignore their index or name.
         */
        public String getDesignation(int num) {
            return getDesignation();
        }

        public void setDesignation(String desig) {
            designation = desig == null ? "" : desig;
        }

        /**
         * Empty when the designation is blank.
         */
        public List<String> getDesignations() {
            List<String> list = new ArrayList<>();
            if (!isEmptyString(designation))
                list.add(designation);
            return list;
        }

        public void setDesignations(List<String> list) {
            // Only the first designation is kept; an empty or null list clears it.
            setDesignation(list == null || list.isEmpty() ? "" : list.get(0));
        }

        public boolean hasDesignation(String name) {
            return sameDesignator(designation, name);
        }

        public boolean needsMultiSelector() {
            return false;
        }

        public int getState() {
            return getState(0);
        }

        public int getState(int idx) {
            return state;
        }

        public int getState(String des) {
            return state;
        }

        public void setState(int state) {
            setState(0, state);
        }

        public void setState(int idx, int state) {
            // The change is recorded only when the state really differs, and before it is stored.
            if (this.state != state)
                recordChange(this);
            this.state = state;
        }

        public void setState(String des, int state) {
            setState(0, state);
        }

        public void resetState() {
            // Goes through setState, so a reset is recorded like any other change.
            setState(1);
        }

        /** 1, 2, 3 and back to 1. */
        public void incrementState() {
            // A state outside 1 to 3 just steps up by one; 0, for example, becomes 1.
            setState(getState() == 3 ? 1 : getState() + 1);
        }

        public void markDestroyed() {
            setState(2);
        }

        public void markDestroyed(int idx) {
            markDestroyed();
        }

        public boolean canBeEditted() {
            return true;
        }

        public boolean canBeDestroyed() {
            // Only a destroyed box cannot be destroyed again; repaired boxes can.
            return state != 2;
        }

        public int getNumOfBoxes() {
            // A repaired box (state 3) counts as present.
            return state == 2 ? 0 : 1;
        }

        public void setNumOfBoxes(int num) {
            // Any positive number makes the box intact, even one that was repaired; zero or less
            // destroys it.
            setState(num > 0 ? 1 : 2);
        }

        public int getMaxNumOfBoxes() {
            return 1;
        }

        public void setMaxNumOfBoxes(int num) {
        }

        public int getNumOfDestroyedBoxes() {
            return state == 2 ? 1 : 0;
        }

        public int getNumOfRepairedBoxes() {
            return state == 3 ? 1 : 0;
        }

        /** A drawn box is one box, selected as a whole on the SSD. */
        public boolean[] getSelectedBoxes() {
            return new boolean[] { isSelectedBox(this) };
        }

        public void setSelectedBoxes(boolean[] selected) {
            // Only the first flag counts, since a drawn box is one box.
            if (selected != null && selected.length > 0 && selected[0])
                addSelectedBoxList(this);
            else
                removeSelectedBoxList(this);
        }

        public boolean emptySelectedBoxes() {
            return !isSelectedBox(this);
        }

        public String getPositionLine() {
            return x + "," + y;
        }

        public void processPositionLine(String str) throws Exception {
            // Needs at least two numbers; fewer throw ArrayIndexOutOfBoundsException.
            int[] values = parseIntList(str, ",");
            x = values[0];
            y = values[1];
        }

        /** "x,y,state", for a box with no location "-1,index,state"; read back by restoreDamage. */
        public String getStatusLine() {
            // The index is the box's place in the base boxes, or -1 when it is not there, so
            // restoring needs the base list in the same order.
            if (x < 0)
                return "-1," + Arrays.asList(boxes).indexOf(this) + "," + state;
            return x + "," + y + "," + state;
        }

        public Rectangle getBoundRectangle() {
            // Unscaled bounds, always the SSD's shared box size.
            return new Rectangle(x, y, boxSizeX, boxSizeY);
        }

        public Rectangle getBoundRectangle(double scaleX, double scaleY) {
            // Left and top are floored and right and bottom ceiled, so scaled neighbours touch
            // without gaps. Example: at scale 1.25 and size 10, a box at x 10 runs from 12 to 25
            // and the next at x 20 from 25 to 38.
            int left = (int) Math.floor(x * scaleX);
            int top = (int) Math.floor(y * scaleY);
            return new Rectangle(left, top, (int) Math.ceil((x + boxSizeX) * scaleX) - left, (int) Math.ceil((y + boxSizeY) * scaleY) - top);
        }

        public boolean needToDraw(Rectangle clip, double scaleX, double scaleY) {
            // The clip is in scaled coordinates; a null clip draws everything.
            return clip == null || clip.intersects(getBoundRectangle(scaleX, scaleY));
        }

        public boolean hit(int px, int py) {
            // Unlike needToDraw, the point is in unscaled SSD coordinates.
            return getBoundRectangle().contains(px, py);
        }

        /** Destroyed boxes get a cross, repaired boxes a dot, selected boxes a frame. */
        public void paint(Graphics g, double scaleX, double scaleY) {
            Rectangle rect = getBoundRectangle(scaleX, scaleY);
            // An intact box draws nothing unless selected; the lines end one pixel short of the
            // right and bottom edges so the cross stays inside the box.
            if (state == 2) {
                g.setColor(damageColor == null ? Color.black : damageColor);
                g.drawLine(rect.x, rect.y, rect.x + rect.width - 1, rect.y + rect.height - 1);
                g.drawLine(rect.x, rect.y + rect.height - 1, rect.x + rect.width - 1, rect.y);
            } else if (state == 3) {
                g.setColor(Color.blue);
                // The dot is half the box size, centred by an inset of a quarter.
                g.fillOval(rect.x + rect.width / 4, rect.y + rect.height / 4, rect.width / 2, rect.height / 2);
            }
            if (isSelectedBox(this)) {
                // The frame is drawn after the damage marks, so it stays visible over them.
                g.setColor(selectionColor);
                g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
            }
        }

        /** The record read back by processLine: x,y,kind,designation,arc,state,hits...[,$section]. */
        protected void save(String prefix, PrintWriter pw) {
            StringBuffer buf = new StringBuffer(prefix);
            buf.append(x).append(",").append(y).append(",").append(kind).append(",");
            // An empty designation is written as a space so the field is not empty, and
            // processLine trims it back to "". Hits come from getPossibleHits, so defaults are
            // written too and dropped again on reading by assignNullIfDefault.
            buf.append(isEmptyString(designation) ? " " : designation).append(",").append(firingArc).append(",").append(state);
            for (int hit : getPossibleHits())
                buf.append(",").append(hit);
            if (section >= 0)
                buf.append(",$").append(section);
            pw.println(buf.toString());
        }

        public void processLine(String line) {
            // Needs at least six fields, or ArrayIndexOutOfBoundsException is thrown, and bad
            // numbers throw NumberFormatException; processShip catches both. Example:
            // "120,45,7,3,FA,1,2,$1" gives x 120, y 45, kind 7, designation "3", FA's arc, state
            // 1, hits [2] and section 1.
            Vector parts = StringSplitter.splitString(line, ",");
            x = Integer.parseInt(((String) parts.elementAt(0)).trim());
            y = Integer.parseInt(((String) parts.elementAt(1)).trim());
            kind = Integer.parseInt(((String) parts.elementAt(2)).trim());
            setDesignation(((String) parts.elementAt(3)).trim());
            firingArc = convertStringToFiringArc((String) parts.elementAt(4));
            // The state is set directly, so reading a ship records nothing in the change buffer.
            state = Integer.parseInt(((String) parts.elementAt(5)).trim());
            Vector hits = new Vector();
            for (int i = 6; i < parts.size(); i++) {
                String part = ((String) parts.elementAt(i)).trim();
                // The fields after the sixth may mix: one starting with '$' is the section, and
                // any other non-empty one is a hit type.
                if (part.startsWith("$"))
                    section = Integer.parseInt(part.substring(1));
                else if (part.length() > 0)
                    hits.addElement(Integer.valueOf(part));
            }
            setPossibleHits(hits);
            assignNullIfDefault();
        }

        public String createJSon() {
            // Arrays.toString writes the hits as "[1, 2]", which is also a JSON array.
            StringBuilder builder = new StringBuilder("{\"x\": ").append(x).append(", \"y\": ").append(y)
                    .append(", \"kind\": ").append(kind).append(", \"designation\": \"").append(designation)
                    .append("\", \"firing_arc\": ").append(firingArc).append(", \"state\": ").append(state)
                    .append(", \"possible_hits\": ").append(Arrays.toString(getPossibleHits()))
                    .append(", \"section\": ").append(section).append("}");
            return builder.toString();
        }
    }

    /**
     * What boxtype.defs says about a kind: "type,flags,phaser capacitor use". Types: 0 other, 1
     * direct fire, 2 plasma launcher, 3 drone rack, 4 missile rack, 10 shuttle bay, 13 plasma
     * rack. Flags: P phaser, A anti-drone, S stacked summary, M mass driver, T TEM, Y tachyon
     * missile rack.
     */
    public static class BoxDefinition implements Serializable {
        static final long serialVersionUID = 4472516829934119506L;

        int type;
        String flags = "";
        double phaserCapacitorUsage;

        /**
         * Example: "1,p,0.5" gives type 1, flags "P" and usage 0.5; a missing or empty third field
         * leaves usage 0, and a non-numeric type throws NumberFormatException.
         */
        BoxDefinition(String str) {
            Vector parts = StringSplitter.splitString(str, ",");
            type = Integer.parseInt(((String) parts.elementAt(0)).trim());
            if (parts.size() > 1)
                flags = ((String) parts.elementAt(1)).trim().toUpperCase();
            if (parts.size() > 2 && ((String) parts.elementAt(2)).trim().length() > 0)
                phaserCapacitorUsage = Double.parseDouble(((String) parts.elementAt(2)).trim());
        }

        public int getKindOfBox() {
            return type;
        }

        public boolean isPhaser() {
            return flags.indexOf('P') >= 0;
        }

        /** Energy the phaser's capacitor gives up when it fires. */
        public double getPhaserCapacitorUsage() {
            return phaserCapacitorUsage;
        }
    }

    /** A refit: its name, costs and the boxes it adds or replaces. */
    public static class RefitInfo implements Serializable {
        static final long serialVersionUID = 2938540046615622914L;

        String name;
        int bpvCost;
        double moveCost;
        int turnModeOffset;
        String designator = "";
        /**
         * Null until processShip stores the boxes read after this refit's name.
         */
        Box[] boxes;

        public RefitInfo() {
        }

        public RefitInfo(String name) {
            this.name = name;
        }

        /** "bpv cost,move cost,turn mode offset,designator". */
        void processSettings(String str) {
            // Needs the first three fields, and a missing designator becomes "". Example:
            // "12,0.5,1" gives bpv cost 12, move cost 0.5 and turn mode offset 1.
            Vector parts = StringSplitter.splitString(str, ",");
            bpvCost = Integer.parseInt(((String) parts.elementAt(0)).trim());
            moveCost = Double.parseDouble(((String) parts.elementAt(1)).trim());
            turnModeOffset = Integer.parseInt(((String) parts.elementAt(2)).trim());
            designator = parts.size() > 3 ? ((String) parts.elementAt(3)).trim() : "";
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getBpvCost() {
            return bpvCost;
        }

        public void setBpvCost(int cost) {
            bpvCost = cost;
        }

        public double getMoveCost() {
            return moveCost;
        }

        public void setMoveCost(double cost) {
            moveCost = cost;
        }

        public int getTurnModeOffset() {
            return turnModeOffset;
        }

        public void setTurnMoveOffset(int offset) {
            turnModeOffset = offset;
        }

        public String getDesignator() {
            return designator;
        }

        public void setDesignator(String desig) {
            designator = desig;
        }

        public Box[] getBoxes() {
            return boxes;
        }

        public void setBoxes(Box[] list) {
            boxes = list;
        }
    }

    /** A guarded position: the box at x,y and the index of the box within it. */
    public static class GuardPosition implements Serializable {
        static final long serialVersionUID = -6407411542931876283L;

        int x;
        int y;
        int index;

        public GuardPosition(int x, int y, int index) {
            this.x = x;
            this.y = y;
            this.index = index;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getIndex() {
            return index;
        }
    }

    /** Boxes sharing a kind and designation: how many are left of how many. */
    public static class SystemBoxSummary implements Serializable {
        static final long serialVersionUID = -3110628342455530413L;

        int kind;
        String designation;
        int firingArc;
        /**
         * numOfBoxes counts the boxes left and maxBoxes all the boxes.
         */
        int numOfBoxes;
        int maxBoxes;
        int[] possibleHits;
        int section;

        public SystemBoxSummary(int kind, String designation, int firingArc, int numOfBoxes, int[] possibleHits, int section) {
            this.kind = kind;
            this.designation = designation;
            this.firingArc = firingArc;
            this.numOfBoxes = numOfBoxes;
            // maxBoxes starts equal to the count passed; createBoxSummary passes 0 and adds to
            // both.
            this.maxBoxes = numOfBoxes;
            this.possibleHits = possibleHits;
            this.section = section;
        }

        public int getKind() {
            return kind;
        }

        public String getDesignation() {
            return designation;
        }

        public void setDesignation(String desig) {
            designation = desig;
        }

        public int getFiringArc() {
            return firingArc;
        }

        public void setFiringArc(int arc) {
            firingArc = arc;
        }

        public String getLabel() {
            return SSD.getLabel(kind, designation, firingArc);
        }

        public int getNumOfBoxes() {
            return numOfBoxes;
        }

        public void setNumOfBoxes(int num) {
            numOfBoxes = num;
        }

        public int getMaxBoxes() {
            return maxBoxes;
        }

        /** A TextSSD record: TextSSD=count,kind,designation,arc,hits...[,$section]. */
        public void save(PrintWriter pw) {
            // The count written is numOfBoxes, the boxes left. Only the row's own hits are
            // written, none when they are null, and the section only when it is not negative.
            StringBuffer buf = new StringBuffer("TextSSD=");
            buf.append(numOfBoxes).append(",").append(kind).append(",").append(isEmptyString(designation) ? " " : designation).append(",").append(firingArc);
            for (int i = 0; possibleHits != null && i < possibleHits.length; i++)
                buf.append(",").append(possibleHits[i]);
            if (section >= 0)
                buf.append(",$").append(section);
            pw.println(buf.toString());
        }
    }

    /** A summary row that lists the designations of its boxes in turn. */
    public static class StackedSystemBoxSummary extends SystemBoxSummary {
        static final long serialVersionUID = 5218874604433185067L;

        /**
         * Filled by createBoxSummary, one entry per box, in the order the boxes were sorted.
         */
        List<String> designations = new ArrayList<>();

        public StackedSystemBoxSummary(int kind, String designation, int firingArc, int numOfBoxes, int[] possibleHits, int section) {
            super(kind, designation, firingArc, numOfBoxes, possibleHits, section);
        }

        /** The designations joined by ", ", e.g. "A, B, C". */
        public String getDesignationList() {
            return String.join(", ", designations);
        }
    }
}
