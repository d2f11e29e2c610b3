/*
 * Keeps a ship piece's state in the inherited attribute map: trait lists as strings, damage tracks
 * as int arrays, track indexes, and weapon batteries as string arrays. setShipDefFilename loads a
 * ship card definition and copies its unit type, race, traits and tracks into the map. It also
 * keeps separate "original" hull, shield and tracking-trait values, so a card can show starting
 * against current state. damageShield and damageHull use up damage across track cells in order and
 * fire a piece change event only when a cell actually changed. decode splits off the trailing
 * definition filename, passes the rest to the parent decoder, then reloads that definition.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.GUB;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.starmada_nova.BatteryWeaponTracking;
import gub.plugins.game.starmada_nova.ShipCardDefinition;
import gub.plugins.game.starmada_nova.SpecialTrait;

import java.io.File;
import java.io.IOException;

public class StarmadaShipGamePieceAttributes extends StarmadaMovingGamePieceAttributes{
    
    static final long serialVersionUID = 8166493632022543313L;

    public StarmadaShipGamePieceAttributes(GamePiece gp){
        super(gp);
    }
    
    /**
     * Gives every key an empty or default value so the getters return non-null arrays and strings
     * before any definition is loaded; the parent's keys are set first.
     */
    protected void initAttributes(){
        super.initAttributes();
        setAttribute("special_traits", "");
        setAttribute("orignal_tracking_traits", "");
        setAttribute("tracking_traits", "");
        setAttribute("flipped_orientation", Boolean.FALSE);
        setAttribute("active_sensor", Boolean.TRUE);
        setAttribute("evasive_action", Boolean.FALSE);
        setAttribute("hull_index", new Integer(0));
        setAttribute("weapon_index", new Integer(0));
        setAttribute("engine_index", new Integer(0));
        setAttribute("hull_track", new int[]{});
        setAttribute("shield_track", new int[]{});
        setAttribute("original_hull_track", new int[]{});
        setAttribute("original_shield_track", new int[]{});
        setAttribute("engine_track", new int[]{});
        setAttribute("weapon_track", new int[]{});
        setAttribute("damage_track", new String[]{});
        setAttribute("weapon_batteries", new String[]{});
    }

    /**
     * Resolves the filename against the plugin directory, using the global setting that chooses
     * between loading from resources and loading from disk.
     */
    public void loadShipDefFilename(String filename){
        setShipDefFilename(getPluginDir(), filename, GUB.loadFilesAsResource());
    }
    
    /**
     * Returns at once when the same non-null filename is already set. Otherwise the filename is
     * stored before loading, so if the path check or loadDefinition throws, the stack trace is
     * printed and the attribute names the new file while every track keeps its previous value.
     * Hull and shield tracks are each set twice from the definition, once as current and once as
     * original.
     */
    public void setShipDefFilename(String baseDir, String filename, boolean loadAsResource){
        if (filename != null && filename.equals(getShipDefFilename())){
            //We don't need to recalculate
            return;
        }
        setAttribute("shipDefFile", filename);
        Util.debug("Starmada: setDef = " + filename);
        System.out.println("setDef filename = " + filename);
        System.out.println("setDef pluginId = " + getPluginId());
        try {
            // A null filename skips the directory check and goes straight to loadDefinition.
            if (filename != null && !isInsideDir(baseDir, filename)){
                throw new IOException("Ship definition file is outside of the plugin directory: " + filename);
            }
            ShipCardDefinition def = ShipCardDefinition.loadDefinition(baseDir, filename, loadAsResource);
            setUnitType(def.getUnitType());
            setRace(def.getRace());
            setSpecialTraitsList(def.getSpecialTraits());
            setOriginalTrackingTraitsList(def.getTrackingTraits());
            setTrackingTraitsList(def.getTrackingTraits());
            setEngineTrack(def.getThrustTrack());
            setWeaponTrack(def.getWeaponTrack());
            setHullTrack(def.getHullTrack());
            setShieldTrack(def.getShieldTrack());
            setOriginalHullTrack(def.getHullTrack());
            setOriginalShieldTrack(def.getShieldTrack());
            setWeaponBatteries(BatteryWeaponTracking.createBatteryWeaponTrackingArray(def.getBatteries()));
        } catch (IOException ioe){
            ioe.printStackTrace();
        }
    }

    public String getShipDefFilename(){
        return (String) getAttribute("shipDefFile");
    }

    /**
     * Canonicalizing both paths resolves ".." segments and symbolic links before the prefix test.
     * Example: base "/p/plugin" and filename "../x.def" give "/p/x.def", which does not start with
     * "/p/plugin/", so the result is false. A null or empty baseDir means the current directory.
     */
    private static boolean isInsideDir(String baseDir, String filename) throws IOException {
        File base = new File(baseDir == null || baseDir.length() == 0 ? "." : baseDir).getCanonicalFile();
        File target = new File(base, filename).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator stops a sibling such as "/p/plugin2/a" from matching base
        // "/p/plugin"; it also means a filename that resolves to the base directory itself returns
        // false.
        if (!basePath.endsWith(File.separator)){
            basePath += File.separator;
        }
        return target.getPath().startsWith(basePath);
    }

    public void setSpecialTraits(String val){
        setAttribute("special_traits", val);
    }

    public String getSpecialTraits(){
        return (String) getAttribute("special_traits");
    }

    /**
     * Each trait list is stored as one string from createTraitsString and parsed back by
     * processTraits on every read.
     */
    public void setSpecialTraitsList(SpecialTrait[] val){
        setAttribute("special_traits", SpecialTrait.createTraitsString(val));
    }

    public SpecialTrait[] getSpecialTraitsList(){
        return SpecialTrait.processTraits(getSpecialTraits());
    }

    public void setTrackingTraits(String val){
        setAttribute("tracking_traits", val);
    }

    public String getTrackingTraits(){
        return (String) getAttribute("tracking_traits");
    }

    public void setTrackingTraitsList(SpecialTrait[] val){
        setAttribute("tracking_traits", SpecialTrait.createTraitsString(val));
    }

    public SpecialTrait[] getTrackingTraitsList(){
        return SpecialTrait.processTraits(getTrackingTraits());
    }
    
    public void setOriginalTrackingTraits(String val){
        setAttribute("original_tracking_traits", val);
    }

    public String getOriginalTrackingTraits(){
        return (String) getAttribute("original_tracking_traits");
    }
    
    public void setOriginalTrackingTraitsList(SpecialTrait[] val){
        setAttribute("original_tracking_traits", SpecialTrait.createTraitsString(val));
    }

    public SpecialTrait[] getOriginalTrackingTraitsList(){
        return SpecialTrait.processTraits(getOriginalTrackingTraits());
    }

    /**
     * Reads the weapon track entry at the current weapon index, giving 0 for a null track or a
     * negative index; callers must keep the index below the track length or the array access
     * throws.
     */
    public int getCurrentWeaponModifier(){
        int[] track = getWeaponTrack();
        if (track == null){
            return 0;
        } 
        if (getWeaponIndex() < 0){
            return 0;    
        }
        return track[getWeaponIndex()];
    }
    
    public int getCurrentEngine(){
        int[] track = getEngineTrack();
        if (track == null){
            return 0;
        } 
        if (getEngineIndex() < 0){
            return 0;    
        }
        return track[getEngineIndex()];
    }
    
    /**
     * Shield and hull are read as the sum of all cells rather than one indexed entry, e.g. track
     * {3,2,0} gives 5.
     */
    public int getCurrentShield(){
        int[] track = getShieldTrack();
        if (track == null){
            return 0;
        }
        int total = 0;
        for (int c : track){
            total += c;
        }
        return total;
    }
    
    public int getCurrentHull(){
        int[] track = getHullTrack();
        if (track == null){
            return 0;
        }
        int total = 0;
        for (int c : track){
            total += c;
        }
        return total;
    }

    /**
     * Damage is taken from the first cell onward: a cell larger than the remaining amount is
     * reduced and ends the walk; otherwise the cell is emptied and its value subtracted. Example:
     * {3,2,4} with amt 4 empties cell 0 (amt becomes 1), then cell 1 drops to 1, giving {0,1,4}.
     * The array from getHullTrack is changed in place and never set back, so the change event is
     * what tells listeners.
     */
    public void damageHull(int amt){
        int[] track = getHullTrack();
        boolean change = false;
        if (track != null && amt > 0){
            int pos = 0;
            while (pos < track.length && amt != 0){
                if (track[pos] > amt){
                    track[pos] -= amt;
                    amt = 0;
                    change = true;
                } else {
                    amt -= track[pos];
                    if (track[pos] > 0){
                        change = true;
                    }
                    track[pos] = 0;
                }
                pos++;
            }
            if (change){
                fireHullTrackChange();
            }
        }
    }

    /**
     * Uses the same walk as damageHull but returns the damage still left after every cell is
     * empty. Example: {2,1} with amt 5 becomes {0,0} and returns 2. A null track or a non-positive
     * amount returns 0 and changes nothing.
     */
    public int damageShield(int amt){
        int[] track = getShieldTrack();
        boolean change = false;
        if (track != null && amt > 0){
            int pos = 0;
            while (pos < track.length && amt != 0){
                if (track[pos] > amt){
                    track[pos] -= amt;
                    amt = 0;
                    change = true;
                } else {
                    amt -= track[pos];
                    if (track[pos] > 0){
                        change = true;
                    }
                    track[pos] = 0;
                }
                pos++;
            }
            if (change){
                fireShieldTrackChange();
            }
            return amt;
        }
        return 0;
    }
    
    public boolean isFlippedOrientation(){
        return getBooleanAttribute("flipped_orientation", false);
    }

    public void setFlippedOrientation(boolean b){
        setAttribute("flipped_orientation", Boolean.valueOf(b));
    }

    public boolean isActiveSensor(){
        return getBooleanAttribute("active_sensor", true);
    }

    public void setActiveSensor(boolean b){
        setAttribute("active_sensor", Boolean.valueOf(b));
    }

    public boolean isEvasiveAction(){
        return getBooleanAttribute("evasive_action", true);
    }

    public void setEvasiveAction(boolean b){
        setAttribute("evasive_action", Boolean.valueOf(b));
    }

    /**
     * The weapon and engine indexes pick which track entry getCurrentWeaponModifier and
     * getCurrentEngine return.
     */
    public void setWeaponIndex(int val){
        setIntAttribute("weapon_index", val);
    }
    
    public int getWeaponIndex(){
        return getIntAttribute("weapon_index", 0);
    }
    
    public void setEngineIndex(int val){
        setIntAttribute("engine_index", val);
    }
    
    public int getEngineIndex(){
        return getIntAttribute("engine_index", 0);
    }
    
    public void setWeaponTrack(int[] val){
        setAttribute("weapon_track", val);
    }
    
    public int[] getWeaponTrack(){
        return (int[]) getAttribute("weapon_track");
    }
    
    public void setEngineTrack(int[] val){
        setAttribute("engine_track", val);
    }
    
    public int[] getEngineTrack(){
        return (int[]) getAttribute("engine_track");
    }
    
    public void setHullTrack(int[] val){
        setAttribute("hull_track", val);
    }
    
    public int[] getHullTrack(){
        return (int[]) getAttribute("hull_track");
    }

    public void setOriginalHullTrack(int[] val){
        setAttribute("original_hull_track", val);
    }
    
    public int[] getOriginalHullTrack(){
        return (int[]) getAttribute("original_hull_track");
    }

    public void fireHullTrackChange(){
        firePieceChangeEvent("hull_track");
    }
    
    public void setShieldTrack(int[] val){
        setAttribute("shield_track", val);
    }
    
    public int[] getShieldTrack(){
        return (int[]) getAttribute("shield_track");
    }

    public void setOriginalShieldTrack(int[] val){
        setAttribute("original_shield_track", val);
    }
    
    public int[] getOriginalShieldTrack(){
        return (int[]) getAttribute("original_shield_track");
    }

    public void fireShieldTrackChange(){
        firePieceChangeEvent("shield_track");
    }
    
    /**
     * Batteries are stored as a string array and rebuilt into BatteryWeaponTracking objects on
     * each getWeaponBatteries call.
     */
    public void setWeaponBatteries(BatteryWeaponTracking[] val){
        setAttribute("weapon_batteries", BatteryWeaponTracking.createBatteryWeaponTrackingStringArray(val));
    }

    public BatteryWeaponTracking[] getWeaponBatteries(){
        return BatteryWeaponTracking.createBatteryWeaponTrackingArray((String[]) getAttribute("weapon_batteries"));
    }
    
    public void setDamageTrack(String[] val){
        setAttribute("damage_track", val);
    }
    
    public String[] setDamageTrack(){
        return (String[]) getAttribute("damage_track");
    }

    /**
     * Input with no '|' returns false and leaves both the parent state and the definition
     * untouched. Example: "a|b|ships/x.def" passes "a|b" to the parent decoder and loads
     * "ships/x.def". The definition is loaded even when the parent decode returns false, and the
     * parent's result is returned.
     */
    public boolean decode(String s, String pluginId){
        if (s.indexOf("|") < 0) {
            return false;
        }
        // The ship def filename is the last '|' separated field
        String str = s.substring(s.lastIndexOf("|") + 1);
        boolean ret = super.decode(s.substring(0,s.lastIndexOf("|")), pluginId);
        loadShipDefFilename(str);
        return ret;
    }
}
