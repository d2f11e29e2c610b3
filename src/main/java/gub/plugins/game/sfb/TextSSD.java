/*
 * Parses a comma-separated ship record format into either individual Box objects or per-system
 * SystemBoxSummary objects, chosen by the definition mode inherited from SSD. Both loadShip
 * overloads hand a reader to processShip, which keeps only lines beginning with "TextSSD=" and
 * passes each record to processLine to append objects to one shared vector. That vector then
 * becomes either the inherited boxes array or summaryboxes, and the unused one is set to null. In
 * definition mode, summaries can be appended with addSummaryBox and written back by saveShip.
 * Display goes through a table component, not painting.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.exceptions.SaveFailedException;
import gub.plugins.game.sfb.exceptions.InvalidDefinitionMode;

import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

import pd.pfranz.util.ReaderUtil;

/*
  record format (only lines starting with "TextSSD=" are read):
  
  # of boxes, system type, designator (abbreviation), firing arc, possible hits...
  
  # of boxes:          number of boxes to create
  system type:         the kind of system the boxes represent.
  designator:          a designation for the box.
  firing arc:          what arc it can fire in.
  possible hits:       the remaining values; a value starting with $ sets the
                       section instead of adding a hit.
                       
**/
public class TextSSD extends SSD implements Serializable {
    static final long serialVersionUID = -2139470027284134064L;
    
    /**
     * Per-system summaries, filled only in definition mode by processShip or addSummaryBox;
     * loading outside definition mode sets this to null and stores the records in the inherited
     * boxes array instead.
     */
    public SystemBoxSummary[] summaryboxes;
    
    public TextSSD(boolean mode) {
        super(mode);
    }
    
    public TextSSD(String fileName, String baseDirectory, boolean loadAsResource) {
        super(fileName, baseDirectory, loadAsResource);
    }
    
    public TextSSD(byte[] data) {
        super(data);
    }
    
    /**
     * The arguments are not used: the UI is always a table component built over this SSD.
     */
    public JComponent createUI(String pluginId, String baseDirectory, boolean loadAsResource) {
        return new TextSSDComponent(this);
    }

    /**
     * Boxes in this text form have no screen positions, so lookup by location always returns null,
     * and paintBoxes likewise draws nothing.
     */
    public Box findBoxByLocation(int x, int y) {
        return null;
    }

    public void paintBoxes(Graphics g) {
    }

    /**
     * Outside definition mode the superclass derives the summary from the loaded boxes; in
     * definition mode the stored summaryboxes array itself is returned, so a caller changing its
     * elements changes this SSD.
     */
    public SystemBoxSummary[] createBoxSummary() {
        if (!getDefinitionMode())
            return super.createBoxSummary(SSD.SYSTEM_SUMMARY);
        return summaryboxes;
    }
    
    /**
     * The loadEmbeddedImage flag is ignored; the bytes are decoded with the platform default
     * charset and read as record lines.
     */
    public boolean loadShip(byte[] data, boolean loadEmbeddedImage) {
        BufferedReader buffer = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
        return processShip(buffer);
    }
    
    /**
     * Resolves the path through Util.getFullPath and hands the reader to processShip, which does
     * all filtering and parsing.
     */
    public boolean loadShip(String fileName, String baseDirectory, boolean loadAsResource) {
        BufferedReader reader = null;
        Vector vec = new Vector();
        String prefix = "TextSSD=";
        
        try {
            reader =
            new BufferedReader(
                    ReaderUtil.getReader(Util.getFullPath(baseDirectory, fileName, loadAsResource), loadAsResource));
        } catch (java.io.IOException ioe) {
            // If opening fails the reader stays null, so the first readLine in processShip throws
            // inside its try, which reports the error and returns false with a zero-length array
            // for the current mode.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
                reader = null;
            }
        }
        return processShip(reader);
    }
    
    /**
     * Collects every record into one vector and then copies it into the array for the current
     * mode. For example, outside definition mode the line "TextSSD=2,5,Ph,3" yields two Box
     * objects, while in definition mode it yields one summary.
     */
    public boolean processShip(BufferedReader reader) {
        Vector vec = new Vector();
        String prefix = "TextSSD=";
        String line = null;
        boolean result = true;
        
        try {
            while ((line = reader.readLine()) != null) {
                if (prefix != null) {
                    if (line.indexOf(prefix) != 0)
                        continue;
                    line = line.substring(prefix.length());
                }
	        	processLine(vec, line);
	        }
        } catch (Exception e) {
	        e.printStackTrace();
	        result = false;
	    }
        
        //need to handle sub-system type someway and sub-system parent
        
        if (vec.size() == 0) {
            boxes = null;
            summaryboxes = null;
        }
        // The vector holds SystemBoxSummary objects in definition mode and Box objects otherwise,
        // so the mode has to match the one processLine used for copyInto to fill the right array
        // type.
        if (getDefinitionMode()) {
            boxes=null;
            summaryboxes = new SystemBoxSummary[vec.size()];
            vec.copyInto(summaryboxes);
        }
        else {
            boxes = new Box[vec.size()];
            summaryboxes = null;
            vec.copyInto(boxes);
        }
        
        return result;
    }
    
    /**
     * Writes a "text_based=1" header and then the summaries; processShip skips that header because
     * it lacks the record prefix. PrintWriter hides write errors, so checkError turns them into an
     * exception, and any failure, including opening the file, is wrapped in SaveFailedException.
     */
    public void saveShip(String fileName, String baseDirectory) throws SaveFailedException {
        PrintWriter output=null;
        try {
            output = new PrintWriter(new FileOutputStream(Util.getFullPath(baseDirectory, fileName, false)));
            output.println("text_based=1");
            saveShip(output);
            if (output.checkError())
                throw new IOException("Error writing SSD data.");
        } catch (Exception e) {
            throw new SaveFailedException("Attempt at saving SSD data to baseDir: " + baseDirectory + " file: " + fileName + " failed.", e);
        } finally {
            // Closing in finally releases the file even when saving fails.
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {}
            }
        }
    }
    
    /**
     * Only summaryboxes are written, so an SSD loaded outside definition mode, where summaryboxes
     * is null, writes nothing here.
     */
    public void saveShip(PrintWriter output) throws java.io.IOException {
        if (summaryboxes != null) {
            for (int x=0;x<summaryboxes.length;x++) {
                summaryboxes[x].save(output);
            }
        }
    }
    
    /**
     * Reads fields by position: 0 box count, 1 kind, 2 designation text, 3 firing arc, then hit
     * values, where a "$" token sets section instead of adding a hit and the last such token wins.
     * For "3,5, Ph ,2,4,$7,9" it gets 3 boxes, kind 5, designation "Ph", arc 2, hits {4,9} and
     * section 7.
     */
    protected void processLine(Vector vec, String line) {
        StringTokenizer tokenizer=new StringTokenizer(line, ",");
        String num = null;
        Vector vecHits=new Vector();
        int i=0;
        int numOfBoxes=0;
        int value=0;
        int state=-1;
        int repairedAs=-1;
        int kind=-1;
        int firingArc=0;
        int section=-1;
        String designation=null;
        int[] possibleHits=null;
        
        while (tokenizer.hasMoreTokens()) {
            num = tokenizer.nextToken();
            // Field 2 is kept as raw text; every other field must be an integer without spaces, or
            // the NumberFormatException propagates to processShip.
            if (i!=2) {
                if (num.length()==0) {
                    value=-1;
                }
                else {
                    // The "$" marker is stripped before parsing so a section token yields its
                    // number.
                    if (num.startsWith("$")) {
                        value=Integer.parseInt(num.substring(1));
                    }
                    else {
                        value=Integer.valueOf(num).intValue();
                    }
                }
            }
            else
            {
                value=-1; //the designation is text and is not parsed
            }
            switch (i) {
                case 0: //number of boxes
                    numOfBoxes=value;
                    break;
                case 1: //kind
                    kind=value;
                    break;
                case 2: //designation
                    designation=num;
                    break;
                case 3: //firing arc
                    firingArc=value;
                    break;
                default:
                    if (num.startsWith("$")) {
                        section=value;
                    }
                    else {
                        vecHits.addElement(new Integer(value));
                    }
                    break;
            }
            i++;
        }
        
        // A record with no hit fields leaves possibleHits null rather than an empty array.
        if (vecHits.size() == 0)
            possibleHits=null;
        else {
            possibleHits=new int[vecHits.size()];
            for (i=0;i< vecHits.size();i++)
                possibleHits[i]=((Integer)vecHits.elementAt(i)).intValue();
        }
        
        if (designation != null)
            designation=designation.trim();
        
        // Definition mode keeps one summary per record; otherwise the record expands into
        // numOfBoxes separate Box objects, all given the same possibleHits array and a third
        // argument fixed at 1 where processLineForDebug passes the parsed state. A count of zero
        // or less adds nothing.
        if (getDefinitionMode()) {
            vec.addElement(new SystemBoxSummary(kind, designation, firingArc, numOfBoxes, possibleHits, section));
        }
        else {
            for (int j=0;j<numOfBoxes;j++) {
                //just add to the total vector the number of individual boxes
                vec.addElement(new Box(-1,
                        -1,
                        1,
                        designation,
                        firingArc,
                        repairedAs,
                        kind,
                        possibleHits,
                        section));
            }
        }
    }
    
    //this is a version of processLine which includes repair level and damage state.
    
    protected void processLineForDebug(Vector vec, String line) {
        // Uses six leading fields: 0 count, 1 kind, 2 designation, 3 state, 4 repaired as, 5
        // firing arc, then hits. Unlike processLine it parses tokens without stripping "$", leaves
        // the designation untrimmed and always builds Box objects whatever the definition mode.
        StringTokenizer tokenizer=new StringTokenizer(line, ",");
        String num = null;
        Vector vecHits=new Vector();
        int i=0;
        int numOfBoxes=0;
        int value=0;
        int state=-1;
        int repairedAs=-1;
        int kind=-1;
        int firingArc=0;
        int section=-1;
        String designation=null;
        int[] possibleHits=null;
        
        while (tokenizer.hasMoreTokens()) {
            num = tokenizer.nextToken();
            if (i!=2) {
                if (num.length()==0) {
                    value=-1;
                }
                else {
                    value=Integer.valueOf(num).intValue();
                }
            }
            else
            {
                value=-1; //the designation is text and is not parsed
            }
            switch (i) {
                case 0: //number of boxes
                    numOfBoxes=value;
                    break;
                case 1: //kind
                    kind=value;
                    break;
                case 2: //designation
                    designation=num;
                    break;
                case 3: //state
                    state=value;
                    break;
                case 4: //repaired as
                    repairedAs=value;
                    break;
                case 5: //firing arc
                    firingArc=value;
                    break;
                default:
                    if (num.startsWith("$")) {
                        section=value;
                    }
                    else {
                        vecHits.addElement(new Integer(value));
                    }
                    break;
            }
            i++;
        }
        
        if (vecHits.size() == 0)
            possibleHits=null;
        else {
            possibleHits=new int[vecHits.size()];
            for (i=0;i< vecHits.size();i++)
                possibleHits[i]=((Integer)vecHits.elementAt(i)).intValue();
        }
        
        // Every box from this record gets the parsed state and repairedAs values.
        for (int j=0;j<numOfBoxes;j++) {
            //just add to the total vector the number of individual boxes
            vec.addElement(new Box(-1,
                    -1,
                    state,
                    designation,
                    firingArc,
                    repairedAs,
                    kind,
                    possibleHits,
                    section));
        }
    }
    
    /**
     * Appends one summary by copying into an array one element longer, so each call costs time
     * proportional to the current count; it is allowed only in definition mode.
     */
    public void addSummaryBox(int kind,
            String designation,
            int firingArc,
            int numOfBoxes,
            int[] possibleHits,
            int section) throws InvalidDefinitionMode {
        if (!getDefinitionMode())
            throw new InvalidDefinitionMode();
        // A null array is replaced by a new one-element array.
        if (summaryboxes==null) {
            summaryboxes = new SystemBoxSummary[1];
            summaryboxes[0]=new SystemBoxSummary(kind,
                    designation,
                    firingArc,
                    numOfBoxes,
                    possibleHits,
                    section);
        }
        else {
            SystemBoxSummary[] newBoxes = new SystemBoxSummary[summaryboxes.length+1];
            System.arraycopy(summaryboxes, 0, newBoxes, 0, summaryboxes.length);
            newBoxes[summaryboxes.length] = new SystemBoxSummary(kind,
                    designation,
                    firingArc,
                    numOfBoxes,
                    possibleHits,
                    section);
            summaryboxes=newBoxes;
        }
    }
}
