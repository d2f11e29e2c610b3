/*
 * Shows shuttle pieces grouped by squadron name, one tab per squadron, each tab holding a
 * FighterSquadronPanel inside a scroll pane. The squadrons list is kept parallel to the tabs:
 * index i in the list is the panel shown in tab i, so adding and removing always touch both at the
 * same position. Attributes that are not SFBShuttleGamePieceAttributes are ignored by every piece
 * method. For own ships, a combo box and a Go button open a dialog for the fighter ids gathered
 * from all squadron panels.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class MultiSquadronPanel extends JPanel implements MultiPiecePanel,
		ActionListener {
	static final String CHANGE_SQUADRON = "Change Squadron/Damage";
	static final String CHANGE_SPEED = "Change Speed";
	static final String CHANGE_EW = "Change EW";
	static final String CHANGE_LOANED_EW = "Change Loaned EW";
	static final String GO_BUTTON = "GO_BUTTON";
	/**
	 * The combo box shows these entries in this order, and actionPerformed compares the selected
	 * item against each constant to pick a dialog.
	 */
	static final String actions[] = { CHANGE_SQUADRON, CHANGE_SPEED, CHANGE_EW, CHANGE_LOANED_EW };
	SFBPlugin plugin;
	JTabbedPane tabs;
	/**
	 * Parallel to tabs: the element at index i is the panel in tab i, which actionPerformed and
	 * removePiece rely on.
	 */
	ArrayList squadrons = new ArrayList();
	/**
	 * Stays null unless ownShips is true; it is only read from actionPerformed, which only the Go
	 * button triggers.
	 */
	JComboBox actionList;
	boolean ownShips;

	public MultiSquadronPanel(SFBPlugin plugin, boolean ownShips) {
		this.plugin = plugin;
		this.ownShips = ownShips;
		this.tabs = new JTabbedPane();

		setLayout(new BorderLayout());
		
		if ( ownShips) {
			JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
			JButton goButton = new JButton("Go!!");

			actionList = new JComboBox(actions);
			goButton.setMnemonic('G');
			goButton.setActionCommand(GO_BUTTON);
			goButton.addActionListener(this);
			goButton.setMargin(new Insets(1, 1, 1, 1));
			centerPanel.add(actionList);
			centerPanel.add(goButton);
			
			JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			btnPanel.add(centerPanel);
			add(btnPanel, "North");
		}
		
		add(tabs, "Center");

	}

	public void addPiece(GamePieceAttributes attribs) {
		if (!(attribs instanceof SFBShuttleGamePieceAttributes)) {
			return;
		}
		SFBShuttleGamePieceAttributes shuttleAtt = (SFBShuttleGamePieceAttributes) attribs;
		String squadronName = shuttleAtt.getSquadronName();

		// Tabs are matched by exact title, and -1 means no tab has this squadron name yet.
		int i = getSquadronTab(squadronName);
		if (i < 0) {
			addSquadron(attribs);// Adding a new squadron
		} else {
			FighterSquadronPanel panel = (FighterSquadronPanel) squadrons.get(i);
			panel.addFighter((SFBShuttleGamePieceAttributes) attribs);
		}
	}

	protected void addSquadron(GamePieceAttributes attribs) {
		if (!(attribs instanceof SFBShuttleGamePieceAttributes)) {
			return;
		}
		SFBShuttleGamePieceAttributes shuttleAtt = (SFBShuttleGamePieceAttributes) attribs;
		String squadronName = shuttleAtt.getSquadronName();

		FighterSquadronPanel panel = new FighterSquadronPanel(squadronName, this.ownShips);
		// The tab is added and the panel appended to squadrons in the same call, so both stay at
		// the same index; the title must be the squadron name for getSquadronTab to find it later.
		tabs.addTab(squadronName, new JScrollPane(panel));
		panel.addFighter((SFBShuttleGamePieceAttributes) attribs);
		squadrons.add(panel);
	}

	protected int getSquadronTab(String squadronName) {
		for (int i = 0; i < tabs.getTabCount(); i++) {
			String tabName = tabs.getTitleAt(i);
			if (squadronName.equals(tabName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Counts squadrons, not fighters.
	 */
	public int getNumOfPieces() {
		return tabs.getTabCount();
	}

	public void removePiece(GamePieceAttributes attribs) {
		if (!(attribs instanceof SFBShuttleGamePieceAttributes)) {
			return;
		}
		SFBShuttleGamePieceAttributes shuttleAtt = (SFBShuttleGamePieceAttributes) attribs;
		shuttleAtt.getSquadronName();

		// The panel is found by piece ID rather than by squadron name, so this finds the fighter's
		// current panel even when attribs already carry a new squadron name, as in the move path
		// of updatePiece.
		FighterSquadronPanel panel = getSquadronPanel(attribs.getID());
		if ( panel != null) {
			panel.removeFighter((SFBShuttleGamePieceAttributes) attribs);
			// An emptied squadron loses both its tab and its list entry at the same index, keeping
			// the two aligned.
			if ( panel.getNumOfFighters() == 0) {
				int i = getSquadronTab(panel.getSquadronName());
				if (i >= 0) {
					tabs.removeTabAt(i);
					squadrons.remove(i);
				}
			}
		}
	}

	public void renamePiece(String oldName, String newName) {
		for (int i = 0; i < squadrons.size(); i++) {
			FighterSquadronPanel panel = (FighterSquadronPanel) squadrons.get(i);
			// Stops at the first panel that reports the rename was done.
			if ( panel.renameFighterName(oldName, newName)) {
				return;
			}
		}
	}

	public void selectPiece(GamePieceAttributes attribs) {
		if (!(attribs instanceof SFBShuttleGamePieceAttributes)) {
			return;
		}
		SFBShuttleGamePieceAttributes shuttleAtt = (SFBShuttleGamePieceAttributes) attribs;
		String squadronName = shuttleAtt.getSquadronName();

		int i = getSquadronTab(squadronName);
		if (i < 0) {
			return;
		}
		tabs.setSelectedIndex(i);
	}

	/**
	 * Returns true only when the piece was not yet shown and has now been added; an update in
	 * place, a move, or an ignored type all return false.
	 */
	public boolean updatePiece(GamePieceAttributes attribs) {
		if ( !(attribs instanceof SFBShuttleGamePieceAttributes)) {
			return false;
		}
		SFBShuttleGamePieceAttributes shuttleAtt = (SFBShuttleGamePieceAttributes) attribs;
		String squadronName = shuttleAtt.getSquadronName();

		FighterSquadronPanel panel = getSquadronPanel(attribs.getID());
		if ( panel != null) {
			if ( panel.getSquadronName().equals(squadronName)) {
				panel.updateFighterAttributes((SFBShuttleGamePieceAttributes)attribs);
				panel.repaint();
			} else {
				// The squadron name changed, so the fighter is removed from its old panel by ID,
				// which may delete an emptied tab, and then added under the new name, which may
				// create one.
				removePiece(attribs);
				addPiece(attribs);
			}
			return false;
		} else {
			// Not shown yet, so add it.
			addPiece( attribs);
			return true;
		}
	}

	protected FighterSquadronPanel getSquadronPanel(String id) {
		for (int i = 0; i < squadrons.size(); i++) {
			FighterSquadronPanel panel = (FighterSquadronPanel) squadrons.get(i);
			if ( panel.isPartOfSquadron(id)) {
				return panel;
			}
		}
		return null;
	}

	public void actionPerformed(ActionEvent e) {
		if (GO_BUTTON.equals(e.getActionCommand())) {
			//Collect the fighter ids of all squadrons
			ArrayList ids = new ArrayList();
			for ( int i = 0; i < tabs.getTabCount(); i++) {
				FighterSquadronPanel panel = (FighterSquadronPanel)squadrons.get( i);
				if ( panel == null) {
					return;
				}
				ids.addAll( panel.getFighterIds());
			}
			
			// ChangeSquadronInfoDlg gets 0, 1 or 2 according to whether speed, EW or loaned EW was
			// chosen.
			if (actionList.getSelectedItem().equals(CHANGE_SQUADRON)) {
				new ChangeFighterSquadronDlg( Util.getFirstFrame( this), plugin.getGameController(), ids);
			} else if ( actionList.getSelectedItem().equals(CHANGE_SPEED)) {
				new ChangeSquadronInfoDlg(Util.getFirstFrame(this), plugin.getGameController(), ids, 0);
			} else if ( actionList.getSelectedItem().equals(CHANGE_EW)) {
				new ChangeSquadronInfoDlg( Util.getFirstFrame( this), plugin.getGameController(), ids, 1);
			} else if ( actionList.getSelectedItem().equals(CHANGE_LOANED_EW)) {
				new ChangeSquadronInfoDlg( Util.getFirstFrame( this), plugin.getGameController(), ids, 2);
			}
		}
	}
}
