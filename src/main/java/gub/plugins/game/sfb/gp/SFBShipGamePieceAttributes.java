/*
 * Attributes of a ship. Setting the ship definition file loads the definition; its SSD, its EAF
 * (started at its first turn), the weapon box status built from the SSD, and any turn mode,
 * movement cost and type it names are taken. It also stores the expendable racks, option mounts,
 * counter prefix, PA panel groups and level, and the undo data of the last damage. Decoding takes
 * the counter prefix and definition file off the end of the encoded text and loads that definition
 * last.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.PaPanelUtil;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.ShipDefinition;
import gub.plugins.game.sfb.SystemBoxStatus;

import java.io.IOException;
import java.util.Vector;

/**
 * Attributes of a ship: the ship definition file and what it gives (SSD, EAF, turn mode,
 * movement cost, unit type), the expendable racks, PA panels and the undo data of damage.
 */
public class SFBShipGamePieceAttributes extends SFBMovingGamePieceAttributes
{
	static final long serialVersionUID = -6018312318432941727L;

	public SFBShipGamePieceAttributes()
	{
	}

	public SFBShipGamePieceAttributes(GamePiece gp)
	{
		super(gp);
	}

	public String getShipDefFilename()
	{
		return((String)getAttribute("ship_def_file"));
	}

	/**
	 * Reads the ship definition and takes its SSD, EAF and the turn mode, movement cost and
	 * type it names. A file that does not load leaves the ship without SSD and EAF.
	 */
	public void setShipDefFilename(String filename, String dir, boolean asResource)
	{
		// The filename is stored even when it is empty; an empty or null name leaves the earlier
		// SSD and EAF in place.
		setAttribute("ship_def_file",filename);
		if (filename == null || filename.length() == 0) return;
		setShipDefinition(new ShipDefinition(filename,dir,asResource));
	}

	/**
	 * The same with the file read through the plug-in's library cache; a file it does not give
	 * is printed and leaves the ship without a new SSD.
	 */
	public void setShipDefFilename(String filename)
	{
		// This version stores the name and asks the cache for it without first checking for an
		// empty name.
		setAttribute("ship_def_file",filename);
		try {
			setShipDefinition(new ShipDefinition(GUB.getGameLibraryCache(getPluginId()).get(filename)));
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	void setShipDefinition(ShipDefinition def)
	{
		// A definition without an SSD stores null here, and createSystemBoxStatus then returns
		// null too.
		setAttribute("SSD",def.getSSD());
		// the EAF starts at the first turn of the game
		if (def.getEaf() != null) def.getEaf().startTurn();
		setAttribute("eaf",def.getEaf());
		setSystemBoxStatus(createSystemBoxStatus(def.getSSD()));
		// Each of these is changed only when the definition names it, so otherwise the value set
		// before stays; a movement cost that is not a number makes Double.parseDouble throw.
		if (def.getProperty("turn_mode") != null) setTurnMode(def.getProperty("turn_mode"));
		if (def.getProperty("movement_cost") != null) setMovementCost(Double.parseDouble(def.getProperty("movement_cost")));
		if (def.getProperty("type") != null) setUnitType(def.getProperty("type"));
	}

	/**
	 * One status entry for each weapon box of the SSD, in box kind order; null without an SSD.
	 */
	static SystemBoxStatus[] createSystemBoxStatus(SSD ssd)
	{
		if (ssd == null) return(null);
		Vector list = new Vector();
		// Kinds 0 to 99 are searched; an SSD with no weapon boxes gives an empty array, not null.
		for (int kind = 0; kind < 100; kind++)
		{
			if (!SSD.isWeaponBox(kind)) continue;
			SSD.Box[] boxes = ssd.findBoxByKind(kind,false);
			for (int i = 0; boxes != null && i < boxes.length; i++)
				list.addElement(new SystemBoxStatus(boxes[i].getX(),boxes[i].getY(),kind,boxes[i].getFiringArc(),boxes[i].getLabel()));
		}
		SystemBoxStatus[] status = new SystemBoxStatus[list.size()];
		list.copyInto(status);
		return(status);
	}

	public SSD getSSD()
	{
		return((SSD)getAttribute("SSD"));
	}

	public Eaf getEaf()
	{
		return((Eaf)getAttribute("eaf"));
	}

	/**
	 * Stores the EAF again so its changes reach the other players.
	 */
	public void fireEafChange()
	{
		setAttribute("eaf",getEaf());
	}

	public String getRelatedCounterPrefix()
	{
		// An unset or empty prefix falls back to the race, so related counters are looked up by
		// race.
		if (getAttribute("counter_prefix") == null || "".equals(getAttribute("counter_prefix"))) return(getRace());
		return((String)getAttribute("counter_prefix"));
	}

	public Vector getDroneRacks()
	{
		return((Vector)getAttribute("drone_racks"));
	}

	public void setDroneRacks(Vector racks)
	{
		setAttribute("drone_racks",racks);
	}

	public Vector getPlasmaLaunchers()
	{
		return((Vector)getAttribute("plasma_launchers"));
	}

	public void setPlasmaLaunchers(Vector launchers)
	{
		setAttribute("plasma_launchers",launchers);
	}

	public Vector getPlasmaRacks()
	{
		return((Vector)getAttribute("plasma_racks"));
	}

	public void setPlasmaRacks(Vector racks)
	{
		setAttribute("plasma_racks",racks);
	}

	public String getOptionMounts()
	{
		return((String)getAttribute("option_mounts"));
	}

	public void setOptionMounts(String opts)
	{
		setAttribute("option_mounts",opts);
	}

	/**
	 * A ship whose groups were never set has one group "All" of the PA panels of its SSD, or none.
	 */
	public PaPanelUtil.PanelGroup[] getPanelGroups()
	{
		if (getAttribute("pa_panels") == null)
		{
			// Without an SSD no boxes are counted, and the result is an empty array.
			SSD.Box[] boxes = getSSD() == null ? new SSD.Box[0] : getSSD().findBoxByKind(PaPanelUtil.PANEL_KIND,false);
			int num = 0;
			// Panel positions are summed over all panel boxes: boxes of 3 and 4 give one group
			// "All" over panels 1 to 7.
			for (int i = 0; i < boxes.length; i++) num += boxes[i].getMaxNumOfBoxes();
			if (num == 0) return(new PaPanelUtil.PanelGroup[0]);
			// The default group is built anew on each call and is not stored.
			return(new PaPanelUtil.PanelGroup[] {new PaPanelUtil.PanelGroup("All",1,num)});
		}
		return((PaPanelUtil.PanelGroup[])getAttribute("pa_panels"));
	}

	/**
	 * Copies of the groups, to be edited without touching the stored ones.
	 */
	public PaPanelUtil.PanelGroup[] getPanelGroupsCopy()
	{
		PaPanelUtil.PanelGroup[] groups = getPanelGroups();
		PaPanelUtil.PanelGroup[] copy = new PaPanelUtil.PanelGroup[groups.length];
		for (int i = 0; i < groups.length; i++)
		{
			copy[i] = new PaPanelUtil.PanelGroup(groups[i].getName(),groups[i].getStartPanel(),groups[i].getEndPanel());
			// The status is carried over so the copy starts as the stored group is.
			copy[i].setStatus(groups[i].getStatus());
		}
		return(copy);
	}

	/**
	 * 0 off, 1 standard, 2 reinforced.
	 */
	public int getPanelLevel()
	{
		if (getAttribute("panel_level") == null) return(0);
		return(((Integer)getAttribute("panel_level")).intValue());
	}

	public void setPanelLevel(int level)
	{
		setAttribute("panel_level",new Integer(level));
	}

	public void setPanelGroups(PaPanelUtil.PanelGroup[] groups)
	{
		setAttribute("pa_panels",groups);
	}

	public void setUndoDamage(StringBuffer data)
	{
		setAttribute("undo_damage",data);
	}

	public StringBuffer getUndoDamage()
	{
		return((StringBuffer)getAttribute("undo_damage"));
	}

	/**
	 * The encoded form ends with "|ship definition|counter prefix"; both are taken off before the
	 * race and bpv. Returns false when there is no '|'.
	 */
	public boolean decode(String str, String pluginId)
	{
		if (str.indexOf("|") < 0) return(false);
		// With "rest|ship.def|Fed" the prefix is "Fed", the filename "ship.def" and the parent
		// decodes "rest".
		String prefix = str.substring(str.lastIndexOf("|")+1);
		str = str.substring(0,str.lastIndexOf("|"));
		String filename = str.substring(str.lastIndexOf("|")+1);
		str = str.substring(0,str.lastIndexOf("|"));
		boolean ret = super.decode(str,pluginId);
		setAttribute("counter_prefix",prefix);
		// The dir is null when no plug-in has the id.
		String dir = GUB.getGamePluginDefUsingId(pluginId) == null ? null : GUB.getGamePluginDefUsingId(pluginId).getDir();
		// Loading the definition last means a turn mode, movement cost or type it names replaces
		// what the decoded part set.
		setShipDefFilename(filename,dir,GUB.loadFilesAsResource());
		return(ret);
	}
}
