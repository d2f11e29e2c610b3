/*
 * Holds the layout of an EAF as three lists and a template path: weapon line names, non-weapon
 * line names, other raw lines, and the included template. loadDefinition fills these from a file,
 * saveDefinition writes them back in the same line syntax, and createJSon renders the same content
 * as a JSON string. The template path doubles as the EAF type, and getEafType and setEafType map
 * between paths and the type constants. The add methods skip names already present.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.exceptions.LoadFailedException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class EafDefinition implements Serializable {
    
    /**
     * Fixed so that serialized instances keep loading; changing it makes existing serialized data
     * unreadable.
     */
    static final long serialVersionUID = -547573477972989455L;
    
    /**
     * Default template, which getEafType reads as STANDARD. Load resets to it, so a file without
     * an !include line also yields STANDARD.
     */
    String templateFilename = "ships/template.eaf";
    /**
     * Holds names only. Load keeps the second comma field of each entry, and save regenerates the
     * WeaponN ref names from list position.
     */
    Vector weaponLines = new Vector();
    Vector nonWeaponLines = new Vector();
    
    /**
     * Lines outside any !set variable, kept as read and written back after the two name lists.
     */
    Vector additionalLines = new Vector();
    
    /**
     * Type codes, each tied to exactly one template path by setEafType and getEafType.
     */
    public static final int STANDARD = 0;
    public static final int TOURNAMENT = 1;
    public static final int ANDROMEDAN = 2;
    public static final int PF = 3;
    public static final int ORION_TWO_ENGINE = 4;
    public static final int ORION_THREE_ENGINE = 5;
    public static final int MWP = 6;
    public static final int GROUND_BASE = 7;
    public static final int BASE = 8;
    public static final int INTERCEPTOR = 9;
    public static final int PALLET = 10;
    public static final int NON_WEAPON_PALLET = 11;
    
    

    /**
     * A LoadFailedException is printed, not thrown. A missing file raises it before any field is
     * reset, so the object keeps its initial defaults.
     */
    public EafDefinition(String filename, String baseDir, boolean loadAsResource) {
        try {
            loadDefinition(filename,baseDir, loadAsResource);
        } catch (LoadFailedException e) {
            e.printStackTrace();
        }
    }
    
    public EafDefinition() {
        super();
    }

    public void loadDefinition(String filename, String baseDir, boolean loadAsResource)
    throws LoadFailedException {
        DelimitedFile file = 
            new DelimitedFile(Util.getFullPath(baseDir,filename,loadAsResource), ",", false, loadAsResource);
        try {
            file.readFileLinePrefix("EAF=");
        } catch (FileNotFoundException e) {
            throw new LoadFailedException(filename,e);
        }
        List lines = file.getLines();
        String variable = null;
        boolean continuation = false;
        // All state is reset here, so a second load replaces the previous content rather than
        // merging with it.
        weaponLines = new Vector();
        nonWeaponLines = new Vector();
        additionalLines = new Vector();
        templateFilename = "ships/template.eaf";
        for (int i = 0 ; i < lines.size() ; i++) {
            DelimitedLine dl = (DelimitedLine) lines.get(i);
            String preLine = dl.getPreParsedLine();
            // An !include line sets the template; if several appear, the last one wins.
            if (preLine.startsWith("!include ")) {
                templateFilename = preLine.substring("!include ".length()).trim(); 
            } else {
                // '!set name=rest' starts a variable. The name is everything before the first '='
                // exactly as written, and rest is handled as the variable's first entry. Without
                // '=', variable keeps its previous value.
                if (preLine.startsWith("!set ")) {
                    preLine = preLine.substring("!set ".length()).trim();
                    int index = preLine.indexOf("=");
                    if (index >= 0) {
                        variable = preLine.substring(0,index);
                        preLine = preLine.substring(index+1);
                    }
                }
                // A trailing backslash continues the current variable on the next line.
                if (preLine.endsWith("\\")) {
                    continuation = true;
                    preLine = preLine.substring(0,preLine.length()-1);
                } else {
                    continuation = false;
                }
                // Example: '!set weapons=Weapon1,Phaser,E' ending in a backslash sets variable to
                // weapons and adds Phaser. The next line 'Weapon2,Disruptor,E' still belongs to
                // weapons and adds Disruptor; variable then clears because that line has no
                // trailing backslash.
                if (variable != null) {
                    Vector parts = StringSplitter.splitString(preLine,",");
                    // Entries need more than two comma fields; shorter ones are dropped. Any name
                    // other than exactly 'weapons', such as 'weapons ' with a space, feeds the
                    // non-weapon list.
                    if (parts != null && parts.size() > 2) {
                        if (variable.equals("weapons")) {
                            addWeaponLine((String) parts.elementAt(1));
                        } else {
                            addNonWeaponLine((String) parts.elementAt(1));
                        }
                    }
                } else {
                    // Stores the line as read, not the trimmed preLine, so a '!set' without '=' is
                    // kept whole.
                    additionalLines.addElement(dl.getPreParsedLine());
                }
                if (!continuation) {
                    variable = null;
                }
            }
        }
    }
    
    /**
     * Writes the syntax loadDefinition reads, in this order: weapons, non-weapons, additional
     * lines, then the include. A null or empty list writes nothing.
     */
    public void saveDefinition(PrintWriter output) throws IOException {
        if (weaponLines != null) {
            for (int i = 0 ; i < weaponLines.size() ; i++) {
                output.print("EAF=");
                if (i == 0) {
                    output.print("!set weapons=");
                }
                // Example: weapons Phaser and Disruptor give 'EAF=!set weapons=Weapon1,Phaser,E'
                // with a trailing backslash, then 'EAF=Weapon2,Disruptor,E'.
                output.print("Weapon" + (i+1) + ",");
                output.print((String) weaponLines.elementAt(i));
                output.print(",E");
                // Every entry but the last ends in a backslash, so on reload each later line stays
                // in the same variable.
                if (i + 1 == weaponLines.size()) {
                    output.println("");
                } else {
                    output.println("\\");
                }
            }
        }
        
        if (nonWeaponLines != null) {
            for (int i = 0 ; i < nonWeaponLines.size() ; i++) {
                output.print("EAF=");
                if (i == 0) {
                    output.print("!set nonweapons=");
                }
                output.print("NonWeapon" + (i+1) + ",");
                output.print((String) nonWeaponLines.elementAt(i));
                output.print(",E");
                if (i + 1 == nonWeaponLines.size()) {
                    output.println("");
                } else {
                    output.println("\\");
                }
            }
        }
        if (additionalLines != null) {
            for (int i = 0 ; i < additionalLines.size() ; i++) {
                output.println("EAF=" + (String) additionalLines.elementAt(i));
            }
        }
        // The include is written last; load accepts it at any position.
        if (templateFilename != null) {
            output.println("EAF=!include " + templateFilename);
        }
    }

    
    /**
     * Builds one JSON object by string concatenation. Its lines array holds a weapons entry and a
     * nonweapons variable entry, each with one line object per name. Those use the same WeaponN or
     * NonWeaponN ref names and line type E as saveDefinition. One line object per additional line
     * follows, then the include entry.
     */
    public String createJSon() {
    	StringBuilder builder = new StringBuilder();
    	boolean added = false;
    	builder.append("{ \"lines\" : [");
        if (weaponLines != null) {
        	builder.append(" { \"type\" : \"variable\", ");
        	builder.append(" \"name\" : \"weapons\", \"value\" : ["); 
            for (int i = 0 ; i < weaponLines.size() ; i++) {
            	if ( i > 0)
            		builder.append(",");
            	builder.append(" { \"type\" : \"line\", \"ref_name\" : \"");
            	builder.append("Weapon" + (i+1));
            	builder.append("\",");
            	builder.append(" \"text\" : \"");
            	builder.append((String) weaponLines.elementAt(i));
            	builder.append("\",");
            	builder.append(" \"line_type\" : \"E\"}");
            }
            builder.append("]}");
            // Records that an element is already in the array, so a later block prefixes a comma.
            added = true;
        }
        if (nonWeaponLines != null) {
        	if (added)
        		builder.append(",");
        	builder.append(" {\"type\" : \"variable\", ");
          	builder.append(" \"name\" : \"nonweapons\", \"value\" : ["); 
            for (int i = 0 ; i < nonWeaponLines.size() ; i++) {
            	if (i > 0)
            		builder.append(",");
            	builder.append(" { \"type\" : \"line\", \"ref_name\" : \"");
            	builder.append("NonWeapon" + (i+1));
            	builder.append("\",");
            	builder.append(" \"text\" : \"");
            	builder.append((String) nonWeaponLines.elementAt(i));
            	builder.append("\",");
            	builder.append(" \"line_type\" : \"E\"}");
            }
            builder.append("]}");
        }
        if (additionalLines != null) {
        	if (added && additionalLines.size() > 0)
        		builder.append(",");
            for (int i = 0 ; i < additionalLines.size() ; i++) {
            	if (i > 0)
            		builder.append(",");
            	// Each additional line is split on commas into ref name, text, line type and an
            	// optional fourth field emitted as formulae. A line with fewer than three fields
            	// makes parts.get throw.
            	List<String> parts = Util.splitString((String) additionalLines.elementAt(i),',');
            	builder.append(" { \"type\" : \"line\", \"ref_name\" : \"");
            	builder.append(parts.get(0));
            	builder.append("\",");
            	builder.append(" \"text\" : \"");
            	builder.append(parts.get(1));
            	builder.append("\",");
            	builder.append(" \"line_type\" : \"");
            	builder.append(parts.get(2));
            	builder.append(" \"");
            	if (parts.size() > 3) {
            		builder.append(", \"formulae\" : \"");
            		builder.append(parts.get(3));
            		builder.append(" \"");
            	}
            	builder.append("}");

            }
        }
        if (templateFilename != null) {
        	if (added)
        		builder.append(",");
        	builder.append(" { \"type\" : \"include\", ");
        	builder.append(" \"name\" : \"");
        	builder.append(templateFilename);
        	builder.append("\"}");
        }
        builder.append("]}");
        return builder.toString();
    }
    
    /**
     * Returns the field itself, so changes made by the caller change this definition directly.
     */
    public Vector getWeaponLines() {
        return weaponLines;
    }

    /**
     * A name already present by equals is ignored, so existing order and count stay the same.
     */
    public void addWeaponLine(String name) {
        if (!weaponLines.contains(name)) {
            weaponLines.addElement(name);
        }
    }


    /**
     * Removes the first equal entry; an unknown name leaves the list unchanged.
     */
    public void removeWeaponLine(String name) {
        weaponLines.removeElement(name);
    }

    public Vector getNonWeaponLines() {
        return nonWeaponLines;
    }

    public void addNonWeaponLine(String name) {
        if (!nonWeaponLines.contains(name)) {
            nonWeaponLines.addElement(name);
        }
    }

    public void removeNonWeaponLine(String name) {
        nonWeaponLines.removeElement(name);
    }

    /**
     * @return the EAF type matching the included template, STANDARD if none matches
     */
    public int getEafType() {
        
        // Exact string comparison, so a path differing in case or directory also falls through to
        // STANDARD.
        if ("ships/andro.eaf".equals(templateFilename)) {
            return ANDROMEDAN;
        }
        if ("ships/tourney.eaf".equals(templateFilename)) {
            return TOURNAMENT;
        }
        if ("ships/pf.eaf".equals(templateFilename)) {
            return PF;
        }
        if ("ships/orion2.eaf".equals(templateFilename)) {
            return ORION_TWO_ENGINE;
        }
        if ("ships/orion3.eaf".equals(templateFilename)) {
            return ORION_THREE_ENGINE;
        }
        if ("ships/mwp.eaf".equals(templateFilename)) {
            return MWP;
        }
        if ("ships/ground.eaf".equals(templateFilename)) {
            return GROUND_BASE;
        }
        if ("ships/base.eaf".equals(templateFilename)) {
            return BASE;
        }
        if ("ships/interceptor.eaf".equals(templateFilename)) {
            return INTERCEPTOR;
        }
        if ("ships/pallet.eaf".equals(templateFilename)) {
            return PALLET;
        }
        if ("ships/non_weapon_pallet.eaf".equals(templateFilename)) {
            return NON_WEAPON_PALLET;
        }
        
        return STANDARD;
    }

    /**
     * @param type one of the EAF type constants
     */
    public void setEafType(int type) {
        // The inverse of getEafType: for every valid type, getEafType returns the same type
        // afterwards. Any other value throws and leaves the template unchanged.
        switch (type) {
			case STANDARD:
			    templateFilename = "ships/template.eaf";
			    break;
			case TOURNAMENT:
			    templateFilename = "ships/tourney.eaf";
			    break;
			case ANDROMEDAN:
			    templateFilename = "ships/andro.eaf";
			    break;
			case PF:
			    templateFilename = "ships/pf.eaf";
			    break;
			case ORION_TWO_ENGINE:
			    templateFilename = "ships/orion2.eaf";
			    break;
			case ORION_THREE_ENGINE:
			    templateFilename = "ships/orion3.eaf";
			    break;
			case MWP:
			    templateFilename = "ships/mwp.eaf";
			    break;
			case GROUND_BASE:
			    templateFilename = "ships/ground.eaf";
			    break;
			case BASE:
			    templateFilename = "ships/base.eaf";
			    break;
			case INTERCEPTOR:
			    templateFilename = "ships/interceptor.eaf";
			    break;
			case PALLET:
			    templateFilename = "ships/pallet.eaf";
			    break;
			case NON_WEAPON_PALLET:
			    templateFilename = "ships/non_weapon_pallet.eaf";
			    break;
			default:
			    throw new IllegalArgumentException("Eaf Type is invalid. Type = " + type);
        }
    }
}
