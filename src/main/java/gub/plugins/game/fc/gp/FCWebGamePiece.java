/*
 * Represents a web counter on the board, keeping its type, casting impulse and strength as named
 * attributes in its attribute set rather than in fields. The settings dialog and the popup menu
 * both read and write those attributes through the getters and setters here. The popup menu adds a
 * strength item that is enabled only for the local owner, refreshed when the popup is shown and
 * when a submenu is selected. Drawing is skipped while the board is set to hide webs.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.fc.FCGameBoard;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.UIUtil;

public class FCWebGamePiece extends FCBaseGamePiece {

	/**
	 * Create a web piece with the given name and label.
	 * 
	 */
	public FCWebGamePiece(String name, String lbl) {
		super(name, lbl);
	}

	public FCWebGamePiece(GamePieceAttributes attribs) {
		super(attribs);
	}

	public FCWebGamePiece() {
	}

	protected GamePieceAttributes createAttributes() {
		// Returns the web-specific attribute set, whose initAttributes declares the type,
		// impulse_cast and strength keys read below.
		return new FCWebGamePieceAttributes(this);
	}

	public String getImpulseCast() {
		return (String) attribs.getAttribute("impulse_cast");
	}

	public void setImpulseCast(String impulse) {
		attribs.setAttribute("impulse_cast", impulse);
	}

	public int getStrength() {
		// A missing strength attribute reads as 0; a present value must be an Integer or the cast
		// below throws.
		if (attribs.getAttribute("strength") == null)
			return 0;
		return ((Integer) attribs.getAttribute("strength")).intValue();
	}

	public void setStrength(int s) {
		attribs.setAttribute("strength", new Integer(s));
	}

	public String getType() {
		return (String) attribs.getAttribute("type");
	}

	public void setType(String s) {
		attribs.setAttribute("type", s);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// /
	// / Prompt Dialog Stuff
	// /
	// ///////////////////////////////////////////////////////////////////////////////

	protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc) {
		return new FCWebPromptDlg(frame, "Web Settings", gc, this);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// /
	// / PopupMenu Support
	// /
	// ///////////////////////////////////////////////////////////////////////////////

	protected GamePiecePopupMenu createPopupMenu() {
		return new FCWebWeaponGamePieceMenu(attribs);
	}

	public class FCWebWeaponGamePieceMenu extends FCBaseGamePiece.FCBaseGamePieceMenu {

		JMenuItem changeDamage;

		public FCWebWeaponGamePieceMenu(GamePieceAttributes attribs) {
			super(attribs);

			JMenuItem menuItem = new JMenuItem("Change Web Strength...");
			menuItem.addActionListener(new ChangeDamageTaken());
			// The action command lets SetState find this item again among a menu's components.
			menuItem.setActionCommand("CHANGE_WEB_STRENGTH");
			changeDamage = menuItem;
			add(menuItem);

			add(new JSeparator());
			add(menuItem);
		}

		public MenuListener createMenuListener(JMenu menu) {
			// Each submenu gets a SetState listener, which re-applies the ownership rule to the
			// strength item whenever that menu is selected.
			return new SetState(menu, getGamePiece());
		}

		// ------------------------------------------------------------------
		// SwingComponent overrides
		// ------------------------------------------------------------------

		public void show(Component invoker, int x, int y) {
			super.show(invoker, x, y);

			// update the objects
			boolean isOwner = getGamePiece().isLocalOwner();
			// Non-owners see the strength item disabled.
			changeDamage.setEnabled(isOwner);
		}

		// ------------------------------------------------------------------
		// SetState Menu listener
		// ------------------------------------------------------------------

		public class SetState extends FacingGamePiece.FacingGamePieceMenu.SetState {

			JMenuItem changeDamage;
			JMenuItem viewSeekingInfo;

			public SetState(JMenu menu, GamePiece gp) {
				super(menu, gp);
				changeDamage = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), "CHANGE_WEB_STRENGTH");
			}

			public void menuSelected(MenuEvent e) {
				super.menuSelected(e);
				boolean isOwner = FCWebWeaponGamePieceMenu.this.getGamePiece().isLocalOwner();
				changeDamage.setEnabled(isOwner);
			}

		}
	}

	public void renderComponent(Graphics g, int offx, int offy) {
		if (g == null)
			return;
		GameBoard gb = getGameBoard();
		if (gb != null) {
			FCGameBoard board = (FCGameBoard) gb;
			// When the board hides webs nothing is drawn; with no board the piece draws normally.
			// A board that is not an FCGameBoard fails the cast.
			if (board.isHideWeb())
				return;
		}
		super.renderComponent(g, offx, offy);
	}

	// Action Listeners
	class ChangeDamageTaken implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Ownership is checked again here, not only through the menu item's enabled state.
			if (!isLocalOwner()) {
				JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry only the owner can change the damage to this piece");
				return;
			}
			// The prompt is prefilled with the current strength, and an entered whole number
			// replaces it. Cancel returns null, and text that is not an integer, such as 3.5, is
			// ignored, so the strength stays unchanged.
			String input = (String) JOptionPane.showInputDialog(notifyParentComponent(), "Enter the total damage taken: ", "Damage Taken", JOptionPane.PLAIN_MESSAGE, null, null, "" + getStrength());
			if (input == null)
				return;
			int damage;
			try {
				damage = Integer.valueOf(input).intValue();
			} catch (Throwable t) {
				return;
			}
			setStrength(damage);
		}
	}
}
