package gub.plugins.game.fne;

import java.io.Serializable;

// hold all the info for one line on the conversions table
public class ConversionEntry implements Serializable {

	/**
	 * Defaults to one, so a freshly added row already counts once in the totals.
	 */
	short numOfType = 1;
	String type = "";
	String convertTo = "";
	float convertCost;
	float convertHeavyFighterCost;
	float convertFighterCost;
	

	public String getFormattedConversionCost(){
		return ShipInfoTable.getFormattedCost(convertCost, convertHeavyFighterCost, convertFighterCost);
	}
	
	/**
	 * When the text cannot be parsed (null Cost), all three costs keep their previous values.
	 */
	public void setConversionCost(String formattedCost){
		ShipInfoTable.Cost cost=ShipInfoTable.processFormattedCost(formattedCost);
		if(cost==null) return;//we don't know what to do
		convertCost=cost.getCost();
		convertHeavyFighterCost=cost.getHeavyFighterCost();
		convertFighterCost=cost.getFighterCost();
	}
	
	/**
	 * @return Returns the numOfType.
	 */
	public short getNumOfType() {
		return numOfType;
	}
	/**
	 * @param numOfType The numOfType to set.
	 */
	public void setNumOfType(short numOfType) {
		this.numOfType = numOfType;
	}
	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return Returns the convertTo.
	 */
	public String getConvertTo() {
		return convertTo;
	}
	/**
	 * @param convertTo The convertTo to set.
	 */
	public void setConvertTo(String convertTo) {
		this.convertTo = convertTo;
	}
	/**
	 * @return Returns the convertCost.
	 */
	public float getConvertCost() {
		return convertCost;
	}
	/**
	 * @param convertCost The convertCost to set.
	 */
	public void setConvertCost(float convertCost) {
		this.convertCost = convertCost;
	}

	public int getTotalConvertCost() {
		// The cast applies after multiplying the summed unit cost. A unit sum of 1.5 with 2 of
		// a type gives 3.
		return (int) ((convertCost + convertHeavyFighterCost + convertFighterCost) * numOfType);
	}

	/**
	 * @return Returns the convertFighterCost.
	 */
	public float getConvertFighterCost() {
		return convertFighterCost;
	}
	/**
	 * @param convertFighterCost The convertFighterCost to set.
	 */
	public void setConvertFighterCost(float convertFighterCost) {
		this.convertFighterCost = convertFighterCost;
	}

	/**
	 * @return Returns the convertHeavyFighterCost.
	 */
	public float getConvertHeavyFighterCost() {
		return convertHeavyFighterCost;
	}
	/**
	 * @param convertHeavyFighterCost The convertHeavyFighterCost to set.
	 */
	public void setConvertHeavyFighterCost(float convertHeavyFighterCost) {
		this.convertHeavyFighterCost = convertHeavyFighterCost;
	}
}
