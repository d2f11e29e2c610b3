/*
 * Piece type for displacement-device counters. Its attributes come from
 * SFBDisDevGamePieceAttributes, which adds a displacement hex that starts hidden and sets the unit
 * type to "DisDev". The hex is a free-text attribute edited through SFBDisDevPromptDlg, which
 * getPromptDlg returns. Rendering is skipped entirely while the board's hide-misc-counters flag is
 * set.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBGameBoard;

import java.awt.Frame;
import java.awt.Graphics;

public class SFBDisDevGamePiece extends SFBBaseGamePiece
{
	public SFBDisDevGamePiece(String name,String lbl)
	{
		super(name,lbl);
	}
	
	public SFBDisDevGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
	}
	
	public SFBDisDevGamePiece()
	{
		super();
	}
	
	// =========================================================================================
	// Creation Methods
	// =========================================================================================

	protected GamePieceAttributes createAttributes()
	{
		return(new SFBDisDevGamePieceAttributes(this));
	}
	
	// =========================================================================================
	// Convenience API methods
	// =========================================================================================

	public String getDisplacementHex()
	{
		// Defaults to "" from the attributes; the value is whatever text the prompt dialog stored,
		// not validated as a hex.
		return((String)attribs.getAttribute("displacement_hex"));
	}
	
	public void setDisplacementHex(String hex)
	{
		attribs.setAttribute("displacement_hex",hex);
	}
	
	// =========================================================================================
	// Form handling
	// =========================================================================================

	protected GamePiecePromptDlg getPromptDlg(Frame frame,GameController gc)
	{
		return(new SFBDisDevPromptDlg(frame,"Displacement Settings",gc,this));
	}

	// =========================================================================================
	// External Methods
	// =========================================================================================

	public void renderComponent(Graphics g,int offsetX,int offsetY)
	{
		// A null Graphics draws nothing and skips the board check.
		if (g == null) return;

		// ############################################################
		// Check and see if we should be rendered at all!!
		// ############################################################
		GameBoard gb = getGameBoard();
		// With no board the piece is drawn normally; when a board exists it must be an
		// SFBGameBoard or the cast fails.
		if (gb != null)
		{
			SFBGameBoard board = (SFBGameBoard)gb;
			if (board.isHideMiscCounters()) return;
		}

		super.renderComponent(g,offsetX,offsetY);
	}
	
	
}
