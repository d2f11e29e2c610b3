/*
 * Builds the ship selection tab for a two-player tournament duel and hands the chosen ship to
 * FCTournPlugin. Online, a one-second Swing timer polls the room's user list through
 * PlayersRunnable. On the first poll it moves this player to the second start hex when two users
 * are present, and it enables Start Game from two users up. Start Game checks the name, creates
 * the piece, sets its board location and facing from the chosen hex, sends it with selectShip,
 * then freezes the controls and stops polling. shutDown removes this tab and restores the game's
 * other tabs.
 */
package gub.plugins.game.fc_tourn;

import gub.ChatPanel;
import gub.GUB;
import gub.Util;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fc.FCPlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.Timer;

import pd.pfranz.map.BoardLocation;

/**
 * The "Select Ship" tab of a duel: ship, name and start hex of this player's ship. Start Game is
 * enabled while two players are in the room (offline always); the choice goes to the plugin.
 */
public class FCTournShipSelectionPanel extends JPanel implements ActionListener
{
	public static String SELECT_SHIP_TITLE = "Select Ship";
	static final String[] HEXES = {"1701D", "2530A"};

	FCTournPlugin plugin;
	JComboBox ship;
	JComboBox position = new JComboBox(HEXES);
	JTextField name = new JTextField(10);
	JButton startGame = new JButton("Start Game");
	JPanel choices = new JPanel(new FlowLayout(FlowLayout.CENTER));
	Timer userListTimer;
	/**
	 * Index of the last Random pick, -1 before any. Start Game labels the selection as random
	 * whenever the chosen index equals it.
	 */
	int randomIndex = -1;
	/**
	 * Set while code changes the position, so the item listener does not announce a hex choice the
	 * user did not make.
	 */
	boolean settingPosition;

	public FCTournShipSelectionPanel(FCTournPlugin plugin)
	{
		this.plugin = plugin;
		plugin.setSelectionPanel(this);
		ship = new JComboBox(getShipNames());

		JButton random = new JButton("Random");
		random.addActionListener(this);
		choices.add(random);
		choices.add(new JLabel("Ship : ", JLabel.TRAILING));
		choices.add(ship);
		choices.add(new JLabel("Name : ", JLabel.TRAILING));
		choices.add(name);
		choices.add(new JLabel("Position : ", JLabel.TRAILING));
		choices.add(position);
		position.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
				// Only the SELECTED half of a change is announced, and only when the user made it.
				if (e.getStateChange() == ItemEvent.SELECTED && !settingPosition)
					FCTournShipSelectionPanel.this.plugin.sendMessage(GUB.getGUB().getUserName()+" has chosen hex "+position.getSelectedItem(), FCTournPlugin.SHIP_SELECTION_STYLE, false);
			}
		});
		startGame.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(startGame);

		setLayout(new BorderLayout());
		add(choices, BorderLayout.NORTH);
		add(buttons, BorderLayout.CENTER);

		// Offline, Start Game stays enabled and no polling happens, so userListTimer stays null.
		if (!GUB.getGUB().isWorkOffline())
		{
			startGame.setEnabled(false);
			userListTimer = new Timer(1000, new ActionListener() {
				// Lets only the first poll move the start hex; later polls only update Start Game.
				boolean first = true;
				public void actionPerformed(ActionEvent e)
				{
					FCTournShipSelectionPanel.this.plugin.getGamePanel().requestUserList(new PlayersRunnable(first));
					first = false;
				}
			});
			userListTimer.start();
		}
	}

	/**
	 * The tournament ships of the pieces file (demo: Federation and Klingon only) and, for
	 * registered users, the ships of the library.
	 */
	Vector getShipNames()
	{
		Vector names = new Vector();
		boolean demo = plugin.isDemoMode();
		GamePlugin.GamePieceDefinition defs[] = plugin.getGamePieceDefs();
		for (int i = 0; defs != null && i < defs.length; i++)
		{
			String race = defs[i].getFirstBreakdown();
			// Demo mode keeps only the listed races, accepting both Federation spellings.
			if (demo && !race.equals("Fed") && !race.equals("Federation") && !race.equals("Klingon"))
				continue;
			// Only definitions whose class is the plugin's massive-add class are offered.
			if (defs[i].getClassName().equals(plugin.getMassiveAddClass()))
				names.addElement(defs[i].getPieceName());
		}
		// Library ships are left out in demo mode, and also whenever they lack a ship definition
		// file.
		FCPlugin.LibraryGamePiece library[] = demo ? null : plugin.getLibraryGamePieces();
		for (int i = 0; library != null && i < library.length; i++)
			if (library[i].getShipDefFile() != null)
				names.addElement(library[i].getPieceName());
		return names;
	}

	/**
	 * With exactly two players the second start hex is taken once; Start Game follows the count.
	 */
	class PlayersRunnable extends ChatPanel.UserListRunnable
	{
		boolean first;

		PlayersRunnable(boolean first)
		{
			this.first = first;
		}

		public void run(List users)
		{
			// The switch to the second hex sets settingPosition, so the change is not announced.
			if (first && users.size() == 2)
			{
				settingPosition = true;
				position.setSelectedIndex(1);
				settingPosition = false;
			}
			// A null timer means the ship was already chosen or the panel shut down, so a late
			// user-list reply cannot re-enable Start Game.
			if (userListTimer != null)
				startGame.setEnabled(users.size() >= 2);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if ("Random".equals(e.getActionCommand()))
		{
			// The first die of the roll minus one becomes the combo index, and the message names
			// the ship at that index.
			randomIndex = Util.rollDice(1, ship.getItemCount())[0] - 1;
			ship.setSelectedIndex(randomIndex);
			plugin.sendMessage(GUB.getGUB().getUserName()+" has randomly picked "+ship.getSelectedItem(), FCTournPlugin.TOURNAMENT_RANDOM_SHIP);
			return;
		}
		// A blank or whitespace-only name stops here with an error, and nothing is sent.
		if (name.getText() == null || name.getText().trim().length() == 0)
		{
			JOptionPane.showMessageDialog(this, "No name has been specified. Please enter a name for your ship", "Name for Ship", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String shipName = (String)ship.getSelectedItem();
		GamePlugin.GamePieceDefinition def = plugin.getGamePieceDef(shipName);
		// Pieces-file definitions take priority; the library is searched only when the name is not
		// among them.
		FCPlugin.LibraryGamePiece libDef = def == null ? plugin.findKindOfLibraryGamePieceByName(shipName) : null;
		if (def == null && libDef == null)
		{
			JOptionPane.showMessageDialog(this, "Problem with creating your ship", "Name for Ship", JOptionPane.ERROR_MESSAGE);
			return;
		}
		GamePiece gp = def != null ? def.createGamePiece() : libDef.createGamePiece();
		gp.setLabel(name.getText().trim());
		// The first entry of HEXES places the ship at (17,1) with facing 3, and any other choice
		// at (25,30) with facing 0. The created piece must be a FacingGamePiece for the cast
		// below.
		boolean first = HEXES[0].equals(position.getSelectedItem());
		plugin.getGameBoard().setAddPieceLocation(first ? new BoardLocation(17,1) : new BoardLocation(25,30));
		((FacingGamePiece)gp).setFacing(first ? 3 : 0);

		// For example, if Random picks index 2 and the user switches to 4, there is no "randomly";
		// switching back to 2 restores it.
		String how = ship.getSelectedIndex() == randomIndex ? " randomly" : "";
		plugin.selectShip(gp, GUB.getGUB().getUserName()+how+" has selected "+shipName);

		// Selection is one-shot: all choice widgets and Start Game are disabled and polling ends.
		Component[] comps = choices.getComponents();
		for (int i = 0; i < comps.length; i++)
			comps[i].setEnabled(false);
		startGame.setEnabled(false);
		if (userListTimer != null)
			userListTimer.stop();
		userListTimer = null;
	}

	/**
	 * The ships are placed: the game's tabs come back and this one goes.
	 */
	public void shutDown()
	{
		// Clearing the timer also keeps any late PlayersRunnable from touching Start Game.
		if (userListTimer != null)
			userListTimer.stop();
		userListTimer = null;
		((FCTournGameBoard)plugin.getGameBoard()).markInitialized();
		((FCTournGamePanel)plugin.getGamePanel()).setupFloatingWindows();
		JTabbedPane tabs = plugin.getGamePanel().getTabsMain();
		// The tab is found by its title. The remaining tabs are then all enabled and the first one
		// is selected.
		int index = tabs.indexOfTab(SELECT_SHIP_TITLE);
		if (index >= 0)
			tabs.removeTabAt(index);
		for (int i = 0; i < tabs.getTabCount(); i++)
			tabs.setEnabledAt(i, true);
		if (tabs.getTabCount() > 0)
			tabs.setSelectedIndex(0);
	}
}
