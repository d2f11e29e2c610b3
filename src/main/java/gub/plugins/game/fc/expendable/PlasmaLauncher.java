/*
 * Models a plasma launcher box that tracks how many pseudo-plasma launches are left, the one
 * definition it is loaded with, and a lazily built list of torpedo types it can fire. The ammo
 * list comes from the box definition looked up by box type. getAmmo and getNumOfExpendables fill
 * it on first use, and buildAmmoList picks torpedoes by comparing the box size with torpedo sizes.
 */
package gub.plugins.game.fc.expendable;

import java.util.Vector;

public class PlasmaLauncher extends ExpendableBox {
	static final long serialVersionUID = 2840111211420634026L;

	public static final String STANDARD = "Standard";
	public static final String PSEUDO = "Pseudo";
	public static final String ENVELOPED = "Envelope";
	public static final String PLASMA_F = "Plasma-F";
	public static final String ROLLING_DELAY = "Rolling Delay";
	
	public static final int PLASMA_G_SIZE = 20;
	public static final int PLASMA_F_CONTAINER_SIZE = 20;
	public static final int PLASMA_G_CONTAINER_SIZE = 25;
	public static final int ROLLING_DELAY_CONTAINER_SIZE = 1;
	
	ExpendableTypeDef loaded;
	int total;
	int numLeft;
	
	public PlasmaLauncher(int boxType, String desig, int total, int left) {
		super(boxType, desig);
		this.total = total;
		this.numLeft = left;
	}
	public String getDesignator() {
		return designator;
	}
	public int getTotalPpts() { return total; }
	public int getNumPptsLeft() { return numLeft; }
	public void setNumPptsLeft(int numLeft) {
		this.numLeft = numLeft;
	}
	
	/**
	 * Firing a pseudo plasma uses up one of numLeft without going below zero, even when nothing is
	 * loaded; the loaded definition is cleared only when it equals the one fired.
	 */
	public void launch(ExpendableTypeDef launched) {
		if (launched == null)
			return;
		if (launched instanceof Plasma && ((Plasma) launched).isPseudo()) {
			if (numLeft > 0)
				numLeft--;
		}
		if (loaded == null)
			return;
		if (loaded.equals(launched))
			loaded = null;
	}
	
	public ExpendableTypeDef getLoadedWith() {
		return loaded;
	}
	public ExpendableTypeDef getLoadedWithExpendable() {
		return loaded;
	}
	public void setLoadedWith(ExpendableTypeDef loaded) {
		this.loaded = loaded;
	}
	/**
	 * Empty when the box definition or its expendable type cannot be found; otherwise holds just
	 * the loaded definition, if there is one.
	 */
	public Vector getAvailableToLaunch() {
		Vector avil = new Vector();
		ExpendableBoxDef ebd = ExpendableBoxDef.getDefinition(getBoxType());
		if (ebd == null)
			return avil;
		ExpendableType type = ExpendableType.getType(ebd.getExpendableType());
		if (type == null)
			return avil;
		
		if (loaded != null) {
			avil.addElement(loaded);
		}
		return avil;
	}
	
	public Vector getAmmo() {
		getNumOfExpendables();
		return super.getAmmo();
	}
	
	/**
	 * The list is built only while the superclass reports none, so a filled list is not added to
	 * again; if nothing gets added, the next call retries.
	 */
	public int getNumOfExpendables() {
		if (super.getNumOfExpendables() > 0)
			return super.getNumOfExpendables();
		
		buildAmmoList();
		return super.getNumOfExpendables();
	}
	
	/**
	 * -1 signals an unknown box type; the float size is truncated toward zero.
	 */
	public int getLauncherSize() {
		ExpendableBoxDef ebd = ExpendableBoxDef.getDefinition(getBoxType());
		if (ebd == null)
			return -1;
		return (int)ebd.getSize();
	}
	
	protected void buildAmmoList() {
		ExpendableBoxDef ebd = ExpendableBoxDef.getDefinition(getBoxType());
		if (ebd == null) {
			System.err.println("Plasma: def = null, boxType = " + getBoxType());
			return;
		}
		ExpendableType type = ExpendableType.getType(ebd.getExpendableType());
		if (type == null) {
			System.err.println("Plasma: type = null, expType = " + ebd.getExpendableType());
			return;
		}
		// The first size threshold the box meets decides the set, checked in the order rTorp,
		// sTorp, fTorp, dTorp. For example, a box that meets sTorp's size but not rTorp's gets
		// sTorp and fTorp. dTorp is added only when no other threshold is met.
		if (ebd.getSize() >= Plasma.rTorp.getSize()) {
			addExpendable(Plasma.rTorp);
			addExpendable(Plasma.sTorp);
			addExpendable(Plasma.fTorp);
		} else if (ebd.getSize() >= Plasma.sTorp.getSize()) {
			addExpendable(Plasma.sTorp);
			addExpendable(Plasma.fTorp);
		} else if (ebd.getSize() >= Plasma.fTorp.getSize()) {
			addExpendable(Plasma.fTorp);
		} else if (ebd.getSize() >= Plasma.dTorp.getSize()) {
			addExpendable(Plasma.dTorp);
		}
	}
}
