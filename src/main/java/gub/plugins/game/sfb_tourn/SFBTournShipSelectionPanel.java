/*
 * A Swing panel for choosing a ship before a tournament game starts. It lists ship definitions
 * from the plugin and lets the player pick a ship, a name and a start hex. On Start Game it builds
 * the piece, applies option mounts and drone loads, places it on the board and passes it to
 * plugin.selectShip. When online, a one-second timer polls the game panel's user list, and
 * InitGameRunnable enables Start Game once two or more users are present. Load Game and Restore
 * Game take the game from saved state instead, then call exitPrompt, which enables the tabs,
 * removes this selection tab and stops the timer.
 */
package gub.plugins.game.sfb_tourn;

import gub.ChatPanel;
import gub.GUB;
import gub.Util;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb_tourn.gp.TournamentShipSetup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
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

public class SFBTournShipSelectionPanel extends JPanel implements ActionListener,ItemListener {

    /**
     * Action commands set on the buttons and matched in actionPerformed.
     */
    public static String ACTION_RANDOM 	= "ACTION_RANDOM";
	public static String ACTION_START_GAME = "ACTION_START_GAME";
	public static String ACTION_LOAD_GAME = "ACTION_LOAD_GAME";
	public static String ACTION_RESTORE_GAME = "ACTION_RESTORE_GAME";

	/**
	 * exitPrompt removes the first tab whose title equals this string.
	 */
	public static String SELECT_SHIP_TITLE = "Select Ship";
	/**
	 * When the chosen ship name equals this, setOptionMounts gets 22 instead of -1.
	 */
	public static String WYN_AUX_BOX = "Wyn TAxBC";

    /**
     * Filled by getListOfShips before the ship combo box is built on it.
     */
    Vector ships = new Vector();
    JComboBox shipSelection;
    protected JComboBox position;
    JTextField name;
    protected SFBTournPlugin plugin;
	OptionSelectionPanel 	option;
	JPanel panel;
	JButton startGame;
	Timer startGameTimer;

	/**
	 * Zero-based combo index chosen by the last Random press, or -1 if Random was never pressed.
	 * Start Game adds " randomly" to its message when the current index matches it, even if that
	 * index was later picked by hand.
	 */
	int randomSelection = -1;
	/**
	 * Set only while InitGameRunnable changes the position combo in code, so the position listener
	 * does not announce that change in chat.
	 */
	boolean ignoreSelection = false;

    public SFBTournShipSelectionPanel(SFBTournPlugin plugin)
    {
		this.plugin = plugin;
		// Registers with the plugin before the widgets exist.
		plugin.setSelectionPanel(this);
		init(plugin);
    }
	
    protected void init(SFBTournPlugin plugin) {
		panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// Must run before the combo box is created, because the combo box is built from the ships
		// vector.
		getListOfShips(plugin);

		shipSelection = new JComboBox(ships);
		shipSelection.addItemListener(this);
		position = new JComboBox(new Object[] {"1701D", "2530A"});
		name = new JTextField(10);

		JButton btn = new JButton("Start Game");
		btn.setActionCommand(ACTION_START_GAME);
		btn.addActionListener(this);
		startGame = btn;

		// When working offline no timer is created, so Start Game stays enabled from the start.
		if (!GUB.getGUB().isWorkOffline()) {
			startGame.setEnabled(false);
			// The timer fires every 1000 ms until exitPrompt or Start Game stops it. The flag
			// "first" belongs to this listener instance.
			startGameTimer = new Timer(1000, new ActionListener() {
				boolean first = true;
				public void actionPerformed(ActionEvent e) {
					// Only the first tick passes the position combo, so the automatic hex switch
					// can happen at most once.
					SFBTournShipSelectionPanel.this.plugin.getGamePanel().requestUserList(
						new InitGameRunnable(first ? SFBTournShipSelectionPanel.this.position : null,
									   			SFBTournShipSelectionPanel.this.startGame));
					first = false;
				}
			});
		}

		position.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
				// A selection change also fires a DESELECTED event, which is ignored here, so each
				// change produces only one announcement.
				if (e.getStateChange() != ItemEvent.SELECTED)
					return;
				if (ignoreSelection)
					return;
				SFBTournShipSelectionPanel.this.plugin.sendMessage(GUB.getGUB().getUserName()+" has chosen hex "+(String)SFBTournShipSelectionPanel.this.position.getSelectedItem(), "Ship Selection", false);
			}
		});

		setLayout(new BorderLayout());

		option = new OptionSelectionPanel();

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new GridLayout(0,1));
		topPanel.add(panel);
		add(topPanel, BorderLayout.NORTH);

		JButton randBtn = new JButton("Random");
		randBtn.setActionCommand(ACTION_RANDOM);
		randBtn.addActionListener(this);
		panel.add(randBtn);
		panel.add(new JLabel("Ship : ", JLabel.TRAILING));
		panel.add(shipSelection);
		panel.add(new JLabel("Name : ", JLabel.TRAILING));
		panel.add(name);
		panel.add(new JLabel("Position : ", JLabel.TRAILING));
		panel.add(position);

		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		btnPanel.add(btn);
		btn = new JButton("Load Game");
		btn.setActionCommand(ACTION_LOAD_GAME);
		btn.addActionListener(this);
		btnPanel.add(btn);
		btn = new JButton("Restore Game");
		btn.setActionCommand(ACTION_RESTORE_GAME);
		btn.addActionListener(this);
		btnPanel.add(btn);
		topPanel.add(btnPanel);

		add(option, BorderLayout.CENTER);

		// The timer starts only after every widget exists, so the runnable never sees a null
		// button.
		if (startGameTimer != null)
			startGameTimer.start();
    }

	/**
	 * Callback for the user-list request. It sets the start hex and enables or disables Start Game
	 * from the user count.
	 */
	class InitGameRunnable extends ChatPanel.UserListRunnable
	{
		JComboBox position;
		JButton startGame;

		public InitGameRunnable(JComboBox position,JButton startGame)
		{
			this.position = position;
			this.startGame = startGame;
		}

		public void run(List list)
		{
			// The finally block clears ignoreSelection even if setSelectedIndex throws.
			try {
				ignoreSelection = true;
				// With exactly two users, the first poll selects index 1 ("2530A"). With any other
				// count the hex is left as it is.
				if (list.size() == 2 && position != null) {
					position.setSelectedIndex(1);
				}
			} finally {
				ignoreSelection = false;
			}
			// Each poll sets the button again, so it is disabled again if the count drops below
			// two.
			if (list.size() >= 2) {
				startGame.setEnabled(true);
			} else {
				startGame.setEnabled(false);
			}
		}
	}

    protected void getListOfShips(SFBTournPlugin plugin)
    {
		// In demo mode, only definitions whose first breakdown is Fed, Federation or Klingon are
		// listed, and library pieces are skipped.
		boolean isDemoUser = plugin.isDemoMode();

		// Get list from plugin.
		GamePlugin.GamePieceDefinition def[] = plugin.getGamePieceDefs();
		for(int i=0;i<def.length;++i) {
			if (isDemoUser == true
				&& !def[i].getFirstBreakdown().equals("Fed")
				&& !def[i].getFirstBreakdown().equals("Federation")
				&& !def[i].getFirstBreakdown().equals("Klingon")
				) {
				continue;
			}
			// Only definitions of the tournament ship piece class become choices.
			if (def[i].getClassName().equals("gub.plugins.game.sfb_tourn.gp.SFBTournamentShipGamePiece")) {
				ships.addElement(def[i].getPieceName());
			}
		}

		SFBPlugin.LibraryGamePiece entries[] = plugin.getLibraryGamePieces();
		if (entries == null || isDemoUser) {
			return;
		}
		for(int i=0;i<entries.length;++i) {
			// Library entries without a ship definition file, and fighter definitions, are not
			// listed.
			if (entries[i].getShipDefFile() == null
				|| entries[i].getKindOfPiece().equals("Fighter Definition")) {
				continue;
			}
			ships.addElement(entries[i].getPieceName());
		}
    }

	/**
	 * Marks the board initialized and sets up the floating windows, then leaves the prompt.
	 * exitPrompt marks the board initialized a second time.
	 */
	public void shutDown()
	{
		// Now operational.
		((SFBTournGameBoard)plugin.getGameBoard()).markInitialized();
		((SFBTournGamePanel)plugin.getGamePanel()).setupFloatingWindows();

		exitPrompt();
	}

	protected void exitPrompt()
	{
		JTabbedPane tabs = plugin.getGamePanel().getTabsMain();

		// Enables every tab except the last. For example, with 4 tabs it enables tabs 0 to 2.
		for(int i=0;i < tabs.getTabCount()-1;++i) {
			tabs.setEnabledAt(i,true);
		}
		// Removes only the first tab with the selection title.
		for(int i=0;i < tabs.getTabCount();++i) {
			if (SELECT_SHIP_TITLE.equals(tabs.getTitleAt(i))) {
				tabs.removeTabAt(i);
				break;
			}
		}
		if (tabs.getTabCount() > 0)
			tabs.setSelectedIndex(0);
		// Stops the user-list polling for good.
		if (startGameTimer != null) {
			startGameTimer.stop();
			startGameTimer = null;
		}
		((SFBTournGameBoard)plugin.getGameBoard()).markInitialized();
	}

	public void itemStateChanged(ItemEvent e)
	{
		// Shows the option choices for the newly chosen ship.
		option.setSelectionName((String)shipSelection.getSelectedItem());
	}

    public void actionPerformed(ActionEvent ae)
    {
		if (ae.getActionCommand().equals(ACTION_START_GAME)) {
			// A name made only of spaces counts as empty.
			if (name.getText() == null || name.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(this, "No name has been specified. Please enter a name for your ship", "Name for Ship", JOptionPane.ERROR_MESSAGE);
				return;
			}
			String shipSelect = (String)shipSelection.getSelectedItem();
			GamePlugin.GamePieceDefinition	def = plugin.getGamePieceDef(shipSelect);
			String randomStr = "";
			if (shipSelection.getSelectedIndex() == randomSelection) {
				randomStr = " randomly";
			}
			
			GamePiece gp = null;
			// No plugin definition has this name, so the code looks it up among the library
			// pieces.
			if (def == null) {
				SFBPlugin.LibraryGamePiece libDef = plugin.findKindOfLibraryGamePieceByName(shipSelect);
				if (libDef == null) {
					JOptionPane.showMessageDialog(this, "Problem with creating your ship", "Name for Ship", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// For Klingon ships, these two board properties are set to "0" before the piece is
				// created.
				if (libDef.getRace().equals("Klingon")) {
					plugin.getGameBoard().setProperty("SFB.LaunchSeekingWeapon.includeLauncher","0");
					plugin.getGameBoard().setProperty("SFB.MultiLaunchSeekingWeapon.includeLauncher","0");
				}
				gp = libDef.createGamePiece();
			} else {
				if (def.getFirstBreakdown().equals("Klingon")) {
					plugin.getGameBoard().setProperty("SFB.LaunchSeekingWeapon.includeLauncher","0");
					plugin.getGameBoard().setProperty("SFB.MultiLaunchSeekingWeapon.includeLauncher","0");
				}
				gp = def.createGamePiece();
			}
			String str = (String)position.getSelectedItem();
			gp.setLabel(name.getText().trim());
			// "1701D" places the ship at (17,1) facing 3. Any other value places it at (25,30)
			// facing 0. The casts assume the piece is a FacingGamePiece.
			if (str.equals("1701D")) {
				plugin.getGameBoard().setAddPieceLocation(new BoardLocation(17,1));
				((FacingGamePiece)gp).setFacing(3);
			} else {
				plugin.getGameBoard().setAddPieceLocation(new BoardLocation(25,30));
				((FacingGamePiece)gp).setFacing(0);
			}
			// Option mounts are worked out from the SSD, and the resulting string is then stored
			// on the piece before processSSD runs.
			option.setOptionMounts(((SFBShipGamePiece)gp).getSSD(),
				shipSelect.equals(WYN_AUX_BOX) ?  22 : -1);
			String optionStr = option.getOptionString();
			String msg = GUB.getGUB().getUserName()+randomStr+" has selected " + shipSelect;
			// Example message: "<user> randomly has selected <ship> (<options>)". The parentheses
			// are added only when there are options.
			if (optionStr.length() > 0)
				msg += " (" + optionStr + ")";
			((SFBShipGamePiece)gp).setOptionMounts(optionStr);
			((SFBShipGamePiece)gp).processSSD();

			TournamentShipSetup.setupDroneRackLoads( (SFBShipGamePiece)gp);
			plugin.selectShip(gp,msg);

			// After a ship is chosen, every control is disabled so that a second ship cannot be
			// selected.
			Component[] comps = panel.getComponents();
			for(int i=0;i<comps.length;++i) {
				comps[i].setEnabled(false);
			}
			option.setEnabled(false);
			startGame.setEnabled(false);
			if (startGameTimer != null)
				startGameTimer.stop();
			startGameTimer = null;
		} else if (ae.getActionCommand().equals(ACTION_LOAD_GAME)) {
			// The runnable marks the board initialized and sets up the windows. The prompt is left
			// only if loadGame returns true.
			if (GUB.getGUB().getUI().loadGame(plugin.getGameController(), new Runnable() {
					public void run() {
						((SFBTournGameBoard)plugin.getGameBoard()).markInitialized();
						((SFBTournGamePanel)plugin.getGamePanel()).setupFloatingWindows();
					}
				},
				false))
			{
				plugin.fireGamePluginEvent(SFBPlugin.SET_IMPULSE, plugin.getCurrentTurnImpulse());
				plugin.sendMessageObject(SFBTournPlugin.GAME_LOADED, GUB.getGUB().getUserName() + " has loaded a saved game");
				exitPrompt();
				// The plugin reference is dropped once the prompt is gone.
				plugin = null;
			}
		} else if (ae.getActionCommand().equals(ACTION_RESTORE_GAME)) {
			// Now operational.
			((SFBTournGameBoard)plugin.getGameBoard()).markInitialized();
			((SFBTournGamePanel)plugin.getGamePanel()).setupFloatingWindows();
			if (plugin.getGameController().restoreGame()) {
				plugin.fireGamePluginEvent(SFBPlugin.SET_IMPULSE, plugin.getCurrentTurnImpulse());
				plugin.sendMessageObject(SFBTournPlugin.GAME_LOADED, GUB.getGUB().getUserName() + " has restored the last game");
				exitPrompt();
				plugin = null;
			}
		} else if (ae.getActionCommand().equals(ACTION_RANDOM)) {
			String previousShip = (String)shipSelection.getSelectedItem();
			// The roll is treated as one-based, and subtracting 1 turns it into a combo index.
			int	die[] = Util.rollDice(1,shipSelection.getItemCount());
			shipSelection.setSelectedIndex(die[0]-1);
			// A repeat press is announced in chat, naming the ship that was shown before this
			// roll.
			if (randomSelection != -1) {// Random was already used before.
				plugin.sendMessage(GUB.getGUB().getUserName()+
					" has pressed Random button pressed again. Previous Random selection was "+previousShip,
					"Random Ship Selection.");
			}
			randomSelection = (die[0]-1);
		}
    }
}
