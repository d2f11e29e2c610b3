/*
 * Attribute set that adds an Integer card type under "card_type", starting at 0, and peels that
 * type off the end of an encoded string before the base decode runs.
 */
package gub.cards;

import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;

public class CardGamePieceAttributes extends GamePieceAttributes
{
  static final long serialVersionUID = 8703136699608369504L;
  
  public CardGamePieceAttributes(GamePiece gp)
  {
    super(gp);
  }

  protected void initAttributes()
  {
    super.initAttributes();
    setAttribute("card_type", new Integer(0));
  }

  public int getCardType(){ return ((Integer)getAttribute("card_type")).intValue(); }
  public void setCardType(int cardType){ setAttribute("card_type",new Integer(cardType)); }

  public boolean decode( String encodedString, String pluginId )
  {
    if( encodedString.indexOf("|")<0 ) return false;
    // For "a|b|7" the type is 7 and the base decode gets "a|b|"; non-numeric text makes
    // Integer.valueOf throw NumberFormatException.
    String card_type = encodedString.substring(encodedString.lastIndexOf("|")+1);
    setCardType(Integer.valueOf(card_type).intValue());
    return super.decode(encodedString.substring(0,encodedString.lastIndexOf("|")+1),pluginId);
  }
}
