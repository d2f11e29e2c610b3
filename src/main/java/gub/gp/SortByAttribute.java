package gub.gp;

import pd.pfranz.util.SortUtil;

/**
 * Sort game piece attributes by a given attribute name, i.e. sort
 * all pieces of a game by their attribute "Label"
 */
public class SortByAttribute implements SortUtil.Compare {
	String attrib;
	/**
	 * @param attr_ attribute to use for comparisions
	 */
	public SortByAttribute(String attr_) {
		attrib = attr_;
	}
	
	/**
	 * @return attribute used for comparisions
	 */
	public String getAttribute() {
		return attrib;
	}

	/**
	 * @param attr_ attribute to set for comparisions
	 */
	public void setAttribute(String attr_) {
		attrib = attr_;
	}
/**
 * @see pd.pfranz.util.SortUtil.Compare#compare(Object, Object)
 */
public int compare(Object a, Object b) {
	// Null pieces and null values both sort after non-null ones. The same object, or two nulls,
	// compare equal.
	if (a == b) return 0;
	if (a == null && b != null) return 1;
	if (a != null && b == null) return -1;
	Comparable aValue = ((GamePieceAttributes)a).getSortAttribute(attrib);
	Comparable bValue = ((GamePieceAttributes)b).getSortAttribute(attrib);
	if (aValue == bValue) return 0;
	if (aValue == null && bValue != null) return 1;
	if (aValue != null && bValue == null) return -1;
	if (aValue != null && bValue != null) {
		// Both values must be comparable with each other. Mixed types can throw
		// ClassCastException.
		return aValue.compareTo(bValue);
	}
	return 0;

}
}
