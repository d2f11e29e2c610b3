package gub.plugins.game.fne.battle;

import java.util.Hashtable;

/**
 * Callbacks a battle board view fires once orders are submitted or all damage is set.
 */
public interface BattleBoardViewListener {

//send battle orders for each ship
	void ordersSubmitted(Hashtable orders);  //(FNE: send the set of orders?)

	void damageRollRequested(); //(FNE: when all damage is set this is asked)
}
