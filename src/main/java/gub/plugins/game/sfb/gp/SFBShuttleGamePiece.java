/*
 * Game piece for a shuttle, fighter or scatter pack. Its attributes are
 * SFBShuttleGamePieceAttributes, and the damage and squadron accessors cast to them. A fighter's
 * damage track is kept under its own attribute. Blossoming a scatter pack asks the owner to
 * confirm, announces it and removes the piece.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.FighterSSD;

import javax.swing.JOptionPane;

/**
 * A shuttle. A scatter pack shuttle blossoms: its drones are released and the shuttle is gone.
 */
public class SFBShuttleGamePiece extends SFBMovingGamePiece
{
	public SFBShuttleGamePiece(String name,String lbl)
	{
		super(name,lbl);
	}

	public SFBShuttleGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
	}

	public SFBShuttleGamePiece()
	{
	}

	protected GamePieceAttributes createAttributes()
	{
		return(new SFBShuttleGamePieceAttributes(this));
	}

	public int getDamageTaken()
	{
		return(((SFBShuttleGamePieceAttributes)attribs).getDamageTaken());
	}

	public String getSquadronName()
	{
		return(((SFBShuttleGamePieceAttributes)attribs).getSquadronName());
	}

	public void setSquadronName(String name)
	{
		((SFBShuttleGamePieceAttributes)attribs).setSquadronName(name);
	}

	public void setDamageTaken(int damage)
	{
		((SFBShuttleGamePieceAttributes)attribs).setDamageTaken(damage);
	}

	/**
	 * The fighter's damage track; null for a shuttle that is no fighter.
	 */
	public FighterSSD getFighterSSD()
	{
		// Read straight from the attribute, so it is null until one is stored.
		return((FighterSSD)attribs.getAttribute("fighter_ssd"));
	}

	/**
	 * After the owner confirms, the blossom is announced and the scatter pack removed. False
	 * when the owner declines.
	 */
	public boolean blossomSP()
	{
		int answer = JOptionPane.showConfirmDialog(notifyParentComponent(), "Blossom the scatter pack \""+getLabel()+"\"?",
												   "Scatter Pack", JOptionPane.YES_NO_OPTION);
		// Any answer but Yes, including closing the dialog, leaves the scatter pack in place.
		if (answer != JOptionPane.YES_OPTION) return(false);
		// The announcement goes out before the piece is removed.
		getGamePlugin().sendMessage(getLabel()+" has blossomed", GAME_PIECE_STYLE);
		removePiece(false);
		return(true);
	}

	public static final String GAME_PIECE_STYLE = "Game Piece Announcements";
}
