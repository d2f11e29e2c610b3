/*
 * Counter-file get and set contract implemented by FCGenericShip and FCGenericShuttle.
 */
package gub.plugins.game.fc.gp;

public interface FCGenericUnit {
	public void setCounterFile(String file);
	public String getCounterFile();
}
