/*
 * Keeps an energy allocation form built from EAF lines. processLines expands includes and named
 * sets into EafLine rows and groups, and each turn is one String array holding a value per line.
 * startTurn copies the hand-entered values forward and drops the oldest turn beyond MAX_TURNS;
 * setValue edits the newest turn. After every change, calculate builds a BeanShell interpreter
 * with the line refs, the previous turn's values and the group sums, then evaluates the computed
 * lines in row order.
 */
package gub.plugins.game.sfb;

import gub.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bsh.EvalError;
import bsh.Interpreter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * The energy allocation form of a ship: its lines, read from the EAF= lines of a ship or template
 * file, and one column of values a turn.
 * <p>
 * A line is "ref,text,type[,formula]". Type E is allocated at the start of the turn, D may also
 * change during the turn, C is computed by its formula. "!include file" reads a template there,
 * "!set name=ref,text,type\" (backslash: more lines follow) gives a group of lines that the
 * template places with "$name". A formula is a BeanShell expression over the refs of the lines
 * above it (their numbers in this turn), prev_ref (in the turn before, 0 in the first) and the
 * group names (the sum of the group's lines).
 */
public class Eaf implements Serializable {

    static final long serialVersionUID = 4410295385274920331L;

    /** Older turns are dropped, so the form sent along with its ship stays small. */
    static final int MAX_TURNS = 10;

    /** Where the includes of a ship given as bytes are found, as resources. */
    static final String DATA_DIR = "data/sfbol";

    /**
     * Matches a leading number: " -3.5 units" gives -3.5, and ".5" and "7." also match.
     */
    static final Pattern NUMBER = Pattern.compile("^\\s*[-+]?(\\d+\\.?\\d*|\\.\\d+)");

    Vector lines = new Vector();
    /** Group name to the refs of its lines. */
    HashMap groups = new HashMap();
    /** One String[] of values a turn, the oldest first. */
    Vector turns = new Vector();
    /**
     * Counts the turns dropped from the front; getValue takes absolute turn numbers and subtracts
     * this to find the index.
     */
    int turnOffset = 0;
    boolean duringTurn = false;

    public Eaf() {
    }

    /**
     * Reads the EAF= lines of a ship file's contents; includes are resources of the sfb data
     * directory.
     */
    public Eaf(byte[] shipData) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(shipData), "UTF-8"));
            Vector text = new Vector();
            String line;
            while ((line = in.readLine()) != null) {
                // Only lines starting with EAF= at the first column are kept, with the prefix
                // removed.
                if (line.startsWith("EAF=")) {
                    text.add(line.substring(4));
                }
            }
            // The sets map starts empty for each form and is passed down into included files, so a
            // set defined in one file can be used after it in another.
            processLines(text, new HashMap(), DATA_DIR, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the EAF= lines of the file; a file that cannot be read is printed and gives an empty
     * form.
     */
    public Eaf(String template, String baseDir, boolean asResource) {
        try {
            readFile(template, new HashMap(), baseDir, asResource);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void readFile(String filename, Map sets, String baseDir, boolean asResource)
            throws FileNotFoundException {
        DelimitedFile file = new DelimitedFile(Util.getFullPath(baseDir, filename, asResource), ",", false, asResource);
        file.readFileLinePrefix("EAF=");
        List rows = file.getLines();
        Vector text = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            text.add(((DelimitedLine) rows.get(i)).getPreParsedLine());
        }
        processLines(text, sets, baseDir, asResource);
    }

    protected void processLines(Vector text, Map sets, String baseDir, boolean asResource)
            throws FileNotFoundException {
        Vector set = null;
        for (int i = 0; i < text.size(); i++) {
            String line = ((String) text.elementAt(i)).trim();
            if (line.startsWith("!include ")) {
                // Includes are read recursively at this point, so their lines land in the order of
                // the include.
                readFile(line.substring("!include ".length()).trim(), sets, baseDir, asResource);
                continue;
            }
            if (line.startsWith("!set ")) {
                // Example: "!set weapons=ph1,Phaser 1,E\" names the set weapons and keeps
                // "ph1,Phaser 1,E" as its first line. The trailing backslash keeps collecting the
                // following lines into the set.
                int index = line.indexOf('=');
                set = new Vector();
                sets.put(line.substring("!set ".length(), index).trim(), set);
                line = line.substring(index + 1);
            }
            boolean more = line.endsWith("\\");
            if (more) {
                line = line.substring(0, line.length() - 1);
            }
            // Set lines are only stored here; they become form lines where a $name places them.
            if (set != null) {
                set.add(line);
                if (!more) {
                    set = null;
                }
            } else if (line.startsWith("$")) {
                // Each $name adds copies of the set's lines and maps the group to their refs. An
                // unknown name makes an empty group that sums to 0. Placing the same name twice
                // adds the lines twice, and the group keeps only the last refs.
                String name = line.substring(1).trim();
                Vector refs = new Vector();
                groups.put(name, refs);
                Vector members = (Vector) sets.get(name);
                for (int j = 0; members != null && j < members.size(); j++) {
                    EafLine l = addLine((String) members.elementAt(j));
                    if (l != null) {
                        refs.add(l.ref);
                    }
                }
            } else {
                addLine(line);
            }
        }
    }

    /** Lines of fewer than three fields are left out. */
    protected EafLine addLine(String text) {
        List parts = Util.splitString(text, ',');
        if (parts.size() < 3) {
            return null;
        }
        String formula = null;
        if (parts.size() > 3) {
            // The formula is everything after the third comma, so it may itself contain commas.
            // Example: "a,Total,C,b+c" gives formula "b+c".
            int index = text.indexOf(',', text.indexOf(',', text.indexOf(',') + 1) + 1);
            formula = text.substring(index + 1).trim();
        }
        EafLine line = new EafLine(((String) parts.get(0)).trim(), ((String) parts.get(1)).trim(),
                ((String) parts.get(2)).trim(), formula);
        lines.add(line);
        return line;
    }

    /**
     * Adds a turn after the others, with the values allocated in the turn before.
     */
    public void startTurn() {
        String[] values = new String[lines.size()];
        if (turns.size() > 0) {
            String[] prev = (String[]) turns.lastElement();
            for (int i = 0; i < values.length; i++) {
                // Computed lines start as null and are filled in by calculate.
                if (!getLine(i).isComputed()) {
                    values[i] = prev[i];
                }
            }
        }
        turns.add(values);
        // The previous turn must still be held to compute this one.
        if (turns.size() > MAX_TURNS) {
            turns.removeElementAt(0);
            turnOffset++;
        }
        duringTurn = false;
        calculate();
    }

    public void setValue(String ref, String value) {
        setValue(getLineNo(ref), value);
    }

    /**
     * Sets the value of the line in the current turn; computed lines are left as they are.
     */
    public void setValue(int row, String value) {
        if (turns.size() == 0) {
            throw new IllegalStateException("No turn started");
        }
        // Writing to a computed line is ignored silently, with no recalculation.
        if (getLine(row).isComputed()) {
            return;
        }
        ((String[]) turns.lastElement())[row] = value;
        calculate();
    }

    /**
     * The value of the line in the current turn; null before the first turn.
     */
    public String getValue(String ref) {
        if (turns.size() == 0) {
            return null;
        }
        return getValue(getLineNo(ref), turnOffset + turns.size() - 1);
    }

    /**
     * @param turn counted from the form's first turn, 0 being it
     */
    public String getValue(int row, int turn) {
        // Example: with turnOffset 3, turn 5 is index 2; asking for a dropped turn gives an index
        // out of range.
        return ((String[]) turns.elementAt(turn - turnOffset))[row];
    }

    public EafLine getLine(int row) {
        return (EafLine) lines.elementAt(row);
    }

    /**
     * The row of the line with the ref; IllegalArgumentException for an unknown one.
     */
    public int getLineNo(String ref) {
        // Linear search; when refs repeat, the first line with the ref wins.
        for (int i = 0; i < lines.size(); i++) {
            if (getLine(i).ref.equals(ref)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No EAF line " + ref);
    }

    public int getNumberOfLines() {
        return lines.size();
    }

    /** The number of turns held. */
    public int getNumberOfTurns() {
        return turns.size();
    }

    /** How many turns at the start were dropped. */
    public int getTurnOffset() {
        return turnOffset;
    }

    /** The index of the current turn among those held; -1 before the first. */
    public int getTurnIndex() {
        return turns.size() - 1;
    }

    public boolean isModifiableDuringTurn(int row) {
        return getLine(row).type.equals("D");
    }

    public boolean getDuringTurn() {
        return duringTurn;
    }

    /**
     * Set once the allocation is submitted; then only type D lines may change.
     */
    public void setDuringTurn(boolean duringTurn) {
        this.duringTurn = duringTurn;
    }

    /**
     * Recomputes the computed lines of the current turn, in their order.
     */
    protected void calculate() {
        String[] values = (String[]) turns.lastElement();
        String[] prev = turns.size() > 1 ? (String[]) turns.elementAt(turns.size() - 2) : null;
        // A new interpreter each time, so no variable from an earlier calculation carries over.
        Interpreter interp = new Interpreter();
        try {
            for (int i = 0; i < values.length; i++) {
                EafLine line = getLine(i);
                // prev_ variables are set for every line, computed or not; without a previous turn
                // they are 0.
                interp.set("prev_" + line.ref, prev == null ? 0.0 : toNumber(prev[i]));
                if (!line.isComputed()) {
                    // Computed lines get a variable only once their own formula has been
                    // evaluated, in row order, so a formula sees only the computed lines above it.
                    interp.set(line.ref, toNumber(values[i]));
                }
            }
            // Group sums are set before any formula and again after each one, so a group
            // containing a computed line includes that line once it is done.
            setGroupSums(interp, values);
        } catch (EvalError e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < values.length; i++) {
            EafLine line = getLine(i);
            if (!line.isComputed()) {
                continue;
            }
            try {
                double value = ((Number) interp.eval(line.formula)).doubleValue();
                interp.set(line.ref, value);
                // Whole results are shown without decimals (12.0 becomes "12"); others are rounded
                // to three places.
                values[i] = value == Math.rint(value) ? "" + (long) value : "" + Util.round(value, 3);
                setGroupSums(interp, values);
            } catch (EvalError e) {
                System.out.println("EAF line " + line.ref + ": " + e.getMessage());
                // A failed formula leaves its ref unset, so formulas further down that use it fail
                // as well. #ERR then counts as 0 in group sums.
                values[i] = "#ERR";
            }
        }
    }

    /** Sets each group name to the sum of its lines' current values. */
    private void setGroupSums(Interpreter interp, String[] values) throws EvalError {
        for (Object name : groups.keySet()) {
            double sum = 0;
            Vector refs = (Vector) groups.get(name);
            for (int j = 0; j < refs.size(); j++) {
                // toNumber turns null, #ERR and text without a leading number into 0.
                sum += toNumber(values[getLineNo((String) refs.elementAt(j))]);
            }
            interp.set((String) name, sum);
        }
    }

    /** The number a value starts with, as "12.0i" gives 12; 0 if none. */
    static double toNumber(String value) {
        if (value == null) {
            return 0;
        }
        Matcher m = NUMBER.matcher(value);
        return m.find() ? Double.parseDouble(m.group().trim()) : 0;
    }

    /**
     * One form line: a ref used as the variable name, a display name, type E, D or C, and for C
     * lines a formula.
     */
    public static class EafLine implements Serializable {
        static final long serialVersionUID = -2385719404662358103L;

        String ref;
        String name;
        String type;
        String formula;

        EafLine(String ref, String name, String type, String formula) {
            this.ref = ref;
            this.name = name;
            this.type = type;
            this.formula = formula;
        }

        public String getName() {
            return name;
        }

        /**
         * Only type C is computed; every other type, including unknown ones, is entered by hand.
         */
        public boolean isComputed() {
            return type.equals("C");
        }
    }
}
