/*
 * Models a board piece that moves by a per-impulse speed plot and can launch drones and plasma as
 * separate counters. Most getters and setters cast attribs to FCMovingGamePieceAttributes, which
 * createAttributes builds, and forward to it, so movement, speed, system-box and rack state are
 * kept there. isLegalMove adds user confirmations on top of the base check. launchExpendable and
 * launchExpendables build FCSeekingWeaponGamePiece counters at this piece's location and give them
 * to the game controller, while launchFrom empties the matching rack or launcher. The nested popup
 * menu adds Accelerate and Cancel Move commands, which act on the plugin's current impulse.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.fc.FCGameBoard;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.expendable.Drone;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.expendable.ExpendableType;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;
import gub.plugins.game.fc.expendable.Plasma;
import gub.plugins.game.fc.ui.MultiTargetSelection;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

/**
 * Shuttle, ship or plasma.
 */
public class FCMovingGamePiece extends FCBaseGamePiece
{
	/**
	 * DRONE and PLASMA become both the suffix passed to createRelatedCounter and the launched
	 * counter's unit type in launchExpendable.
	 */
	public static final String DRONE = "Drone";
	public static final String MISSILE = "Missile";
	public static final String PLASMA = "Plasma";
	public static final String PLASMA_RACK = "Plasma Rack";
	public static final String FC_LAUNCH = "FC_LAUNCH_";
	public static final String FC_LAUNCH_MULTI = "FC_LAUNCH_MULTI";
	/**
	 * Action commands for the two extra popup menu items; FCMovingGamePieceMenu.actionPerformed
	 * matches on them.
	 */
	static final String CANCEL_MOVE = "CANCEL_MOVE";
	static final String ACCEL_MOVE = "ACCEL_MOVE";

	public FCMovingGamePiece(String name, String lbl)
	{
		super(name, lbl);
	}
	
	public FCMovingGamePiece(GamePieceAttributes a)
	{
		super(a);
	}
	public FCMovingGamePiece()
	{
	}
	/**
	 * Returns 0 in this class, as does getTotalEnergyLeft; neither reads the attributes.
	 */
	public double getEnergyLeft()
	{
		return 0;
	}
	public double getTotalEnergyLeft()
	{
		return 0;
	}
	public int getTotalBoxes()
	{ return ((FCMovingGamePieceAttributes)attribs).getTotalBoxes(); }
	public void setTotalBoxes(int boxes)
	{ ((FCMovingGamePieceAttributes)attribs).setTotalBoxes(boxes); }

	public int getDefaultDroneSpeed()
	{ return ((FCMovingGamePieceAttributes)attribs).getDefaultDroneSpeed(); }
	public void setDefaultDroneSpeed(int boxes)
	{ ((FCMovingGamePieceAttributes)attribs).setDefaultDroneSpeed(boxes); }


	public int getBoxesLeft()
	{ return ((FCMovingGamePieceAttributes)attribs).getBoxesLeft(); }
	
	public void setBoxesLeft(int boxes)
	{ ((FCMovingGamePieceAttributes)attribs).setBoxesLeft(boxes); }
	public boolean isEvasiveManuevers()
	{ return ((FCMovingGamePieceAttributes)attribs).isEvasiveManuevers(); }
	public void setEvasiveManuevers(boolean evasiveManuevers)
	{ ((FCMovingGamePieceAttributes)attribs).setEvasiveManuevers(evasiveManuevers); }
	public int getBaseSpeed()
	{ return ((FCMovingGamePieceAttributes)attribs).getBaseSpeed(); }
	public void setBaseSpeed(int speed)
	{ ((FCMovingGamePieceAttributes)attribs).setBaseSpeed(speed); }
	/**
	 * The current speed is read back as a String; both setCurrentSpeed overloads, int and String,
	 * forward to the same attributes object.
	 */
	public String getCurrentSpeed()
	{ return ((FCMovingGamePieceAttributes)attribs).getCurrentSpeed(); }
	public void setCurrentSpeed(int speed)
	{ ((FCMovingGamePieceAttributes)attribs).setCurrentSpeed(speed); }
	public void setCurrentSpeed(String speed)
	{ ((FCMovingGamePieceAttributes)attribs).setCurrentSpeed(speed); }
	public void setPreviousSpeed(int speed)
	{ ((FCMovingGamePieceAttributes)attribs).setPreviousSpeed(speed); }
	public int getPreviousSpeed()
	{ return ((FCMovingGamePieceAttributes)attribs).getPreviousSpeed(); }
	
	public void setInitialTractorSpeed(int speed)
	{ ((FCMovingGamePieceAttributes)attribs).setInitialTractorSpeed(speed); }
	public int getInitialTractorSpeed()
	{ return ((FCMovingGamePieceAttributes)attribs).getInitialTractorSpeed(); }
	
	public void setNumOfMoves(int moves)
	{ ((FCMovingGamePieceAttributes)attribs).setNumOfMoves(moves); }
	public int getNumOfMoves()
	{ return ((FCMovingGamePieceAttributes)attribs).getNumOfMoves(); }
	public void incrementMoves()
	{ ((FCMovingGamePieceAttributes)attribs).incrementMoves(); }
	
	public void decrementMoves()
	{ ((FCMovingGamePieceAttributes)attribs).decrementMoves(); }
	
	public boolean isSideSlipModeSatisfied()
	{ return ((FCMovingGamePieceAttributes)attribs).isSideSlipModeSatisfied(); }
	public void incrementSideSlips()
	{ ((FCMovingGamePieceAttributes)attribs).incrementSideSlips(); }
	
	public void resetSideSlips()
	{ ((FCMovingGamePieceAttributes)attribs).resetSideSlips(); }
	
	public void setNumOfSideSlips(int num)
	{ ((FCMovingGamePieceAttributes)attribs).setNumOfSideSlips(num); }
	public int getNumOfSideSlips()
	{ return ((FCMovingGamePieceAttributes)attribs).getNumOfSideSlips(); }

	public void setUseImpulse(boolean useImp)
	{ ((FCMovingGamePieceAttributes)attribs).setUseImpulse(useImp); }
	public boolean getUseImpulse()
	{ return ((FCMovingGamePieceAttributes)attribs).getUseImpulse(); }
	
	/**
	 * isLegalMove passes the plugin's current impulse here and asks the user to confirm when this
	 * returns false.
	 */
	public boolean movesImpulse(int imp)
	{ return ((FCMovingGamePieceAttributes)attribs).movesImpulse(imp); }
	
	public String getImpulseSpeed(int imp)
	{ return ((FCMovingGamePieceAttributes)attribs).getImpulseSpeed(imp); }

	public boolean wasMoveCancelled(int imp)
	{ return ((FCMovingGamePieceAttributes)attribs).wasMoveCancelled(imp); }
	
	/**
	 * The attributes record the cancellation first; the announcement goes to the "Speed
	 * Announcements" channel only when a plugin is attached, so a piece with no plugin still
	 * cancels but sends no message.
	 */
	public void cancelMove(int imp)
	{ 
		((FCMovingGamePieceAttributes)attribs).cancelMove(imp); 
		if (getGamePlugin() != null)
			getGamePlugin().sendMessage("Move Cancelled for "+getLabel(), "Speed Announcements");
	}

	public void allocateMoves(int numOfMoves)
	{ ((FCMovingGamePieceAttributes)attribs).allocateMoves(numOfMoves); }
	/**
	 * The Accelerate menu command calls this with one move at the current impulse and then has the
	 * board recompute speeds; any IllegalArgumentException is caught there and shown in a dialog.
	 */
	public void addMoves(int imp, int numOfMoves)
	{ ((FCMovingGamePieceAttributes)attribs).addMoves(imp, numOfMoves); }

	public String getSpeed(int imp)
	{ return ((FCMovingGamePieceAttributes)attribs).getSpeed(imp); }
	public void setSpeedPlot(String[] speedplot)
	{ ((FCMovingGamePieceAttributes)attribs).setSpeedPlot(speedplot); }
	public String[] getSpeedPlot()
	{ return ((FCMovingGamePieceAttributes)attribs).getSpeedPlot(); }
	
	public boolean getMovedThisTurn()
	{ return ((FCMovingGamePieceAttributes)attribs).getMovedThisTurn(); }
	public void setMovedThisTurn(boolean b)
	{ ((FCMovingGamePieceAttributes)attribs).setMovedThisTurn(b); }

	public String getMovementStatus()
	{ return ((FCMovingGamePieceAttributes)attribs).getMovementStatus(); }
	public void setMovementStatus(String str)
	{ ((FCMovingGamePieceAttributes)attribs).setMovementStatus(str); }
	
	/**
		see if there is a tractor link attached
	*/
	public boolean isTractorAttached()
	{
		// A tractor link shows up as a group name starting with "TractorLink_"; the scan returns
		// true on the first such name and false for an empty or unmatched group list, and every
		// element is cast to String.
		Vector v = getGroups();
		for (int i = 0; i < v.size(); i++)
		{
			String str = (String) v.elementAt(i);
			if (str.startsWith("TractorLink_"))
				return true;
		}
		return false;
	}
	public double getMovementCost()
	{ 
		return ((FCMovingGamePieceAttributes)attribs).getMovementCost(); 
	}
	
	public void setMovementCost(double value)
	{ 	((FCMovingGamePieceAttributes)attribs).setMovementCost(value); }
	public SystemBoxStatus []getSystemBoxStatus()
	{ return ((FCMovingGamePieceAttributes)attribs).getSystemBoxStatus(); }
	
	public void setSystemBoxStatus(SystemBoxStatus[] boxes)
	{ ((FCMovingGamePieceAttributes)attribs).setSystemBoxStatus(boxes); }
		
	public void updateSystemBoxStatus()
	{ ((FCMovingGamePieceAttributes)attribs).updateSystemBoxStatus(); }
	
	public SystemBoxStatus findSystemBoxStatus(int x, int y)
	{ return ((FCMovingGamePieceAttributes)attribs).findSystemBoxStatus(x,y); }
	
	public void useSystemBox(SystemBoxStatus box, String newState)
	{ ((FCMovingGamePieceAttributes)attribs).useSystemBox(box, newState); }
	
	public double costOfChangeSystemBoxState(SystemBoxStatus box, String newState, int during)
	{ return ((FCMovingGamePieceAttributes)attribs).costOfChangeSystemBoxState(box, newState, during); }
	/**
	 * Both expendable lookups return null in this class, and launchExpendables skips any selection
	 * whose type is null, so for this class that method launches nothing.
	 */
	public Vector getExpendableTypeDef(int boxType, String designator)
	{ return null; }
	public String getExpendableType(int boxType, String designator)
	{ return null; }
	public void fireSystemBoxStatusChange()
	{ ((FCMovingGamePieceAttributes)attribs).fireSystemBoxStatusChange(); }

	public Vector getDroneRacks()
	{ return ((FCMovingGamePieceAttributes)attribs).getDroneRacks(); }
	
	public void setDroneRacks(Vector vec)
	{ ((FCMovingGamePieceAttributes)attribs).setDroneRacks(vec); }
	
	public ExpendableBox getDroneRack(String desig)
	{ return ((FCMovingGamePieceAttributes)attribs).getDroneRack(desig); }
	
	public void fireDroneRacksChange()
	{ ((FCMovingGamePieceAttributes)attribs).fireDroneRacksChange(); }
	
	/**
		Plasma rack support
	*/
	public Vector getPlasmaRacks()
	{ return ((FCMovingGamePieceAttributes)attribs).getPlasmaRacks(); }
	public void setPlasmaRacks(Vector vec)
	{ ((FCMovingGamePieceAttributes)attribs).setPlasmaRacks(vec); }
	
	public ExpendableBox getPlasmaRack(String desig)
	{ return ((FCMovingGamePieceAttributes)attribs).getPlasmaRack(desig); }
	
	public Vector getPlasmaLaunchers()
	{ return ((FCMovingGamePieceAttributes)attribs).getPlasmaLaunchers(); }
	
	public void setPlasmaLaunchers(Vector vec)
	{ ((FCMovingGamePieceAttributes)attribs).setPlasmaLaunchers(vec); }
	
	public boolean isNimble()
	{ return ((FCMovingGamePieceAttributes)attribs).isNimble(); }
	
	/**
		Asks the user to confirm moves that look unusual.
	*/
	public boolean isLegalMove(BoardLocation oldLoc, BoardLocation newLoc)
	{
		// When the base check refuses the move, false is returned before any lock is taken or
		// dialog shown.
		boolean legalMove = super.isLegalMove(oldLoc,newLoc);
		if (!legalMove)
			return false;
		try
		{
			// The parent component stays locked while the dialogs are open; the finally block
			// unlocks it on every return, refusals included.
			lockParentComp();
			// Each of the three checks asks separately, and any answer other than OK rejects the
			// move; a piece that already moved and jumps two hexes must get OK on both prompts to
			// pass.
			if (getMovedThisTurn())
			{
				int result = JOptionPane.showConfirmDialog(notifyParentComponent(),
																									"This piece has already moved. Do you want to move again?");
				if (result != JOptionPane.OK_OPTION)
					return false;
			}
			// The cast assumes the plugin is an FCPlugin; its current impulse decides whether the
			// speed plot expects a move now.
			if (!movesImpulse( ((FCPlugin)getGamePlugin()).getCurrentImpulse() ))
			{
				int result = JOptionPane.showConfirmDialog(notifyParentComponent(),
																									"This piece does not move this implulse. Do you want to move anyway?");
				if (result != JOptionPane.OK_OPTION)
					return false;
			}
			// A range of 0 or 1 passes with no prompt; only a jump of two or more hexes asks for
			// confirmation.
			int dist =  HexMapUtil.range(oldLoc, newLoc);
			if (dist > 1)
			{
				int result = JOptionPane.showConfirmDialog(notifyParentComponent(),
																										"This piece moved more than 1 hex. Do you want to move anyway?");
				if (result != JOptionPane.OK_OPTION)
					return false;
			}
			return true;
		} finally {
			unlockParentComp();
		}
	}
	public void launchExpendable(MultiTargetSelection select)
	{
		// Does nothing when there is no selection or no game controller.
		if ( (select != null) && (getGameController() != null) )
		{
			String counterType = "";
			ExpendableTypeDef typeDef = null;
			boolean drone = false;
			// A drone box uses the shared Drone.drone definition, and a plasma box or plasma rack
			// box uses the plasma definition for the selected size; any other box kind leaves the
			// counter type empty and typeDef null, so no speed, type line or warhead is set below.
			if (SSD.isDroneBox(select.getBox().getKind()) )
			{
				counterType = DRONE;
				typeDef = Drone.drone;
				drone = true;
			} else
				if (SSD.isPlasmaBox(select.getBox().getKind()) || SSD.isPlasmaRackBox(select.getBox().getKind()) )
				{
					counterType = PLASMA;
					typeDef = Plasma.getPlasma(select.getSize());
				}
			// The counter comes from createRelatedCounter with a leading space before the type,
			// and the cast requires it to be an FCSeekingWeaponGamePiece.
			FCSeekingWeaponGamePiece pc = (FCSeekingWeaponGamePiece) createRelatedCounter(" "+counterType);
			String prefix = getLabel();
			String turnImpulseStr = ((FCPlugin)getGamePlugin()).getCurrentTurnImpulse().toImpulseString();
			// Builds the label from launcher, box and impulse: a plasma shot from piece "K1", box
			// "B", damage 30 at turn-impulse string S aimed at piece "F5" becomes
			// "K1-PB(30).S-F5", while a drone gets "-D" and no damage part.
			if (SSD.isDroneBox(select.getBox().getKind()))
				prefix = prefix + "-D" + select.getBox().getDesignation() + "." + turnImpulseStr;
			else
				if (SSD.isPlasmaBox(select.getBox().getKind()) || SSD.isPlasmaRackBox(select.getBox().getKind()) )
				{
					prefix = prefix + "-P" + select.getBox().getDesignation();
					if (typeDef != null)
						prefix = prefix + "(" + typeDef.getDoesDamage() + ")";
					prefix = prefix + "." + turnImpulseStr;
				}
			// The target piece's label is used when the target holds a piece; otherwise the
			// target's own text form is used.
			if (select.getTarget().getGamePiece() != null)
				prefix = prefix + "-" + select.getTarget().getGamePiece().getLabel();
			 else
				prefix = prefix + "-"+select.getTarget().toString();
			pc.setLabel(prefix);
			pc.setFacing(select.getNumFacing());
			if (select.getTarget() != null)
				pc.setTarget(select.getTarget().toString());
			pc.setLaunchUnitId(getID());
			pc.setLaunchedFrom(select.getBox().getDesignation());
			pc.setUnitType(counterType);
			pc.setBoardLocation(getBoardLocation().x,  getBoardLocation().y);
			// The type definition's speed is set first and then, for drones only, replaced by this
			// piece's default drone speed, so the default always wins for drones.
			if (typeDef != null)
				pc.setBaseSpeed(typeDef.getSpeed());
			if (drone)
				pc.setBaseSpeed(getDefaultDroneSpeed());
			// The launch time is stored in the board's user-facing turn/impulse format, while the
			// label uses the plugin's impulse string.
			pc.setImpulseLaunched(((FCGameBoard)getGameBoard()).getCurrentTurnImpulse().toUserString());
			if (typeDef != null)
			{
				pc.setTypeDefLine(typeDef.createLine());
				pc.setWarheadStrength(typeDef.getDoesDamage());
			}
			// The controller adds the counter to the board, then it is raised above other pieces
			// and repainted.
			getGameController().addPieceToBoard(pc);
			pc.moveToFront();
			pc.repaint();
		}
	}
	/**
		I have launched these expendables
	*/
	public void launchExpendables(ShipTargetSelection []select, String counterType, int boxType)
	{
		// Each selection is handled on its own; one whose designator has no expendable type is
		// skipped while the rest still launch.
		if ( (select != null) && (getGameController() != null) )
		{
			for (int i = 0; i < select.length; i++)
			{
				String type = getExpendableType(boxType, select[i].getDesignator());
				if (type != null)
				{
					ExpendableType.getType(type);

					FCSeekingWeaponGamePiece pc = (FCSeekingWeaponGamePiece) createRelatedCounter(" "+counterType);
					// The pseudo flag is read from the untrimmed definition, before trimPseudo
					// replaces def; the trimmed definition then supplies the type name and base
					// speed.
					ExpendableTypeDef def = select[i].getExpendableTypeDef();
					// the type of def - and the name will change based on pseudo.
					pc.setLabel(select[i].getName());
					pc.setFacing(select[i].getNumFacing());
					if (select[i].getTarget() != null)
						pc.setTarget(select[i].getTarget().toString());
					pc.setLaunchUnitId(getID());
					pc.setPseudo(FCSeekingWeaponGamePiece.isPseudo(def));
					pc.setLaunchedFrom(select[i].getDesignator());
					pc.setUnitType(counterType);
					def = FCSeekingWeaponGamePiece.trimPseudo(def);
					pc.setType(def.toString());
					pc.setBoardLocation(getBoardLocation().x,  getBoardLocation().y);
					pc.setBaseSpeed(def.getSpeed());
					pc.setImpulseLaunched(((FCGameBoard)getGameBoard()).getCurrentTurnImpulse().toUserString());
					getGameController().addPieceToBoard(pc);
					pc.moveToFront();
					pc.repaint();
					// Every launched counter is added to the board's selection, so after the loop
					// the whole salvo is selected together.
					getGameBoard().addSelectedGamePiece(pc);
				} 
			}
		}
	}
	/**
		Launches from the rack or launcher with the given designator.
	*/
	public void launchFrom(String designator, ExpendableTypeDef def)
	{
		// Searches drone racks, then plasma launchers, then plasma racks; the first box whose
		// designator matches launches def, is passed to markFired and ends the call. An unmatched
		// designator does nothing, and only a drone rack launch fires a rack change event.
		Vector racks = getDroneRacks();
		if (racks != null)
		{
			for (int i = 0; i < racks.size(); i++)
			{
				ExpendableBox box = (ExpendableBox) racks.elementAt(i);
				if (designator.equals(box.getDesignator()))
				{
					box.launch(def);
					markFired(box, def);
					fireDroneRacksChange();
					return;
				}
			}
		}
		racks = getPlasmaLaunchers();
		if (racks != null)
		{
			for (int i = 0; i < racks.size(); i++)
			{
				ExpendableBox box = (ExpendableBox) racks.elementAt(i);
				if (designator.equals(box.getDesignator()))
				{
					box.launch(def);
					markFired(box, def);
					return;
				}
			}
		}
		racks = getPlasmaRacks();
		if (racks != null)
		{
			for (int i = 0; i < racks.size(); i++)
			{
				ExpendableBox box = (ExpendableBox) racks.elementAt(i);
				if (designator.equals(box.getDesignator()))
				{
					box.launch(def);
					markFired(box, def);
					return;
				}
			}
		}
	}
	
	/**
	 * Forwards the turn, impulse, target and exclusion arguments unchanged to the attributes,
	 * which choose the weapons.
	 */
	public SystemBoxStatus [] findWeapons(int currentTurn, int currentImpulse, BoardLocation target, int excludeTurn, int excludeLastImpulse, int []excludedWeapons)
	{
		return ((FCMovingGamePieceAttributes)attribs).findWeapons(currentTurn, currentImpulse, target, excludeTurn, excludeLastImpulse, excludedWeapons); 
	}
	/**
		Mark this expendable fired.
	*/
	protected void markFired(ExpendableBox expBox, ExpendableTypeDef def)
	{
		// no special code needed unless marking is desired.
	}
	/**
	 * The menu is built on the same attributes object that the accessors above read and write.
	 */
	protected GamePiecePopupMenu createPopupMenu()
	{
		return new FCMovingGamePieceMenu(attribs);
	}
	
	protected GamePieceAttributes createAttributes()
	{
		return new FCMovingGamePieceAttributes(this);
	}
	
	/**
	 * Opens the editing dialog under the title "Moving Unit", bound to this piece and the
	 * controller.
	 */
	protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc)
	{
		return new FCMovingPromptDlg(frame, "Moving Unit", gc, this);
	}

	/**
	 * Adds Accelerate and Cancel Move after the base items and registers itself as their listener;
	 * actionPerformed passes any other command to the base menu.
	 */
	public class FCMovingGamePieceMenu extends FCBaseGamePieceMenu
	{
		public FCMovingGamePieceMenu(GamePieceAttributes a)
		{
			super(a);
			JMenuItem mi = new JMenuItem("Accelerate...");
			mi.setActionCommand(ACCEL_MOVE);
			mi.addActionListener(this);
			add(mi);
			mi = new JMenuItem("Cancel Move...");
			mi.setActionCommand(CANCEL_MOVE);
			mi.addActionListener(this);
			add(mi);
		}
		public void actionPerformed(ActionEvent e)
		{
			// Accelerate is allowed only on the local, owning copy of the piece and needs an OK
			// confirmation; it then adds one move at the plugin's current impulse.
			if (e.getActionCommand().equals(ACCEL_MOVE))
			{
				String[] values = { "1", "2", "3", "4"};
				if (!getGamePiece().isLocal())
				{
					JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(), 
															"Only the owner is allowed to accelerate the unit.",
															"Security Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				int result = JOptionPane.showConfirmDialog(getGamePiece().notifyParentComponent(), 
																										"Are you sure you want to accelerate?",
																										"Confirmation", JOptionPane.OK_CANCEL_OPTION,
																										JOptionPane.QUESTION_MESSAGE);
				// The board recomputes speeds only after addMoves returns, so a rejected move
				// leaves the displayed speeds unchanged and shows the error instead.
				if (result == JOptionPane.OK_OPTION)
				{
					int numOfMoves = 1;
					FCPlugin plugin = (FCPlugin) getGamePiece().getGamePlugin();
					try
					{
						((FCMovingGamePiece)getGamePiece()).addMoves(plugin.getCurrentImpulse(), numOfMoves);
						((FCGameBoard)getGamePiece().getGameBoard()).updateSpeeds();
					} catch (IllegalArgumentException iae)
					{
						JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(), 
																"Problem with adding moves :"+iae.getMessage(),
																"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			} else
				if (e.getActionCommand().equals(CANCEL_MOVE))
				{
					// Cancel Move makes the same local-owner check and asks for OK before
					// cancelling the move at the current impulse.
					if (!getGamePiece().isLocal())
					{
						JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(), 
																"Only the owner is allowed to accelerate the unit.",
																"Security Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					int result = JOptionPane.showConfirmDialog(getGamePiece().notifyParentComponent(), 
																											"Are you sure you want to cancel the move?",
																											"Confirmation", JOptionPane.OK_CANCEL_OPTION,
																											JOptionPane.QUESTION_MESSAGE);
					// cancelMove records the cancellation and announces it; an
					// IllegalArgumentException from it is shown in an error dialog instead of
					// being thrown.
					if (result == JOptionPane.OK_OPTION)
					{
						FCPlugin plugin = (FCPlugin) getGamePiece().getGamePlugin();
						try
						{
							((FCMovingGamePiece)getGamePiece()).cancelMove(plugin.getCurrentImpulse());
						} catch (IllegalArgumentException iae)
						{
							JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(), 
																	"Problem with cancelling move :"+iae.getMessage(),
																	"Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			else
				super.actionPerformed(e);
		}
	}
}
