package gub.plugins.game.fne.battle;

import gub.plugins.game.fne.BattleHex;
import gub.plugins.game.fne.gp.UnitGamePiece;

/*
 * JComponent, dialog, etc. for displaying a battle
 * 
 */
public interface BattleView{

	/**
	 * The name given here is the same one addShipsToBoard uses to refer to the board.
	 */
	void addBattleBoard(String name, BattleBoardView view, boolean display); //add battlefield to battle view with name and turn completed

	void addShipsToBoard(String name, UnitGamePiece[] gps); //showing what ships we have at each battlefield

	void markBattleStateRequest(BattleHex hex); //show that a hex wishes to change battle states

	void changeBattleState(BattleHex hex); //hex can change battle states

	void assignBattleOrders(BattleHex hex); //show that orders can be assigned for hex
	
	void addBattleViewListener(BattleViewListener listener); //if someone needs to know about actions performed

	void removeBattleViewListener(BattleViewListener listener); //if we need to remove someone
}
