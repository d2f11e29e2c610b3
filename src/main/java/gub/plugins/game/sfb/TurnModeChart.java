/*
 * Loads a chart of named turn modes from a key=value file, where each value is a comma-separated
 * list of speed ranges such as "4-9" or "20+". loadChart builds one TurnMode per key, holding its
 * name and a SpeedRange array, and stores it in a map that getMode reads by name. SpeedRange
 * parses each piece and prints it back in the same form.
 */
package gub.plugins.game.sfb;

import gub.GUB;

import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import pd.pfranz.util.StringSplitter;
import pd.pfranz.util.ValueUtil;
import pd.sgbeal.file.DelimitedFile;

public class TurnModeChart {
    Map<String, TurnMode> turnModes = new HashMap<String, TurnMode>();
    
    
    /**
     * Reads the "="-delimited file into a hash, splits each value on commas, turns each piece into
     * a SpeedRange and registers one TurnMode per key. Only FileNotFoundException is caught, and
     * it yields an empty chart.
     */
    public static TurnModeChart loadChart(String filename) {
        TurnModeChart chart = new TurnModeChart();
        try {
            DelimitedFile file = new DelimitedFile(filename, "=", false, GUB.loadFilesAsResource());
            Hashtable hash = file.loadIntoHash();
            Enumeration e = hash.keys();
            while (e.hasMoreElements()) {
                String k = (String) e.nextElement();
                TurnMode tm = new TurnMode();
                tm.setTurnMode(k);
                List<String> values = StringSplitter.splitString((String) hash.get(k), ",");
                // If splitting returns null, the mode keeps a null range array but is still
                // registered under its key.
                if (values != null) {
                    SpeedRange[] ranges = new SpeedRange[values.size()];
                    for (int i = 0; i < values.size(); i++) {
                        ranges[i] = new SpeedRange(values.get(i));
                    }
                    tm.setMode(ranges);
                }
                chart.addMode(k, tm);
            }
        } catch (FileNotFoundException e) {}
        return chart;
    }
    
    protected void addMode(String mode, TurnMode tm) {
        turnModes.put(mode, tm);
    }
    
    /**
     * Returns null for a name that was not in the file.
     */
    public TurnMode getMode(String mode) {
        return turnModes.get(mode);
    }
    
    public static class TurnMode {
        private String turnMode;
        private SpeedRange[] mode;
        public String getTurnMode() {
            return turnMode;
        }
        public void setTurnMode(String turnMode) {
            this.turnMode = turnMode;
        }
        public SpeedRange[] getMode() {
            return mode;
        }
        public void setMode(SpeedRange[] mode) {
            this.mode = mode;
        }
    }
    
    public static class SpeedRange {
        private int start = -1;
        private int end = -1;
        
        public SpeedRange(String str) {
            processEntry(str);
        }
        
        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }
        
        /**
         * Accepts "N+" for an open range, leaving end at -1, or "N-M" for a closed one: "20+"
         * gives start 20 and end -1, and "4-9" gives 4 and 9. A trailing "+" is checked before any
         * "-", and null or any other form leaves both fields at -1.
         */
        public void processEntry(String str) {
            if (str == null)
                return;
            int index = str.indexOf("-");
            if (str.endsWith("+")) {
                start = ValueUtil.getIntValue(str.substring(0, str.length() - 1));
            } else if (index >= 0) {
                start = ValueUtil.getIntValue(str.substring(0, index));
                end = ValueUtil.getIntValue(str.substring(index + 1));
            }
        }
        
        /**
         * An end below zero is printed as open, so "20+" and "4-9" come back as the same text
         * processEntry accepts.
         */
        public String toString() {
            if (end < 0)
                return "" + start + "+";
            return "" + start + "-" + end;
        }
    }

}
