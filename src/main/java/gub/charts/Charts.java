package gub.charts;

import gub.GUB;

import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Vector;

import pd.pfranz.matrix.Matrix;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;
import pd.sgbeal.util.OrderedHash;

/**
 * @TODO bad things will happen if you load a weapons chart and a general chart with the same name.
 */
public class Charts {
    /**
     * maps an string chart type identifier to an <code>ChartType</code>
     */
    protected static OrderedHash chartTypes = new OrderedHash();

    /**
     * groups the charts of one chart type
     */
    static class ChartType {
        /**
         * maps an string group identifer to a vector of ids of charts in the group
         */
        public OrderedHash chartGroups = new OrderedHash();
        /**
         * maps an string chart identifier to a a <code>Chart</code>
         */
        public OrderedHash charts = new OrderedHash();
    }

    /**
     * File layout: leading rows with two or more fields are groups, each a name and then chart
     * ids. The first shorter row ends the groups. Each chart is then a header row (id, name,
     * optional image path), its data rows, and a closing short row.
     */
    public static void loadCharts(String type, String fileName) {
        // quit if we have already loaded this type of chart
        if (chartTypes.get(type) != null)
            return;
        // ensure that we have the type of chart defined
        ChartType ctype = new ChartType();
        // The type is registered before the file is read, so a failed or missing file leaves an
        // empty type that is never reloaded.
        chartTypes.put(type, ctype);
        DelimitedFile df = null;
        try {
            // data for each weapon
            String weaponId = null;
            String weaponName = null;
            String weaponChart = null;
            Vector weaponData = new Vector();
            boolean readingGroups = true;
            df = new DelimitedFile(fileName, ",", false, GUB.loadFilesAsResource());
            // load in the data on each chart
            df.readFile();
            for (int i = 0; i < df.getRowCount(); i++) {
                DelimitedLine row = df.getRow(i);
                if (readingGroups) {
                    // Only the first short row switches to chart reading; any later group-like
                    // rows are read as charts.
                    if (row.size() < 2) {
                        readingGroups = false;
                        row = null;
                        continue;
                    } else {
                        String group = row.elementAt(0);
                        Vector ids = new Vector();
                        for (int k = 1; k < row.size(); k++) {
                            String gId = row.elementAt(k).trim();
                            ids.addElement(gId);
                        }
                        ids.trimToSize();
                        ctype.chartGroups.put(group.trim(), ids);
                    }
                } else {
                    // a short line ends the current chart
                    if (row.size() < 2) {
                        // Data rows win over an image path given in the header. A header with no
                        // data rows and no image path adds no chart.
                        if (weaponData.size() > 0) {
                            ctype.charts.put(weaponId, new Chart(weaponId, weaponName, new Matrix(weaponData)));
                            weaponData = new Vector();
                        } else if (weaponChart != null) {
                            ctype.charts.put(weaponId, new Chart(weaponId, weaponName, weaponChart));
                            weaponData = new Vector();
                        }
                        // weaponName is not reset; the next header row always replaces it before
                        // it is used again.
                        weaponId = null;
                        weaponChart = null;
                    }
                    // start a new weapon
                    else if (weaponId == null) {
                        // Any row with two or more fields is a header while no chart is open, so a
                        // chart needs its closing short row before the next header.
                        weaponId = row.elementAt(0).trim();
                        weaponName = row.elementAt(1).trim();
                        if (row.size() > 2) {
                            weaponChart = row.elementAt(2).trim();
                        }
                    }
                    // add a row of chart data for the weapon
                    else {
                        // find empty fields
                        for (int j = 0; j < row.size(); j++) {
                            // Null fields become "" so the matrix never holds nulls.
                            if (row.elementAt(j) == null) {
                                row.setElementAt("", j);
                            }
                        }
                        // the row only including the weapon data, but are converted to a vector
                        weaponData.addElement(row.getVector());
                    }
                }
            }
            // store the last chart
            if (weaponData.size() > 0) {
                weaponData.trimToSize();
                ctype.charts.put(weaponId, new Chart(weaponId, weaponName, new Matrix(weaponData)));
            } else if (weaponChart != null) {
                ctype.charts.put(weaponId, new Chart(weaponId, weaponName, weaponChart));
            }
        } catch (FileNotFoundException fnf) {}
        ctype.chartGroups.trimToSize();
        ctype.charts.trimToSize();
    }

    /**
     * Returns null for a type never loaded; a loaded type whose file failed gives an empty
     * enumeration.
     */
    public static Enumeration getChartGroups(String type) {
        ChartType ctype = getChartType(type);
        if (ctype == null)
            return null;
        return ctype.chartGroups.getKeys().elements();
    }

    public static Vector getChartGroupIds(String type, String group) {
        ChartType ctype = getChartType(type);
        if (ctype == null)
            return null;
        return (Vector)ctype.chartGroups.get(group);
    }

    public static Enumeration getCharts(String type) {
        ChartType ctype = getChartType(type);
        if (ctype == null)
            return null;
        return ctype.charts.getKeys().elements();
    }

    public static Chart getChart(String type, String id) {
        ChartType ctype = getChartType(type);
        if (ctype == null)
            return null;
        return (Chart)ctype.charts.get(id);
    }

    protected static ChartType getChartType(String type) {
        return (ChartType)chartTypes.get(type);
    }
}
