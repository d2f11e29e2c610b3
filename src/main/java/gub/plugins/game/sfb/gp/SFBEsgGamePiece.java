/*
 * Piece type for ESG counters. It stores impulse-activated text and radius and energy Integers in
 * its attributes and delegates strength left to SFBEsgGamePieceAttributes. Its popup extends the
 * base SFB menu with a strength-left item, and its prompt dialog is SFBEsgPromptDlg. Like
 * displacement devices, it is not drawn while the board hides misc counters.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBGameBoard;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class SFBEsgGamePiece extends SFBBaseGamePiece
{
	public SFBEsgGamePiece(String name,String lbl)
	{
		super(name,lbl);
	}
	
	public SFBEsgGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
	}
	
	public SFBEsgGamePiece()
	{
		// Create an empty piece
		super();
	}
	
	// =========================================================================================
	// Creation Methods
	// =========================================================================================

	protected GamePieceAttributes createAttributes()
	{
		return(new SFBEsgGamePieceAttributes(this));
	}

	// =========================================================================================
	// Convenience Methods (per-class)
	// =========================================================================================
	
	public String getImpulseActivated()
	{
		return((String)attribs.getAttribute("impulse_activated"));
	}
	
	public void setImpulseActivated(String impulse)
	{
		attribs.setAttribute("impulse_activated",impulse);
	}
	
	public int getRadius()
	{
		// A missing radius reads as 0, and the same holds for energy below; both are stored as
		// Integer objects by their setters.
		if (attribs.getAttribute("radius") == null) return(0);
		return(((Integer)attribs.getAttribute("radius")).intValue());
	}
	
	public void setRadius(int radius)
	{
		attribs.setAttribute("radius",new Integer(radius));
	}
	
	public int getEnergy()
	{
		if (attribs.getAttribute("energy") == null) return(0);
		return(((Integer)attribs.getAttribute("energy")).intValue());
	}
	
	public void setEnergy(int energy)
	{
		attribs.setAttribute("energy",new Integer(energy));
	}
	
	public int getStrengthLeft()
	{
		return(((SFBEsgGamePieceAttributes)attribs).getStrengthLeft());
	}
	
	/**
	 * The argument is the total strength remaining, the value the menu prompt asks for.
	 */
	public void setStrengthLeft(int damage)
	{
		((SFBEsgGamePieceAttributes)attribs).setStrengthLeft(damage);
	}
	
	
	// =========================================================================================
	// Popup Menu
	// =========================================================================================

	protected GamePiecePopupMenu createPopupMenu()
	{
		// Extends the base SFB menu, so the EW items and their owner-based enabling are kept.
		return(new SFBEsgWeaponGamePieceMenu(attribs));
	}

	public class SFBEsgWeaponGamePieceMenu extends SFBBaseGamePieceMenu
	{
		public SFBEsgWeaponGamePieceMenu(GamePieceAttributes attribs)
		{
			super(attribs);

			JMenuItem menuItem = new JMenuItem("Change Strength Left...");
			menuItem.addActionListener(new ChangeStrengthLeft());
			// Added to the menu itself rather than to infoMenu, and never disabled; the ownership
			// check happens in ChangeStrengthLeft.
			add(menuItem);
		}
	}
	
	// =========================================================================================
	// Form stuff
	// =========================================================================================

	protected GamePiecePromptDlg getPromptDlg(Frame frame,GameController gc)
	{
		return(new SFBEsgPromptDlg(frame,"ESG Settings",gc,this));
	}

	// =========================================================================================
	// Rendering methods
	// =========================================================================================
	
	public void renderComponent(Graphics g,int offsetX,int offsetY)
	{
		if (g == null) return;

		// ############################################################
		// Check and see if we should be rendered at all!!
		// ############################################################
		GameBoard gb = getGameBoard();
		if (gb != null)
		{
			SFBGameBoard board = (SFBGameBoard)gb;
			if (board.isHideMiscCounters()) return;
		}

		super.renderComponent(g,offsetX,offsetY);
	}
	
	class ChangeStrengthLeft implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (!isLocalOwner())
			{
				JOptionPane.showMessageDialog(notifyParentComponent(),
											  "Sorry only the owner can change the strength to this piece");
				return;
			}
			
			String str = (String)JOptionPane.showInputDialog(notifyParentComponent(),
									 "Enter the total strength left: ",
									 "Strength Left",
									 JOptionPane.PLAIN_MESSAGE,
									 null,
									 null,
									 ""+getStrengthLeft());
			// Null means the input dialog was cancelled, and the strength is left unchanged.
			if (str == null) return;
			int damage = 0;
			
			try
			{
				// "12" stores 12; text that is not an integer, such as "abc", ends the action with
				// no change. No range check is made, so "-3" is stored as -3.
				damage = ((Integer)Integer.valueOf(str)).intValue();
			}
			catch (Throwable ex)
			{
				return;
			}

			setStrengthLeft(damage);
		}
	}
	
}
