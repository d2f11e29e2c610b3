/*
 * Holds one ship's system boxes (position, kind, designation, firing arcs, possible hit types,
 * state and hits taken) and the static tables that describe the kinds, which the load methods fill
 * from data files. The tables should be loaded before ships are read, because a box record with no
 * hits takes the kind's default hits at parse time. processShip parses the records and saveShip
 * writes them back in the same format. The selection lives in a transient list, and while a change
 * buffer is set each damage change appends the old values, which restoreDamage can put back.
 */
package gub.plugins.game.fc;

import gub.GUB;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.gp.EmbeddedImageFileDefinition;
import gub.gp.ImageFileDefinition;
import gub.plugins.game.sfb.SSDUserInterface;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JComponent;

import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;

/*
  record format (only lines starting with "SSD=" are read, see /data/fc for the tables):

  SSD=image,<image file or none>
  SSD=boxsize,<width>,<height>
  SSD=box,<x>,<y>,<kind>,<designation>,<firing arc>,<state>,<hits taken>,<hit;hit...>[,<direct arc>]

  The firing arc is a name list such as FA+L or the int bit set. Empty hits mean the default
  hits of the kind.
**/
public class SSD implements Serializable, SSDUserInterface {
    static final long serialVersionUID = 4017367302583720455L;

    /**
     * Summary types for createBoxSummary.
     */
    public static final int STACK_SUMMARY = 1;
    public static final int KIND_SUMMARY = 2;

    static final String PREFIX = "SSD=";
    static final Color DEFAULT_SELECTION_COLOR = Color.red;

    /**
     * These tables are shared by every SSD and filled by the load methods. A reload adds to them
     * and overwrites equal keys, but never clears them.
     */
    static Hashtable kindNames = new Hashtable();
    static Hashtable kindInts = new Hashtable();
    static Hashtable kindCategories = new Hashtable();
    /**
     * Kind ids in the order first seen in the kind names table, used by getKindNames.
     */
    static Vector kindOrder = new Vector();
    static Hashtable hitTypeNames = new Hashtable();
    static Hashtable defaultHits = new Hashtable();
    static Hashtable powerBoxes = new Hashtable();
    static Hashtable boxDefinitions = new Hashtable();

    /**
     * Index-aligned with boxTypeValues.
     */
    static final String[] boxTypeNames = { "DirectFire", "Plasma", "Drone", "Missile", "Shuttle", "Fighter", "PlasmaRack" };
    static final int[] boxTypeValues = { 1, 2, 3, 4, 10, 11, 13 };


    /**
     * Insertion order matters: painting runs front to back and findBoxByLocation back to front, so
     * the last added box is both drawn on top and hit first.
     */
    Vector boxes = new Vector();
    int boxSizeX;
    int boxSizeY;
    String imageFilename = "none";
    ImageFileDefinition imageFileDefinition;
    boolean definitionMode;
    boolean tournamentShip;
    Color selectionColor = DEFAULT_SELECTION_COLOR;
    /**
     * Null means damage changes are not recorded.
     */
    StringBuffer changeBuffer;
    /**
     * Transient, so null after deserialization; getSelected creates it on demand.
     */
    transient Vector selectedBoxes;
    /**
     * Spacing of the last addBoxes call, used by removeBoxes; transient, so zero after
     * deserialization.
     */
    transient int lastSepX;
    transient int lastSepY;

    public SSD() {
    }

    public SSD(boolean definitionMode) {
        this.definitionMode = definitionMode;
    }

    /**
     * Reads the records with the platform's default charset; whether parsing succeeded is not
     * reported.
     */
    public SSD(byte[] data) {
        processShip(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data))));
    }

    public SSD(String fileName, String baseDirectory, boolean loadAsResource) {
        loadShip(fileName, baseDirectory, loadAsResource, true);
    }

    public boolean getTournamentShip() {
        return tournamentShip;
    }

    public void setTournamentShip(boolean value) {
        tournamentShip = value;
    }

    // ---------------------------------------------------------------- static tables

    static BufferedReader openTable(String path) throws IOException {
        // Tries the configured way (resource or file) first and the other way second. If both
        // fail, the second IOException reaches readTable, which logs it.
        boolean asResource = GUB.loadFilesAsResource();
        Reader reader;
        try {
            reader = ReaderUtil.getReader(path, asResource);
        } catch (IOException e) {
            reader = ReaderUtil.getReader(path, !asResource);
        }
        return new BufferedReader(reader);
    }

    /**
     * Hands the non-empty lines that are not comments ('#'), split at the delimiter into trimmed
     * parts, to the loader; lines of fewer than two parts or with a bad number are skipped. A
     * missing file gives no lines.
     */
    static void readTable(String path, String delim, Consumer<Vector> loader) {
        BufferedReader reader = null;
        try {
            reader = openTable(path);
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                Vector parts = splitTrimmed(line, delim);
                if (parts.size() < 2)
                    continue;
                // Only a NumberFormatException drops the line. Any other runtime exception leaves
                // readTable after the finally block closes the reader.
                try {
                    loader.accept(parts);
                } catch (NumberFormatException e) {
                }
            }
        } catch (IOException e) {
            Util.debug("SSD: table " + path + " not loaded: " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    static Vector splitTrimmed(String line, String delim) {
        Vector parts = StringSplitter.splitString(line, delim);
        for (int i = 0; i < parts.size(); i++)
            parts.setElementAt(((String)parts.elementAt(i)).trim(), i);
        return parts;
    }

    /**
     * Blank parts are skipped, so " 1; 2 " with ";" gives [1, 2]. A part that is not a number
     * throws NumberFormatException to the caller.
     */
    static int[] parseIntList(String str, String delim) {
        if (str == null || str.trim().length() == 0)
            return new int[0];
        Vector parts = StringSplitter.splitString(str.trim(), delim);
        Vector values = new Vector();
        for (int i = 0; i < parts.size(); i++) {
            String part = ((String)parts.elementAt(i)).trim();
            if (part.length() > 0)
                values.addElement(Integer.valueOf(part));
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = ((Integer)values.elementAt(i)).intValue();
        return result;
    }

    /** Lines "kind=hit,hit,...". */
    public static void loadDefaultHitTypes(String path) {
        // A later line for the same kind replaces the earlier hits.
        readTable(path, "=", parts -> defaultHits.put(Integer.valueOf((String)parts.elementAt(0)), parseIntList((String)parts.elementAt(1), ",")));
    }

    /** Lines "id,name,category" (category 1 ship, 2 fighter). */
    public static void loadKindNames(String path) {
        readTable(path, ",", parts -> {
            Integer id = Integer.valueOf((String)parts.elementAt(0));
            String name = (String)parts.elementAt(1);
            // Category 1 when the third field is absent. A bad category throws before any put, so
            // the whole line is skipped.
            short category = parts.size() > 2 ? Short.parseShort((String)parts.elementAt(2)) : 1;
            // Redefining an id keeps its first place in kindOrder.
            if (!kindNames.containsKey(id))
                kindOrder.addElement(id);
            kindNames.put(id, name);
            kindInts.put(name, id);
            kindCategories.put(id, new Short(category));
        });
    }

    /** Lines "id,name". */
    public static void loadHitTypeNames(String path) {
        readTable(path, ",", parts -> hitTypeNames.put(Integer.valueOf((String)parts.elementAt(0)), parts.elementAt(1)));
    }

    /** Lines "group=kind,kind,...", the groups being Warp, Impulse and APR. */
    public static void loadPowerBoxTypes(String path) {
        readTable(path, "=", parts -> {
            int[] kinds = parseIntList((String)parts.elementAt(1), ",");
            Vector vec = new Vector();
            for (int j = 0; j < kinds.length; j++)
                vec.addElement(new Integer(kinds[j]));
            // The group key is stored as written, and getPowerBoxes matches it case-sensitively.
            powerBoxes.put(parts.elementAt(0), vec);
        });
    }

    /**
     * Lines "kind,type,flags,maxHits,expendableType,expendableDesignator,modes,fireAs"; modes and
     * fireAs are ';' lists. Flags: W weapon, D direct fire, H heavy weapon, P phaser, A anti-drone,
     * S stacked summary.
     */
    public static void loadBoxDefinitions(String path) {
        readTable(path, ",", parts -> {
            // A line whose fields do not parse throws in the constructor and is skipped. A later
            // definition of the same kind replaces the earlier one.
            BoxDefinition def = new BoxDefinition(parts);
            boxDefinitions.put(new Integer(def.kind), def);
        });
    }

    public static String getKindName(int kind) {
        String name = (String)kindNames.get(new Integer(kind));
        // Unknown kinds still get a readable name; e.g. kind 7 with no entry gives "Unknown(7)".
        return name == null ? "Unknown(" + kind + ")" : name;
    }

    public static Integer getKindInt(String name) {
        // Hashtable.get would throw on null, so null is answered here.
        if (name == null)
            return null;
        return (Integer)kindInts.get(name);
    }

    /** The kind names of a category (1 ship, 2 fighter) in table order. */
    public static Vector getKindNames(short category) {
        Vector vec = new Vector();
        for (int i = 0; i < kindOrder.size(); i++) {
            Object id = kindOrder.elementAt(i);
            Short cat = (Short)kindCategories.get(id);
            if (cat != null && cat.shortValue() == category)
                vec.addElement(kindNames.get(id));
        }
        return vec;
    }

    public static String getHitTypeName(int hit) {
        String name = (String)hitTypeNames.get(new Integer(hit));
        // Falls back to the number itself as text.
        return name == null ? "" + hit : name;
    }

    /** Kind name, then the designation and the firing arc when there are, e.g. "Phaser-1 3 (FA+L)". */
    public static String getLabel(int kind, String desig, int arc) {
        StringBuffer buf = new StringBuffer(getKindName(kind));
        // Example: kind 7 with no name entry, designation " 3 " and arc 0 gives "Unknown(7) 3"; an
        // arc of 0 adds no parenthesis.
        if (desig != null && desig.trim().length() > 0)
            buf.append(" ").append(desig.trim());
        if (arc != 0)
            buf.append(" (").append(getFiringArcString(arc)).append(")");
        return buf.toString();
    }

    /** Box type of a seeking weapon or launcher name ("Drone", "Plasma", "Shuttle"...), else -1. */
    public static int getBoxTypeFromString(String str) {
        // Case does not matter; null or an unknown name gives -1.
        for (int i = 0; i < boxTypeNames.length; i++) {
            if (boxTypeNames[i].equalsIgnoreCase(str))
                return boxTypeValues[i];
        }
        return -1;
    }

    public static int[] getDefaultHits(int kind) {
        int[] hits = (int[])defaultHits.get(new Integer(kind));
        // Returns a copy, so a box or caller changing its hits cannot alter the table. Kinds with
        // no entry get an empty array.
        return hits == null ? new int[0] : (int[])hits.clone();
    }

    public static BoxDefinition getBoxDefinition(int kind) {
        return (BoxDefinition)boxDefinitions.get(new Integer(kind));
    }

    public static int getMaxNumOfHits(int kind) {
        BoxDefinition def = getBoxDefinition(kind);
        // No definition, or a maximum below 1, still means one hit destroys the box.
        if (def == null || def.maxHits < 1)
            return 1;
        return def.maxHits;
    }

    /** The kinds (Integer) of a power group: "Warp", "Impulse" or "APR". */
    public static Vector getPowerBoxes(String group) {
        Vector vec = (Vector)powerBoxes.get(group);
        // When the group exists, the stored vector itself is returned, so a caller that changes it
        // changes the table. Unknown groups get a new empty vector.
        return vec == null ? new Vector() : vec;
    }

    static int getKindOfBox(int kind) {
        BoxDefinition def = getBoxDefinition(kind);
        // -1 for kinds with no definition, a value that none of the type tests below accepts.
        return def == null ? -1 : def.type;
    }

    static boolean hasFlag(int kind, char flag) {
        BoxDefinition def = getBoxDefinition(kind);
        return def != null && def.flags.indexOf(flag) >= 0;
    }

    public static boolean isDroneBox(int kind) {
        int type = getKindOfBox(kind);
        // Both type 3 and type 4 count as drone boxes.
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

    public static boolean isDirectFire(int kind) {
        return hasFlag(kind, 'D');
    }

    public static boolean isHeavyWeapon(int kind) {
        return hasFlag(kind, 'H');
    }

    public static boolean isStackedSummaryBox(int kind) {
        return hasFlag(kind, 'S');
    }

    public static boolean isWeaponBox(int kind) {
        return hasFlag(kind, 'W');
    }

    // ---------------------------------------------------------------- firing arcs

    /** The sfb notation: bit i covers the 30 degrees starting i*30 degrees clockwise from ahead. */
    public static int convertStringToFiringArc(String str) {
        return gub.plugins.game.sfb.SSD.convertStringToFiringArc(str);
    }

    public static String getFiringArcString(int arc) {
        return gub.plugins.game.sfb.SSD.getFiringArcString(arc);
    }

    public static FiringArcList getFiringArcList(int arc) {
        return new FiringArcList(arc);
    }

    // ---------------------------------------------------------------- comparators

    static final SortUtil.Compare weaponComparator = new SortUtil.Compare() {
        public int compare(Object obj1, Object obj2) {
            Box box1 = (Box)obj1;
            Box box2 = (Box)obj2;
            int result = Integer.compare(box1.kind, box2.kind);
            if (result == 0)
                result = gub.plugins.game.sfb.SSD.padDesignation(box1.designation).compareTo(gub.plugins.game.sfb.SSD.padDesignation(box2.designation));
            if (result == 0)
                result = Integer.compare(box1.y, box2.y);
            return result != 0 ? result : Integer.compare(box1.x, box2.x);
        }
    };

    /** Orders boxes by kind, designation (numbers by value), then position. */
    public static SortUtil.Compare getWeaponComparator() {
        return weaponComparator;
    }

    // ---------------------------------------------------------------- load and save

    public boolean loadShip(String fileName, String baseDirectory, boolean loadAsResource) {
        return loadShip(fileName, baseDirectory, loadAsResource, false);
    }

    /**
     * Reads the SSD records of a .def file. With loadEmbeddedImage an image named "none" is taken
     * from the file's ssd_image property.
     */
    public boolean loadShip(String fileName, String baseDirectory, boolean loadAsResource, boolean loadEmbeddedImage) {
        BufferedReader reader;
        try {
            // If the file cannot be opened, the current boxes stay untouched.
            reader = openFile(fileName, baseDirectory, loadAsResource);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        boolean result = processShip(reader);
        // Checked after the records, since only they set imageFilename. "none" is both the default
        // and what saveHeader writes for a missing name.
        if (loadEmbeddedImage && "none".equals(imageFilename))
            imageFileDefinition = new EmbeddedImageFileDefinition(fileName, "ssd_image");
        return result;
    }

    static BufferedReader openFile(String fileName, String baseDirectory, boolean loadAsResource) throws IOException {
        return new BufferedReader(ReaderUtil.getReader(Util.getFullPath(baseDirectory, fileName, loadAsResource), loadAsResource));
    }

    /** Hands the text after PREFIX of each record line to the handler; false when one failed. */
    static boolean readRecords(BufferedReader reader, String owner, Consumer<String> handler) throws IOException {
        boolean result = true;
        String line;
        while ((line = reader.readLine()) != null) {
            // Other lines are ignored.
            if (!line.startsWith(PREFIX))
                continue;
            try {
                handler.accept(line.substring(PREFIX.length()));
            } catch (RuntimeException e) {
                Util.debug(owner + ": bad record " + line + ": " + e);
                result = false;
            }
        }
        return result;
    }

    /** Replaces the boxes by the records read. Returns false on a bad record. */
    protected boolean processShip(BufferedReader reader) {
        Vector vec = new Vector();
        boolean result;
        try {
            // Records go into a new vector that replaces boxes at the end, so the old boxes are
            // dropped even when some records failed. Image name and box size are set directly as
            // their records are read.
            result = readRecords(reader, "SSD", line -> processLine(vec, line));
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
        boxes = vec;
        // The old selection referred to the dropped boxes, so it is cleared.
        selectedBoxes = null;
        return result;
    }

    protected void processLine(Vector vec, String line) {
        Vector parts = splitTrimmed(line, ",");
        String type = (String)parts.elementAt(0);
        if (type.equals("image")) {
            imageFilename = (String)parts.elementAt(1);
        } else if (type.equals("boxsize")) {
            boxSizeX = Integer.parseInt((String)parts.elementAt(1));
            boxSizeY = Integer.parseInt((String)parts.elementAt(2));
        } else if (type.equals("box")) {
            // A box record needs at least nine fields. A shorter one throws
            // ArrayIndexOutOfBoundsException, which readRecords counts as a bad record.
            int kind = Integer.parseInt((String)parts.elementAt(3));
            int[] hits = parseIntList((String)parts.elementAt(8), ";");
            // Empty hits take the kind's defaults, which are empty if the default hits table is
            // not loaded yet.
            if (hits.length == 0)
                hits = getDefaultHits(kind);
            Box box = new Box(this,
                    Integer.parseInt((String)parts.elementAt(1)),
                    Integer.parseInt((String)parts.elementAt(2)),
                    kind,
                    (String)parts.elementAt(4),
                    convertStringToFiringArc((String)parts.elementAt(5)),
                    hits);
            // Set directly, not through setState, so loading records nothing in a change buffer.
            box.state = Integer.parseInt((String)parts.elementAt(6));
            box.hits = Integer.parseInt((String)parts.elementAt(7));
            // A missing or empty tenth field leaves the direct arc equal to the firing arc, as set
            // by the constructor.
            if (parts.size() > 9 && ((String)parts.elementAt(9)).length() > 0)
                box.directFiringArc = convertStringToFiringArc((String)parts.elementAt(9));
            vec.addElement(box);
        }
    }

    static void saveHeader(PrintWriter output, String imageFilename, int boxSizeX, int boxSizeY) {
        // A null image name is written as "none", which loadShip with loadEmbeddedImage treats as
        // a request for the embedded image.
        output.println(PREFIX + "image," + (imageFilename == null ? "none" : imageFilename));
        output.println(PREFIX + "boxsize," + boxSizeX + "," + boxSizeY);
    }

    public void saveShip(PrintWriter output) throws IOException {
        saveHeader(output, imageFilename, boxSizeX, boxSizeY);
        for (int i = 0; i < boxes.size(); i++) {
            Box box = (Box)boxes.elementAt(i);
            StringBuffer buf = new StringBuffer(PREFIX);
            buf.append("box,").append(box.x).append(",").append(box.y).append(",").append(box.kind).append(",");
            buf.append(box.designation == null ? "" : box.designation).append(",");
            buf.append(getFiringArcString(box.firingArc)).append(",");
            buf.append(box.state).append(",").append(box.hits).append(",");
            // Hits are always written out, defaults included. An empty list writes an empty field,
            // which reads back as the defaults.
            if (box.possibleHits != null) {
                for (int j = 0; j < box.possibleHits.length; j++) {
                    if (j > 0)
                        buf.append(";");
                    buf.append(box.possibleHits[j]);
                }
            }
            // Written only when it differs, matching processLine, which treats a missing field as
            // the firing arc.
            if (box.directFiringArc != box.firingArc)
                buf.append(",").append(getFiringArcString(box.directFiringArc));
            output.println(buf.toString());
        }
    }

    /**
     * Takes the box states of an export text (see Util.exportString) over into ssd; boxes are
     * matched by location.
     */
    public static void importString(SSD ssd, String str) throws LoadFailedException {
        if (str == null)
            throw new LoadFailedException("Empty SSD import", null);
        SSD imported = new SSD();
        // Parsing into a throwaway SSD leaves ssd untouched when the text does not parse or has no
        // boxes.
        if (!imported.processShip(new BufferedReader(new StringReader(str))) || imported.boxes.size() == 0)
            throw new LoadFailedException("Not an SSD export", null);
        for (int i = 0; i < imported.boxes.size(); i++) {
            Box from = (Box)imported.boxes.elementAt(i);
            // Boxes are applied one by one, so when a position has no match, the boxes before it
            // have already taken the imported values.
            Box box = ssd.findBoxByExactLocation(from.x, from.y);
            if (box == null)
                throw new LoadFailedException("The SSD export does not match this ship: no box at " + from.getPositionLine(), null);
            // Only state and hits are taken over; kind, designation and arcs stay as in ssd, and
            // no change buffer entry is made.
            box.state = from.state;
            box.hits = from.hits;
        }
    }

    // ---------------------------------------------------------------- image

    public String getImageFilename() {
        return imageFilename;
    }

    public void setImageFilename(String name) {
        imageFilename = name;
        // Cleared so that getImageFileDefinition builds one from the new name.
        imageFileDefinition = null;
    }

    public ImageFileDefinition getImageFileDefinition() {
        if (imageFileDefinition == null)
            return new ImageFileDefinition(imageFilename);
        return imageFileDefinition;
    }

    public void setImageFileDefinition(ImageFileDefinition def) {
        imageFileDefinition = def;
    }

    public int getBoxSizeX() {
        return boxSizeX;
    }

    public void setBoxSizeX(int size) {
        boxSizeX = size;
    }

    public int getBoxSizeY() {
        return boxSizeY;
    }

    public void setBoxSizeY(int size) {
        boxSizeY = size;
    }

    public void nullify() {
        // Image name, box size and selection colour are kept.
        boxes = new Vector();
        selectedBoxes = null;
        imageFileDefinition = null;
        changeBuffer = null;
    }

    // ---------------------------------------------------------------- find

    static Box[] toArray(Vector vec) {
        Box[] result = new Box[vec.size()];
        vec.copyInto(result);
        return result;
    }

    public Box findBoxByExactLocation(int x, int y) {
        for (int i = 0; i < boxes.size(); i++) {
            Box box = (Box)boxes.elementAt(i);
            if (box.x == x && box.y == y)
                return box;
        }
        return null;
    }

    /** The box that covers the point, the last added first. */
    public Box findBoxByLocation(int x, int y) {
        // Searched from the end, so that of overlapping boxes the one painted last wins. Each box
        // covers at least 1 by 1 pixel.
        for (int i = boxes.size() - 1; i >= 0; i--) {
            Box box = (Box)boxes.elementAt(i);
            if (boundRectangle(box.x, box.y, boxSizeX, boxSizeY, 1, 1).contains(x, y))
                return box;
        }
        return null;
    }

    /** The boxes passing the test, those destroyed left out when undamagedOnly. */
    private Box[] findBoxes(boolean undamagedOnly, Predicate<Box> test) {
        Vector vec = new Vector();
        for (int i = 0; i < boxes.size(); i++) {
            Box box = (Box)boxes.elementAt(i);
            // State 2 is destroyed; marked boxes (state 3) still count as undamaged here.
            if (!(undamagedOnly && box.state == 2) && test.test(box))
                vec.addElement(box);
        }
        return toArray(vec);
    }

    public Box[] findBoxByHit(int hit, boolean undamagedOnly) {
        return findBoxByHit(hit, null, undamagedOnly);
    }

    /** Boxes that can take the hit type, with the designation when one is given. */
    public Box[] findBoxByHit(int hit, String desig, boolean undamagedOnly) {
        // The constructor and setter turn a null designation into "", so an empty desig picks out
        // boxes without one.
        return findBoxes(undamagedOnly, box -> (desig == null || desig.equals(box.designation)) && box.canTakeHit(hit));
    }

    public Box[] findBoxByKind(int kind) {
        return findBoxByKind(kind, false);
    }

    public Box[] findBoxByKind(int kind, boolean undamagedOnly) {
        return findBoxes(undamagedOnly, box -> box.kind == kind);
    }

    /** Boxes whose box definition has the type (BoxDefinition.getKindOfBox). */
    public Box[] findBoxByType(int type, boolean undamagedOnly) {
        return findBoxes(undamagedOnly, box -> getKindOfBox(box.kind) == type);
    }

    public Box[] findBoxByDesignation(int kind, String desig) {
        return findBoxes(false, box -> box.kind == kind && (desig == null ? box.designation == null : desig.equals(box.designation)));
    }

    public Box[] getWeaponBoxes(boolean undamagedOnly) {
        return findBoxes(undamagedOnly, box -> isWeaponBox(box.kind));
    }

    /** All boxes ordered by the weapon comparator. */
    public Box[] getSortedBoxes() {
        // Sorting a copy keeps boxes in insertion order, which painting and hit testing depend on.
        Vector vec = new Vector(boxes);
        SortUtil.bubbleSort(vec, weaponComparator);
        return toArray(vec);
    }

    public boolean isBoxTypeAvailable(int type) {
        return findBoxByType(type, true).length > 0;
    }

    // ---------------------------------------------------------------- edit

    /** Adds numX by numY boxes from (x,y), sepX/sepY pixels apart. */
    public void addBoxes(int x, int y, int numX, int numY, int sepX, int sepY, String desig, int arc, int kind, int[] hits) {
        // Remembered so that a following removeBoxes with the same origin and counts covers the
        // same area.
        lastSepX = sepX;
        lastSepY = sepY;
        // Example: x 10, box width 8, sepX 2 and numX 3 put boxes at x 10, 20 and 30. Each box
        // gets its own copy of hits.
        for (int j = 0; j < numY; j++) {
            for (int i = 0; i < numX; i++)
                boxes.addElement(new Box(this, x + i * (boxSizeX + sepX), y + j * (boxSizeY + sepY), kind, desig, arc, hits == null ? null : (int[])hits.clone()));
        }
    }

    public void removeBox(Box box) {
        boxes.removeElement(box);
        getSelected().removeElement(box);
    }

    /** Removes the boxes added by addBoxes with the same origin and counts. */
    public void removeBoxes(int x, int y, int numX, int numY) {
        // Uses the spacing of the last addBoxes call. With box width 8 and spacing 2, origin 10
        // and 3 columns give width 30, and Rectangle.contains accepts 10 up to 39, so the origins
        // 10, 20 and 30 fall inside. Only box origins are tested.
        Rectangle rect = new Rectangle(x, y, numX * (boxSizeX + lastSepX), numY * (boxSizeY + lastSepY));
        // Runs backwards because removeBox shrinks the vector.
        for (int i = boxes.size() - 1; i >= 0; i--) {
            Box box = (Box)boxes.elementAt(i);
            if (rect.contains(box.x, box.y))
                removeBox(box);
        }
    }

    public void removeSelectedBoxes() {
        // An array copy, since removeBox changes the selection vector while this loop runs.
        Box[] selected = getSelectedBoxes();
        for (int i = 0; i < selected.length; i++)
            removeBox(selected[i]);
    }

    /** Moves the selected boxes. */
    public void increment(int dx, int dy) {
        // Only selected boxes move, by dx and dy image pixels.
        Vector selected = getSelected();
        for (int i = 0; i < selected.size(); i++) {
            Box box = (Box)selected.elementAt(i);
            box.x += dx;
            box.y += dy;
        }
    }

    public Box[] copySelection() {
        Box[] selected = getSelectedBoxes();
        Box[] copy = new Box[selected.length];
        // Copies keep this SSD as owner and start intact with no hits, since copy does not carry
        // state.
        for (int i = 0; i < selected.length; i++)
            copy[i] = selected[i].copy(this);
        return copy;
    }

    /** Adds copies of the boxes moved by dx,dy and selects them. */
    public void pasteSelection(Box[] copied, int dx, int dy) {
        if (copied == null)
            return;
        for (int i = 0; i < copied.length; i++) {
            // Copied again, so the same clipboard array can be pasted several times. The pasted
            // boxes join the current selection rather than replacing it.
            Box box = copied[i].copy(this);
            box.x += dx;
            box.y += dy;
            boxes.addElement(box);
            addSelectedBoxList(box);
        }
    }

    public void scale(double scaleX, double scaleY) {
        for (int i = 0; i < boxes.size(); i++) {
            Box box = (Box)boxes.elementAt(i);
            // Math.round rounds halves up; e.g. x 15 scaled by 1.5 gives 23. Box size is scaled
            // the same way, so boxes keep covering the image.
            box.x = (int)Math.round(box.x * scaleX);
            box.y = (int)Math.round(box.y * scaleY);
        }
        boxSizeX = (int)Math.round(boxSizeX * scaleX);
        boxSizeY = (int)Math.round(boxSizeY * scaleY);
    }

    // ---------------------------------------------------------------- selection

    Vector getSelected() {
        if (selectedBoxes == null)
            selectedBoxes = new Vector();
        return selectedBoxes;
    }

    /** Selects the boxes inside the rectangle (image pixels). */
    public void select(Rectangle rect) {
        for (int i = 0; i < boxes.size(); i++) {
            Box box = (Box)boxes.elementAt(i);
            // Partial overlap with a box is enough to select it.
            if (rect.intersects(boundRectangle(box.x, box.y, boxSizeX, boxSizeY, 1, 1)))
                addSelectedBoxList(box);
        }
    }

    public void select(StackedSystemBoxSummary summary) {
        if (summary == null)
            return;
        for (int i = 0; i < summary.boxes.size(); i++)
            addSelectedBoxList((Box)summary.boxes.elementAt(i));
    }

    public void selectAll() {
        for (int i = 0; i < boxes.size(); i++)
            addSelectedBoxList((Box)boxes.elementAt(i));
    }

    public void unSelectAll() {
        clearSelectedBoxList();
    }

    public void addSelectedBoxList(Box box) {
        // Null is ignored and duplicates are not added; setSelectedBoxString relies on this for
        // positions that match no box.
        if (box != null && !getSelected().contains(box))
            getSelected().addElement(box);
    }

    public void removeSelectedBoxList(Box box) {
        getSelected().removeElement(box);
    }

    public boolean isSelectedBox(Box box) {
        return getSelected().contains(box);
    }

    public void clearSelectedBoxList() {
        getSelected().removeAllElements();
    }

    public Box[] getSelectedBoxes() {
        return toArray(getSelected());
    }

    public List getSelectedBoxesList() {
        // Returns the live selection vector, not a copy, so changes through it change the
        // selection.
        return getSelected();
    }

    public Color getSelectionColor() {
        return selectionColor;
    }

    public void setSelectionColor(Color color) {
        selectionColor = color;
    }

    public void resetSelectionColor() {
        selectionColor = DEFAULT_SELECTION_COLOR;
    }

    /** The selected box positions as "x,y|x,y|" (read back by Util.convertBufferToPtArray). */
    public StringBuffer getSelectedBoxString() {
        // Example: boxes at 10,20 and 30,20 give "10,20|30,20|", with a trailing separator.
        StringBuffer buf = new StringBuffer();
        Vector selected = getSelected();
        for (int i = 0; i < selected.size(); i++)
            buf.append(((Box)selected.elementAt(i)).getPositionLine()).append("|");
        return buf;
    }

    public void setSelectedBoxString(StringBuffer buf) {
        // Replaces the selection; positions without an exact box match are dropped.
        clearSelectedBoxList();
        if (buf == null)
            return;
        Point[] pts = Util.convertBufferToPtArray(buf);
        for (int i = 0; i < pts.length; i++)
            addSelectedBoxList(findBoxByExactLocation(pts[i].x, pts[i].y));
    }

    // ---------------------------------------------------------------- damage

    /** While not null, every box state change adds an entry "x,y,state,hits|" (the old values). */
    public StringBuffer getChangeBuffer() {
        return changeBuffer;
    }

    public void setChangeBuffer(StringBuffer buf) {
        changeBuffer = buf;
    }

    static void recordChange(Box box) {
        // Called before the box changes, so the entry holds the old state and hits. Boxes without
        // an owner record nothing.
        StringBuffer buf = box.ssd == null ? null : box.ssd.changeBuffer;
        if (buf != null)
            buf.append(box.getPositionLine()).append(",").append(box.state).append(",").append(box.hits).append("|");
    }

    /** Puts back the old values of change buffer entries, the newest first. */
    public void restoreDamage(String str) {
        if (str == null)
            return;
        Vector parts = StringSplitter.splitString(str, "|");
        // Newest first, so when a box changed several times, the oldest entry is applied last and
        // the box ends as before its first change. E.g. "10,20,1,0|10,20,3,0|" sets 3,0 then 1,0,
        // leaving the box intact. Values are assigned directly, so restoring records nothing.
        for (int i = parts.size() - 1; i >= 0; i--) {
            String entry = ((String)parts.elementAt(i)).trim();
            if (entry.length() == 0)
                continue;
            int[] values;
            try {
                values = parseIntList(entry, ",");
            } catch (NumberFormatException e) {
                continue;
            }
            // Entries that are not numbers or have fewer than four values are skipped.
            if (values.length < 4)
                continue;
            Box box = findBoxByExactLocation(values[0], values[1]);
            if (box != null) {
                box.state = values[2];
                box.hits = values[3];
            }
        }
    }

    // ---------------------------------------------------------------- summaries

    /**
     * STACK_SUMMARY gives StackedSystemBoxSummary rows: one per label, or one per kind for stacked
     * summary kinds. KIND_SUMMARY gives one row per kind.
     */
    public SystemBoxSummary[] createBoxSummary(int summaryType) {
        Vector rows = new Vector();
        Hashtable byKey = new Hashtable();
        // Working in sorted order makes rows appear in comparator order of their first box.
        Box[] sorted = getSortedBoxes();
        for (int i = 0; i < sorted.length; i++) {
            Box box = sorted[i];
            String key;
            String label;
            // Example: with STACK_SUMMARY, two boxes of a non-stacked kind with designations 1 and
            // 2 get separate rows because their labels differ. A stacked-summary kind gets one row
            // whatever the designations.
            if (summaryType == KIND_SUMMARY || isStackedSummaryBox(box.kind)) {
                key = "" + box.kind;
                label = getKindName(box.kind);
            } else {
                label = box.getLabel();
                key = box.kind + ":" + label;
            }
            SystemBoxSummary row = (SystemBoxSummary)byKey.get(key);
            if (row == null) {
                if (summaryType == STACK_SUMMARY)
                    row = new StackedSystemBoxSummary(box.kind, label);
                else
                    row = new SystemBoxSummary(box.kind, label);
                byKey.put(key, row);
                rows.addElement(row);
            }
            row.add(box);
        }
        SystemBoxSummary[] result;
        // The array's component type follows the summary type, so callers may cast the result of a
        // STACK_SUMMARY call to StackedSystemBoxSummary[].
        if (summaryType == STACK_SUMMARY)
            result = new StackedSystemBoxSummary[rows.size()];
        else
            result = new SystemBoxSummary[rows.size()];
        rows.copyInto(result);
        return result;
    }

    // ---------------------------------------------------------------- painting and UI

    public JComponent createUI(String pluginId, String baseDirectory, boolean loadAsResource) {
        return new SSDComponent(this, baseDirectory, loadAsResource);
    }

    /** Destroyed boxes get a cross, marked boxes a filled dot, selected boxes a frame. */
    public void paintBoxes(Graphics g, Rectangle clip, double scaleX, double scaleY) {
        paintBoxes(g, clip, scaleX, scaleY, false);
    }

    /** Definition tool view: every box outlined, then states and selection as in paintBoxes. */
    public void paintSelectedRefitBoxes(Graphics g, Rectangle clip, double scaleX, double scaleY) {
        paintBoxes(g, clip, scaleX, scaleY, true);
    }

    private void paintBoxes(Graphics g, Rectangle clip, double scaleX, double scaleY, boolean outline) {
        Vector selected = getSelected();
        for (int i = 0; i < boxes.size(); i++) {
            Box box = (Box)boxes.elementAt(i);
            Rectangle rect = box.getBoundRectangle(scaleX, scaleY);
            // Boxes outside the clip are skipped; a null clip paints them all.
            if (clip != null && !clip.intersects(rect))
                continue;
            if (outline)
                drawFrame(g, Color.green, rect, 1);
            // State marks are drawn over the green outline, and the selection frame last of all.
            paintBox(g, box, rect, selected.contains(box));
        }
    }

    /** Nested rectangles of the given thickness along the inside of rect. */
    static void drawFrame(Graphics g, Color color, Rectangle rect, int thickness) {
        g.setColor(color);
        for (int i = 0; i < thickness; i++)
            g.drawRect(rect.x + i, rect.y + i, rect.width - 1 - 2 * i, rect.height - 1 - 2 * i);
    }

    /** The pixels of a box of the size (at least 1) at x,y, scaled. */
    static Rectangle boundRectangle(int x, int y, int sizeX, int sizeY, double scaleX, double scaleY) {
        // Floor for the near edge and ceil for the far edge cover every pixel the scaled box
        // touches. E.g. x 3, size 5 and scale 1.5 give left 4 and right ceil(12) = 12, so width 8.
        // A size of 0 counts as 1.
        int left = (int)Math.floor(x * scaleX);
        int top = (int)Math.floor(y * scaleY);
        return new Rectangle(left, top,
                (int)Math.ceil((x + Math.max(sizeX, 1)) * scaleX) - left,
                (int)Math.ceil((y + Math.max(sizeY, 1)) * scaleY) - top);
    }

    void paintBox(Graphics g, Box box, Rectangle rect, boolean selected) {
        // Destroyed: each diagonal is drawn twice, one pixel apart, for a two-pixel cross.
        if (box.state == 2) {
            g.setColor(Color.black);
            g.drawLine(rect.x, rect.y, rect.x + rect.width - 1, rect.y + rect.height - 1);
            g.drawLine(rect.x + 1, rect.y, rect.x + rect.width - 1, rect.y + rect.height - 2);
            g.drawLine(rect.x, rect.y + rect.height - 1, rect.x + rect.width - 1, rect.y);
            g.drawLine(rect.x + 1, rect.y + rect.height - 1, rect.x + rect.width - 1, rect.y + 1);
        } else if (box.state == 3) {
            // Marked: a blue dot half the box's size, centred in it.
            g.setColor(Color.blue);
            g.fillOval(rect.x + rect.width / 4, rect.y + rect.height / 4, rect.width / 2, rect.height / 2);
        }
        if (selected)
            drawFrame(g, selectionColor, rect, 2);
    }

    // ---------------------------------------------------------------- nested types

    /** One system box of the SSD. */
    public static class Box implements Serializable {
        static final long serialVersionUID = -3216795503328473806L;

        /**
         * Owner, used for the box size and the change buffer. When null, the box is 1 by 1 pixel
         * and records no changes.
         */
        SSD ssd;
        int x;
        int y;
        int kind;
        String designation;
        int firingArc;
        int directFiringArc;
        int[] possibleHits;
        /**
         * New boxes start intact with no hits taken.
         */
        int state = 1;
        int hits;

        public Box(SSD ssd, int x, int y, int kind, String designation, int firingArc, int[] possibleHits) {
            this.ssd = ssd;
            this.x = x;
            this.y = y;
            this.kind = kind;
            this.designation = designation == null ? "" : designation;
            this.firingArc = firingArc;
            this.directFiringArc = firingArc;
            this.possibleHits = possibleHits;
        }

        Box copy(SSD owner) {
            // State and hits are not copied, so a copy starts intact; possible hits get their own
            // array.
            Box box = new Box(owner, x, y, kind, designation, firingArc, possibleHits == null ? null : (int[])possibleHits.clone());
            box.directFiringArc = directFiringArc;
            return box;
        }

        public SSD getSSD() {
            return ssd;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public String getPositionLine() {
            return x + "," + y;
        }

        public int getKind() {
            return kind;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public String getKindName() {
            return SSD.getKindName(kind);
        }

        public String getLabel() {
            return SSD.getLabel(kind, designation, firingArc);
        }

        public String getDesignation() {
            return designation;
        }

        public void setDesignation(String desig) {
            designation = desig == null ? "" : desig;
        }

        public int getFiringArc() {
            return firingArc;
        }

        /** The arc also becomes the direct-fire arc. */
        public void setFiringArc(int arc) {
            firingArc = arc;
            directFiringArc = arc;
        }

        public int getDirectFiringArc() {
            return directFiringArc;
        }

        public int[] getPossibleHits() {
            return possibleHits;
        }

        public void setPossibleHits(int[] hits) {
            possibleHits = hits;
        }

        /** The hit types as a Vector of Integer. */
        public void setPossibleHits(Vector hits) {
            possibleHits = new int[hits.size()];
            for (int i = 0; i < possibleHits.length; i++)
                possibleHits[i] = ((Integer) hits.elementAt(i)).intValue();
        }

        boolean canTakeHit(int hit) {
            if (possibleHits == null)
                return false;
            for (int i = 0; i < possibleHits.length; i++) {
                if (possibleHits[i] == hit)
                    return true;
            }
            return false;
        }

        public int getState() {
            return state;
        }

        /** 1 intact, 2 destroyed, 3 marked. Intact clears the hits taken. */
        public void setState(int value) {
            // Setting the current state again records nothing. Intact clears hits, but setting
            // destroyed leaves hits as they are, unlike markDestroyed.
            if (value == state)
                return;
            recordChange(this);
            state = value;
            if (value == 1)
                hits = 0;
        }

        public void markDestroyed() {
            // Records an entry even when the box is already destroyed.
            recordChange(this);
            state = 2;
            hits = SSD.getMaxNumOfHits(kind);
        }

        /** One more hit; the box is destroyed when it has taken its maximum. */
        public void incrementHits() {
            recordChange(this);
            // Example: with a maximum of 2, the first hit leaves the state unchanged and the
            // second sets it to 2, also from marked. Hits keep counting past the maximum.
            hits++;
            if (hits >= SSD.getMaxNumOfHits(kind))
                state = 2;
        }

        public int getNumOfHitsLeft() {
            if (state == 2)
                return 0;
            // Clamped at zero, since hits can pass the maximum.
            return Math.max(0, SSD.getMaxNumOfHits(kind) - hits);
        }

        public boolean canBeEditted() {
            return true;
        }

        public Rectangle getBoundRectangle(double scaleX, double scaleY) {
            return boundRectangle(x, y, ssd == null ? 1 : ssd.boxSizeX, ssd == null ? 1 : ssd.boxSizeY, scaleX, scaleY);
        }
    }

    /** What boxtype.defs says about one kind. */
    public static class BoxDefinition implements Serializable {
        static final long serialVersionUID = 6183394212093340916L;

        int kind;
        int type;
        String flags = "";
        int maxHits = 1;
        String expendableType;
        String expendableDesignator;
        String[] modes;
        int[] fireAs;

        BoxDefinition(Vector parts) {
            // An empty or missing kind field makes Integer.parseInt(null) throw
            // NumberFormatException, so readTable skips the line.
            kind = Integer.parseInt(field(parts, 0));
            String str = field(parts, 1);
            // Empty fields fall back to type 0, no flags and one hit.
            type = str == null ? 0 : Integer.parseInt(str);
            str = field(parts, 2);
            // Upper-cased, so lower-case flag letters in the table still match hasFlag.
            flags = str == null ? "" : str.toUpperCase();
            str = field(parts, 3);
            maxHits = str == null ? 1 : Integer.parseInt(str);
            expendableType = field(parts, 4);
            expendableDesignator = field(parts, 5);
            str = field(parts, 6);
            if (str == null) {
                modes = new String[0];
            } else {
                Vector vec = StringSplitter.splitString(str, ";");
                modes = new String[vec.size()];
                vec.copyInto(modes);
            }
            // An empty fireAs field gives an empty array; a bad number throws and drops the whole
            // definition.
            fireAs = parseIntList(field(parts, 7), ";");
        }

        static String field(Vector parts, int index) {
            // Missing and empty fields both come back as null.
            if (index >= parts.size())
                return null;
            String str = (String)parts.elementAt(index);
            return str.length() == 0 ? null : str;
        }

        /** 0 other, 1 direct fire, 2 plasma, 3 drone, 4 missile, 10 shuttle bay, 11 fighter bay, 13 plasma rack. */
        public int getKindOfBox() {
            return type;
        }

        public boolean isPhaser() {
            return flags.indexOf('P') >= 0;
        }

        public String getExpendableType() {
            return expendableType;
        }

        public String getExpendableDesignator() {
            return expendableDesignator;
        }

        public String[] getModes() {
            return modes;
        }

        public int[] getFireAs() {
            return fireAs;
        }
    }

    /** A count of boxes sharing a kind (and label). */
    public static class SystemBoxSummary implements Serializable {
        static final long serialVersionUID = -1520458950021693424L;

        int kind;
        String label;
        Vector boxes = new Vector();

        public SystemBoxSummary(int kind, String label) {
            this.kind = kind;
            this.label = label;
        }

        void add(Box box) {
            boxes.addElement(box);
        }

        public int getNumOfBoxes() {
            return boxes.size();
        }

        public int getKind() {
            return kind;
        }

        public String getLabel() {
            return label;
        }
    }

    /** A summary row that also lists the designations of its boxes. */
    public static class StackedSystemBoxSummary extends SystemBoxSummary {
        static final long serialVersionUID = 2830227367791640021L;

        public StackedSystemBoxSummary(int kind, String label) {
            super(kind, label);
        }

        /** Each designation with its count, e.g. "1(4), 2(4)". */
        public String getDesignationList() {
            Vector desigs = new Vector();
            Hashtable counts = new Hashtable();
            // Designations are kept in first-seen order; with boxes from createBoxSummary that is
            // comparator order. E.g. designations 1, 1 and 2 give "1(2), 2(1)".
            for (int i = 0; i < boxes.size(); i++) {
                String desig = ((Box)boxes.elementAt(i)).getDesignation();
                Integer count = (Integer)counts.get(desig);
                if (count == null)
                    desigs.addElement(desig);
                counts.put(desig, new Integer(count == null ? 1 : count.intValue() + 1));
            }
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < desigs.size(); i++) {
                if (i > 0)
                    buf.append(", ");
                buf.append(desigs.elementAt(i)).append("(").append(counts.get(desigs.elementAt(i))).append(")");
            }
            return buf.toString();
        }
    }

    /** The sectors of a firing arc bit set. */
    public static class FiringArcList implements Serializable {
        static final long serialVersionUID = 7441851092312335176L;

        int arc;

        public FiringArcList(int arc) {
            this.arc = arc;
        }

        /**
         * Whether a target at the bearing angle (radians, screen coordinates) is in the arc of a
         * unit heading the heading (radians, same convention). A target on an arc border is in.
         */
        public boolean isInArc(double heading, double angle) {
            // All twelve sector bits set means all round, so no angle test is needed.
            if ((arc & 0xFFF) == 0xFFF)
                return true;
            double rel = Math.toDegrees(angle - heading);
            // Normalised into the range 0 up to 360 degrees; e.g. a relative angle of -45 becomes
            // 315, which is sector 10.
            rel = ((rel % 360.0) + 360.0) % 360.0;
            // The modulo keeps the index within the twelve sectors.
            int sector = (int)Math.floor(rel / 30.0) % 12;
            if ((arc & (1 << sector)) != 0)
                return true;
            // Within half a degree of a sector border, the neighbouring sector also counts. At
            // 30.3 degrees (sector 1) sector 0 is checked too, and at 59.8 sector 2; (sector + 11)
            // % 12 wraps sector 0 back to 11.
            double within = rel - sector * 30.0;
            if (within < 0.5)
                return (arc & (1 << ((sector + 11) % 12))) != 0;
            if (within > 29.5)
                return (arc & (1 << ((sector + 1) % 12))) != 0;
            return false;
        }
    }
}
