/*
 * Game piece for a seeking weapon. It makes its attributes as SFBSeekingWeaponGamePieceAttributes
 * and opens SFBSeekingWeaponPromptDlg to ask for settings. Its target and damage accessors pass
 * straight through to those attributes.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;

/**
 * A drone or plasma torpedo seeking a unit.
 */
public class SFBSeekingWeaponGamePiece extends SFBMovingGamePiece
{
	public SFBSeekingWeaponGamePiece(String name,String lbl)
	{
		super(name,lbl);
	}

	public SFBSeekingWeaponGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
	}

	public SFBSeekingWeaponGamePiece()
	{
	}

	/**
	 * The other accessors cast attribs to SFBSeekingWeaponGamePieceAttributes, which holds when
	 * the attributes were made here.
	 */
	protected GamePieceAttributes createAttributes()
	{
		return(new SFBSeekingWeaponGamePieceAttributes(this));
	}

	protected GamePiecePromptDlg getPromptDlg(Frame frame,GameController gc)
	{
		// The dialog reads the target and speed from this piece when it builds its fields, and
		// writes them back on OK.
		return(new SFBSeekingWeaponPromptDlg(frame,"Seeking Weapon Settings",gc,this));
	}

	public String getTarget()
	{
		return(((SFBSeekingWeaponGamePieceAttributes)attribs).getTarget());
	}

	public void setTarget(String target)
	{
		((SFBSeekingWeaponGamePieceAttributes)attribs).setTarget(target);
	}

	/**
	 * Reads the damage_taken attribute, which the attributes set to 0 at creation.
	 */
	public int getDamageTaken()
	{
		return(((SFBSeekingWeaponGamePieceAttributes)attribs).getDamageTaken());
	}

	public void setDamageTaken(int damage)
	{
		((SFBSeekingWeaponGamePieceAttributes)attribs).setDamageTaken(damage);
	}
}
