/*
 * Describes a package option by name, description, size and maximum count. It also holds a Vector
 * of the packages it cannot be combined with, which conflictsWith(String) checks by name.
 */
package gub.plugins.game.fc.expendable;

import java.util.Vector;

public class PackageType  {
	String name;
	String description;
	float size;
	int maxNumOfThisPackage;
	/**
	 * Stored as the caller passes it. A null vector means the package conflicts with nothing.
	 */
	java.util.Vector conflictsWith;
	
	public PackageType(String name, String desc, float size, int maxNum, java.util.Vector conflictsWith) {
		this.name = name;
		this.description = desc;
		this.size = size;
		this.maxNumOfThisPackage = maxNum;
		this.conflictsWith = conflictsWith;
	}
	
	public String getName()  { return name; }
	public String getDescription() { return description; }
	public float getSize() { return size; }
	public int getMaxNumOfThisPackage() { return maxNumOfThisPackage; }
	public java.util.Vector getConflictsWith() { return conflictsWith; }
	
	/**
	 * Uses Vector.contains, so a name matches when it equals an element by equals.
	 */
	public boolean conflictsWith(String pkgName) {
		if (conflictsWith == null)
			return false;
		return conflictsWith.contains(pkgName);
	}
	
	public String toString() {
		return name + " - " + description;
	}
}
