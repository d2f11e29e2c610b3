/*
 * Fixes the plasma torpedo types R, S, F and D, plus pseudo versions of R, S and F, as shared
 * ExpendableTypeDef instances. It also builds the wrapper lists that table editors offer as
 * choices. Each type's damage and size come from a single number, so getPlasma can find a type by
 * size.
 */
package gub.plugins.game.fc.expendable;

public class Plasma extends ExpendableTypeDef {
	private static final long serialVersionUID = -7945500458463853084L;
	
	public final static Plasma rTorp = new Plasma("R", 50);
	public final static Plasma sTorp = new Plasma("S", 30);
	public final static Plasma fTorp = new Plasma("F", 20);
	public final static Plasma dTorp = new Plasma("D", 10);

	public final static Plasma pseudoRTorp = new Plasma("R", 50, true);
	public final static Plasma pseudoSTorp = new Plasma("S", 30, true);
	public final static Plasma pseudoFTorp = new Plasma("F", 20, true);
	
	/**
	 * Launcher choices: slot 0 is the empty wrapper, then R, S and F; D appears only in
	 * plasmaRackAmmo.
	 */
	static ExpendableTypeWrapper[] plasmas = new ExpendableTypeWrapper[4];
	static ExpendableTypeWrapper[] plasmaRackAmmo;
	static {
		plasmas[0] = ExpendableTypeWrapper.emptyWrapper;
		plasmas[1] = new ExpendableTypeWrapper(rTorp);
		plasmas[2] = new ExpendableTypeWrapper(sTorp);
		plasmas[3] = new ExpendableTypeWrapper(fTorp);

		plasmaRackAmmo = new ExpendableTypeWrapper[5];
		plasmaRackAmmo[0] = ExpendableTypeWrapper.emptyWrapper;
		plasmaRackAmmo[1] = new ExpendableTypeWrapper(dTorp);
	}
	
	/**
	 * The float size is compared with the int argument. Sizes equal each letter's number, so
	 * getPlasma(30) returns sTorp and getPlasma(25) returns null. It never returns a pseudo
	 * instance.
	 */
	public static Plasma getPlasma(int size) {
		if (rTorp.getSize() == size)
			return rTorp;
		if (sTorp.getSize() == size)
			return sTorp;
		if (fTorp.getSize() == size)
			return fTorp;
		if (dTorp.getSize() == size)
			return dTorp;
		return null;
	}
	
	public static ExpendableTypeWrapper[] getPlasmaWrapperList() { return plasmas; }
	/**
	 * Builds a new instance rather than returning a shared constant. doesDamage equals the size
	 * argument, so the copy keeps the same damage and size and only the pseudo flag changes.
	 */
	public static Plasma convertToReal(Plasma plasma) {
		return new Plasma(plasma.getPlasmaType(), (int)plasma.getDoesDamage());
	}
	public static Plasma convertToPseudo(Plasma plasma) {
		return new Plasma(plasma.getPlasmaType(), (int)plasma.getDoesDamage(), true);
	}

	public static ExpendableTypeWrapper[] getPlasmaRackWrapperList() { return plasmaRackAmmo; }
	
	String letter;
	boolean pseudo;
	private Plasma(String letter, int size)  {
		this(letter, size, false);
	}
	
	private Plasma(String letter, int size, boolean isPseudo)  {
		// Kind 2 and speed 32 for every plasma. Size n gives damageToDestroy 2n, doesDamage n and
		// size n; for R that is 100, 50 and 50. The name is "Type-" plus the letter for pseudo and
		// real alike, but the pseudo field is serialized, so equals tells them apart.
		super(2, "Type-" + letter, 32, size * 2, size, size);
		this.letter = letter;
		this.pseudo = isPseudo;
	}
	
	public String getPlasmaType() { return letter; }
	public boolean isPseudo() { return pseudo; }
	
	public String toString() {
		return "Plasma-" + letter;
	}
}
