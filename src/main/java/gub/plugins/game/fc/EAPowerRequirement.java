/*
 * Holds, per box type, a list of named energy requirements read from a definition file, kept in
 * static tables shared by all callers. loadEARequirements must run before the lookups, since
 * getStatusString and getRequirement read powerHash directly; it builds both the id-keyed table
 * and a list in file order, each entry parsed by processLine. getStatusString derives a type's
 * description array once and caches it in statusStrings.
 */
package gub.plugins.game.fc;

import gub.GUB;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class EAPowerRequirement {
    /**
     * Returned for types with no entry; not cached, so every miss checks powerHash again.
     */
    static final String[] EMPTY_LIST = new String[0];
    private int boxDefId;
    private PowerRequirement[] requirements;
    static Hashtable powerHash;
    static HashMap statusStrings = new HashMap();
    static List powerDefs;
    
    public static String[] getStatusString( int boxType ) {
        Integer key = new Integer(boxType);
        if (statusStrings.containsKey( key )) {
            return (String[])statusStrings.get( key );
        }
        if ( powerHash.containsKey( key )) {
            EAPowerRequirement reqs = (EAPowerRequirement)powerHash.get( key );
            String[] strs = new String[reqs.getRequirements().length];
            for (int i = 0; i < reqs.getRequirements().length; i++) {
                strs[ i ] = reqs.getRequirements()[ i ].getDescription();
            }
            statusStrings.put( key, strs );
            return strs;
        }
        return EMPTY_LIST;
    }
    
    public static List getPowerDefinitions() {
        return powerDefs;
    }
    
    public static EAPowerRequirement getRequirement( int boxType ) {
        return (EAPowerRequirement)powerHash.get( new Integer( boxType ));
    }
    
    /**
     * Loads only once: later calls return while powerHash is set. Each line is id=requirements; a
     * line that fails to parse is logged and skipped while the others still load. If the file is
     * missing, powerHash stays null and a later call tries again.
     */
    public static void loadEARequirements( String filename )
    {
        if ( powerHash != null )
            return;
        try {
            DelimitedFile file = new DelimitedFile( filename, "=", false, GUB.loadFilesAsResource() );
            file.readFile();
            powerHash = new Hashtable();
            powerDefs = new ArrayList();
            for ( int i = 0; i < file.getRowCount(); i++ ) {
                DelimitedLine dline = file.getDelimitedLine( i );
                if ( dline.size() >= 2 ) {
                    try {
                        EAPowerRequirement def;
                        Integer num = Integer.valueOf( (String)dline.getElementAt( 0 ) );
                        // The entry is stored only after processLine succeeds, so a bad energy
                        // value leaves no partial entry in either table.
                        def = new EAPowerRequirement( num.intValue() );
                        def.processLine( (String)dline.getElementAt( 1 ));
                        powerDefs.add( def );
                        powerHash.put( num, def );
                    }
                    catch ( Throwable t )
                    {
                        System.err.println( "Bad line = <"+dline.getElementAt(1)+">");
                        t.printStackTrace();
                    }
                    dline = null;
                }
            }
        } catch ( FileNotFoundException e ) {
            e.printStackTrace();
        }
    }
    
    public EAPowerRequirement( int boxType, PowerRequirement[] req ) {
        requirements = req;
        boxDefId = boxType;
    }
    
    /**
     * Requirements stay null until processLine is called.
     */
    public EAPowerRequirement( int boxType ) {
        boxDefId = boxType;
    }
    
    /**
     * Splits on commas, then each piece at its first '|' into description and energy; pieces
     * without '|' are skipped and the energy text is trimmed before parsing, so Fire|2.5,Move| 1
     * gives Fire with 2.5 and Move with 1.0. Replaces any earlier requirements.
     */
    public void processLine( String str ) {
        Vector parts = StringSplitter.splitString( str, "," );
        ArrayList entries = new ArrayList();
        for (int i = 0; i < parts.size(); i++) {
            String line = (String)parts.get( i );
            int index = line.indexOf("|");
            if ( index >= 0 )
                entries.add( new PowerRequirement( line.substring( 0, index ), Double.valueOf( line.substring( index + 1 ).trim() ).doubleValue() ) );
        }
        requirements = (PowerRequirement[])entries.toArray( new PowerRequirement[ 0 ] );
    }
    
    public int getBoxDefId() {
        return boxDefId;
    }
    
    public PowerRequirement[] getRequirements() {
        return requirements;
    }
    
    /**
     * One named requirement and its energy amount, as parsed from a description|amount piece.
     */
    public class PowerRequirement {
        private String description;
        private double energy;
        
        public PowerRequirement( String desc, double amt ) {
            setDescription( desc );
            setEnergy( amt );
        }
        
        public String getDescription() {
            return this.description;
        }
        
        public double getEnergy() {
            return this.energy;
        }
        
        public void setDescription( String description ) {
            this.description = description;
        }
        
        public void setEnergy( double energy ) {
            this.energy = energy;
        }
    }
}
