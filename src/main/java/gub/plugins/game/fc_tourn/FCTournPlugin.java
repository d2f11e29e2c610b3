/*
 * FC plugin for tournament play that loads ship option files once, supplies tournament panels and
 * pieces, and coordinates ship choices between players. selectShip places the ship at once when
 * offline; online, it stores the choice in msgs under the user name and broadcasts it as
 * SELECT_SHIP. processMessage records each incoming choice by author, requests a mode change for
 * any author other than the local user, and schedules postShipSelection on the Swing thread. Once
 * two authors are recorded, the pending ship goes on the board and every stored choice is echoed.
 */
package gub.plugins.game.fc_tourn;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.gp.GamePiece;
import gub.net.GUBNetMessage;
import gub.net.server.Result;
import gub.net.server.UserMode;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.fc.FCGamePieceSelectorDlg;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.sfb_tourn.OptionSelection;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class FCTournPlugin extends FCPlugin
{
	public final static String	PLUGIN_ID = "FCDuel";

	public final static String	SHIP_SELECTION_STYLE = "Ship Selection";
	public final static String	SELECT_SHIP = "SELECT_SHIP";
	public final static String	TOURNAMENT_RANDOM_SHIP = "Random Ship Selection";
	protected FCTournShipSelectionPanel	selectionPanel;
	protected GamePiece			selectedShip;
	/**
	 * Maps an author name to that author's latest selection message. A repeat author replaces its
	 * entry and triggers a board sync.
	 */
	protected Hashtable				msgs = new Hashtable(10);

	private static Vector singleElement(String str)
	{
		Vector vec = new Vector();
		vec.add(str);
		return vec;
	}
	private static boolean loaded;

	private static synchronized boolean isLoaded()
	{
		return loaded;
	}

	/**
	 * Synchronized on a static flag so that the option files are read once across plugin
	 * instances. The flag is set even when reading throws, so a failure is not retried.
	 */
	private static synchronized void load(String baseDir)
	{
		if (isLoaded()) return;
		try
		{
			OptionSelection.loadOptionSelection("Orion TCA (Playtest)", Util.getFullPath(baseDir, "orion_tca.options", GUB.loadFilesAsResource()));
			OptionSelection.loadOptionSelection("Orion TBR (Squadron)", Util.getFullPath(baseDir, "orion.options", GUB.loadFilesAsResource()));

			OptionSelection.loadOptionSelection("WYN T-AuxBC (Squadron)", Util.getFullPath(baseDir, "wynaux.options", GUB.loadFilesAsResource()));
			OptionSelection.loadOptionSelection("WYN GBS (Squadron)", Util.getFullPath(baseDir, "wyngbs.options", GUB.loadFilesAsResource()));
			OptionSelection.loadOptionAbbreviations(Util.getFullPath(baseDir, "option.letters", GUB.loadFilesAsResource()));
		} catch (Throwable e) { e.printStackTrace(); }
		loaded = true;
	}

	public FCTournPlugin()
	{
		super();
		load(getPluginDir());
	}

	protected String getPiecesFilename()
	{
		GamePluginDefinition def = this.getGamePluginDefinition();
		if (def == null)
			return null;
		return def.getDir() + "/tournament.pieces";
	}

	public GamePanel createGamePanel(ChatFrame container, GamePanel.Configuration conf)
	{
		return new FCTournGamePanel(container, conf);
	}


	public void selectPiece(Frame parent)
	{
		GameFrame gf = GUB.getGUB().getUI().getGameFrame(this);
		// An existing selector dialog is reused and, if the board has an add location, pointed at
		// it. A new one is built only when a game frame exists, filtered by the FC:filterPieceList
		// board property.
		if (selectorDlg != null)
		{
			selectorDlg.setVisible(true);
			if (getGameBoard().getAddPieceLocation() != null)
				selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
			return;
		}

		if (gf == null) return;
		GameController gc = gf.getGamePanel().getGameController();
		selectorDlg = new FCGamePieceSelectorDlg(parent, gc,
												 (String)getGameBoard().getProperty("FC:filterPieceList"), false,
												 false);
	}

	public boolean processMessage(GUBNetMessage msg)
	{
		if (super.processMessage(msg)) return true;

		if (msg.getType().equals(SELECT_SHIP))
		{
			// True when this author already had an entry, meaning the board is synced after
			// placement.
			boolean sync = msgs.containsKey(msg.getAuthor());
			msgs.put(msg.getAuthor(), msg.getObject());
			if (!msg.getAuthor().equals(GUB.getGUB().getUserName()))
				// don't promote ourself to ops
				getGamePanel().requestUserMode(new SetOperatorCallback(), msg.getAuthor());
			SwingUtilities.invokeLater(new PostShipSelection(sync));
			return true;
		}
		return false;
	}

	class SetOperatorCallback extends ChatPanel.ModeCallback
	{
		public void call(Result result)
		{
			super.call(result);
			// Records the user locally as a room operator whenever the mode reported to this
			// callback is not operator mode.
			if (getMode() != UserMode.OPERATOR_MODE)
				GUB.getGUB().addRoomOperator(getRoomName(), getUsername());
		}
	}

	public Vector getTextStyles()
	{
		Vector vec = super.getTextStyles();
		vec.addElement(SHIP_SELECTION_STYLE);
		return vec;
	}

	public boolean isSameMovementCost(double sizeFrom, double sizeTo)
	{
		return true;
	}


	class PostShipSelection implements Runnable
	{
		boolean sync;
		public PostShipSelection(boolean sync) { this.sync = sync; }
		public void run()
		{
			postShipSelection(sync);
		}
	}

	protected void postShipSelection(boolean sync)
	{
		// Waits for choices from two authors, such as the local user plus one opponent; earlier
		// calls do nothing.
		if (msgs.size() >= 2)
		{
			putShipOnBoard();
			for (Enumeration enumKeys = msgs.elements(); enumKeys.hasMoreElements();)
				echoMessage((String)enumKeys.nextElement(), SHIP_SELECTION_STYLE);
			if (sync)
				getGameBoard().syncBoard();
		}
	}


	/**
	 * Does nothing without a pending ship. Otherwise it places the ship, shuts the selection panel
	 * (setSelectionPanel must have been called first), makes the ship current, filters later piece
	 * lists by its related counter prefix, and clears selectedShip so that repeat calls are
	 * no-ops.
	 */
	protected void putShipOnBoard()
	{
		if (selectedShip != null)
		{
			getGameController().addPieceToBoard(selectedShip);

			selectionPanel.shutDown();
			selectionPanel = null;
			getGameBoard().setCurrentGamePiece(selectedShip, true);
			getGameBoard().setProperty("FC:filterPieceList",
									   ((FCShipGamePiece)selectedShip).getRelatedCounterPrefix());


			if (!getGameBoard().isChatAreaShown())
				getGamePanel().removeMessagePanel();
			selectedShip = null;
		}
	}

	public void setSelectionPanel(FCTournShipSelectionPanel panel)
	{
		selectionPanel = panel;
	}

	public void selectShip(GamePiece ship, String msg)
	{
		selectedShip = ship;
		if (GUB.getGUB().isWorkOffline())
			putShipOnBoard();
		else
		{
			// The local entry counts toward the two-author threshold, so if the opponent's choice
			// arrived first, the ship is placed immediately.
			msgs.put(GUB.getGUB().getUserName(), msg);
			sendMessageObject(SELECT_SHIP, msg);
			postShipSelection(false);
		}
	}

	public String getVersion()
	{
		return "1.0.10";
	}

	public String getMassiveAddClass()
	{
		return "gub.plugins.game.fc_tourn.gp.FCTournamentShipGamePiece";
	}
}
