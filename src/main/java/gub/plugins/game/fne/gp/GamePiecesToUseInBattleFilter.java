/*
 * Selects, for a battle, the pieces at one board location that the local player owns. In stack
 * mode it keeps only pieces that are the top of their own stack. Otherwise it keeps only pieces
 * that are not stack pieces.
 */
package gub.plugins.game.fne.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.filter.Filter;
import gub.gp.filter.PieceIDFilter;
import gub.plugins.game.fne.BattleHex;

import pd.pfranz.map.BoardLocation;

public class GamePiecesToUseInBattleFilter extends Filter
{
    BoardLocation loc;
    boolean returnStacks;
    
    public static Filter createFleetsToUse(BoardLocation loc)
    {
        return new GamePiecesToUseInBattleFilter(loc, true);
    }
    
    public static Filter createIndividualShipsToUse(BoardLocation loc)
    {
        return new GamePiecesToUseInBattleFilter(loc, false);
    }
    
	public static Filter createFleetsThatCanBeAdded(BattleHex hex, GameController gc)
	{
		// Gives the fleets at the hex location, minus those whose IDs are already listed in the
		// battle hex.
		return createFleetsToUse(hex.getLoc()).andNot(createFleetsInBattleHex(hex, gc));
	}
	
	public static Filter createFleetsThatCanBeDeleted(BattleHex hex, BattleHex.Side side, GameController gc)
	{
		// Gives the fleets at the hex location that are also listed on the given side of the
		// battle board.
		return createFleetsToUse(hex.getLoc()).and(createFleetsOnBattleBoard(side, gc));
	}
	
	public static Filter createFleetsInBattleHex(BattleHex hex, GameController gc)
	{
		return PieceIDFilter.createTopPieceIDFilter(hex.getAllIDsInHex(), gc);
	}
	
	public static Filter createFleetsOnBattleBoard(BattleHex.Side side, GameController gc)
	{
		// Return fleets and individual ships that do not belong to a fleet
		return PieceIDFilter.createTopPieceIDFilter(side.getAllIDsOnSide(), gc);
	}
	
    public GamePiecesToUseInBattleFilter(BoardLocation loc, boolean returnStacks)
    {
        super(false);
        this.loc = loc;
        this.returnStacks = returnStacks;
    }

    public boolean isSelected(GamePiece gp)
    {
        // The cast means that a piece which is not a UnitGamePiece throws ClassCastException
        // instead of being rejected.
        UnitGamePiece feGamePiece = (UnitGamePiece)gp;
        if( !feGamePiece.isLocalOwner())
            return false;
        if ( !feGamePiece.getBoardLocation().equals(loc))
            return false;
        String fleetPieceID = gp.getAttributeObject().getTopOfStack();
        // A piece counts as a fleet here when the top-of-stack ID in its attributes is its own ID.
        if( returnStacks )
            return ( fleetPieceID.equals(gp.getID()) );
        else
            return !gp.isStackPiece();
    }
}
