/*
 * Game piece that also carries an integer card type, held in its attributes object;
 * createAttributes returns a CardGamePieceAttributes, which the casts in getCardType and
 * setCardType depend on.
 */
package gub.cards;

import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;

public class CardGamePiece extends GamePiece
{
  public CardGamePiece(String type, String fn, int cardType)
  {
    super(type,fn);
    setCardType(cardType);
  }

  public CardGamePiece(String type, String fn)
  {
    super(type,fn);
  }

  public CardGamePiece(GamePieceAttributes attribs)
  {
    super(attribs);
  }
  
  public int getCardType() 
  { 
    return ( (CardGamePieceAttributes)attribs).getCardType();
  }
  public void setCardType(int ct) 
  {
    ((CardGamePieceAttributes)attribs).setCardType(ct);
  }
  
  protected GamePieceAttributes createAttributes()
  {
    return new CardGamePieceAttributes(this);
  }
}
