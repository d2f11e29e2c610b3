/*
 * Holds a fighter's SSD: an image reference, one box size shared by all boxes, and a list of boxes
 * with position, kind, firing arc and weapon number. Boxes are read from SSD records through the
 * shared SSD helpers, and saveFighter writes them back in the same field order. The component from
 * createUI uses the find, add, remove and selection methods. paintBoxes draws outlines in
 * definition mode, plus a red frame around the selected box.
 */
package gub.plugins.game.fc;

import gub.gp.EmbeddedImageFileDefinition;
import gub.gp.ImageFileDefinition;
import gub.plugins.game.sfb.SSDUserInterface;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JComponent;

/*
  record format of a .fighter_def (only lines starting with "SSD=" are read):

  SSD=image,<image file or none>
  SSD=boxsize,<width>,<height>
  SSD=box,<x>,<y>,<kind>,<firing arc>,<weapon number>

  Kinds are the fighter kinds (category 2) of boxtypes.names; the firing arc is written as in
  the ship SSD. The boxes record no damage: a fighter's damage is the shuttle's damage_taken.
**/
public class FighterSSD implements Serializable, SSDUserInterface {
    static final long serialVersionUID = -5243816092279137735L;

    /**
     * Kept in the order added; painting follows that order and hit-testing runs it backwards.
     */
    Vector boxes = new Vector();
    short boxSizeX;
    short boxSizeY;
    String imageFilename = "none";
    /**
     * Null means the image comes from imageFilename; setting the name or reading an image record
     * clears it.
     */
    ImageFileDefinition imageFileDefinition;
    boolean definitionMode;
    /**
     * Not serialized, so it is null after the object is read back.
     */
    transient Box selectedBox;

    public FighterSSD() {
    }

    /** Reads the records of a whole .fighter_def held in bytes. */
    public FighterSSD(byte[] bytes) {
        try {
            // processFighter closes the reader once all records are read or reading fails.
            processFighter(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes))));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public FighterSSD(String fileName, String baseDir, boolean loadAsResource) throws IOException {
        loadFighter(fileName, baseDir, loadAsResource);
    }

    public void setDefinitionMode(boolean definitionMode) {
        this.definitionMode = definitionMode;
    }

    /**
     * Replaces the boxes by those of the file. An image named "none" is the file's ssd_image
     * property.
     */
    public void loadFighter(String fileName, String baseDir, boolean loadAsResource) throws IOException {
        processFighter(SSD.openFile(fileName, baseDir, loadAsResource));
        // A file with no image record keeps the default "none", so its picture is also taken from
        // the file's own ssd_image property.
        if ("none".equals(imageFilename))
            imageFileDefinition = new EmbeddedImageFileDefinition(fileName, "ssd_image");
    }

    protected void processFighter(BufferedReader reader) throws IOException {
        Vector vec = new Vector();
        try {
            // Boxes collect in a new vector and replace the old ones only after every record is
            // read, so a failed read keeps the old boxes; image and box size, though, change as
            // their records arrive.
            SSD.readRecords(reader, "FighterSSD", line -> processLine(vec, line));
        } finally {
            reader.close();
        }
        boxes = vec;
        // The old selection pointed into the replaced vector, so it is dropped.
        selectedBox = null;
    }

    protected void processLine(Vector vec, String line) {
        Vector parts = SSD.splitTrimmed(line, ",");
        // The first field names the record; unknown names are ignored.
        String type = (String)parts.elementAt(0);
        if (type.equals("image")) {
            imageFilename = (String)parts.elementAt(1);
            // A new image name drops any image definition set earlier, so getImageFileDefinition
            // builds one from the name.
            imageFileDefinition = null;
        } else if (type.equals("boxsize")) {
            boxSizeX = Short.parseShort((String)parts.elementAt(1));
            boxSizeY = Short.parseShort((String)parts.elementAt(2));
        } else if (type.equals("box")) {
            // Fields are x, y, kind, arc, weapon number, and Box takes the arc before the kind; a
            // missing arc is converted from an empty string and a missing or empty weapon number
            // becomes 0, e.g. "box,10,20,5" gives a box at 10,20 of kind 5 with weapon 0.
            String weaponNum = parts.size() > 5 ? (String)parts.elementAt(5) : "";
            vec.addElement(new Box(Short.parseShort((String)parts.elementAt(1)),
                    Short.parseShort((String)parts.elementAt(2)),
                    SSD.convertStringToFiringArc(parts.size() > 4 ? (String)parts.elementAt(4) : ""),
                    Short.parseShort((String)parts.elementAt(3)),
                    weaponNum.length() == 0 ? 0 : Short.parseShort(weaponNum)));
        }
    }

    public void saveFighter(PrintWriter output) {
        SSD.saveHeader(output, imageFilename, boxSizeX, boxSizeY);
        for (int i = 0; i < boxes.size(); i++) {
            Box box = (Box)boxes.elementAt(i);
            // Fields are written in the same order processLine reads them.
            output.println(SSD.PREFIX + "box," + box.x + "," + box.y + "," + box.kind + ","
                    + SSD.getFiringArcString(box.firingArc) + "," + box.weaponNum);
        }
    }

    public String getImageFilename() {
        return imageFilename;
    }

    public void setImageFilename(String name) {
        imageFilename = name;
        imageFileDefinition = null;
    }

    public ImageFileDefinition getImageFileDefinition() {
        // With no definition, a new one is made from the name on each call and is not kept.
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

    public void setBoxSizeX(short size) {
        boxSizeX = size;
    }

    public int getBoxSizeY() {
        return boxSizeY;
    }

    public void setBoxSizeY(short size) {
        boxSizeY = size;
    }

    /** The box that covers the point, the last added first. */
    public Box findBoxByLocation(int x, int y) {
        // Searched from the last box, which paintBoxes draws over earlier ones, so the box on top
        // wins; scale 1 means x and y are in unscaled SSD units.
        for (int i = boxes.size() - 1; i >= 0; i--) {
            Box box = (Box)boxes.elementAt(i);
            if (SSD.boundRectangle(box.x, box.y, boxSizeX, boxSizeY, 1, 1).contains(x, y))
                return box;
        }
        return null;
    }

    /**
     * The boxes whose kind has the box type (SSD.BoxDefinition.getKindOfBox, e.g. 3 drone), in
     * weapon number order as added. Fighter boxes take no damage, so undamagedOnly drops none.
     */
    public Box[] findBoxByType(short type, boolean undamagedOnly) {
        Vector vec = new Vector();
        for (int i = 0; i < boxes.size(); i++) {
            Box box = (Box)boxes.elementAt(i);
            // Kinds without a box definition never match.
            SSD.BoxDefinition def = SSD.getBoxDefinition(box.kind);
            if (def != null && def.getKindOfBox() == type)
                vec.addElement(box);
        }
        Box[] result = new Box[vec.size()];
        vec.copyInto(result);
        return result;
    }

    public Box getSelectedBox() {
        return selectedBox;
    }

    public void setSelectedBox(Box box) {
        selectedBox = box;
    }

    public void addBox(int x, int y, int firingArc, short kind, short weaponNum) {
        // The int coordinates are cast to short, so values beyond 32767 wrap, e.g. 40000 becomes
        // -25536.
        boxes.addElement(new Box((short)x, (short)y, firingArc, kind, weaponNum));
    }

    public void removeBox(Box box) {
        boxes.removeElement(box);
        // Clearing the selection keeps it from pointing at a box that is no longer listed or
        // drawn.
        if (selectedBox == box)
            selectedBox = null;
    }

    public void nullify() {
        // Clears boxes, selection and image definition; the image name and box size stay.
        boxes = new Vector();
        selectedBox = null;
        imageFileDefinition = null;
    }

    public JComponent createUI(String pluginId, String baseDir, boolean loadAsResource) {
        return new FighterSSDComponent(this, baseDir, loadAsResource);
    }

    /**
     * In definition mode every box is outlined with its weapon number; the selected box is
     * framed in red.
     */
    public void paintBoxes(Graphics g, Rectangle clip, double scaleX, double scaleY) {
        for (int i = 0; i < boxes.size(); i++) {
            Box box = (Box)boxes.elementAt(i);
            Rectangle rect = SSD.boundRectangle(box.x, box.y, boxSizeX, boxSizeY, scaleX, scaleY);
            // Boxes wholly outside the clip are skipped; a null clip draws all.
            if (clip != null && !clip.intersects(rect))
                continue;
            if (definitionMode) {
                SSD.drawFrame(g, Color.green, rect, 1);
                // Weapon number 0, the default for records without one, is not drawn.
                if (box.weaponNum > 0) {
                    g.setColor(Color.blue);
                    g.drawString("" + box.weaponNum, rect.x + 1, rect.y + rect.height - 1);
                }
            }
            // Drawn in any mode, twice as wide as the definition outline.
            if (box == selectedBox)
                SSD.drawFrame(g, Color.red, rect, 2);
        }
    }

    /** One box of a fighter SSD. */
    public static class Box implements Serializable {
        static final long serialVersionUID = 3712057428116723398L;

        /**
         * Position in unscaled SSD units; the box size is the SSD's, shared by all boxes.
         */
        short x;
        short y;
        short kind;
        short weaponNum;
        int firingArc;

        public Box(short x, short y, int firingArc, short kind, short weaponNum) {
            this.x = x;
            this.y = y;
            this.firingArc = firingArc;
            this.kind = kind;
            this.weaponNum = weaponNum;
        }

        public int getX() {
            return x;
        }

        public void setX(short x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(short y) {
            this.y = y;
        }

        public int getKind() {
            return kind;
        }

        public int getWeaponNum() {
            return weaponNum;
        }
    }
}
