/*
 * Holds an ExpendableTypeDef, which may be null, so that list editors can show and compare it. The
 * shared empty wrapper renders as an empty string.
 */
package gub.plugins.game.fc.expendable;

public class ExpendableTypeWrapper {
	ExpendableTypeDef def;
	
	public static final ExpendableTypeWrapper emptyWrapper = new ExpendableTypeWrapper();
	static ExpendableTypeWrapper[] empty = new ExpendableTypeWrapper[1];
	static {
		empty[0] = emptyWrapper;
	}
	/**
	 * Returns the shared one-element array itself, so a caller that changes it changes it for
	 * every caller.
	 */
	public static ExpendableTypeWrapper[] getEmptyWrapperList() { return empty; }
	
	public ExpendableTypeWrapper(ExpendableTypeDef def) {
		this.def = def;
	}
	
	public ExpendableTypeWrapper() {
	}
	
	public ExpendableTypeDef getDef() { return def; }
	
	public String toString() {
		if (def == null)
			return "";
		return def.toString();
	}

	/**
	 * A non-null argument must be a wrapper, or the cast throws ClassCastException. Two wrappers
	 * with null defs are equal through the identity check.
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		ExpendableTypeWrapper wrap = (ExpendableTypeWrapper)obj;
		if (def == wrap.getDef())
			return true;
		if (def == null)
			return false;
		return def.equals(wrap.getDef());
	}

}
