package gub.plugins.game.fne.battle;

import gub.plugins.game.fne.BattleHex;
import gub.plugins.game.fne.gp.UnitGamePiece;

/**
 * View of one battle board. Each battle side is named by BattleHex.Side, and registered listeners
 * receive submitted orders and damage-roll requests.
 */
public interface BattleBoardView {
	void addShips(UnitGamePiece[] gps); //add to order entry
	void removeShips(UnitGamePiece[] gps);//remove from order entry
	void markBattleStateRequest(BattleHex.Side side); //show that this side wishes to change battle states
	void changeBattleState(BattleHex.Side side); //change the battle state
	void assignBattleOrders(BattleHex.Side side); //battle orders for this side to be assigned
	
	
	void addBattleBoardViewListener(BattleBoardViewListener listener);
	void removeBattleBoardViewListener(BattleBoardViewListener listener);
	
	
	
	
	
}
