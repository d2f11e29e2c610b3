/*
 * Game piece for a ship. Its attributes hold the SSD and EAF read from the ship definition file,
 * and the racks and launchers that setupExpendables builds from the SSD boxes. Launching drones,
 * plasma and shuttles creates related counters at the ship's hex and takes loads from the racks.
 * The racks are stored again after each change so it is recorded. The popup menu adds showing the
 * SSD, damage, undoing the last damage and PA panel management.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.plugins.game.sfb.DamageDlg;
import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.PanelManagementDlg;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.PlasmaLauncher;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * A ship: its SSD and EAF come from the ship definition file, its racks from the SSD.
 */
public class SFBShipGamePiece extends SFBMovingGamePiece
{
	public static final String ACTION_SHOW_SSD = "ACTION_SHOW_SSD";
	public static final String GAME_PIECE_STYLE = "Game Piece Announcements";

	public SFBShipGamePiece(String name,String lbl,String shipDefFile)
	{
		super(name,lbl);
		// The definition is read through the plug-in's library cache, which sets the SSD, EAF,
		// turn mode, movement cost and type.
		setShipDefFilename(shipDefFile);
	}

	public SFBShipGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
	}

	public SFBShipGamePiece()
	{
	}

	protected GamePieceAttributes createAttributes()
	{
		return(new SFBShipGamePieceAttributes(this));
	}

	SFBShipGamePieceAttributes getShipAttributes()
	{
		return((SFBShipGamePieceAttributes)attribs);
	}

	public void setShipDefFilename(String filename)
	{
		getShipAttributes().setShipDefFilename(filename);
	}

	public SSD getSSD()
	{
		return(getShipAttributes().getSSD());
	}

	public Eaf getEaf()
	{
		return(getShipAttributes().getEaf());
	}

	/**
	 * Stores the SSD again so its changes reach the other players.
	 */
	public void processSSD()
	{
		attribs.setAttribute("SSD",getSSD());
	}

	public void setOptionMounts(String opts)
	{
		getShipAttributes().setOptionMounts(opts);
	}

	public String getRelatedCounterPrefix()
	{
		return(getShipAttributes().getRelatedCounterPrefix());
	}

	public int getTurnStatus()
	{
		// 0 when no turn status was ever stored.
		if (attribs.getAttribute("turn_status") == null) return(0);
		return(((Integer)attribs.getAttribute("turn_status")).intValue());
	}

	public String[] getKindOfExpendables()
	{
		Vector kinds = new Vector();
		// Kinds come in the order Drone, Plasma, Plasma Rack, each only when its list is
		// non-empty, so a ship with drone racks and plasma launchers gives {"Drone","Plasma"} and
		// a ship with none gives an empty array.
		if (getDroneRacks() != null && getDroneRacks().size() > 0) kinds.addElement("Drone");
		if (getPlasmaLaunchers() != null && getPlasmaLaunchers().size() > 0) kinds.addElement("Plasma");
		if (getPlasmaRacks() != null && getPlasmaRacks().size() > 0) kinds.addElement("Plasma Rack");
		String[] str = new String[kinds.size()];
		kinds.copyInto(str);
		return(str);
	}

	/**
	 * Launches one drone from a loaded rack the owner picks, or a plasma torpedo from a launcher:
	 * a rack gives up its first load, and a counter of the kind (the race's own or the general
	 * one) is put at the ship's hex through its add prompt. False when nothing was launched.
	 */
	public boolean promptForLaunchExpendables(String kind)
	{
		boolean drone = "Drone".equals(kind);
		// Only "Drone" uses the drone racks; every other kind uses the plasma launchers.
		Vector boxes = drone ? getDroneRacks() : getPlasmaLaunchers();
		Vector ready = new Vector();
		for (int i = 0; boxes != null && i < boxes.size(); i++)
		{
			ExpendableBox box = (ExpendableBox)boxes.elementAt(i);
			// Drone racks are offered only while they hold a load; every launcher is offered.
			if (!drone || box.getNumOfExpendables() > 0) ready.addElement(box.getLabel());
		}
		if (ready.size() == 0)
		{
			JOptionPane.showMessageDialog(notifyParentComponent(),"Sorry but "+getLabel()+" has nothing left to launch.");
			return(false);
		}
		Object choice = JOptionPane.showInputDialog(notifyParentComponent(),"Launch from: ","Launch "+kind,
													JOptionPane.QUESTION_MESSAGE,null,ready.toArray(),ready.elementAt(0));
		// A cancelled choice launches nothing and takes no load.
		if (choice == null) return(false);
		GamePiece gp = createRelatedCounter(kind);
		// The counter is made before any load is taken, so a kind with no counter leaves the racks
		// as they are.
		if (gp == null) return(false);
		// The announcement names the load taken from a drone rack; for other kinds it stays the
		// kind name.
		String launched = kind;
		for (int i = 0; drone && i < boxes.size(); i++)
		{
			ExpendableBox box = (ExpendableBox)boxes.elementAt(i);
			if (box.getLabel().equals(choice))
			{
				launched = ""+box.getExpendable(0);
				box.removeExpendable(0);
				// Storing the same vector again records the changed rack.
				setDroneRacks(boxes);
				break;
			}
		}
		// Setting the add location first puts the new counter at the ship's hex.
		getGameBoard().setAddPieceLocation(getBoardLocation());
		getGameController().addPieceWithPrompt(notifyParentComponent(),gp,false);
		getGamePlugin().sendMessage(getLabel()+" launched "+launched+" from "+choice,GAME_PIECE_STYLE);
		return(true);
	}

	/**
	 * Makes the drone racks, plasma launchers and plasma racks of the SSD's boxes, empty.
	 */
	public void setupExpendables()
	{
		SSD ssd = getSSD();
		Vector drones = new Vector();
		Vector launchers = new Vector();
		Vector racks = new Vector();
		// Box kinds 0 to 99 are searched; with no SSD the loop does not run, and all three lists
		// are stored empty.
		for (int kind = 0; ssd != null && kind < 100; kind++)
		{
			// Only drone, ADD, plasma and plasma rack boxes count.
			if (!SSD.isDroneBox(kind) && !SSD.isADDBox(kind) && !SSD.isPlasmaBox(kind) && !SSD.isPlasmaRackBox(kind)) continue;
			SSD.Box[] boxes = ssd.findBoxByKind(kind,true);
			for (int i = 0; boxes != null && i < boxes.length; i++)
			{
				// Plasma rack boxes are checked first, then plasma launchers; drone and ADD boxes
				// both end up in the drone racks, which is where fireAdd looks for them.
				if (SSD.isPlasmaRackBox(kind))
					racks.addElement(new ExpendableBox(kind,boxes[i].getDesignation()));
				else if (SSD.isPlasmaBox(kind))
					launchers.addElement(new PlasmaLauncher(kind,boxes[i].getDesignation(),1));
				else
					drones.addElement(new ExpendableBox(kind,boxes[i].getDesignation()));
			}
		}
		// The racks stored before are replaced, so any loads they held are lost.
		setDroneRacks(drones);
		setPlasmaLaunchers(launchers);
		setPlasmaRacks(racks);
	}

	public Vector getDroneRacks()
	{
		return(getShipAttributes().getDroneRacks());
	}

	public void setDroneRacks(Vector racks)
	{
		getShipAttributes().setDroneRacks(racks);
	}

	public Vector getPlasmaLaunchers()
	{
		return(getShipAttributes().getPlasmaLaunchers());
	}

	public void setPlasmaLaunchers(Vector launchers)
	{
		getShipAttributes().setPlasmaLaunchers(launchers);
	}

	public Vector getPlasmaRacks()
	{
		return(getShipAttributes().getPlasmaRacks());
	}

	public void setPlasmaRacks(Vector racks)
	{
		getShipAttributes().setPlasmaRacks(racks);
	}

	/**
	 * The ADD rack with the designation gives up its first load.
	 */
	public void fireAdd(int x,int y,String desig)
	{
		// ADD boxes are kept among the drone racks; the vector is stored again only when a load
		// was actually taken.
		if (useExpendable(getDroneRacks(),desig)) setDroneRacks(getDroneRacks());
	}

	/**
	 * A plasma rack with the designation gives up its first load; a launcher keeps none.
	 */
	public void boltPlasma(int x,int y,String desig)
	{
		// Launchers are not searched, so only plasma racks give up a load.
		if (useExpendable(getPlasmaRacks(),desig)) setPlasmaRacks(getPlasmaRacks());
	}

	/**
	 * Takes the first load of the first box whose label matches the designator and still holds a
	 * load. A matching box that is empty is skipped, so a later match can be used. Returns false
	 * for a null list or when nothing matches.
	 */
	static boolean useExpendable(Vector boxes,String desig)
	{
		for (int i = 0; boxes != null && i < boxes.size(); i++)
		{
			ExpendableBox box = (ExpendableBox)boxes.elementAt(i);
			if (SSD.sameDesignator(box.getLabel(),desig) && box.getNumOfExpendables() > 0)
			{
				box.removeExpendable(0);
				return(true);
			}
		}
		return(false);
	}

	/**
	 * One shuttle for each shuttle bay box position of the SSD that is not destroyed, numbered from 1.
	 */
	public Vector getShuttleBoxAssignments()
	{
		Vector list = new Vector();
		SSD ssd = getSSD();
		for (int kind = 0; ssd != null && kind < 100; kind++)
		{
			SSD.BoxDefinition def = SSD.getBoxDefinition(kind);
			// Only box definitions of kind-of-box 10 count as shuttle bays.
			if (def == null || def.getKindOfBox() != 10) continue;
			SSD.Box[] boxes = ssd.findBoxByKind(kind,true);
			for (int i = 0; i < boxes.length; i++)
				for (int j = 0; j < boxes[i].getNumOfBoxes(); j++)
					list.addElement(new ShuttleBoxAssignment(list.size()+1));
		}
		return(list);
	}

	/**
	 * Each selection becomes a counter of the kind at the ship's hex with the name, facing and
	 * speed chosen.
	 */
	public void launchShuttles(ShuttleTargetSelection[] selections,String kind)
	{
		for (int i = 0; selections != null && i < selections.length; i++)
		{
			GamePiece gp = createRelatedCounter(kind);
			// When no counter of the kind can be made, that selection is skipped and the rest are
			// still launched.
			if (gp == null) continue;
			gp.setLabel(selections[i].getName());
			gp.setBoardLocation(getBoardLocation());
			// The facing letter becomes its index in "ABCDEF", so "C" gives 2; a letter outside A
			// to F leaves the counter's facing unchanged.
			if (gp instanceof FacingGamePiece && "ABCDEF".indexOf(selections[i].getFacing()) >= 0)
				((FacingGamePiece)gp).setFacing("ABCDEF".indexOf(selections[i].getFacing()));
			// The speed is set after the counter has been added to the board.
			getGameController().addPieceToBoard(gp);
			if (gp instanceof SFBMovingGamePiece) ((SFBMovingGamePiece)gp).setCurrentSpeed(selections[i].getSpeed());
		}
	}

	/**
	 * The hex as column and row of two digits each, e.g. "0812".
	 */
	public String getBoardLocationString()
	{
		if (getBoardLocation() == null) return("");
		// Each number is padded to two digits; a value over 99 takes more, so x 100 and y 5 give
		// "10005".
		return(String.format("%02d%02d",getBoardLocation().x,getBoardLocation().y));
	}

	public String getSquadronName()
	{
		// Null when no squadron was ever set.
		return((String)attribs.getAttribute("squadron"));
	}

	public void setSquadronName(String name)
	{
		attribs.setAttribute("squadron",name);
	}

	protected GamePiecePopupMenu createPopupMenu()
	{
		return(new SFBShipGamePieceMenu(attribs));
	}

	/**
	 * Show SSD is inserted above the inherited items; damage, undo and panel items are appended
	 * below them.
	 */
	public class SFBShipGamePieceMenu extends SFBMovingGamePieceMenu
	{
		public SFBShipGamePieceMenu(GamePieceAttributes attribs)
		{
			super(attribs);
			JMenuItem menuItem = new JMenuItem("Show SSD...");
			menuItem.setActionCommand(ACTION_SHOW_SSD);
			menuItem.addActionListener(new ShowSSD());
			insert(menuItem,0);
			menuItem = new JMenuItem("Damage...");
			menuItem.setActionCommand(ACTION_DAMAGE);
			menuItem.addActionListener(new ShipAction());
			add(menuItem);
			menuItem = new JMenuItem("Undo Damage");
			menuItem.setActionCommand(ACTION_UNDO_DAMAGE);
			menuItem.addActionListener(new ShipAction());
			add(menuItem);
			menuItem = new JMenuItem("PA Panel Management...");
			menuItem.setActionCommand(ACTION_MANAGE_PANELS);
			menuItem.addActionListener(new ShipAction());
			add(menuItem);
		}
	}

	public static final String ACTION_DAMAGE = "ACTION_DAMAGE";
	public static final String ACTION_UNDO_DAMAGE = "ACTION_UNDO_DAMAGE";
	public static final String ACTION_MANAGE_PANELS = "ACTION_MANAGE_PANELS";

	/**
	 * Damage through the damage allocation chart, undoing the last damage, and the PA panels.
	 */
	class ShipAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			SFBPlugin plugin = (SFBPlugin)getGamePlugin();
			// With no SSD, none of these actions do anything.
			if (getSSD() == null) return;
			if (ACTION_DAMAGE.equals(e.getActionCommand()))
			{
				DamageDlg.createDamageDlg(getGameFrame(),attribs,plugin).setVisible(true);
			}
			else if (ACTION_UNDO_DAMAGE.equals(e.getActionCommand()))
			{
				// Only the data of the last damage is kept, so one undo is possible; it is cleared
				// after use.
				StringBuffer undo = getShipAttributes().getUndoDamage();
				if (undo == null || undo.length() == 0)
				{
					JOptionPane.showMessageDialog(notifyParentComponent(),"There is no damage to undo for "+getLabel());
					return;
				}
				getSSD().restoreDamage(undo.toString());
				getShipAttributes().setUndoDamage(null);
				// The restored SSD is stored again so the change is recorded.
				processSSD();
				plugin.sendMessage("Damage undone for: "+getLabel(),"Damage Allocation");
			}
			else if (ACTION_MANAGE_PANELS.equals(e.getActionCommand()))
			{
				new PanelManagementDlg(getGameFrame(),attribs,plugin).show();
			}
		}
	}

	/**
	 * Opens a window with the ship's SSD.
	 */
	class ShowSSD implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (getSSD() == null) return;
			// The window is not modal, so play goes on while the SSD is shown.
			JDialog dlg = new JDialog(getGameFrame(),"SSD - "+getLabel(),false);
			dlg.getContentPane().add(new JScrollPane(getSSD().createUI(getGamePlugin().getPluginId(),
				getGamePlugin().getPluginDir(),GUB.loadFilesAsResource())),BorderLayout.CENTER);
			dlg.pack();
			dlg.setVisible(true);
		}
	}
}
