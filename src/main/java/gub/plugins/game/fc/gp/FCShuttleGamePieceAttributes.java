/*
 * Holds the attribute set of a shuttle or fighter piece on top of the moving-piece attributes.
 * Defaults are seeded in initAttributes, typed getters read them back with fallbacks, and a
 * fighter definition file can overwrite many of them. Either setFighterDefFilename overload
 * records the name and hands the parsed definition to processFighterDefinition. That method stores
 * the fighter SSD and copies the definition's properties through the shared ShuttleAttrConvertor,
 * so numbers arrive as Integer or Double. Ids in launch_unit_id and target are rendered as unit
 * labels for display.
 */
package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.gp.GamePiece;
import gub.gp.SimpleDefinition;
import gub.plugins.game.LibraryFileCache;
import gub.plugins.game.fc.FighterDefinition;
import gub.plugins.game.fc.FighterSSD;

import java.io.IOException;
import java.util.Vector;

/**
 * Attributes of a shuttle or fighter. A fighter gets its fighter SSD and its properties
 * (shuttle_type, max_speed, scaling, ...) from a fighter definition file.
 */
public class FCShuttleGamePieceAttributes extends FCMovingGamePieceAttributes
{
	static final long serialVersionUID = -2265405817702453930L;

	/**
	 * Chooses the form of the SSD image definition in processFighterDefinition, so it must be set
	 * before a definition is loaded to have any effect.
	 */
	boolean libraryBased = false;

	public FCShuttleGamePieceAttributes(GamePiece gp) {
		super(gp);
	}

	/**
	 * Seeds every key the getters read, so a fresh piece has values before any definition is
	 * loaded. Damage and warhead start at 0, max_speed at 8 and scaling at 1.0.
	 */
	protected void initAttributes()
	{
		super.initAttributes();
		setAttribute("shuttle_type", "Admin");
		setAttribute("mission", "Manned");
		setAttribute("impulse_launched", "?.?");
		setAttribute("launch_unit_id", "");
		setAttribute("special_orders", "");
		setAttribute("target", "");
		setAttribute("damage_taken", new Integer(0));
		setAttribute("warhead_strength", new Integer(0));
		setAttribute("shuttle_bay", new Integer(0));
		setAttribute("max_speed", new Integer(8));
		setAttribute("squadron_name", "");
		setAttribute("fighterDefFile", "");
		setAttribute("launched_drones", Boolean.FALSE);
		setAttribute("scaling", new Double(1.0));
		// The value is one comma-separated string of keys, here two of the info columns listed
		// below.
		setAttribute("hidden", "special_orders,warhead_strength");
		setAttribute("unit_type", "Shuttle");
	}

	public Vector getInfoColumns()
	{
		// The shuttle keys are appended after the parent's columns, so the parent's columns keep
		// their positions.
		Vector vec = super.getInfoColumns();
		vec.addElement("shuttle_type");
		vec.addElement("mission");
		vec.addElement("squadron_name");
		vec.addElement("impulse_launched");
		vec.addElement("launch_unit_id");
		vec.addElement("damage_taken");
		vec.addElement("target");
		vec.addElement("special_orders");
		vec.addElement("warhead_strength");
		return vec;
	}

	/**
	 * launch_unit_id and target hold unit ids, shown as unit labels.
	 */
	public String getFormattedAttribute(String key)
	{
		Object o = getAttribute(key);
		// Only the two id keys are converted, and only when they hold a value, which must be a
		// String id. Every other key falls through to the parent's formatting.
		if (o != null && (key.equals("launch_unit_id") || key.equals("target")))
			return getUnitLabel((String) o);
		return super.getFormattedAttribute(key);
	}

	public String getShuttleType() { return (String) getAttribute("shuttle_type"); }
	public void setShuttleType(String type) { setAttribute("shuttle_type", type); }

	public String getMission() { return (String) getAttribute("mission"); }
	public void setMission(String mission) { setAttribute("mission", mission); }

	public String getImpulseLaunched() { return (String) getAttribute("impulse_launched"); }
	public void setImpulseLaunched(String impulse) { setAttribute("impulse_launched", impulse); }

	public String getSpecialOrders() { return (String) getAttribute("special_orders"); }
	public void setSpecialOrders(String orders) { setAttribute("special_orders", orders); }

	public String getTarget() { return (String) getAttribute("target"); }
	public void setTarget(String target) { setAttribute("target", target); }

	public String getLaunchUnitId() { return (String) getAttribute("launch_unit_id"); }
	public void setLaunchUnitId(String id) { setAttribute("launch_unit_id", id); }

	public int getDamageTaken() { return getIntAttribute("damage_taken", 0); }
	public void setDamageTaken(int damage) { setIntAttribute("damage_taken", damage); }

	/** The speed a launched shuttle starts at. */
	public int getMaxSpeed() { return getIntAttribute("max_speed", 8); }

	public int getWarheadStrength() { return getIntAttribute("warhead_strength", 0); }
	public void setWarheadStrength(int strength) { setIntAttribute("warhead_strength", strength); }

	/** The 1-based bay of the launching ship; 0 for none. */
	public int getShuttleBay() { return getIntAttribute("shuttle_bay", 0); }
	public void setShuttleBay(int bay) { setIntAttribute("shuttle_bay", bay); }

	public String getSquadronName() { return getStringAttribute("squadron_name", ""); }
	public void setSquadronName(String name) { setAttribute("squadron_name", name); }

	public boolean getLaunchedDrones() { return getBooleanAttribute("launched_drones", false); }
	public void setLaunchedDrones(boolean launched) { setAttribute("launched_drones", Boolean.valueOf(launched)); }

	public double getScaling() { return getDoubleAttribute("scaling", 1.0); }

	public FighterSSD getFighterSSD() { return (FighterSSD) getAttribute("fighter_ssd"); }

	public void setLibraryBased(boolean b) { libraryBased = b; }

	public String getFighterDefFilename() { return (String) getAttribute("fighterDefFile"); }

	/**
	 * Loads the fighter definition through the plug-in's library cache. Setting the current name
	 * again does nothing.
	 */
	public void setFighterDefFilename(String filename)
	{
		// Setting the same non-null name again returns early, so the definition is not reloaded. A
		// null name never matches and always goes on to load.
		if (filename != null && filename.equals(getFighterDefFilename()))
			return;
		// The name is stored before loading. If the load fails or yields no SSD, the new name
		// stays recorded while the earlier SSD and properties remain.
		setAttribute("fighterDefFile", filename);
		LibraryFileCache cache = GUB.getGameLibraryCache(getPluginId());
		try {
			// The definition is built from the file contents held in the plug-in's library cache.
			// An IOException is only printed, leaving everything but the name unchanged.
			FighterDefinition def = new FighterDefinition(cache.get(filename));
			def.setFilename(filename);
			processFighterDefinition(def);
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void setFighterDefFilename(String filename, String baseDir, boolean loadAsResource)
	{
		// Same early return as the single-argument form. Here the definition is built from
		// filename, baseDir and loadAsResource rather than from the library cache.
		if (filename != null && filename.equals(getFighterDefFilename()))
			return;
		setAttribute("fighterDefFile", filename);
		processFighterDefinition(new FighterDefinition(filename, baseDir, loadAsResource));
	}

	/**
	 * Takes the definition's fighter SSD and copies its properties to the attributes.
	 */
	protected void processFighterDefinition(FighterDefinition def)
	{
		FighterSSD ssd = def.getSSD();
		// Without an SSD nothing is copied, not even the definition's other properties.
		if (ssd == null)
			return;
		// The image definition is attached only when the definition carries an encoded image;
		// libraryBased is passed along to pick its form.
		if (def.getEncodedImage() != null)
			ssd.setImageFileDefinition(def.getImageFileDefinition(libraryBased));

		// ssd_image is excluded so the image data is not copied into the attributes. It reaches
		// the SSD only through the image definition above.
		Vector exclude = new Vector();
		exclude.addElement("ssd_image");
		def.transferPropsToAttrs(this, exclude, convertor);
		// Stored last, after the properties, so getFighterSSD returns null until a definition with
		// an SSD has been processed.
		setAttribute("fighter_ssd", ssd);
	}

	/** Numbers of the definition become Integer or Double attributes. */
	public static class ShuttleAttrConvertor extends SimpleDefinition.Convertor
	{
		/**
		 * Trims and parses the three integer keys and scaling. For example, " 16 " for max_speed
		 * becomes Integer 16 and "0.5" for scaling becomes Double 0.5, while any other key is
		 * returned unchanged. A non-numeric value throws NumberFormatException, and the value must
		 * already be a String.
		 */
		public Object convertToAttr(String attr, Object obj)
		{
			if ("max_speed".equals(attr) || "bpv".equals(attr) || "warhead_strength".equals(attr))
				return Integer.valueOf(((String) obj).trim());
			if ("scaling".equals(attr))
				return Double.valueOf(((String) obj).trim());
			return obj;
		}
	}

	/**
	 * One stateless instance is shared by every piece for the property transfer.
	 */
	protected static ShuttleAttrConvertor convertor = new ShuttleAttrConvertor();
}
