/*
 * Groups fighter game pieces into tabs by squadron name, one FighterSquadronPanel per tab holding
 * a ShuttlePanel per fighter. The squadrons list must stay index-aligned with the tabs, and each
 * squadron panel's ids list must stay aligned with its child panels, because lookups go from id to
 * panel to tab index. addPiece, removePiece and updatePiece keep both alignments. A tab is created
 * with the first fighter of a squadron and removed with the last one, and a fighter whose squadron
 * changed is moved by removing and re-adding it.
 */
package gub.plugins.game.fc;

import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.fc.gp.FCShuttleGamePiece;
import gub.plugins.game.fc.gp.FCShuttleGamePieceAttributes;
import gub.plugins.game.fc.ui.ShuttlePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * One tab per fighter squadron (squadron name of the fighters), each listing its fighters with
 * their SSDs. The owner's view has "Change Squadron", which edits squadron and damage.
 */
public class MultiSquadronPanel extends JPanel implements MultiPiecePanel, ActionListener {
	static final String CHANGE_SQUADRON = "Change Squadron";
	static final String NO_SQUADRON = "No Squadron";

	FCPlugin plugin;
	JTabbedPane tabs = new JTabbedPane();
	/**
	 * Index-aligned with tabs.
	 */
	ArrayList squadrons = new ArrayList();

	public MultiSquadronPanel(FCPlugin plugin, boolean ownShips) {
		this.plugin = plugin;
		setLayout(new BorderLayout());
		if (ownShips) {
			JButton button = new JButton(CHANGE_SQUADRON);
			button.setActionCommand(CHANGE_SQUADRON);
			button.addActionListener(this);
			button.setMargin(new Insets(1, 1, 1, 1));
			JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			btnPanel.add(button);
			add(btnPanel, BorderLayout.NORTH);
		}
		add(tabs, BorderLayout.CENTER);
	}

	static String getSquadronTitle(GamePieceAttributes attribs) {
		String name = ((FCShuttleGamePieceAttributes) attribs).getSquadronName();
		// A null or empty squadron name maps to the "No Squadron" tab, which a squadron actually
		// named that would share.
		return name == null || name.length() == 0 ? NO_SQUADRON : name;
	}

	static boolean isFighter(GamePieceAttributes attribs) {
		// Both the attributes and their piece must be of the shuttle classes, so the casts in
		// addPiece and updateFighter hold.
		return attribs instanceof FCShuttleGamePieceAttributes && attribs.getGamePiece() instanceof FCShuttleGamePiece;
	}

	protected int getSquadronTab(String title) {
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Tab titles are the squadron titles, so this finds an existing squadron by name.
			if (title.equals(tabs.getTitleAt(i)))
				return i;
		}
		return -1;
	}

	protected FighterSquadronPanel getSquadronPanel(String id) {
		for (int i = 0; i < squadrons.size(); i++) {
			FighterSquadronPanel panel = (FighterSquadronPanel) squadrons.get(i);
			// Searches every squadron, since the attributes may already carry a new squadron name
			// that differs from the tab holding the fighter.
			if (panel.indexOf(id) >= 0)
				return panel;
		}
		return null;
	}

	public void addPiece(GamePieceAttributes attribs) {
		if (!isFighter(attribs))
			return;
		String title = getSquadronTitle(attribs);
		int i = getSquadronTab(title);
		FighterSquadronPanel panel;
		// No tab with this title yet: a new tab and panel are appended together, keeping squadrons
		// aligned with tabs.
		if (i < 0) {
			panel = new FighterSquadronPanel(title);
			tabs.addTab(title, new JScrollPane(panel));
			squadrons.add(panel);
		} else {
			panel = (FighterSquadronPanel) squadrons.get(i);
		}
		panel.addFighter((FCShuttleGamePiece) attribs.getGamePiece());
	}

	public void removePiece(GamePieceAttributes attribs) {
		FighterSquadronPanel panel = getSquadronPanel(attribs.getID());
		if (panel == null)
			return;
		panel.removeFighter(attribs.getID());
		// Once the last fighter is gone, the tab and its panel entry are removed at the same
		// index.
		if (panel.getComponentCount() == 0) {
			int i = squadrons.indexOf(panel);
			tabs.removeTabAt(i);
			squadrons.remove(i);
		}
	}

	public void selectPiece(GamePieceAttributes attribs) {
		FighterSquadronPanel panel = getSquadronPanel(attribs.getID());
		if (panel != null)
			tabs.setSelectedIndex(squadrons.indexOf(panel));
	}

	/**
	 * Returns true when the fighter was not shown before and has been added.
	 */
	public boolean updatePiece(GamePieceAttributes attribs) {
		if (!isFighter(attribs))
			return false;
		FighterSquadronPanel panel = getSquadronPanel(attribs.getID());
		// Same squadron as before: the fighter's panel is rebuilt in place and the tabs stay as
		// they are.
		if (panel != null && panel.squadronName.equals(getSquadronTitle(attribs))) {
			panel.updateFighter((FCShuttleGamePiece) attribs.getGamePiece());
			return false;
		}
		// Squadron changed: the fighter leaves its old tab, which vanishes if now empty, and then
		// joins or creates the new one.
		if (panel != null)
			removePiece(attribs);
		addPiece(attribs);
		// True only when the fighter was not shown in any squadron before.
		return panel == null;
	}

	/** The fighter panels show the label live; repaint them. */
	public void renamePiece(String oldName, String newName) {
		repaint();
	}

	/**
	 * Counts squadrons, not fighters.
	 */
	public int getNumOfPieces() {
		return tabs.getTabCount();
	}

	public void actionPerformed(ActionEvent e) {
		if (CHANGE_SQUADRON.equals(e.getActionCommand())) {
			ArrayList ids = new ArrayList();
			for (int i = 0; i < squadrons.size(); i++)
				ids.addAll(((FighterSquadronPanel) squadrons.get(i)).ids);
			new ChangeFighterSquadronDlg(Util.getFirstFrame(this), plugin.getGameController(), ids);
		}
	}

	/**
	 * The fighters of one squadron, one ShuttlePanel each; ids is index-aligned with the panels.
	 */
	static class FighterSquadronPanel extends JPanel {
		String squadronName;
		ArrayList ids = new ArrayList();

		FighterSquadronPanel(String squadronName) {
			this.squadronName = squadronName;
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		}

		int indexOf(String id) {
			return ids.indexOf(id);
		}

		void addFighter(FCShuttleGamePiece gp) {
			ShuttlePanel panel = new ShuttlePanel(gp);
			panel.setBorder(BorderFactory.createLineBorder(Color.black));
			add(panel);
			// ids grows together with the children, so index i of both stands for the same
			// fighter.
			ids.add(gp.getID());
			revalidate();
		}

		void removeFighter(String id) {
			int i = indexOf(id);
			if (i < 0)
				return;
			// Removing by index works only because ids and the child components share their order.
			remove(i);
			ids.remove(i);
			revalidate();
			repaint();
		}

		/** Rebuilt, since the fighter's SSD or attributes may have been replaced. */
		void updateFighter(FCShuttleGamePiece gp) {
			// The id must be present; updatePiece calls this only after finding the panel that
			// holds it.
			int i = indexOf(gp.getID());
			remove(i);
			ShuttlePanel panel = new ShuttlePanel(gp);
			panel.setBorder(BorderFactory.createLineBorder(Color.black));
			// Inserted at the old index, so the fighter keeps its place and ids stays aligned.
			add(panel, i);
			revalidate();
			repaint();
		}
	}
}
