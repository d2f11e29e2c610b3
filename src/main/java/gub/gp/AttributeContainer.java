package gub.gp;

/**
 * Attribute container that acts as a map. If a property is requested that doesn't exist
 * in the underlying implementation of this interface, then a null object should be returned.
 */
public interface AttributeContainer {
	/** retrieves attribute as an Object, usually not known at compile time, usually acts as a map */
	public Object getAttribute(String name);
	/** returns attribute as a formatted String */
	public String getFormattedAttribute(String name);
	/** sets attribute if possible or overwrites current value with supplied, note that "null" object may */
	/**  indicate a non-existent attribute on attempts to GET */
	public void setAttribute(String name, Object value);
}
