/*
 * Builds the pre-game prompt where a player picks a ship, a name and one of two starting hexes,
 * then starts, loads or restores a game. When online, a one-second Swing timer keeps asking the
 * game panel for the user list. Its callback enables Start Game once two users are present, and on
 * the first poll it may move this player to the second hex. Starting creates and places the piece
 * and hands it to the plugin. Load and restore leave through exitPrompt, which re-enables tabs,
 * removes the selection tab and stops the timer.
 */
package gub.plugins.game.sfb_cadet;

import gub.ChatPanel;
import gub.GUB;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb_cadet.gp.SFBCadetShipGamePiece;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.Timer;

import pd.pfranz.map.BoardLocation;

public class SFBCadetShipSelectionPanel extends JPanel 
            implements ActionListener, ItemListener {
    
    public static String ACTION_START_GAME = "ACTION_START_GAME";
    public static String ACTION_LOAD_GAME = "ACTION_LOAD_GAME";
    public static String ACTION_RESTORE_GAME = "ACTION_RESTORE_GAME";
    
    public static String SELECT_SHIP_TITLE = "Select Ship";
    
    public static String WYN_AUX_BOX = "Wyn TAxBC"; // wyn type C aux
    
    /**
     * Filled with piece names by getListOfShips, which must run before the ship combo box is built
     * from this vector.
     */
    Vector ships = new Vector();
    
    JComboBox shipSelection;
    protected JComboBox position;
    JTextField name;
    
    protected SFBCadetPlugin plugin;
    
    OptionSelectionPanel option;
    
    JPanel panel;
    
    JButton startGame;
    Timer startGameTimer;
    boolean ignoreSelection; // used to prevent position messages from being sent in response to auto initialization
    
    
    public SFBCadetShipSelectionPanel( SFBCadetPlugin plugin) {
        this.plugin = plugin;
        plugin.setSelectionPanel(this);
        init( plugin );
    }
    
    protected void init( SFBCadetPlugin plugin ) {
        panel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
        
        // build list of ships
        getListOfShips( plugin );
        
        shipSelection = new JComboBox( ships );
        shipSelection.addItemListener( this );
        
        position = new JComboBox(new Object[] { "1701D", "2530A" });

        name = new JTextField( 10 );

        JButton btn = new JButton( "Start Game" );
        btn.setActionCommand( ACTION_START_GAME );
        btn.addActionListener( this );
        startGame = btn;
        // Offline play never creates the timer, so Start Game stays enabled from the start and the
        // player can start alone.
        if (!GUB.getGUB().isWorkOffline()) {
            startGame.setEnabled(false);
            // poll the user list; the first poll may move this player to the second position
            startGameTimer = new Timer(1000,
                    new ActionListener() {
                        // Only the first poll passes the position box to the runnable; later polls
                        // pass null, so they only update the button and never override a hex the
                        // player has since chosen.
                        boolean first = true;
                        public void actionPerformed(ActionEvent e) {
                            SFBCadetShipSelectionPanel.this.plugin.getGamePanel().requestUserList(
                                new InitGameRunnable(
                                    first ? position : null, startGame));
                            first = false;
                        }
                    });
        }
        // Announces the chosen hex in chat. The ignoreSelection check keeps InitGameRunnable's
        // automatic change from being announced.
        position.addItemListener(new ItemListener() {
           public void itemStateChanged(ItemEvent e) {
               // A selection change fires DESELECTED for the old item and SELECTED for the new
               // one; filtering to SELECTED sends one message per change.
               if (e.getStateChange() != e.SELECTED)
                   return;
               if (ignoreSelection)
                   return;
               SFBCadetShipSelectionPanel.this.plugin.sendMessage(
                       GUB.getGUB().getUserName() + " has chosen hex "
                       + (String)position.getSelectedItem(),
                       "Ship Selection",
                       false);
           } 
        });
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
        
        option = new OptionSelectionPanel();
        
        add( panel );
        add( option );

        panel.add( new JLabel( "Ship : ", JLabel.RIGHT ) );
        panel.add( shipSelection );

        panel.add( new JLabel( "Name : ", JLabel.RIGHT ) );
        panel.add( name );

        panel.add( new JLabel( "Position : ", JLabel.RIGHT ) );
        panel.add( position );

        panel.add( btn );
        
        btn = new JButton( "Load Game" );
        btn.setActionCommand( ACTION_LOAD_GAME );
        btn.addActionListener( this );
        panel.add( btn );
        
        btn = new JButton( "Restore Game" );
        btn.setActionCommand( ACTION_RESTORE_GAME );
        btn.addActionListener( this );
        panel.add( btn );
        
        // Starting the timer last means the first poll runs about a second after the panel is
        // fully built.
        if (startGameTimer != null )
            startGameTimer.start();
    }
    
    /**
     * Callback for a user-list request that adjusts the starting hex and the Start Game button
     * from the number of users returned.
     */
    class InitGameRunnable extends ChatPanel.UserListRunnable {
        
        JComboBox position;
        JButton startGame;
        
        public InitGameRunnable(JComboBox position, JButton startGame) {
            this.position = position;
            this.startGame = startGame;
        }
        
        public void run(List userList) {
            try {
                // setSelectedIndex fires the position listener synchronously, so the flag is
                // raised around the call; the finally resets it even if the call throws.
                ignoreSelection = true;
                if ((userList.size() == 2) && (position != null))
                    position.setSelectedIndex(1);
            }
            finally {
                ignoreSelection = false;
            }
            
            // With one user the button is disabled; with two or three it is enabled, and each
            // later poll re-evaluates it.
            if (userList.size() >= 2)
                startGame.setEnabled(true);
            else
                startGame.setEnabled(false);
        }
    }
    
    /**
     * Keeps only definitions whose class name is SFBCadetShipGamePiece. In demo mode it also
     * requires a first breakdown of Fed, Federation or Klingon; outside demo mode any such
     * definition passes.
     */
    protected void getListOfShips(SFBCadetPlugin plugin) {
        boolean isDemoUser = plugin.isDemoMode();
        GamePlugin.GamePieceDefinition defs[] = plugin.getGamePieceDefs();
        for ( int i = 0; i < defs.length; i++ ) {
            if ( ( !isDemoUser || defs[i].getFirstBreakdown().equals( "Fed" ) || defs[i].getFirstBreakdown().equals( "Federation" ) 
                    || defs[i].getFirstBreakdown().equals( "Klingon" )      
                    )
                    && defs[i].getClassName().equals( "gub.plugins.game.sfb_cadet.gp.SFBCadetShipGamePiece" ) ) {
                ships.addElement( defs[i].getPieceName() );
            }
        }
    }
    
    /**
     * Marks the board initialized and sets up floating windows, then leaves the prompt through
     * exitPrompt.
     */
    public void shutDown() {
        ((SFBCadetGameBoard)plugin.getGameBoard()).markInitialized();
        ((SFBCadetGamePanel)plugin.getGamePanel()).setupFloatingWindows();
        
        exitPrompt();
        
    }
    
    protected void exitPrompt() {
        // The loop bound of count minus one leaves the last tab's enabled state untouched.
        JTabbedPane tabs = plugin.getGamePanel().getTabsMain();
        // enable every tab except the last one
        for ( int i = 0; i < tabs.getTabCount() - 1; i++ ) {
            tabs.setEnabledAt( i, true );
        }
        // Only the first tab titled SELECT_SHIP_TITLE is removed. The break matters because
        // removal shifts the later indices down.
        for ( int i = 0; i < tabs.getTabCount(); i++ ) {
            if (SELECT_SHIP_TITLE.equals( tabs.getTitleAt(i))) {
                tabs.removeTabAt(i);
                break;
            }
        }
        
        // After the selection tab is gone, the first remaining tab is shown.
        tabs.setSelectedIndex( 0 );
        
        // Stopping and clearing the timer ends user-list polling, so no late callback changes the
        // button after the prompt closes.
        if (startGameTimer != null) {
            startGameTimer.stop();
            startGameTimer = null;
        }
        
        ((SFBCadetGameBoard)plugin.getGameBoard()).markInitialized();
    }

    /**
     * Keeps the option panel in step with the chosen ship. It runs for both the deselect and
     * select events, and each time it reads the current selection.
     */
    public void itemStateChanged(ItemEvent e) {
        option.setSelectionName( (String)shipSelection.getSelectedItem() );
    }
    
    public void actionPerformed( ActionEvent ae ) {
        if ( ae.getActionCommand().equals( ACTION_START_GAME ) ) {
            // A name made only of spaces is rejected, because the label is set from the trimmed
            // text.
            if ( name.getText() == null || name.getText().trim().length() == 0  ) {
                JOptionPane.showMessageDialog( this, "No name has been specified. Please enter a name for your ship", "Name for Ship", JOptionPane.ERROR_MESSAGE );
                return;
            }
            
            String shipSelect = (String) shipSelection.getSelectedItem();
            // The definition is looked up by the same display name that getListOfShips put into
            // the combo box.
            GamePlugin.GamePieceDefinition def = plugin.getGamePieceDef(shipSelect);
            if ( def == null ) {
                JOptionPane.showMessageDialog( this, "Problem with creating your ship", "Name for Ship", JOptionPane.ERROR_MESSAGE );
                return;                
            }
            
            GamePiece gp = def.createGamePiece();

		     String str = (String)position.getSelectedItem();
		     gp.setLabel(name.getText().trim());
		     // Hex "1701D" places the piece at (17, 1) with facing 3. Any other choice places it
		     // at (25, 30) with facing 0.
		     if (str.equals("1701D")) {
		         plugin.getGameBoard().setAddPieceLocation(new BoardLocation(17, 1));
		         ((FacingGamePiece) gp).setFacing(3);
		     } else {
		         plugin.getGameBoard().setAddPieceLocation(new BoardLocation(25, 30));
		         ((FacingGamePiece) gp).setFacing(0);
		     }
		     
		     // Mounts are applied to the piece's SSD before the option string is read, so the
		     // string matches those mounts.
		     option.setOptionMounts(((SFBShipGamePiece) gp).getSSD(), shipSelect.equals(WYN_AUX_BOX) ? 22 : -1);
		     String optionStr = option.getOptionString();
		     
		     String msg = GUB.getGUB().getUserName() + " has selected " + shipSelect;
		     // The option text is appended in brackets only when it is non-empty, giving for
		     // example "name has selected ship (options)".
		     if (optionStr.length() > 0)
		         msg += " (" + optionStr + ")";
		     
		     ((SFBShipGamePiece) gp).setOptionMounts(optionStr);
             ((SFBCadetShipGamePiece) gp).setupDroneRackLoads();		     
		     
            plugin.selectShip(gp, msg);
            
            // Every control in the top row is disabled, including Load and Restore, and so is the
            // option panel, so a second ship cannot be submitted.
            Component comps[] = panel.getComponents();
            for ( int i = 0; i < comps.length; i++ ) {
                comps[i].setEnabled( false ); 
            }
            
            option.setEnabled(false);
            
            // The timer is stopped here because a later poll would otherwise re-enable Start Game.
            if (startGameTimer != null)
                startGameTimer.stop();
            startGameTimer = null;
            
        }
        else if ( ae.getActionCommand().equals( ACTION_LOAD_GAME ) ) {
            // The callback sets up the board and windows after loading. The prompt is left and the
            // plugin reference dropped only when loadGame reports success.
            if (GUB.getGUB().getUI().loadGame(plugin.getGameController(), new Runnable() {
                public void run() {
                    ((SFBCadetGameBoard)plugin.getGameBoard()).markInitialized();
                    ((SFBCadetGamePanel)plugin.getGamePanel()).setupFloatingWindows();
                }
            }, false)) {
                exitPrompt();
                plugin = null;
            }
        }
        else if ( ae.getActionCommand().equals( ACTION_RESTORE_GAME ) ) {
            ((SFBCadetGameBoard)plugin.getGameBoard()).markInitialized();
            ((SFBCadetGamePanel)plugin.getGamePanel()).setupFloatingWindows();
            
            // Unlike loading, restoring marks the board and sets up the windows before the
            // attempt. If restoreGame returns false, the prompt stays open.
            if (plugin.getGameController().restoreGame()) {
                exitPrompt();
                plugin = null;
            }
        }
    }


}
