package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.plugins.game.sfb.Eaf;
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
		getShipAttributes().setShipDefFilename(filename,getGamePlugin() == null ? null : getGamePlugin().getPluginDir(),
											   GUB.loadFilesAsResource());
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

	/**
	 * Pirates are the Orion ships.
	 */
	public boolean isPirate()
	{
		return(getRace().startsWith("Orion"));
	}

	public int getTurnStatus()
	{
		if (attribs.getAttribute("turn_status") == null) return(0);
		return(((Integer)attribs.getAttribute("turn_status")).intValue());
	}

	public String[] getKindOfExpendables()
	{
		Vector kinds = new Vector();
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
		Vector boxes = drone ? getDroneRacks() : getPlasmaLaunchers();
		Vector ready = new Vector();
		for (int i = 0; boxes != null && i < boxes.size(); i++)
		{
			ExpendableBox box = (ExpendableBox)boxes.elementAt(i);
			if (!drone || box.getNumOfExpendables() > 0) ready.addElement(box.getLabel());
		}
		if (ready.size() == 0)
		{
			JOptionPane.showMessageDialog(notifyParentComponent(),"Sorry but "+getLabel()+" has nothing left to launch.");
			return(false);
		}
		Object choice = JOptionPane.showInputDialog(notifyParentComponent(),"Launch from: ","Launch "+kind,
													JOptionPane.QUESTION_MESSAGE,null,ready.toArray(),ready.elementAt(0));
		if (choice == null) return(false);
		GamePiece gp = createRelatedCounter(kind);
		if (gp == null) return(false);
		String launched = kind;
		for (int i = 0; drone && i < boxes.size(); i++)
		{
			ExpendableBox box = (ExpendableBox)boxes.elementAt(i);
			if (box.getLabel().equals(choice))
			{
				launched = ""+box.getExpendable(0);
				box.removeExpendable(0);
				setDroneRacks(boxes);
				break;
			}
		}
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
		for (int kind = 0; ssd != null && kind < 100; kind++)
		{
			if (!SSD.isDroneBox(kind) && !SSD.isADDBox(kind) && !SSD.isPlasmaBox(kind) && !SSD.isPlasmaRackBox(kind)) continue;
			SSD.Box[] boxes = ssd.findBoxByKind(kind,true);
			for (int i = 0; boxes != null && i < boxes.length; i++)
			{
				if (SSD.isPlasmaRackBox(kind))
					racks.addElement(new ExpendableBox(kind,boxes[i].getDesignation()));
				else if (SSD.isPlasmaBox(kind))
					launchers.addElement(new PlasmaLauncher(kind,boxes[i].getDesignation(),1));
				else
					drones.addElement(new ExpendableBox(kind,boxes[i].getDesignation()));
			}
		}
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
	 * One assignment per undamaged shuttle bay box of the SSD, made on first use and kept in the
	 * attributes.
	 */
	public Vector getShuttleBoxAssignments()
	{
		Vector bays = (Vector)attribs.getAttribute("shuttle_boxes");
		if (bays != null || getSSD() == null) return(bays);
		bays = new Vector();
		for (int kind = 0; kind < 100; kind++)
		{
			SSD.BoxDefinition def = SSD.getBoxDefinition(kind);
			if (def == null || def.getKindOfBox() != 10) continue;
			SSD.Box[] boxes = getSSD().findBoxByKind(kind,true);
			for (int i = 0; boxes != null && i < boxes.length; i++)
				bays.addElement(new ShuttleBoxAssignment(bays.size()+1));
		}
		attribs.setAttribute("shuttle_boxes",bays);
		return(bays);
	}

	protected GamePiecePopupMenu createPopupMenu()
	{
		return(new SFBShipGamePieceMenu(attribs));
	}

	public class SFBShipGamePieceMenu extends SFBMovingGamePieceMenu
	{
		public SFBShipGamePieceMenu(GamePieceAttributes attribs)
		{
			super(attribs);
			JMenuItem menuItem = new JMenuItem("Show SSD...");
			menuItem.setActionCommand(ACTION_SHOW_SSD);
			menuItem.addActionListener(new ShowSSD());
			insert(menuItem,0);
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
			JDialog dlg = new JDialog(getGameFrame(),"SSD - "+getLabel(),false);
			dlg.getContentPane().add(new JScrollPane(getSSD().createUI(getGamePlugin().getPluginId(),
				getGamePlugin().getPluginDir(),GUB.loadFilesAsResource())),BorderLayout.CENTER);
			dlg.pack();
			dlg.setVisible(true);
		}
	}
}
