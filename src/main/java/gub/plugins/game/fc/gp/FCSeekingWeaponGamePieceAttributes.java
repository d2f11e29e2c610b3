/*
 * Attribute map for seeking weapon pieces. initAttributes seeds the defaults, getInfoColumns
 * appends the extra keys, and typed accessors wrap single keys. getFormattedAttribute shows unit
 * labels for the launcher and target IDs. decode strips a trailing "|type" suffix before
 * delegating to the parent.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class FCSeekingWeaponGamePieceAttributes extends FCMovingGamePieceAttributes
{
	static final long	serialVersionUID	= 7801736478391736764L;

	public FCSeekingWeaponGamePieceAttributes(GamePiece gp) {
		super(gp);
	}

	protected void initAttributes()
	{
		super.initAttributes();
		setAttribute("seeking_type", "");
		setAttribute("type", "");
		setAttribute("complete_loadout", "");
		setAttribute("special_orders", "");
		setAttribute("target", "You");
		setAttribute("type_def_line", "");
		setAttribute("launched_from", "");
		setAttribute("impulse_launched", "?.?");
		setAttribute("launch_unit_id", "?.?");
		setAttribute("damage_taken", new Integer(0));
		setAttribute("warhead_strength", new Integer(0));
		// The "hidden" value is a comma-separated key list, and it includes pseudo, which gets no
		// default among these keys.
		setAttribute("hidden", "special_orders,pseudo,complete_loadout,warhead_strength");
		setAttribute("unit_type", "Seeking Weapon");
		// The default of 32 is the highest base speed that the piece's Change Speed dialog
		// accepts.
		setBaseSpeed(32);
	}

	public Vector getRevealColumns()
	{
		Vector vec = super.getRevealColumns();
		return vec;
	}

	public Vector getInfoColumns()
	{
		Vector vec = super.getInfoColumns();
		vec.addElement("impulse_launched");
		vec.addElement("launch_unit_id");
		vec.addElement("launched_from");
		vec.addElement("damage_taken");
		vec.addElement("type");
		vec.addElement("complete_loadout");
		vec.addElement("target");
		vec.addElement("special_orders");
		vec.addElement("pseudo");
		vec.addElement("warhead_strength");

		return vec;
	}

	public String getTarget()
	{
		return (String) getAttribute("target");
	}

	public void setTarget(String target)
	{
		setAttribute("target",target);
	}

	public String getTypeDefLine()
	{
		return (String) getAttribute("type_def_line");
	}

	public void setTypeDefLine(String typeDefLine)
	{
		setAttribute("type_def_line",typeDefLine);
	}

	public String getSeekingWeaponType()
	{
		return (String) getAttribute("seeking_type");
	}

	public void setSeekingWeaponType(String type)
	{
		setAttribute("seeking_type",type);
	}

	public String getCompleteLoadout()
	{
		return (String) getAttribute("complete_loadout");
	}

	public void setCompleteLoadout(String completeLoadout)
	{
		setAttribute("complete_loadout",completeLoadout);
	}

	public int getDamageTaken()
	{
		// Casts the value directly, so it relies on the Integer 0 seeded in initAttributes.
		// getWarheadStrength instead goes through getIntAttribute with a fallback of 0.
		return ((Integer) getAttribute("damage_taken")).intValue();
	}

	public void setDamageTaken(int damage)
	{
		setAttribute("damage_taken",new Integer(damage));
	}

	public int getWarheadStrength()
	{
		return getIntAttribute("warhead_strength",0);
	}

	public void setWarheadStrength(int str)
	{
		setIntAttribute("warhead_strength",str);
	}

	public String getFormattedAttribute(String key)
	{
		Object o = getAttribute(key);
		if (o == null)
			return super.getFormattedAttribute(key);

		// Launcher and target hold unit IDs, so they are shown through getUnitLabel. Missing
		// values and all other keys use the parent's formatting.
		if (key.equals("launch_unit_id") || key.equals("target"))
			return getUnitLabel((String) o);

		return super.getFormattedAttribute(key);
	}

	/**
	 * Input without "|" returns false and is not decoded. For "payload|Drone", the parent decodes
	 * "payload", and unit_type and seeking_type are then set to "Drone", so they override whatever
	 * the parent decoded.
	 */
	public boolean decode(String code, String attrClass)
	{
		if (code.indexOf("|") < 0)
			return false;

		String type = code.substring(code.lastIndexOf("|") + 1);
		boolean ret = super.decode(code.substring(0, code.lastIndexOf("|")), attrClass);
		setAttribute("unit_type",type);
		setAttribute("seeking_type",type);
		return ret;
	}

}
