/*
 * Holds one row of an activation or construction table: a count of units of a type for a race,
 * whether the row is an activation, and separate build and conversion costs. Each cost is split
 * into base, heavy fighter and fighter parts. getTotalCost combines the parts per unit and
 * multiplies by the count. The string setters parse a formatted cost, and the formatted getters
 * print one, through ShipInfoTable helpers.
 */
package gub.plugins.game.fne;

import java.io.Serializable;

// table entry representing units to activate
public class ActivationConstructionEntry implements Serializable {
	boolean activation;
	/**
	 * Defaults to one unit, so a fresh row costs its per-unit amount rather than zero.
	 */
	short numOfType = 1;
	String race = "";
	String type = "";
	float buildCost;
	float buildHeavyFighterCost;
	float buildFighterCost;
	String convertTo = "";
	float convertCost;
	float convertHeavyFighterCost;
	float convertFighterCost;

	public float getTotalCost() {
		// An activated row pays only conversion costs, and the result is truncated to a whole
		// number. A built row pays build plus conversion with no truncation: build 10 and convert
		// 2.5 with 2 units gives 25.0.
		if (activation) {
			// The cast applies after multiplying the per-unit conversion sum. For example,
			// 2.5 + 0 + 0 with 3 units gives 7.
			return (int) ((convertCost + convertHeavyFighterCost + convertFighterCost) * numOfType);
		} else {
			return (buildCost + buildHeavyFighterCost + buildFighterCost + convertCost
					+ convertHeavyFighterCost + convertFighterCost)
					* numOfType;
		}
	}

	public String getFormattedBuildCost() {
		return ShipInfoTable.getFormattedCost(buildCost, buildHeavyFighterCost, buildFighterCost);
	}

	public String getFormattedConversionCost() {
		return ShipInfoTable.getFormattedCost(convertCost, convertHeavyFighterCost,
				convertFighterCost);
	}

	public void setConversionCost(String len) {
		ShipInfoTable.Cost newCost = ShipInfoTable.processFormattedCost(len);
		// When the parser returns null, all three conversion parts keep their old values instead
		// of being partly overwritten.
		if (newCost == null) {
			return;
		}
		convertCost = newCost.getCost();
		convertHeavyFighterCost = newCost.getHeavyFighterCost();
		convertFighterCost = newCost.getFighterCost();

	}

	public void setBuildCost(String len) {
		ShipInfoTable.Cost newCost = ShipInfoTable.processFormattedCost(len);
		// Same rule as for conversion: a null parse result leaves all three build parts untouched.
		if (newCost == null) {
			return;
		}
		buildCost = newCost.getCost();
		buildHeavyFighterCost = newCost.getHeavyFighterCost();
		buildFighterCost = newCost.getFighterCost();
	}

	public boolean isActivation() {
		return activation;
	}

	public void setActivation(boolean b) {
		activation = b;
	}

	public short getNumOfType() {
		return numOfType;
	}

	public void setNumOfType(short i) {
		numOfType = i;
	}

	public String getType() {
		return type;
	}

	public void setType(String string) {
		type = string;
	}

	public String getRace() {
		return race;
	}

	public void setRace(String string) {
		race = string;
	}

	public float getBuildCost() {
		return buildCost;
	}

	public void setBuildCost(float f) {
		buildCost = f;
	}

	public String getConvertTo() {
		return convertTo;
	}

	public void setConvertTo(String string) {
		convertTo = string;
	}

	public float getConvertCost() {
		return convertCost;
	}

	public void setConvertCost(float f) {
		convertCost = f;
	}

	/**
	 * Gives the type the row ends up as: a null or empty convertTo means the original type is
	 * kept.
	 */
	public String getBuiltType() {
		if (convertTo == null || convertTo.length() == 0) {
			return type;
		}
		return convertTo;
	}

	public float getBuildFighterCost() {
		return buildFighterCost;
	}

	public void setBuildFighterCost(float buildFighterCost) {
		this.buildFighterCost = buildFighterCost;
	}

	public float getConvertFighterCost() {
		return convertFighterCost;
	}

	public void setConvertFighterCost(float convertFighterCost) {
		this.convertFighterCost = convertFighterCost;
	}

	public float getBuildHeavyFighterCost() {
		return buildHeavyFighterCost;
	}

	public void setBuildHeavyFighterCost(float buildHeavyFighterCost) {
		this.buildHeavyFighterCost = buildHeavyFighterCost;
	}

	public float getConvertHeavyFighterCost() {
		return convertHeavyFighterCost;
	}

	public void setConvertHeavyFighterCost(float convertHeavyFighterCost) {
		this.convertHeavyFighterCost = convertHeavyFighterCost;
	}

}
