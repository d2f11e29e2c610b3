/*
 * Tournament game panel that decides the local user's role once a channel name is set. One tick of
 * a Swing timer fetches the room's user list, or uses an empty list offline, and hands it to
 * SetupGameRunnable. With at most two nicks counted, it adds and selects a ship-selection tab and
 * disables the other tabs. With more, it sets Observer mode, marks the board initialized and sets
 * up the floating windows. The parent's floating-window setup is deferred: initFloatingWindows
 * only adds the message panel when the chat area is hidden, and setupFloatingWindows runs the
 * parent's version later.
 */
package gub.plugins.game.fc_tourn;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUB;
import gub.GamePanel;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fc.FCGamePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Specialization of GamePanel to make tournament games different from other
 * games
 *
 */
public class FCTournGamePanel extends FCGamePanel
{
	boolean roomSetup = false;

	public FCTournGamePanel(ChatFrame container, GamePanel.Configuration conf)
	{
		super(container, conf);
	}

	public void initGameBoardController(GamePlugin plugin)
	{
		controller = new FCTournGameBoardController(null, GUB.getGUB().getProperties(), plugin);

		controller.addPieceListener(this);
		controller.addBoardListener(this);
	}

	protected void postInit()
	{
		super.postInit();
 	}

	/**
	 * SetupRoomTimer stops and clears this timer after its first tick, so the room setup runs once
	 * per setChannelName call even though repeats are enabled.
	 */
	Timer timer;

	class SetupRoomTimer implements ActionListener
	{
		String name;

		public SetupRoomTimer(String name)
		{
			this.name = name;
		}

		public void actionPerformed(ActionEvent e)
		{
			// if it has run through once, don't run it twice for the same room.
			UserListRunnable runnable = new SetupGameRunnable();
			if (!GUB.getGUB().isWorkOffline())
				// only request the user list in network mode
				requestUserList(runnable);
			else
				runnable.run(new ArrayList());
			timer.stop();
			timer = null;
		}
	}

	class SetupGameRunnable extends ChatPanel.UserListRunnable
	{
		public void run(List userList)
		{
			int numOfNicks = userList.size();
			String[] users = (String[])userList.toArray(new String[0]);
			if (users != null)
			{
				int count = users.length;
				GUB gub = GUB.getGUB();
				boolean found = false;
				for (int i=0; i < users.length; i++)
					if (gub.canonicalizeUserName(users[i]).equals(gub.getUserName()))
					{
						found = true;
						break;
					}
				// The local user is counted even if missing from the list. For example, two other
				// users and no local entry give 3, which leads to observer mode, while a list
				// holding only the local user gives 1, which leads to ship selection.
				if (!found) count++;
				numOfNicks = Math.max(numOfNicks, count);
			}
			if (numOfNicks == 0 && !GUB.getGUB().isWorkOffline())
			{
				// no users in the room yet
				getGameBoard().setCurrentMode("Observer");
				return;
			}

			if (numOfNicks <= 2)
			{
				// select ship task pane
				JTabbedPane tabs = getTabsMain();
				tabs.addTab(FCTournShipSelectionPanel.SELECT_SHIP_TITLE,
							new FCTournShipSelectionPanel((FCTournPlugin)getGamePlugin()));
				// Every tab before the newly added last one is disabled, leaving only ship
				// selection usable.
				for (int i=0; i < tabs.getTabCount()-1; i++)
					tabs.setEnabledAt(i, false);
				tabs.setSelectedIndex(tabs.getTabCount() - 1);

				getGameBoard().setCurrentMode(getGamePlugin().getInitialPlayerMode());
			} else
			{
				// observer mode
				getGameBoard().setCurrentMode("Observer");
				((FCTournGameBoard)getGameBoard()).markInitialized();

				setupFloatingWindows();

				if (!getGameBoard().isChatAreaShown())
					removeMessagePanel();
			}
		}
	}

	public void setChannelName(String name)
	{
		super.setChannelName(name);
		timer = new Timer(1000, new SetupRoomTimer(name));
		timer.setRepeats(true);
		timer.start();
	}

	protected void initFloatingWindows()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (!getGameBoard().isChatAreaShown())
					addMessagePanel();
			}
		});
	}

	public void setupFloatingWindows()
	{
		super.initFloatingWindows();
	}
}
