/*
 * SFB game piece that keeps race, unit type, BPV and EW status strings in an
 * SFBBaseGamePieceAttributes object and offers typed getters and setters over it. The casts here
 * require the attributes created by createAttributes to be SFBBaseGamePieceAttributes or a
 * subclass. Subclasses override createAttributes to supply their own. Related counters are
 * resolved by name in three steps: a plugin definition with the bare name, then the race-prefixed
 * name, then the plugin library. If all three fail, the same chain is retried with the "General"
 * prefix. The popup menu adds EW editing items that only the local owner can use.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.CalcFacingGamePiece;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceInfo;
import gub.gp.GamePiecePopupMenu;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class SFBBaseGamePiece extends CalcFacingGamePiece
{
	public SFBBaseGamePiece(String name,String lbl)
	{
		super(name,lbl,0);
	}
	
	public SFBBaseGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
	}
	
	public SFBBaseGamePiece()
	{
		super(0);
	}
	
	// =========================================================================================
	// Creation Methods
	// =========================================================================================

	protected GamePiecePopupMenu createPopupMenu()
	{
		return(new SFBBaseGamePieceMenu(attribs));
	}

	protected GamePieceAttributes createAttributes()
	{
		return(new SFBBaseGamePieceAttributes(this));
	}
	

	// =========================================================================================
	// Convenience API methods
	// =========================================================================================

	public String getRace()
	{
		// A missing race reads as the empty string; a stored value that is not a String would fail
		// the cast.
		if (attribs.getAttribute("race") == null) return("");
		return((String)attribs.getAttribute("race"));
	}

	public void setRace(String race)
	{
		attribs.setAttribute("race",race);
	}
	
	public void setUnitType(String type)
	{
		((SFBBaseGamePieceAttributes)attribs).setUnitType(type);
	}
	public String getUnitType()
	{
		return(((SFBBaseGamePieceAttributes)attribs).getUnitType());
	}
	
	public int getBPV()
	{
		// A missing BPV reads as 0; the value is stored as an Integer by setBPV and by the
		// attributes' init and decode.
		if (attribs.getAttribute("bpv") == null) return(0);
		return(((Integer)attribs.getAttribute("bpv")).intValue());
	}
	
	public void setBPV(int bpv)
	{
		attribs.setAttribute("bpv",new Integer(bpv));
	}

	public String getEWStatus()
	{
		return(((SFBBaseGamePieceAttributes)attribs).getEWStatus());
	}
	
	public void setEWStatus(String str)
	{
		((SFBBaseGamePieceAttributes)attribs).setEWStatus(str);
	}

	public void hideEWStatus()
	{
		((SFBBaseGamePieceAttributes)attribs).hideEWStatus();
	}
	
	public void showEWStatus()
	{
		((SFBBaseGamePieceAttributes)attribs).showEWStatus();
	}
	
	public void resetLoanedEW()
	{
		// "0/0" parses through EWStatus as ECM 0 and ECCM 0, so the derived total_ew is then just
		// the piece's own EW.
		setLoanedEWStatus("0/0");
	}

	public String getLoanedEWStatus()
	{
		return(((SFBBaseGamePieceAttributes)attribs).getLoanedEWStatus());
	}
	
	public void setLoanedEWStatus(String str)
	{
		((SFBBaseGamePieceAttributes)attribs).setLoanedEWStatus(str);
	}
	
	// ================================================================================
	// Associated Information (Related counters)
	// ================================================================================
	
	public GamePiece createRelatedCounter(String name)
	{
		// The name is trimmed before lookup, and a null name throws NullPointerException; null
		// comes back when no definition or library piece matches.
		GamePieceInfo info = findRelatedCounter(name.trim());
		if (info == null) return(null);

		// The result of findRelatedCounter is either a library piece or a plugin definition, and
		// isLibraryPiece selects which cast and factory to use.
		if (info.isLibraryPiece())
		{
			return(((SFBPlugin.LibraryGamePiece)info).createGamePiece());
		}
		else
		{
			return(((GamePlugin.GamePieceDefinition)info).createGamePiece());
		}
	}
		
	public GamePieceInfo findRelatedCounter(String name)
	{
		SFBBaseGamePieceAttributes baseAttribs = (SFBBaseGamePieceAttributes)attribs;
		// Reads race straight from the attributes. With an empty race, the prefixed key in the
		// two-argument lookup becomes a single space followed by the name.
		String prefix = baseAttribs.getRace();
		
		// Check with the race prefix first, then fall back to "General"
		GamePieceInfo info = findRelatedCounter(prefix,name);
		if (info == null)
		{
			info = findRelatedCounter("General",name);
		}
		return(info);
	}
	
	/**
	 * For race "Alpha" and name "Shuttle", it tries the definition "Shuttle", then the definition
	 * "Alpha Shuttle", then the library with prefix "Alpha" and name "Shuttle". The first hit
	 * wins.
	 */
	public GamePieceInfo findRelatedCounter(String prefix,String name)
	{
		// ================================================================================
		// Check and see if the piece is known internally to the game.
		// ================================================================================

		SFBBaseGamePieceAttributes baseAttribs = (SFBBaseGamePieceAttributes)attribs;

		// Trace output is built with print and finished by a println on each of the three return
		// paths, so each lookup yields one console line.
		System.out.print("findRelatedCounter: prefix = "+prefix+" name = "+name);
		
		// The bare name is checked first, so a plugin definition with exactly that name wins over
		// any race-specific one.
		GamePlugin.GamePieceDefinition def = getGamePlugin().getGamePieceDef(name);
		if (def != null)
		{
			System.out.println(" Found internally!!");
			return(def);
		}

		// ================================================================================
		// Check the localized prefix
		// ================================================================================

		System.out.print(" with <"+baseAttribs.getLabel()+"> prefix = <"+prefix+">");
		def = getGamePlugin().getGamePieceDef(prefix+" "+name);
		if (def == null)
		{
			System.out.print(" checking library");
			// Requires the plugin to be an SFBPlugin; the name is trimmed here but the prefix is
			// passed unchanged.
			SFBPlugin.LibraryGamePiece lgp = ((SFBPlugin)getGamePlugin()).findLibraryGamePiece(prefix,name.trim());
			if (lgp == null)
			{
				System.out.println(" NOT FOUND!!");
				return(null);
			}
			System.out.println(" FOUND!!");
			return(lgp);
		}

		System.out.println(" Found internally!!");

		return(def);
	}

	
	// =========================================================================================
	// Popup Menu
	// =========================================================================================

	public class SFBBaseGamePieceMenu extends FacingGamePiece.FacingGamePieceMenu
	{
		/**
		 * Kept as fields so show() can enable or disable both items according to ownership.
		 */
		JMenuItem changeEW;
		JMenuItem changeLoanedEW;
		
		public SFBBaseGamePieceMenu(GamePieceAttributes attribs)
		{
			super(attribs);

			JMenuItem menuItem = new JMenuItem("Change EW Status...");
			menuItem.addActionListener(new ChangeEWStatus());
			infoMenu.add(menuItem);
			changeEW = menuItem;
			
			menuItem = new JMenuItem("Change Loaned EW Status...");
			menuItem.addActionListener(new ChangeLoanedEWStatus());
			changeLoanedEW = menuItem;
			infoMenu.add(menuItem);

			// Drops the inherited size and color items from the menu for SFB pieces and clears the
			// inherited references to them.
			remove(menuSize);
			remove(menuBGColor);
			remove(menuBorderColor);
			menuBGColor = null;
			menuBorderColor = null;
			menuSize = null;
		}

		public void show(Component invoker,int x,int y)
		{
			super.show(invoker,x,y);
			// Enabled state is recomputed each time the menu opens, after super.show, so it
			// reflects the current owner rather than the owner at creation.
			changeEW.setEnabled(getGamePiece().isLocalOwner());
			changeLoanedEW.setEnabled(getGamePiece().isLocalOwner());
		}

	}
	
	class ChangeEWStatus implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Ownership is checked again when the action runs, so a non-owner gets a message
			// instead of an edit prompt.
			if (!isLocalOwner())
			{
				JOptionPane.showMessageDialog(notifyParentComponent(),
											  "Sorry but only the owner can change the EW Status of this piece");
				return;
			}
			
			getGameFrame();
			String value = (String)JOptionPane.showInputDialog(notifyParentComponent(),
									   "Enter new ECM/ECCM status:",
									   "EW Status",
									   JOptionPane.WARNING_MESSAGE,
									   null,
									   null,
									   ""+getEWStatus());
			// Null means the input dialog was cancelled. Any other text is stored as typed, and
			// EWStatus later reads it as "ecm/eccm".
			if (value != null)
			{
				setEWStatus(value);
			}
		}
	}

	class ChangeLoanedEWStatus implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (!isLocalOwner())
			{
				JOptionPane.showMessageDialog(notifyParentComponent(),
											  "Sorry but only the owner can change the loaned EW Status of this piece");
				return;
			}
			
			getGameFrame();
			String value = (String)JOptionPane.showInputDialog(notifyParentComponent(),
									   "Enter new Loaned ECM/ECCM status:",
									   "Loaned EW Status",
									   JOptionPane.WARNING_MESSAGE,
									   null,
									   null,
									   ""+getLoanedEWStatus());
			// Same flow as ChangeEWStatus, but it writes the loaned_ew attribute that
			// getFormattedAttribute adds into total_ew.
			if (value != null)
			{
				setLoanedEWStatus(value);
			}
		}
	}

	
}
