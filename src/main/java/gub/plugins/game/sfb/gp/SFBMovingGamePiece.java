/*
 * Game piece whose state lives in an SFBMovingGamePieceAttributes made by createAttributes; the
 * getters and setters here forward to that object through getMovingAttributes. The speed plot
 * falls back to a whole-turn plot built from the actual speed when none is stored, and
 * setCurrentSpeed clears the stored plot so that fallback applies. The popup menu adds items to
 * view the plot or, for the local owner only, change it from the next impulse on, with the change
 * announced as a game message.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.plugins.game.sfb.ChangeSpeedPlotDlg;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SpeedPlotDlg;
import gub.plugins.game.sfb.SystemBoxStatus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Ship, shuttle or seeking weapon: a piece with a speed and a speed plot for the turn.
 */
public class SFBMovingGamePiece extends SFBBaseGamePiece
{
	public static final String ACTION_CHANGE_SPEED_PLOT = "ACTION_CHANGE_SPEED_PLOT";
	public static final String ACTION_SHOW_SPEED_PLOT = "ACTION_SHOW_SPEED_PLOT";
	/**
	 * Style name under which speed plot changes are sent as messages.
	 */
	public static final String SPEED_STYLE = "Speed Announcements";

	public SFBMovingGamePiece(String name,String lbl)
	{
		super(name,lbl);
	}

	public SFBMovingGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
	}

	public SFBMovingGamePiece()
	{
	}

	protected GamePieceAttributes createAttributes()
	{
		return(new SFBMovingGamePieceAttributes(this));
	}

	SFBMovingGamePieceAttributes getMovingAttributes()
	{
		// The cast holds when attribs came from createAttributes or the attributes passed in are
		// of this type.
		return((SFBMovingGamePieceAttributes)attribs);
	}

	public int getActualSpeed()
	{
		return(getMovingAttributes().getActualSpeed());
	}

	public boolean getUseImpulse()
	{
		return(getMovingAttributes().getUseImpulse());
	}

	/**
	 * The plotted turn; unplotted, the current speed from the first to the last impulse of the game.
	 */
	public String getSpeedPlot()
	{
		// e.g. with 32 impulses and speed 12 an unplotted piece reads "1-32=12"; the fallback
		// needs the SFB plugin for the impulse count, otherwise the stored value is returned.
		if (getMovingAttributes().getAttribute("speed_plot") == null && getGamePlugin() instanceof SFBPlugin)
			return("1-"+((SFBPlugin)getGamePlugin()).getNumberOfImpulses()+"="+getActualSpeed());
		return(getMovingAttributes().getSpeedPlot());
	}

	/**
	 * The speed for the whole turn: the turn is no longer plotted, so the plot follows the speed.
	 */
	public void setCurrentSpeed(int speed)
	{
		getMovingAttributes().setActualSpeed(speed);
		getMovingAttributes().setSpeedPlot(null);
	}

	public String getTurnMode()
	{
		return(getMovingAttributes().getTurnMode());
	}

	public double getMovementCost()
	{
		return(getMovingAttributes().getMovementCost());
	}

	public SystemBoxStatus[] getSystemBoxStatus()
	{
		return(getMovingAttributes().getSystemBoxStatus());
	}

	/**
	 * Stores the status array again so the change reaches the other players.
	 */
	public void fireSystemBoxStatusChange()
	{
		// Call after changing entries of the array from getSystemBoxStatus, so the edited array is
		// set back on the attributes.
		getMovingAttributes().setSystemBoxStatus(getSystemBoxStatus());
	}

	public void setActualSpeed(int speed)
	{
		getMovingAttributes().setActualSpeed(speed);
	}

	/**
	 * An ADD box at the position fired: a piece without racks has none to use up.
	 */
	public void fireAdd(int x,int y,String desig)
	{
	}

	/**
	 * A plasma box at the position bolted: a piece without racks has none to use up.
	 */
	public void boltPlasma(int x,int y,String desig)
	{
	}

	/**
	 * Adds the energy fired phasers drew to what the phaser capacitor has given this turn.
	 */
	public void markPhaserCapacitorUse(double amt)
	{
		// Running total, e.g. 1.5 used then 0.5 more gives 2.0; nothing here resets it.
		getMovingAttributes().setPhaserCapacitorUsed(getPhaserCapacitorUsed()+amt);
	}

	public double getPhaserCapacitorUsed()
	{
		return(getMovingAttributes().getPhaserCapacitorUsed());
	}

	/**
	 * Kinds of expendables the piece launches; none for a plain moving piece.
	 */
	public String[] getKindOfExpendables()
	{
		// A fresh empty array, so callers may loop over it without a null check.
		return(new String[0]);
	}

	/**
	 * Asks for expendables of the kind to launch; false when nothing was launched.
	 */
	public boolean promptForLaunchExpendables(String kind)
	{
		return(false);
	}

	/**
	 * Takes the piece out of the game; with confirm the user is asked first.
	 */
	public boolean removePiece(boolean confirm)
	{
		// With confirm, the inherited overload given the parent component decides and its result
		// is returned; without, the controller removes the piece and true is returned.
		if (confirm) return(removePiece(notifyParentComponent()));
		getGameController().removePiece(this);
		return(true);
	}

	protected GamePiecePopupMenu createPopupMenu()
	{
		// Each call builds a new menu holding the base items plus the two speed plot items.
		return(new SFBMovingGamePieceMenu(attribs));
	}

	public class SFBMovingGamePieceMenu extends SFBBaseGamePieceMenu
	{
		public SFBMovingGamePieceMenu(GamePieceAttributes attribs)
		{
			super(attribs);
			JMenuItem menuItem = new JMenuItem("Speed Plot...");
			menuItem.setActionCommand(ACTION_SHOW_SPEED_PLOT);
			// The same action class serves both items, told apart by its change flag rather than
			// the action command.
			menuItem.addActionListener(new SpeedPlotAction(false));
			add(menuItem);
			menuItem = new JMenuItem("Change Speed Plot...");
			menuItem.setActionCommand(ACTION_CHANGE_SPEED_PLOT);
			menuItem.addActionListener(new SpeedPlotAction(true));
			add(menuItem);
		}
	}

	/**
	 * Opens the speed plot dialog; with change, the owner's new plot is stored and announced.
	 */
	class SpeedPlotAction implements ActionListener
	{
		boolean change;

		SpeedPlotAction(boolean change)
		{
			this.change = change;
		}

		public void actionPerformed(ActionEvent e)
		{
			// Only changing is limited to the local owner; anyone may view the plot.
			if (change && !isLocalOwner())
			{
				JOptionPane.showMessageDialog(notifyParentComponent(),
											  "Sorry but only the owner can change the speed plot of this piece");
				return;
			}
			if (!change)
			{
				// Passes -1 where the change dialog passes the first changeable impulse.
				new SpeedPlotDlg(getGameFrame(), "Speed Plot - "+getLabel(), getSpeedPlot(), -1, getMovementCost(), getUseImpulse());
				return;
			}
			// impulses up to the current one are past and stay as plotted
			ChangeSpeedPlotDlg dlg = new ChangeSpeedPlotDlg(getGameFrame(), "Change Speed Plot - "+getLabel(), getSpeedPlot(),
				((SFBPlugin)getGamePlugin()).getCurrentTurnImpulse().impulse + 1, getMovementCost(), getUseImpulse());
			String plot = dlg.getSpeedPlot();
			// A null or unchanged plot stores and announces nothing.
			if (plot != null && !plot.equals(getSpeedPlot()))
			{
				// Stored before the message, which reports the cost the dialog computed.
				getMovingAttributes().setSpeedPlot(plot);
				// The message names the local user, the piece, the new plot and the change cost,
				// sent in SPEED_STYLE.
				getGamePlugin().sendMessage(GUB.getGUB().getUserName()+" changed the speed plot of "+getLabel()+" to "+plot
											+" (cost "+dlg.getChangeCost()+")", SPEED_STYLE);
			}
		}
	}
}
