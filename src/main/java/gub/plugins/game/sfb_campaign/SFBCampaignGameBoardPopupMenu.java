/*
 * Drives the campaign board's popup menu and toolbar. Menu items come from an XML file, and
 * actionPerformed dispatches on the action string, passing unknown commands to the superclass. The
 * rules, modifiers, visibility, visibility calculation and change-master commands check
 * isGameOwner before doing anything. show() also disables four of those items for non-owners. The
 * rules dialog's results are written back to the board only when it is not cancelled.
 */
package gub.plugins.game.sfb_campaign;

import gub.GUB;
import gub.Util;
import gub.board.GameBoard;
import gub.board.GameBoardPopupMenu;
import gub.plugins.game.sfb.MasterShipChartFrame;
import gub.plugins.game.sfb_campaign.ui.ApplyVisibilityRulesDlg;
import gub.plugins.game.sfb_campaign.ui.DlgModifiers;
import gub.plugins.game.sfb_campaign.ui.DlgRules;
import gub.plugins.game.sfb_campaign.ui.DlgVisibility;
import gub.plugins.game.sfb_campaign.ui.EnterMovesDlg;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import pd.pfranz.ui.MenuUtil;

public class SFBCampaignGameBoardPopupMenu extends GameBoardPopupMenu {
	public static final String ACTION_CONFLICT_REPORT = "ACTION_CONFLICT_REPORT";
	public static final String ACTION_GAME_MASTER = "ACTION_GAME_MASTER";
	public static final String ACTION_CHANGE_GAME_MASTER = "ACTION_CHANGE_GAME_MASTER";
	public static final String ACTION_RULES = "ACTION_RULES";
	public static final String ACTION_CALC_VISIBILITY = "ACTION_CALC_VISIBILITY";

	public static final String ACTION_ENTER_MOVES = "ACTION_ENTER_MOVES";
	public static final String ACTION_MODIFIERS = "ACTION_MODIFIERS";
	public static final String ACTION_VISIBILITY = "ACTION_VISIBILITY";
	public static final String ACTION_SHOW_MSC = "ACTION_SHOW_MSC";
	/**
	 * Created on first use and then reused, so repeated requests bring the same frame to the
	 * front.
	 */
	MasterShipChartFrame mscChart;

	public SFBCampaignGameBoardPopupMenu(GameBoard gb) {
		super(gb);
	}

	public String getMenuFilename() {
		return "data/sfb_campaign/menu/campaign_board_popup.xml";
	}
	
	/**
	 * A Feedback button follows a separator after the superclass items. If the image fails to
	 * load, the exception is thrown while the arguments are evaluated, so the button is left out
	 * and only the error is logged.
	 */
	@Override
	protected Vector getToolbarItems() {
		Vector vec = super.getToolbarItems();
		addToolbarItemSeparator(vec);
		try {
			addToolbarNonMenuItem(vec, "ACTION_FEEDBACK", "Send Feedback", Util
					.loadImage("toolbar/Feedback.jpg", true));
		} catch (FileNotFoundException ex) {
			Logger.getLogger(SFBCampaignGameBoardPopupMenu.class.getName()).log(Level.SEVERE, null, ex);
		}

		return vec;
	}
	
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals(ACTION_CONFLICT_REPORT)) {
			ConflictReportFrame frame = new ConflictReportFrame("Conflict Report", board.getGameController());
			board.getGamePanel().addFloatingWindow(frame);

		} else if (ae.getActionCommand().equals(ACTION_GAME_MASTER)) {
			// The master can be claimed only while no owner is set or the owner is "nobody".
			if (board.getGameOwner() != null && !"nobody".equals(board.getGameOwner())) {
				JOptionPane.showMessageDialog(board, "Sorry Game Master is already assigned to " + board.getGameOwner(),
						"Error Assigning Game Master", JOptionPane.WARNING_MESSAGE);
				return;
			}
			board.setGameOwner(GUB.getGUB().getUserName());

		} else if (ae.getActionCommand().equals(ACTION_CHANGE_GAME_MASTER)) {
			if (!board.isGameOwner()) {
				JOptionPane
						.showMessageDialog(board,
								"Sorry, you are not the Gane Master. Only the Game Master can assign the rules.",
								"Error Assigning the Rules", JOptionPane.WARNING_MESSAGE);
				return;
			}

			String result = JOptionPane.showInputDialog(board, "Enter New Game Master:", "Change Game Master",
					JOptionPane.QUESTION_MESSAGE);
			// A cancelled dialog returns null and keeps the current master; any other input is
			// taken as the new name without checks.
			if (result == null)
				return;

			board.setGameOwner(result);
		} else if (ae.getActionCommand().equals(ACTION_ENTER_MOVES)) {
			SFBCampaignGameBoard brd = (SFBCampaignGameBoard) board;
			// The moves dialog gets this user's own pieces and the board's pulses per turn.
			new EnterMovesDlg(board.getFrame(), board.getGameController().getMyGamePieces(true), brd.getPulsesPerTurn());
		} else if (ae.getActionCommand().equals(ACTION_MODIFIERS)) {
			if (!board.isGameOwner()) {
				JOptionPane
						.showMessageDialog(board,
								"Sorry, you are not the Gane Master. Only the Game Master can assign the rules.",
								"Error Assigning the Rules", JOptionPane.WARNING_MESSAGE);
				return;
			}

			new DlgModifiers(board.getFrame(), board.getGameController());
		} else if (ae.getActionCommand().equals(ACTION_VISIBILITY)) {
			if (!board.isGameOwner()) {
				JOptionPane
						.showMessageDialog(board,
								"Sorry, you are not the Gane Master. Only the Game Master can assign the rules.",
								"Error Assigning the Rules", JOptionPane.WARNING_MESSAGE);
				return;
			}

			new DlgVisibility(board.getFrame(), board.getGameController());
		} else if (ae.getActionCommand().equals(ACTION_CALC_VISIBILITY)) {
			// show() does not disable this item, so this check is the only thing that limits it to
			// the game owner.
			if (!board.isGameOwner()) {
				JOptionPane
						.showMessageDialog(board,
								"Sorry, you are not the Gane Master. Only the Game Master can assign the rules.",
								"Error Assigning the Rules", JOptionPane.WARNING_MESSAGE);
				return;
			}

			new ApplyVisibilityRulesDlg(board.getFrame(), board.getGameController());
		} else if (ae.getActionCommand().equals(ACTION_SHOW_MSC)) {
			if (mscChart == null) {
				mscChart = new MasterShipChartFrame();
				board.getGamePanel().addFloatingWindow(mscChart);
			}
			mscChart.show();
			mscChart.toFront();
		} else if (ae.getActionCommand().equals(ACTION_RULES)) {
			if (!board.isGameOwner()) {
				JOptionPane
						.showMessageDialog(board,
								"Sorry, you are not the Gane Master. Only the Game Master can assign the rules.",
								"Error Assigning the Rules", JOptionPane.WARNING_MESSAGE);
				return;
			}

			SFBCampaignGameBoard brd = (SFBCampaignGameBoard) board;
			DlgRules dlg = new DlgRules(board.getFrame(), brd.getPulsesPerTurn(), brd.getMovesPerPulse(), brd
					.getNumOfRanges(), brd.getActions(), brd.getTerrainModOption());

			// All five rule values are written back together, and only when the dialog was
			// confirmed.
			if (!dlg.wasCancelled()) {
				brd.setMovesPerPulse(dlg.getDistancePerPulse());
				brd.setPulsesPerTurn(dlg.getPulsesPerTurn());
				brd.setNumOfRanges(dlg.getNumberOfRanges());
				brd.setActions(dlg.getRangeActions());
				brd.setTerrainModOption(dlg.getTerrainModifierOption());
			}

		} else {
			super.actionPerformed(ae);
		}
	}

	/**
	 * Each lookup result is used without a null check, so all four actions must exist in the menu
	 * file.
	 */
	public void show(Component origin, int x, int y) {
		JMenuItem mi = MenuUtil.findActionItem(this, ACTION_MODIFIERS);
		mi.setEnabled(board.isGameOwner());

		mi = MenuUtil.findActionItem(this, ACTION_VISIBILITY);
		mi.setEnabled(board.isGameOwner());

		mi = MenuUtil.findActionItem(this, ACTION_RULES);
		mi.setEnabled(board.isGameOwner());
		
		mi = MenuUtil.findActionItem(this, ACTION_CHANGE_GAME_MASTER);
		mi.setEnabled(board.isGameOwner());

		super.show(origin, x, y);
	}
}
