package gub.plugins.game.sfb_tourn;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUB;
import gub.GamePanel;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBGamePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Game panel for tournament games. Once the channel is set, this looks at the users in the room:
 * with two or fewer players it hands the screen over to the ship selection tab, otherwise the
 * player joins as an observer.
 */
public class SFBTournGamePanel extends SFBGamePanel
{
	//
	// Fields
	//
	boolean roomSetup = false;
        Timer timer;

	public SFBTournGamePanel(ChatFrame container, GamePanel.Configuration conf)
	{
		super(container, conf);

	}

  public void initGameBoardController(GamePlugin plugin) {
    controller = new SFBTournGameBoardController(null, GUB.getGUB().getProperties(), plugin);
    controller.addPieceListener(this);
    controller.addBoardListener(this);
  }

	@Override
	protected void postInit() {
		super.postInit();

	}

	//
	// Methods
	//
        class SetupRoomTimer implements ActionListener {

          String name;

          public SetupRoomTimer(String name) {
            this.name = name;
          }

          public void actionPerformed(ActionEvent e) {
            SetupGameRunnable runnable = new SetupGameRunnable();

            // Offline there is no server user list, so setup runs on an empty list.
            if(!GUB.getGUB().isWorkOffline()) {
              requestUserList(runnable);
            } else {
              runnable.run(new ArrayList());
            }
            // The timer is stopped on its first tick, so setup runs once even though it repeats.
            timer.stop();
            timer = null;
          }
        }
        class SetupGameRunnable extends ChatPanel.UserListRunnable {
          public void run(List userList) {
            int numOfNicks = userList.size();
            String[] users = (String[]) userList.toArray(new String[0]);
            // This user is counted even if missing from the list. Another user alone gives count
            // 2, which still reaches ship selection.
            if (users != null) {
              int count = users.length;
              GUB gub = GUB.getGUB();
              boolean found = false;
              for (int i=0; i<users.length; i++) {
                  if (gub.canonicalizeUserName(users[i]).equals(gub.getUserName())) {
                      found = true;
                      break;
                  }
              }

              if (!found) {
                count += 1;
              }
              numOfNicks = Math.max(numOfNicks,count);
            }
            // An empty list online means observer. Offline the count becomes 1, which leads to
            // ship selection.
            if (numOfNicks == 0 && !GUB.getGUB().isWorkOffline())  {
              getGameBoard().setCurrentMode("Observer");
              return;
            } else if (numOfNicks <= 2) {
                       JTabbedPane tabs = getTabsMain();

                       tabs.addTab( SFBTournShipSelectionPanel.SELECT_SHIP_TITLE, new SFBTournShipSelectionPanel((SFBTournPlugin)getGamePlugin()));
                       // Only enable the Select Ship Tab
                       for (int i=0; i<tabs.getTabCount() - 1; i++) {
                         tabs.setEnabledAt(i, false);
                       }
                       tabs.setSelectedIndex( tabs.getTabCount()-1 );

                       // Switch to the Select your ship mode.
                       getGameBoard().setCurrentMode( getGamePlugin().getInitialPlayerMode() );

            } else {
                getGameBoard().setCurrentMode( "Observer" );
                ((SFBTournGameBoard)getGameBoard()).markInitialized(); // Allow the playerlist to be shown now
                setupFloatingWindows();
                // Remove the message panel again unless the chat area is shown
                if (!getGameBoard().isChatAreaShown()) {
                  removeMessagePanel();
                }

            }

          }
        }

        @Override
        public void setChannelName(String name) {
            super.setChannelName(name);

            // Setup is deferred one second after the channel is set. A second call replaces the
            // timer field.
            timer = new Timer(1000, new SetupRoomTimer(name));
            timer.setRepeats(true);
            timer.start();

          }

	/**
	 * The parent's floating windows are not opened here; for observers setupFloatingWindows opens
	 * them later.
	 */
	protected void initFloatingWindows()
	{
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Show the message panel while the chat area is hidden
                if (!getGameBoard().isChatAreaShown()) {
                  addMessagePanel();
                }
              }
          });

	}

  public void setupFloatingWindows() {
    super.initFloatingWindows();
  }

}
