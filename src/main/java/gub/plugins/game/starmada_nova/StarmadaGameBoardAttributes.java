/*
 * Gives each owner name a stable small number: its position in a list that is created on first
 * use. A name keeps the same number for the life of this attributes object.
 */
package gub.plugins.game.starmada_nova;

import gub.board.GameBoardAttributes;

import java.util.ArrayList;
import java.util.List;

public class StarmadaGameBoardAttributes extends GameBoardAttributes
{
    static final long serialVersionUID = 499299989152526946L;

    protected List<String> shipCardNames;

    public StarmadaGameBoardAttributes(String pluginId)
    {
        super(pluginId);
    }

    public int getOpponentShipCardNumber(String name)
    {
        if (shipCardNames == null)
            shipCardNames = new ArrayList<String>();
        return getNameNumber(shipCardNames, name);
    }

    private int getNameNumber(List<String> array, String name)
    {
        if (name == null)
            return -1;
        // Example: "bob" on an empty list returns 0 and is appended, "amy" then returns 1, and
        // "bob" again returns 0. A null name returns -1 and is never stored.
        int index = array.indexOf(name);
        if (index >= 0)
            return index;
        index = array.size();
        array.add(name);
        return index;
    }
}
