// Stand-in for the outside library class pd.pfranz.map.IllegalLocationException, written from its callers.
package pd.pfranz.map;

/**
 * Thrown when a location string does not name a location of the map.
 */
public class IllegalLocationException extends Exception {
}
