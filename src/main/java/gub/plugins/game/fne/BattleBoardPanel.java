/*
 * Builds and runs a Swing battle board for one side of a battle hex. It lays out a grid of named
 * slot cells for the battle line, flagships, bases and similar roles, a reserve area holding one
 * icon per ship, and an info strip with totals and state controls. Icons move between cells by
 * dragging, by double-clicking, or by replaying stored orders, and after each user move the parent
 * of every icon is written back to the side as orders keyed by icon name and cell name. The
 * vectors ships and gps stay index-aligned, one icon per piece, and findShip and pieceEvent depend
 * on that. Piece events from the game controller update icons, totals and a running
 * damage-resolved count, which changeBattleState reports and resets together with the
 * DamageResolver snapshot.
 */
package gub.plugins.game.fne;

import gub.GUB;
import gub.GameController;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.filter.PieceIDFilter;
import gub.plugins.game.fne.battle.BattleBoardIcon;
import gub.plugins.game.fne.battle.BattleBoardSort;
import gub.plugins.game.fne.dlg.RollDamageDlg;
import gub.plugins.game.fne.gp.FNEPiecesSummary;
import gub.plugins.game.fne.gp.GamePiecesToUseInBattleFilter;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import pd.pfranz.util.SortUtil;

public class BattleBoardPanel extends JPanel implements MouseListener, ActionListener, PieceListener 
{
	/**
	 * Pieces shown on this board. This is the same Vector object passed to the constructor, so
	 * additions and removals made here are seen by any other holder of it. Index i matches the
	 * icon at index i of ships.
	 */
	Vector gps; 
	GameController gc;
	/**
	 * Size of every slot cell and ship icon. It is also the base for strut widths, e.g. 45/4 = 11
	 * and 45/2 = 22 pixels with integer division.
	 */
	Dimension counterSize = new Dimension(45, 45);
	/**
	 * Icons created for the pieces, appended in the same order as gps so that one index addresses
	 * both lists.
	 */
	Vector ships = new Vector();

	/**
	 * Every slot wrapper built by fill, in build order, followed by the reserve panel, which init
	 * adds last. Drops and order replay search this list by screen bounds or by panel name, and
	 * the first match wins.
	 */
	Vector panels = new Vector();

	// Used to allow a drag of the element that does not have the necessary drop panels
	JPanel overlayPanel;

	JPanel battleBoardPanel;

	JPanel reservePanel;

	JPanel flagshipCandidatePanel;

	JPanel pduPanel;

	JPanel basePanel;

	JPanel frdPanel;

	JPanel ltfPanel;

	JPanel safPanel;

	JPanel convoyPanel;
	
	JPanel battleForcePanel;

	JPanel generalSpotPanel;

	JPanel battleLinePanel;

	JPanel aptPanel;

	JPanel hospitalPanel;

	JPanel commandPointPanel;

	JPanel scoutPanel;

	JPanel formationBonusPanel;

	JPanel carrierDronePanel;

	JPanel infoPanel;

	JPanel infoActionPanel;

	BattleHex hex;

	/**
	 * Side name, used as the key for hex.getSide and in the plugin calls.
	 */
	String side;

	boolean readOnly;

	/**
	 * One adapter is shared by all icons, so only one drag can be in progress at a time.
	 */
	BattleBoardPanel.BattleBoardPieceIconMouseAdapter draggingMouseAdapter;
	
	JPopupMenu popup;

	/**
	 * Totals over every piece on the board, shown in the Total row and kept current by addShips,
	 * removeShips and pieceEvent.
	 */
	FNEPiecesSummary totalSummary = new FNEPiecesSummary();
	
	// Labels
	JLabel forceShipsLabel;

	JLabel forceAttackLabel;

	JLabel forceFightersLabel;

	JLabel forceHvyFightersLabel;

	JLabel forcePFsLabel;

	JLabel forceEWLabel;

	JLabel forceDroneLabel;


	JLabel totalShipsLabel; 

	JLabel totalAttackLabel;

	JLabel totalFightersLabel;

	JLabel totalHvyFightersLabel;

	JLabel totalPFsLabel;

	JLabel totalEWLabel;

	JLabel totalDroneLabel;

	JLabel damageResolvedLabel;
	/**
	 * Damage resolved since the last state change. editDamageResolved adds to it from piece
	 * events, and changeBattleState resets it.
	 */
	int damageResolved; 
	/**
	 * Holds a per-piece snapshot taken at the last state change, so that changeBattleState can
	 * describe the resolved damage in words.
	 */
	DamageResolver damageResolver = new BattleBoardPanel.DamageResolver();

	// Buttons and Entry
	JLabel sideStatusLabel;

	/**
	 * Exists only when the board is not read-only, as do bSubmit and bRollDamage.
	 */
	JComboBox cbNextStates;

	JButton bSubmit;

	JButton bRollDamage;

	JComboBox cbBIR;

	JButton bAddFleet;

	JButton bRemoveFleet;

	public static final String ACTION_SUBMIT = "ACTION_SUBMIT";

	public static final String ACTION_CANCEL = "ACTION_CANCEL";

	public static final String ACTION_DONE = "ACTION_DONE";

	public static final String ACTION_ROLL_DAMAGE = "ACTION_ROLL_DAMAGE";

	static final String ACTION_ADD_FLEET = "ACTION_ADD_FLEET";

	static final String ACTION_REMOVE_FLEET = "ACTION_REMOVE_FLEET";

	static final String ACTION_SORT_RESERVES = "ACTION_SORT_RESERVES";

	/**
	 * Registers for piece events before the UI is built, and clear must be called later to remove
	 * the listener. A null controller skips the registration.
	 */
	public BattleBoardPanel(Vector ships, GameController gc, boolean readOnly, BattleHex hex, String side)
	{
		gps = ships;
		this.gc = gc;
		this.hex = hex;
		this.side = side;
		this.readOnly = readOnly;
		if ( gc != null)
			gc.addPieceListener(this);
		init(readOnly);
    }

    public void addShips(UnitGamePiece[] pieces)
    {
    	// Adds each piece as a new icon in the reserve. Null entries are reported on the error
    	// stream and skipped, and the totals are refreshed once after the whole batch.
    	for (int i=0; i<pieces.length; i++)
    	{
    		UnitGamePiece gp = pieces[i];
    		if (gp==null)
    		{
    			System.err.println("Somehow an error occurred that allowed a null object enter the array.");
    			System.err.println("The length of the array is "+pieces.length);
    			System.err.println("The index that is flawed is "+i);
    		}
    		else
    		{
	    		// The snapshot is taken now, so the damage reported at the next state change
	    		// counts only changes made after the ship joined. An ID that already has a
	    		// snapshot keeps it.
	    		damageResolver.addPiece(gp);
	    		BattleBoardIcon shipIcon = new BattleBoardIcon(gp, counterSize);
	    		shipIcon.addMouseListener(draggingMouseAdapter);
				shipIcon.addMouseListener(this);
				shipIcon.addMouseMotionListener(draggingMouseAdapter);
				// ships and gps are appended together to keep their indices aligned.
				ships.addElement(shipIcon);
				gps.addElement(gp);
				reservePanel.add(shipIcon);
				totalSummary.addShip(gp);
    		}
		}
		refreshInfoPanel();
    }

    public void removeShips(UnitGamePiece[] pieces)
    {
    	// Removes every icon whose name equals the piece ID from whatever cell or reserve holds
    	// it, then removes the piece from gps and from the totals. A piece listed twice finds
    	// nothing on its second pass.
    	for (int i=0; i<pieces.length; i++)
    	{
    		UnitGamePiece gp = pieces[i];
    		Vector jLabelsToRemove = new Vector();
    		Vector parentsToRepaint = new Vector();
    		
    		for (int j=0; j<ships.size(); j++)
    		{
    			JLabel shipIcon = (JLabel)ships.get(j);
	    		if (shipIcon.getName().equals(gp.getID()))
	    		{
	    			System.out.println("Attempting to remove "+gp.getDesignator());
	    			// Parents are gathered before the icon is detached, because afterwards
	    			// getParent no longer returns the old cell.
	    			if (!parentsToRepaint.contains(shipIcon.getParent()) && shipIcon.getParent() != null)
	    				parentsToRepaint.add(shipIcon.getParent());
	    			
	    			if (!jLabelsToRemove.contains(shipIcon))
	    				jLabelsToRemove.add(shipIcon);

	    			shipIcon.getParent().remove(shipIcon);
	    		}
    		}
			
			// Former parents are repainted after all removals so that the emptied cells redraw.
			for (int j=0; j<parentsToRepaint.size(); j++)
			{
				Component c = (Component)parentsToRepaint.get(j);
				c.repaint();
			}
			
			ships.removeAll(jLabelsToRemove);
			gps.removeElement(gp);
				totalSummary.removeShip(gp);
    	}
		refreshInfoPanel();
    }

	protected void init(boolean readOnly)
	{
		
		// The order of steps matters. The upper panel registers the slot cells through fill,
		// createLowerPanel creates reservePanel, and both must exist before the info panel is
		// built and before the icons are placed.
		draggingMouseAdapter = new BattleBoardPanel.BattleBoardPieceIconMouseAdapter(this);

		System.out.println("STBTMP:readOnly = "+readOnly);

		// Has no layout, so a lifted icon is placed by setLocation alone. It stays hidden until a
		// drag starts.
		overlayPanel = new JPanel();
		overlayPanel.setLayout(null);
		overlayPanel.setOpaque(false);
		overlayPanel.setVisible(false);

		// Set up the layout
		battleBoardPanel = new JPanel(new BorderLayout());

		// Add each of the areas of the panel
		JPanel panel = null;

		panel = createUpperPanel();
		battleBoardPanel.add(panel, BorderLayout.NORTH);

		panel = createLowerPanel();
		battleBoardPanel.add(panel, BorderLayout.CENTER);

		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new OverlayLayout(wrapperPanel));

		// Added first so that it is painted above the battle board inside the OverlayLayout.
		wrapperPanel.add(overlayPanel);
		wrapperPanel.add(battleBoardPanel);

		infoPanel = createInfoPanel();

		setLayout(new BorderLayout());
		add(wrapperPanel, BorderLayout.CENTER);
		add(infoPanel, BorderLayout.SOUTH);

		// Every initial piece starts in the reserve. Stored orders are placed later, through
		// assignBattleOrders.
		for (int i=0; i<gps.size(); i++)
		{
			UnitGamePiece gp = (UnitGamePiece)gps.elementAt(i);
			damageResolver.addPiece(gp);
			BattleBoardIcon shipIcon = new BattleBoardIcon(gp, counterSize);
			shipIcon.addMouseListener(draggingMouseAdapter);
			shipIcon.addMouseListener(this);
			shipIcon.addMouseMotionListener(draggingMouseAdapter);
			ships.addElement(shipIcon);
	    	reservePanel.add(shipIcon);
	    }
		System.out.println("STB - Finished with gamepieces");
		// The reserve goes last in panels, so the drop search checks every slot cell before it
		// reaches the reserve.
		panels.addElement(reservePanel);
	}
	
	protected JPanel createOtherUnitsPanel()
	{
		// Two rows of slot groups in a white box: convoy, base and PDU groups on top, and SAF, LTF
		// and FRD below. Struts of a quarter or half a counter width separate them. No cell
		// overrides its name, so each group's cells are named from its descriptor prefix, e.g.
		// pdu0 to pdu5.
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		rightPanel.setBorder(LineBorder.createBlackLineBorder());
		rightPanel.setBackground(Color.white);
		
		// Add the heading
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JLabel label = new JLabel("Other Battle Force Units");
		label.setBackground(Color.white);
		titlePanel.add(label);
		titlePanel.setBackground(Color.white);
		rightPanel.add(titlePanel);
		
		// Create the inner panel
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
		innerPanel.setBackground(Color.white);
		rightPanel.add(innerPanel);

		// START INNER PANEL
		innerPanel.add(createHorizontalStrut(counterSize.width/4));

		// Convoy Panel 
		convoyPanel = createPanel(3, 1, false, "convoy: |Convoy| , |Convoy| , |Convoy| ", null);
		innerPanel.add(convoyPanel);
		innerPanel.add(createHorizontalStrut(counterSize.width/2));

		// Base Panel 
		basePanel = createPanel(3, 1, false, "base:Prime|++Base| ,Added|++Base| ,Added|++Base| ", null);
		innerPanel.add(basePanel);
		innerPanel.add(createHorizontalStrut(counterSize.width/2));

		// PDU Panel
		pduPanel = createPanel(3, 2, false, "pdu: |++++PDU| , |++++PDU| , |++++PDU| , |++++PDU| , |++++PDU| , |++++PDU| ", null);
		innerPanel.add(pduPanel);
		innerPanel.add(createHorizontalStrut(counterSize.width/4));

		// END INNER PANEL

		// Create the inner panel
		innerPanel = new JPanel();
		innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
		innerPanel.setBackground(Color.white);
		rightPanel.add(createVerticalStrut(counterSize.height/2));
		rightPanel.add(innerPanel);

		// START INNER PANEL
		innerPanel.add(createHorizontalStrut(counterSize.width/4));

		// SAF Panel
		safPanel = createPanel(1, 1, false, "saf: |++++SAF| ", null);
		innerPanel.add(safPanel);
		innerPanel.add(createHorizontalStrut(counterSize.width/2));

		// LTF Panel
		ltfPanel = createPanel(1, 1, false, "ltf: |++++LTF| ", null);
		innerPanel.add(ltfPanel);
		innerPanel.add(createHorizontalStrut(counterSize.width/2));

		// FRD Section
		frdPanel = createPanel(1, 2, false,  "frd: |++++FRD| , |++++FRD| ", null);
		innerPanel.add(frdPanel);
		innerPanel.add(createHorizontalStrut(counterSize.width/4));
		
		// END INNER PANEL
		
		rightPanel.add(createVerticalStrut(counterSize.height/4));

		return rightPanel;
	}
	
	protected JPanel createFlagshipPanel()
	{
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		rightPanel.setBorder(LineBorder.createBlackLineBorder());
		rightPanel.setBackground(Color.white);
		
		// Add the heading
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JLabel label = new JLabel("Flagships");
		label.setBackground(Color.white);
		titlePanel.add(label);
		titlePanel.setBackground(Color.white);
		rightPanel.add(titlePanel);
		
		// Create the inner panel
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
		innerPanel.setBackground(Color.white);

		innerPanel.add(createHorizontalStrut(counterSize.width/4));
		// Three cells named flagshipCandidate0 to flagshipCandidate2. The ten '+' signs on the
		// centre letter make it ten points larger than the default label font.
		flagshipCandidatePanel = createPanel(3, 1, false, "flagshipCandidate:++Flagship|++++++++++F|++Candidate," +
				"++Flagship|++++++++++F|++Candidate," +
				"++Flagship|++++++++++F|++Candidate");

		innerPanel.add(flagshipCandidatePanel);
		innerPanel.add(createHorizontalStrut(counterSize.width/4));

		rightPanel.add(innerPanel);
		rightPanel.add(Box.createVerticalGlue());

		return rightPanel;
	}

	public void markBattleStateRequest()
	{
		// With an asked state already set, the next-state combo is locked and the submit button
		// becomes Cancel. Without one, the combo is open and the button submits. A read-only board
		// updates only the status label, because its combo and buttons are never built.
		BattleHex.Side sideinfo = hex.getSide(side);

		if (sideinfo.getAskedState() != null)
		{
			sideStatusLabel.setText("New State has been Set");
			if (!readOnly)
				cbNextStates.setEnabled(false);
		}
		else
		{
			sideStatusLabel.setText("Waiting on state to be set");
			if (!readOnly)
				cbNextStates.setEnabled(true);
		}
		if (!readOnly)
		{
			if (sideinfo.getAskedState() == null)
			{
				bSubmit.setText("Submit");
				bSubmit.setActionCommand(ACTION_SUBMIT);
			}
			else
			{
				bSubmit.setText("Cancel");
				bSubmit.setActionCommand(ACTION_CANCEL);
			}
		}
	}

	/**
	 * Posts the damage resolved since the last change, but only when it is positive, then resets
	 * the counter and retakes the snapshot. Read-only boards have no state combo, hence the guard.
	 * The side markers are refreshed last.
	 */
	public void changeBattleState()
	{
		// The message is built from the DamageResolver snapshot of the previous state change, so
		// the snapshot may only be rebuilt after it.
		if (damageResolved > 0)
		{
			gc.getGamePanel().message(side + " resolved damage: " + damageResolver.getDamageResolvedMessage(gc), "Battle Board Style");
		}
		damageResolved = 0;
		damageResolver.clear();
		// The new snapshot covers the current gps, including ships added since the last change.
		for (int i=0; i<gps.size(); i++)
			damageResolver.addPiece((UnitGamePiece)gps.elementAt(i));
		
	 	showOtherStateInfo();
	 	
	 	if (!readOnly)
	 		setStateComboBoxItems();

		refreshInfoPanel();
		markBattleStateRequest();
	}
	
	public void showOrders()
	{
		assignBattleOrders();
	}
	
	protected void showOtherStateInfo()
	{
	 	// The combo index equals the BIR value: 0 shows Not Selected and 1 to 4 select those
	 	// values. A value outside 0 to 4 makes JComboBox.setSelectedIndex throw
	 	// IllegalArgumentException.
	 	BattleHex.Side sideinfo = hex.getSide(side);
	 	
	 	cbBIR.setSelectedIndex(sideinfo.getBir());
	}

	protected JPanel createInfoPanel()
	{
		// Builds two GridBag rows of counters, one for the side's battle force and one for every
		// ship on the board, plus a damage row, and then a growing panel of controls. The editable
		// controls are created only when readOnly is false, so each later use of them is guarded
		// by that flag.
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.LINE_AXIS));

		JPanel panel = new JPanel();
		GridBagLayout g = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(g);
		
		c.weightx = 0;
    c.gridwidth = 1;
   
    // Each cell uses gridwidth 1 until the last spacer of the row, whose REMAINDER width ends the
    // row.
    panel.add(new JLabel("In Battle Force:"), c);

  	panel.add(new JLabel("Ships:"), c);
  	forceShipsLabel = new JLabel("000");
    panel.add(forceShipsLabel, c);

    panel.add(new JLabel(" "), c);
		
    panel.add(new JLabel("Attack:"), c);
		forceAttackLabel = new JLabel("000");
    panel.add(forceAttackLabel, c);

    panel.add(new JLabel(" "), c);
		
		panel.add(new JLabel("Ftrs:"), c);
		forceFightersLabel = new JLabel("000");
    panel.add(forceFightersLabel, c);
    
    panel.add(new JLabel(" "), c);
		
		panel.add(new JLabel("Heavy:"), c);
		forceHvyFightersLabel = new JLabel("000");
    panel.add(forceHvyFightersLabel, c);
    
    panel.add(new JLabel(" "), c);
		
		panel.add(new JLabel("PFs:"), c);
		forcePFsLabel = new JLabel("00");
    panel.add(forcePFsLabel, c);
    
    panel.add(new JLabel(" "), c);
		
		panel.add(new JLabel("EW:"), c);
		forceEWLabel = new JLabel("0");
    panel.add(forceEWLabel, c);
    
    panel.add(new JLabel(" "), c);
		
		panel.add(new JLabel("Drones:"), c);
		forceDroneLabel = new JLabel("0");
    panel.add(forceDroneLabel, c);
    
    c.gridwidth = GridBagConstraints.REMAINDER;
    
    panel.add(new JLabel(" "), c);
    
    
    c.gridwidth = 1;
    panel.add(new JLabel("Total:"), c);
    
  	panel.add(new JLabel("Ships:"), c);
  	totalShipsLabel = new JLabel("000");
    panel.add(totalShipsLabel, c);

    panel.add(new JLabel(" "), c);
 	
  	panel.add(new JLabel("Attack:"), c);
  	totalAttackLabel = new JLabel("000");
    panel.add(totalAttackLabel, c);

    panel.add(new JLabel(" "), c);
  	
  	panel.add(new JLabel("Ftrs:"), c);
  	totalFightersLabel = new JLabel("000");
    panel.add(totalFightersLabel, c);
    
    panel.add(new JLabel(" "), c);
  	
  	panel.add(new JLabel("Heavy:"), c);
  	totalHvyFightersLabel = new JLabel("000");
    panel.add(totalHvyFightersLabel, c);
    
    panel.add(new JLabel(" "), c);
  	
  	panel.add(new JLabel("PFs:"), c);
  	totalPFsLabel = new JLabel("00");
    panel.add(totalPFsLabel, c);
    
    panel.add(new JLabel(" "), c);
  	
  	panel.add(new JLabel("EW:"), c);
  	totalEWLabel = new JLabel("0");
    panel.add(totalEWLabel, c);
    
    panel.add(new JLabel(" "), c);
  	
  	panel.add(new JLabel("Drones:"), c);
  	totalDroneLabel = new JLabel("0");
    panel.add(totalDroneLabel, c);
    
    c.gridwidth = GridBagConstraints.REMAINDER;
    
    panel.add(new JLabel(" "), c);
    
		// Seeds the totals from gps before refreshInfoPanel reads them. addShips, removeShips and
		// pieceEvent keep them current afterwards.
		totalSummary.addShips(gps);
		
    // Add Damage Resolved
    c.gridwidth = 2;
    panel.add(new JLabel("Damage Resolved:"), c);
    // This local shadows the field, so the label starts at 0. refreshInfoPanel then writes the
    // value of the field.
    int damageResolved = 0;
  	damageResolvedLabel = new JLabel(""+damageResolved);
    c.gridwidth = 1;
    panel.add(damageResolvedLabel, c);
    
    wrapper.add(panel);
		
		// Must come after every label above has been created, since refreshInfoPanel writes to all
		// of them.
		refreshInfoPanel();

		infoActionPanel = new VerticalGrowingPanel();
		sideStatusLabel = new JLabel();
		infoActionPanel.add(sideStatusLabel);

		if (!readOnly)
		{
			cbNextStates = new JComboBox();
			setStateComboBoxItems();
			infoActionPanel.add(cbNextStates);

			// Roll for damage button
			bRollDamage = new JButton("Roll Damage");
			infoActionPanel.add(bRollDamage);
			bRollDamage.setActionCommand(ACTION_ROLL_DAMAGE);
			bRollDamage.addActionListener(this);
			
			bSubmit = new JButton("Submit");
			infoActionPanel.add(bSubmit);
			bSubmit.setActionCommand(ACTION_SUBMIT);
			bSubmit.addActionListener(this);

			JButton bDone = new JButton("Done");
			infoActionPanel.add(bDone);
			bDone.setActionCommand(ACTION_DONE);
			bDone.addActionListener(this);
			
			// Add a Fleet to Battle Board
			bAddFleet = new JButton("Add Fleet");
			infoActionPanel.add(bAddFleet);
			bAddFleet.setActionCommand(ACTION_ADD_FLEET);
			bAddFleet.addActionListener(this);

			// Remove a Fleet from Battle Board
			bRemoveFleet = new JButton("Remove Fleet");
			infoActionPanel.add(bRemoveFleet);
			bRemoveFleet.setActionCommand(ACTION_REMOVE_FLEET);
			bRemoveFleet.addActionListener(this);

		}

		JPanel birPanel = new JPanel();
		JLabel birLabel = new JLabel("BIR:");
		birPanel.add(birLabel);
		// The items are added in order so that each item's index equals the BIR value it shows.
		// performSubmit and showOtherStateInfo rely on this.
		cbBIR = new JComboBox();
		cbBIR.addItem("Not Selected");
		cbBIR.addItem("1");
		cbBIR.addItem("2");
		cbBIR.addItem("3");
		cbBIR.addItem("4");
		birPanel.add(cbBIR);

		if (readOnly)
			cbBIR.setEnabled(false);
		infoActionPanel.add(birPanel);

		JButton bSortReserves = new JButton("Sort");
		infoActionPanel.add(bSortReserves);
		bSortReserves.setActionCommand(ACTION_SORT_RESERVES);
		bSortReserves.addActionListener(this);

		// Both calls need the controls created above. markBattleStateRequest uses the status label
		// and, when the board is editable, the combo and the submit button; showOtherStateInfo
		// uses cbBIR.
		markBattleStateRequest();
		
		showOtherStateInfo();

		wrapper.add(infoActionPanel, BorderLayout.CENTER);
		return wrapper;
	}

	private void performSubmit()
	{
		// Stores the selected next state as the side's asked state, and any chosen BIR, before the
		// readiness check of that state runs. If isReadyForSubmit refuses, nothing else happens.
		// Otherwise this board and the side's other boards are marked, the current icon positions
		// become the side's orders, and the plugin sends the request.
		System.out.println("STBTMP:BattleBoardPanel:actionPerformed:Hex="+gc.getGameBoard().formatBoardLocation(hex.getLoc()));
		BattleHex.Side sideinfo = hex.getSide(side);
		System.out.println("STBTMP:BattleBoardPanel:actionPerformed:Side="+sideinfo.getName());
		// The state is looked up by its description text, the same text that setStateComboBoxItems
		// put into the combo.
		BattleBoardState bbState = BattleBoardState.getStateByDesc((String)cbNextStates.getSelectedItem());
		sideinfo.setAskedState(bbState);
		System.out.println("STBTMP:BattleBoardPanel:actionPerformed:bbState="+bbState.getDescription());

		// BIR can be confirmed and changed at any time
		if (cbBIR.getSelectedIndex() != 0)
			sideinfo.setBir(cbBIR.getSelectedIndex());

		// each state has some information that is required before you can submit
		if (!bbState.isReadyForSubmit(this, hex, sideinfo))
		{
			return;
		}

		// Mark Button components on this battleboard to reflect that state change has been requested 
		markBattleStateRequest();

		// Mark Button components on other battleboards for this side to reflect that state change has been requested 
		((FNEGamePanel)gc.getGamePanel()).markBattleStateRequest(hex.getLoc(), hex.getSystem(), side, bbState.getDescription());

		// Assign the orders on the board to the hex data
		createBattleOrders(sideinfo);

		// Send state change request to other user as well
		((FNEGamePlugin)gc.getGamePlugin()).sendStateChangeRequest(hex, sideinfo);
	}
	
	/**
	 * Control strip whose height grows to fit children that its layout wraps onto extra lines. Its
	 * minimum width is 0, so it can be squeezed sideways and made to wrap.
	 */
	class VerticalGrowingPanel extends JPanel
	{
		Dimension lastPreferredSizeValidated;

		Dimension lastMinimumSizeValidated;

		public VerticalGrowingPanel()
		{
			super();

		}

		public void doLayout()
		{
			super.doLayout();
			// Ancestors are revalidated only when the preferred or minimum size differs from the
			// last one validated. Once the sizes settle, this stops repeated revalidation.
			if (this.lastPreferredSizeValidated != null && this.lastPreferredSizeValidated.equals(getPreferredSize()) && this.lastMinimumSizeValidated != null
					&& this.lastMinimumSizeValidated.equals(getMinimumSize()))
				return;
			this.lastPreferredSizeValidated = getPreferredSize();
			this.lastMinimumSizeValidated = getMinimumSize();
			for (Container c = getParent(); c != null; c = c.getParent())
			{
				c.invalidate();
				c.validate();
			}
			this.repaint();
		}

		public Dimension getPreferredSize()
		{
			// Raises the height to the bottom edge of the lowest child. For example, a child at
			// y=40 with height 25 makes the height at least 65, so wrapped buttons are not
			// clipped.
			Dimension size = super.getPreferredSize();
			if (this.getComponents() == null)
			{
				return size;
			}
			for (int i = 0; i < this.getComponents().length; i++)
			{
				Component c = this.getComponent(i);
				int maxy = c.getY() + c.getHeight();
				if (size.height < maxy)
				{
					size.height = maxy;
				}

			}
			return size;
		}

		public Dimension getMinimumSize()
		{
			Dimension size = super.getMinimumSize();
			if (this.getComponents() == null)
			{
				return size;
			}
			for (int i = 0; i < this.getComponents().length; i++)
			{
				Component c = this.getComponent(i);
				int maxy = c.getY() + c.getHeight();
				if (size.height < maxy)
				{
					size.height = maxy;
				}
			}
			// A minimum width of zero lets the enclosing line-axis BoxLayout shrink this panel,
			// which makes its children wrap.
			size.width = 0;
			return size;
		}
	}

	protected void showPanelSizes()
	{
		// Modal dialog that lists the current, maximum, preferred and minimum sizes of four main
		// panels. The caller is blocked until OK disposes the dialog.
		final JDialog dlg = new JDialog(gc.getGameBoardFrame(), "Debug Sizes", true);
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.add(showPanelSize("Info Panel", infoPanel));
		panel.add(showPanelSize("Info Action Panel", infoActionPanel));
		panel.add(showPanelSize("Battle Board", battleBoardPanel));
		panel.add(showPanelSize("Reserve", reservePanel));
		JButton button = new JButton("OK");
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dlg.dispose();
			}
		});
		panel.add(button);
		dlg.add(panel);
		dlg.setModal(true);
		dlg.pack();
		dlg.setVisible(true);
	}

	protected JPanel showPanelSize(String name, JPanel panel)
	{
		// One grid row each, as '(width,height)', for the current, maximum, preferred and minimum
		// sizes.
		JPanel sizePanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		JLabel label = new JLabel(name+" Size");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.LINE_END;
		sizePanel.add(label, c);

		Dimension size = panel.getSize();
		label = new JLabel("(" + size.width + "," + size.height + ")");
		c.gridx = 1;
		c.gridy = 0;
		sizePanel.add(label, c);

		label = new JLabel(name+" Maximum");
		c.gridx = 0;
		c.gridy = 1;
		sizePanel.add(label, c);
		
		size = panel.getMaximumSize();
		label = new JLabel("(" + size.width + "," + size.height + ")");
		c.gridx = 1;
		c.gridy = 1;
		sizePanel.add(label, c);

		label = new JLabel(name+" Preferred");
		c.gridx = 0;
		c.gridy = 2;
		sizePanel.add(label, c);

		size = panel.getPreferredSize();
		label = new JLabel("(" + size.width + "," + size.height + ")");
		c.gridx = 1;
		c.gridy = 2;
		sizePanel.add(label, c);
		
		label = new JLabel(name+" Minimum");
		c.gridx = 0;
		c.gridy = 3;
		sizePanel.add(label, c);
		
		size = panel.getMinimumSize();
		label = new JLabel("(" + size.width + "," + size.height + ")");
		c.gridx = 1;
		c.gridy = 3;
		sizePanel.add(label, c);

		return sizePanel;
	}

	protected void setStateComboBoxItems()
	{
		// Lists the states reachable from the hex's current state for this side and preselects the
		// last one. With an empty list the index is set to -1, which leaves nothing selected.
		cbNextStates.removeAllItems();
		ArrayList possNextStates = hex.getState().getPossibleNextStates(hex, hex.getSide(side));
		for (int i=0; i<possNextStates.size(); i++)
		{
			BattleBoardState state = (BattleBoardState)possNextStates.get(i);
			cbNextStates.addItem(state.getDescription());
		}
		cbNextStates.setSelectedIndex(possNextStates.size()-1);
	}
	
	protected void refreshInfoPanel()
	{
		// The Total row comes from totalSummary, and the force row from the hex side's own counts.
		// The PF total is doubled, so 3 PFs show as 6, while the force PF value is shown as the
		// side returns it.
		totalShipsLabel.setText(""+totalSummary.getShipEquivalents());
		totalAttackLabel.setText(""+totalSummary.getAttack());
		totalFightersLabel.setText(""+totalSummary.getFighters());
		totalHvyFightersLabel.setText(""+totalSummary.getTotalHeavyFighters());
		totalPFsLabel.setText(""+(totalSummary.getPFs()*2));
		totalEWLabel.setText(""+totalSummary.getEW());
		totalDroneLabel.setText(""+totalSummary.getDrones());
		
		// Without a hex or side record, the force row shows zeros.
		if ( hex != null && hex.getSide(side) != null )
		{
			forceShipsLabel.setText(""+hex.getSide(side).getShips(gc));
			forceAttackLabel.setText(""+hex.getSide(side).getAttack(gc));
			forceFightersLabel.setText(""+hex.getSide(side).getFighters(gc));
			forceHvyFightersLabel.setText(""+hex.getSide(side).getHeavyFighters(gc));
			forcePFsLabel.setText(""+hex.getSide(side).getPFs(gc));
			forceEWLabel.setText(""+hex.getSide(side).getEw(gc));
			forceDroneLabel.setText(""+hex.getSide(side).getDrones(gc));
			
		} else {
			forceShipsLabel.setText("0");
			forceAttackLabel.setText("0");
			forceFightersLabel.setText("0");
			forceHvyFightersLabel.setText("0");
			forcePFsLabel.setText("0");
			forceEWLabel.setText("0");
			forceDroneLabel.setText("0");
						
		}
		damageResolvedLabel.setText(""+damageResolved);
	}

	protected JPanel createBattleLinePanel()
	{

		// Two stacked boxes. The top holds the flagship, command point, battle line and APT cell
		// groups; the bottom holds the formation bonus, scout, carrier and drone, and hospital
		// cells.
		JPanel wrapperPanel = new JPanel();
		JPanel upperPanel = new JPanel();

		// Create the main panel
		JPanel panel = new JPanel();
		panel.setBorder(LineBorder.createBlackLineBorder());
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBackground(Color.white);

		wrapperPanel.setBorder(LineBorder.createBlackLineBorder());
		wrapperPanel.setLayout(new BoxLayout(wrapperPanel, BoxLayout.Y_AXIS));
		wrapperPanel.setBackground(Color.white);
		
		// Add the heading
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JLabel label = new JLabel("Ships of the Battle Line");
		label.setBackground(Color.white);
		titlePanel.add(label);
		titlePanel.setBackground(Color.white);
		wrapperPanel.add(titlePanel);

		// Create the upper part of the BB
		upperPanel.setBackground(Color.white);
		upperPanel.setLayout(new BoxLayout(upperPanel, BoxLayout.X_AXIS));

		// START UPPER PANEL
		upperPanel.add(createHorizontalStrut(counterSize.width/4));

		// Flagship Panel 
		battleForcePanel = createPanel(3, 1, false, "flagship: |++++++++++++F|++++Flagship, |+++++++\u2605|++++Admiral, Marine" +
				"|++++++++++++G|General:general0");
		upperPanel.add(battleForcePanel);
		upperPanel.add(createHorizontalStrut(counterSize.width/4));

		// Command points panel
		commandPointPanel = createPanel(3, 1, false, "command:++Command|++++++++\u2730|++Point,"+
				"Prime| |Team:prime0,++Command|++++++++\u2730|++Point:command2");
		upperPanel.add(commandPointPanel);
		upperPanel.add(createHorizontalStrut(counterSize.width/4));

		// Battle line counters (BB)
		battleLinePanel = createPanel(3, 6, false, "battleline:Battle Line|++++++++1|Ship:battleline0," +
				 "Battle Line|++++++++2|Ship:battleline1," +
				 "Battle Line|++++++++3|Ship:battleline2," +
		         "Battle Line|++++++++4|Ship:battleline3," +
		         "Battle Line|++++++++5|Ship:battleline4," +
		         "++Btl Group|++++++++\u2605|++Bonus:groupBonus0," +
		         "Prime| |Team:prime1," +
		         "Prime| |Team:prime2," +
		         "Prime| |Team:prime3," +
		         "SWAC|---CLOAK|DECOY:swac0," +
		         "SWAC|---CLOAK|DECOY:swac1," +
		         "Dip|++D| :diplomacy0," +		         
				 "Battle Line|++++++++6|Ship:battleline5," +
				 "Battle Line|++++++++7|Ship:battleline6," +
				 "Battle Line|++++++++8|Ship:battleline7," +
				 "Battle Line|++++++++9|Ship:battleline8," +
				 "Battle Line|++++++++10|Ship:battleline9," +
				 "++CVBG|++++++++\u2605|++Bonus:groupBonus1");
		upperPanel.add(battleLinePanel);
		upperPanel.add(createHorizontalStrut(counterSize.width/4));

		// '+APT|--PRT| ' gives an 8-point top label and a centre label two points below the
		// default size.
		aptPanel = createPanel(3, 1, false, "apt:+APT|--PRT| ,+APT|--PRT| ,+APT|--PRT| ");
		upperPanel.add(aptPanel);
		upperPanel.add(createHorizontalStrut(counterSize.width/4));

		
		// END UPPER PANEL

		wrapperPanel.add(upperPanel);
		wrapperPanel.add(createVerticalStrut(counterSize.height/4));

		panel.add(wrapperPanel);

		
		// Create the lower part of the panel

		wrapperPanel = new JPanel();
		wrapperPanel.setBorder(LineBorder.createBlackLineBorder());
		wrapperPanel.setLayout(new BoxLayout(wrapperPanel, BoxLayout.Y_AXIS));
		wrapperPanel.add(createVerticalStrut(counterSize.height/4));
		wrapperPanel.setBackground(Color.white);

		// Create the lower row of the panel
		JPanel lowerPanel = new JPanel();
		lowerPanel.setLayout(new BoxLayout(lowerPanel, BoxLayout.X_AXIS));
		lowerPanel.setBackground(Color.white);

		// START LOWER PANEL
		
		lowerPanel.add(createHorizontalStrut(counterSize.width/4));
		
		// Formation Bonus 
		formationBonusPanel = createPanel(1, 1, false,  "formBonus:+++Form|++++++++\u2042|+++Bonus");		
		lowerPanel.add(formationBonusPanel);
		lowerPanel.add(createHorizontalStrut(counterSize.width/4));

		// Scout
		scoutPanel = createPanel(1, 1, false,  "scout:+++Free|++++++++S|+++Scout");
		lowerPanel.add(scoutPanel);
		lowerPanel.add(createHorizontalStrut(counterSize.width/4));

		// Escort Carrier Section	
		carrierDronePanel = createPanel(1, 6, "carrierDrone:++Carrier|++++++++\u25B2|++PFT," +
		 		"++Carrier|++++++++\u25B2|++PFT," +
				"++Carrier|++++++++\u25B2|++PFT," +
				"++Drone|++++++++D|++Ship," +
				"++Drone|++++++++D|++Ship," +
				"++Drone|++++++++D|++Ship");		
		lowerPanel.add(carrierDronePanel);		
		lowerPanel.add(createHorizontalStrut(counterSize.width/4));
		
		// Hospital Bonus
		hospitalPanel = createPanel(1, 1, false, "hospital:+Hospital|+++H|+Ship");
		lowerPanel.add(hospitalPanel);
		lowerPanel.add(createHorizontalStrut(counterSize.width/4));
		
		
		// END LOWER PANEL

		wrapperPanel.add(lowerPanel);
		wrapperPanel.add(createVerticalStrut(counterSize.height/4));
		
		panel.add(wrapperPanel);
		
		return panel;
	}

	protected JPanel createUpperPanel()
	{
		// The three sections are placed side by side and wrapped in a centred FlowLayout panel, so
		// the box keeps its preferred size instead of stretching across the NORTH area.
		JPanel panel = new JPanel();
		panel.setBorder(LineBorder.createBlackLineBorder());
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBackground(Color.white);
		
		panel.add(createBattleLinePanel());
		
		panel.add(createOtherUnitsPanel());
		
		panel.add(createFlagshipPanel());

		JPanel wrapperPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		wrapperPanel.add(panel);
		
		return wrapperPanel;
	}

	protected JPanel createPanel(int rows, int columns)
	{
		return createPanel(rows, columns, false, null, null);
	}

	protected JPanel createPanel(int rows, int columns, String descriptor)
	{
		return createPanel(rows, columns, false, descriptor, null);
	}
	
	protected JPanel createPanel(int rows, int columns, boolean gray)
	{
		return createPanel(rows, columns, gray, null, null);
	}

	protected JPanel createPanel(int rows, int columns, boolean gray, String descriptor)
	{
		return createPanel(rows, columns, gray, descriptor, null);
	}
	
	protected JPanel createPanel(int rows, int columns, boolean gray, String descriptor, FNEPiecesSummary[] summaries)
	{
		// A GridLayout of rows by columns, with a gray or black border, filled with rows*columns
		// cells by fill.
		JPanel panel = new JPanel(new GridLayout(rows, columns));
		if (gray)
			panel.setBorder(LineBorder.createGrayLineBorder());
		else
			panel.setBorder(LineBorder.createBlackLineBorder());

		fill(panel, rows*columns, descriptor);
		return panel;
	}
	
	protected Component createVerticalStrut(int size)
	{
		// Struts are sized from counterSize so that the spacing stays proportional to the cells.
		Component strut = Box.createVerticalStrut(size);
		strut.setBackground(Color.white);
		strut.setForeground(Color.white);
		return strut;
	}
	
	protected Component createHorizontalStrut(int size)
	{
		Component strut = Box.createHorizontalStrut(size);
		strut.setBackground(Color.white);
		strut.setForeground(Color.white);
		return strut;
	}
	
	protected void fill(JPanel panel, int numOfPanels)
	{
		fill(panel, numOfPanels, null);
	}
	
	protected void fill(JPanel panel, int numOfPanels, String descriptor)
	{
		// The descriptor format is 'prefix:cell,cell,...'. Each cell becomes a CardLayout wrapper
		// holding a fixed-size background card named bkgd, named prefix plus index by default. A
		// cell text may end in ':name' to replace that name, and the text before it goes to
		// processTextInFill. Cells beyond the last descriptor entry stay blank.
		StringTokenizer tokenizer = null;
		boolean hasMore = false;
		String namePrefix = null;
		if (descriptor != null)
		{
			// Splits at the first ':' only. The per-cell ':' overrides are handled further down.
			int index = descriptor.indexOf(':');
			namePrefix = descriptor.substring(0, index);
			descriptor = descriptor.substring(index+1);
			tokenizer = new StringTokenizer(descriptor, ","); 
			hasMore = true;
		}
		for (int i=0; i<numOfPanels; i++)
		{
			JPanel wrapperPanel = new JPanel(new CardLayout());

			JPanel addPanel = new FixedSizePanel();
			wrapperPanel.add(addPanel, "bkgd");
			if (namePrefix != null)
				wrapperPanel.setName(namePrefix+i);
			// Every wrapper becomes both a drop target and an order target, whether or not it has
			// a name.
			panels.addElement(wrapperPanel);

			if (hasMore)
			{
				// Once the tokenizer runs dry, hasMore stays false and every later cell is left
				// empty.
				hasMore = tokenizer.hasMoreTokens();
				if (hasMore)
				{
					String cellDescriptor = tokenizer.nextToken();
					// Token 0 is the cell text and token 1 a replacement panel name. Any further
					// tokens are ignored.
					StringTokenizer overrideTokenizer = new StringTokenizer(cellDescriptor, ":"); 
					int overrideInstance = 0;
					while (overrideTokenizer.hasMoreTokens())
					{
						switch (overrideInstance)
						{
							case 0:
								processTextInFill(addPanel, overrideTokenizer.nextToken());
								break;
							case 1:
								wrapperPanel.setName(overrideTokenizer.nextToken());
								break;
						}
						overrideInstance++;
					}
				}
			}
			panel.add(wrapperPanel);
		}
	}
	
	protected void processTextInFill(JPanel addPanel, String cellDescriptor)
	{
		// The cell text is 'upper|centre|lower'. Each part is trimmed and drawn in bold only when
		// it is not empty. StringTokenizer skips empty tokens, so a blank part must contain a
		// space, as in ' |Convoy| ', to keep the later parts in position.
		StringTokenizer textTokenizer = new StringTokenizer(cellDescriptor, "|"); 

		String upperText = null;
		String centerText = null;
		String lowerText = null;
		int fontSize;
		JLabel label;
		addPanel.setLayout(new BorderLayout());
		if (textTokenizer.hasMoreTokens())
		{
			upperText = textTokenizer.nextToken().trim();
			if (upperText.length() > 0)
			{
				// Each leading '+' adds one point, and each leading '-' found after them removes
				// one. The upper and lower labels start from 7 points, and the centre label from
				// the default size of the label font.
				fontSize = 7;
				while (upperText.startsWith("+"))
				{
					fontSize++;
					upperText = upperText.substring(1);
				}
				// '-' is checked only after all '+' have been consumed, so '+-X' gives a net
				// change of 0, while '-+X' leaves '+X' as the text.
				while (upperText.startsWith("-"))
				{
					fontSize--;
					upperText = upperText.substring(1);
				}
				label = new JLabel(upperText);
				label.setFont(new Font(label.getFont().getName(), Font.BOLD, fontSize));
				label.setHorizontalAlignment(SwingConstants.CENTER);
				addPanel.add(label, BorderLayout.NORTH);
			}
		}
		if (textTokenizer.hasMoreTokens())
		{
			centerText = textTokenizer.nextToken().trim();
			if (centerText.length() > 0)
			{
				label = new JLabel();
				fontSize = label.getFont().getSize();
				while (centerText.startsWith("+"))
				{
					fontSize++;
					centerText = centerText.substring(1);
				}
				while (centerText.startsWith("-"))
				{
					fontSize--;
					centerText = centerText.substring(1);
				}
				label.setText(centerText);
				label.setFont(new Font(label.getFont().getName(), Font.BOLD, fontSize));
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setVerticalAlignment(SwingConstants.CENTER);
				addPanel.add(label, BorderLayout.CENTER);
			}
		}
		if (textTokenizer.hasMoreTokens())
		{
			lowerText = textTokenizer.nextToken().trim();
			if (lowerText.length() > 0)
			{
				fontSize = 7;
				while (lowerText.startsWith("+"))
				{
					fontSize++;
					lowerText = lowerText.substring(1);
				}
				while (lowerText.startsWith("-"))
				{
					fontSize--;
					lowerText = lowerText.substring(1);
				}
				label = new JLabel(lowerText);
				label.setFont(new Font(label.getFont().getName(), Font.BOLD, fontSize));
				label.setHorizontalAlignment(SwingConstants.CENTER);
				addPanel.add(label, BorderLayout.SOUTH);
			}
		}
	}

	protected JPanel createLowerPanel()
	{
		// The reserve uses FlowLayout.LEFT, so icons line up and wrap. Its name 'reserve' is
		// checked by mouseClicked, by sorting and by order replay.
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(LineBorder.createBlackLineBorder());
		reservePanel = new JPanel();
		reservePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		reservePanel.setBackground(Color.white);
    	reservePanel.setName("reserve");
		panel.add(reservePanel, BorderLayout.CENTER);

		return panel;
	}

	protected UnitGamePiece findShip(JComponent comp)
	{
		// Searches ships by identity and returns the gps entry at the same index, or null when the
		// component is not a ship icon on this board.
		for (int j=0; j<ships.size(); j++)
		{
			JComponent shipComp = (JComponent)ships.elementAt(j);
			if (comp == shipComp)
				return (UnitGamePiece)gps.elementAt(j);
		}
		return null;
	}
	
	public void assignBattleOrders()
	{
		// Replays the side's stored orders for the hex's current state. These form a table from
		// icon name to cell name, and each icon is moved accordingly; the totals are refreshed
		// once afterwards.
		Hashtable orders = hex.getSide(side).getOrders(hex.getState()); 

		Enumeration keys = orders.keys();
		while (keys.hasMoreElements())
		{
			String shipName = (String)keys.nextElement();
			String panelName = (String)orders.get(shipName);
			assignBattleOrder(shipName, panelName);
		}
		refreshInfoPanel();

	}
	
	protected void assignBattleOrder(String shipName, String panelName)
	{
		// Moves an icon named shipName into the panel named panelName. An icon already in that
		// panel ends the call at once. A panel name not found in panels leaves the icon where it
		// is.
		System.out.println("BattleBoardPanel:assignBattleOrder:Attempting to assign the order for "+shipName+" and "+panelName);
		// Get the ship component
			for (int i=0; i<ships.size(); i++)
			{
				JComponent comp = (JComponent)ships.elementAt(i);
				if ( shipName.equals(comp.getName()))
				{
					JPanel panel = (JPanel)comp.getParent();
					System.out.println("BattleBoardPanel:assignBattleOrder:Current Panel is "+panel.getName());
					if (panel.getName().equals(panelName))
						return;
					for ( int j=0; j<panels.size(); j++)
					{
						JPanel toPanel = (JPanel)panels.elementAt(j);
						if ( toPanel.getName().equals(panelName))
						{
							System.out.println("BattleBoardPanel:assignBattleOrder:Moving ship");
							panel.remove(comp);
							panel.repaint();
							// The location is reset because the icon may still carry coordinates
							// from the overlay or from another layout.
							comp.setLocation(0,0);
							comp.setVisible(true);
							// The reserve gets a plain add. A slot cell receives the icon as its
							// 'ship' card, which CardLayout then shows over the background card.
							if ( reservePanel == toPanel)
							{
								toPanel.add(comp);
							} else {
								toPanel.add(comp, "ship");
								((CardLayout)toPanel.getLayout()).show(toPanel, "ship");
							}
						}
					}
				}
				
			}
	}
	
	public Hashtable buildPositionHash()
	{
		// Groups icons by the name of their current parent, e.g. 'reserve' maps to a list of
		// several icons and 'battleline0' to one. Cells that hold no icon have no key.
		Hashtable hash = new Hashtable();
		for (int i=0; i<ships.size(); i++)
		{
			JComponent comp = (JComponent)ships.elementAt(i);
			String pos = comp.getParent().getName();
			ArrayList list = (ArrayList)hash.get(pos);
			if (list == null)
			{
				list = new ArrayList();
				hash.put(pos, list);
			}
			list.add(comp);
		}
		return hash;
	}
	
	public void createBattleOrders()
	{	
		BattleHex.Side sideinfo = hex.getSide(side);
		createBattleOrders(sideinfo);
	}
	
	public void createBattleOrders(BattleHex.Side sideinfo)
	{	
		// Rebuilds the side's orders from scratch: the orders are cleared, then one entry is added
		// per icon with the name of its parent, reserve included.
		Hashtable orders = new Hashtable();
		sideinfo.clearOrders();

		for (int i=0; i<ships.size(); i++)
		{
			JComponent comp = (JComponent)ships.elementAt(i);
			JPanel panel = (JPanel)comp.getParent();
			System.out.println("STBTMP:BattleBoardPanel: Attempted to set position "+panel.getName()+" for ship "+comp.getName());
			sideinfo.addShipToPosition(panel.getName(), comp.getName());
		}
	}
	
	public void clear()
	{
		// Unregisters from piece events. Call this when the board is discarded, so that the
		// controller stops notifying it.
		gc.removePieceListener(this);
	}

	public void pieceEvent(PieceEvent pe)
	{
  		// Only update and change events for pieces on this board count. A status change refreshes
  		// the icon at the piece's gps index, which is also its ships index. Every matching event
  		// adds to damageResolved before the totals and labels are refreshed.
  		if (PieceEvent.PIECE_UPDATE.equals(pe.getType()) || PieceEvent.PIECE_CHANGE.equals(pe.getType()))
  		{
			// check to see if this is one the ships here
			UnitGamePiece gp = (UnitGamePiece)gc.getGamePiece(pe.getId());
  		if (!gps.contains(gp))
			return;

			// update the status of that ship
			if (pe.getAttribute().equals("status"))
			{
				BattleBoardIcon shipIcon = (BattleBoardIcon)ships.get(gps.indexOf(gp));
				shipIcon.refresh();
			}
			editDamageResolved(gp, pe);

			// update the info panel
			totalSummary.refresh();
			refreshInfoPanel();
  		}
	}

	void editDamageResolved(UnitGamePiece gp, PieceEvent pe)
	{

		// Turns one attribute change into resolved damage. A status change uses the piece's own
		// rule. Fighters count one each, with Double values rounded, so 12.0 to 9.0 adds 3. Heavy
		// fighters count one each, and PFs two each, so 5 to 3 adds 4. Increases give negative
		// amounts, which lower the count.
		if (pe.getAttribute().equals("status"))
		{
			String oldStatus = (String)pe.getOldValue();
			String newStatus = (String)pe.getNewValue();
			damageResolved += gp.getStatusChangeDamageResolved(oldStatus, newStatus);
		}
		if (pe.getAttribute().equals("fighters"))
		{
			int oldftrs = (int)Math.round((Double)pe.getOldValue());
			int newftrs = (int)Math.round((Double)pe.getNewValue());
			damageResolved += (oldftrs - newftrs);
		}
		if (pe.getAttribute().equals("heavy_fighters"))
		{
			int oldhvyftrs = (Integer)pe.getOldValue();
			int newhvyftrs = (Integer)pe.getNewValue();
			damageResolved += (oldhvyftrs - newhvyftrs);
		}
		if (pe.getAttribute().equals("num_of_pfs"))
		{
			int oldpfs = (Integer)pe.getOldValue();
			int newpfs = (Integer)pe.getNewValue();
			damageResolved += ((oldpfs - newpfs) * 2);
		}
		if (pe.getAttribute().equals("num_of_pdus"))
		{
			int oldpdus = (Integer)pe.getOldValue();
			int newpdus = (Integer)pe.getNewValue();
			
			// each lost PDU counts for its share of the piece's damage resolve possibility
			damageResolved += Math.round(((oldpdus - newpdus) * (gp.getDamageResolvePossibility() / (double)gp.getNumberOfPDUs())));
		}
	}

	// Listener implementation
	public void actionPerformed(ActionEvent e)
	{
		// Dispatches on the action command. The commands are distinct strings, so at most one
		// branch runs. Done asks the plugin to remove this side's board for the current user.
		if (e.getActionCommand().equals(BattleBoardPanel.ACTION_SUBMIT))
			performSubmit();

		if (e.getActionCommand().equals(BattleBoardPanel.ACTION_DONE))
			((FNEGamePlugin)gc.getGamePlugin()).removeBattleBoard(hex.getLoc(), hex.getSystem(), side, GUB.getGUB().getUserName(),true,true);

		if (e.getActionCommand().equals(ACTION_ROLL_DAMAGE))
			performActionRollDamage();
		if (e.getActionCommand().equals(ACTION_ADD_FLEET))
			performActionAddFleet();
		if (e.getActionCommand().equals(ACTION_REMOVE_FLEET))
			performActionRemoveFleet();
		if (e.getActionCommand().equals(ACTION_SORT_RESERVES))
			performActionSortReserves();
	}

	private void performActionRollDamage()
	{
		// Needs an opposing side, because the dialog is given that side's BIR.
		if (hex.getOpposingSide(side) == null)
		{
			JOptionPane.showMessageDialog(gc.getGameBoardFrame(), "An opposing side has not joined the battle.");
			return;
		}
		// The combat potential passed to the dialog is attack plus fighters, heavy fighters, PFs
		// and drones. For example, 20 + 6 + 2 + 4 + 1 gives 33.
		RollDamageDlg dialog = new RollDamageDlg(gc.getGameBoardFrame(), hex.getSide(side).getBir(), hex.getOpposingSide(side).getBir(), hex.getVbir(),
				hex.getEwShift(gc, side), "", hex.getSide(side).getAttack(gc) + hex.getSide(side).getFighters(gc) + hex.getSide(side).getHeavyFighters(gc)
						+ hex.getSide(side).getPFs(gc) + hex.getSide(side).getDrones(gc), hex.getSide(side).getBirAdjustment(), hex.getSide(side)
						.getCompotAdjustment(), hex.getSide(side).getPlusMinus(), hex.getSide(side).getDamageComment(),
				hex.getSide(side).getGroundedFighters());
		dialog.setModal(true);
		dialog.pack();
		dialog.setVisible(true);
		// The adjustments entered in the dialog are saved whenever OK is chosen, even when no roll
		// was requested. The plugin rolls only on request.
		if (dialog.dialogOK())
		{
			// Set the values originally sent
			hex.getSide(side).setBirAdjustment(dialog.getBIRAdjustment());
			hex.getSide(side).setCompotAdjustment(dialog.getCompotAdjustment());
			hex.getSide(side).setPlusMinus(dialog.getPlusMinus());
			hex.getSide(side).setDamageComment(dialog.getComments());
			hex.getSide(side).setGroundedFighters(dialog.getGroundedFighters());

			if (dialog.rollRequested())
				((FNEGamePlugin)gc.getGamePlugin()).rollForDamage(hex, side, dialog.getTotalCompot(), dialog.getEffectiveBIR(), dialog.getPlusMinus(),
						dialog.getComments());
		}
		dialog.dispose();
	}

	private void performActionAddFleet()
	{
		
		// Find the fleets that can be added to this battle
		Vector fleetsToAdd = gc.filterGamePiecesByFilter((UnitGamePiece[]) gc.getGamePieces(false).toArray(new UnitGamePiece[0]), GamePiecesToUseInBattleFilter.createFleetsThatCanBeAdded(hex, gc));
		if (fleetsToAdd.size() == 0)
		{
			JOptionPane.showMessageDialog(gc.getGameBoardFrame(), "There are no available fleets to add.");
			return;
		}
		
		
		// Each fleet is wrapped so that the selection dialog shows it through
		// PieceSelectionAdapter.toString.
		PieceSelectionAdapter[] idEntries = new PieceSelectionAdapter[fleetsToAdd.size()];

		for (int i = 0; i < fleetsToAdd.size(); i++)
		{
			idEntries[i] = new PieceSelectionAdapter((UnitGamePiece) fleetsToAdd.get(i));
		}

		PieceSelectionAdapter selection = (PieceSelectionAdapter) JOptionPane.showInputDialog(gc.getGameBoardFrame(), "Choose the fleet to add.",
				"Add Fleet", JOptionPane.PLAIN_MESSAGE, null, idEntries, idEntries[0]);
		if (selection == null)
			return;
		UnitGamePiece fleetPiece = selection.getGamePiece();

		Vector pieceIds = fleetPiece.getAllStackPieceIds();
		pieceIds.add(fleetPiece.getID());

		Vector v = gc.filterGamePiecesByFilter(PieceIDFilter.createPiecesFromIDs((String[]) pieceIds.toArray(new String[0]), gc), GamePiecesToUseInBattleFilter.createIndividualShipsToUse(hex.getLoc()));

		((FNEGamePlugin)gc.getGamePlugin()).addShipsToBattle(hex.getLoc(), hex.getSystem(), side, (UnitGamePiece[]) v.toArray(new UnitGamePiece[0]), true);
	}

	private void performActionRemoveFleet()
	{
		
		// Find the fleets that can be removed from this battle
		Vector fleetsToRemove = gc.filterGamePiecesByFilter((UnitGamePiece[]) gc.getGamePieces(false).toArray(new UnitGamePiece[0]), GamePiecesToUseInBattleFilter.createFleetsThatCanBeDeleted(hex, hex.getSide(side), gc));
		if (fleetsToRemove.size() == 0)
		{
			JOptionPane.showMessageDialog(gc.getGameBoardFrame(), "There are no fleets to remove");
			return;
		}
		
		PieceSelectionAdapter[] idEntries = new PieceSelectionAdapter[fleetsToRemove.size()];

		for (int i = 0; i < fleetsToRemove.size(); i++)
		{
			idEntries[i] = new PieceSelectionAdapter((UnitGamePiece) fleetsToRemove.get(i));
		}

		PieceSelectionAdapter selection = (PieceSelectionAdapter) JOptionPane.showInputDialog(gc.getGameBoardFrame(), "Choose the fleet to remove.",
				"Remove Fleet", JOptionPane.PLAIN_MESSAGE, null, idEntries, idEntries[0]);
		if (selection == null)
			return;
		UnitGamePiece fleetPiece = selection.getGamePiece();

		Vector pieceIds = fleetPiece.getAllStackPieceIds();
		pieceIds.add(fleetPiece.getID());

		Vector v = gc.filterGamePiecesByFilter(PieceIDFilter.createPiecesFromIDs((String[]) pieceIds.toArray(new String[0]), gc), GamePiecesToUseInBattleFilter.createIndividualShipsToUse(hex.getLoc()));

		((FNEGamePlugin)gc.getGamePlugin()).removeShipsFromBattle(hex.getLoc(), hex.getSystem(), side, (UnitGamePiece[]) v.toArray(new UnitGamePiece[0]), true);
	}

	private void performActionSortReserves()
	{

		// Set the cursor to indicate that work is being done
		Cursor currentCursor = getCursor();
		Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
		setCursor(hourglassCursor);

		Hashtable hash = new Hashtable();
		for (int j=0; j<ships.size(); j++)
		{
			JComponent shipComp = (JComponent)ships.elementAt(j);
			if (shipComp.getParent().getName().equals("reserve"))
			{
				shipComp.setVisible(false);
				reservePanel.remove(shipComp);
				hash.put(findShip(shipComp), shipComp);
			}
		}

		// Sort the collection of ships

		UnitGamePiece[] pieces = (UnitGamePiece[])hash.keySet().toArray(new UnitGamePiece[hash.size()]);

		SortUtil.bubbleSort(pieces, BattleBoardSort.instance());

		// Add the ships back in their new order

		for (int i=0; i<pieces.length; i++)
		{
			JComponent shipComp = (JComponent)hash.get(pieces[i]);
			reservePanel.add(shipComp);
			shipComp.setVisible(true);
		}
		reservePanel.repaint();

		// Set the cursor back to normal
		setCursor(currentCursor);

	}

	// Double click moves a reserve ship to the first free battle line spot, or a placed ship back to the reserve
	public void mouseClicked(MouseEvent e)
	{
		// Only a plain left double click acts. Any Ctrl, Meta, Alt or AltGr modifier cancels it.
		if (e.getButton() != MouseEvent.BUTTON1)
			return;

		if ((e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.META_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK)) > 0)
			return;

		if (e.getClickCount() < 2)
			return;

		JComponent comp = (JComponent) e.getComponent();
		if (comp == null)
			return;

		if (comp.getParent().getName().equals("reserve"))
		{
			Hashtable hash = buildPositionHash();
			// Checks battleline0 to battleline9 in order and takes the first spot with no icon.
			// With all ten spots filled, the click does nothing.
			for (int i = 0; i < 10; i++)
			{
				String pos = "battleline" + i;
				ArrayList posShips = (ArrayList) hash.get(pos);
				if (posShips == null || posShips.size() == 0)
				{
					assignBattleOrder(comp.getName(), pos);
					// Orders are rewritten after the move, so the side's stored positions match
					// the board.
					createBattleOrders();
					refreshInfoPanel();
					return;
				}
			}
			return;
		}
		assignBattleOrder(comp.getName(), "reserve");
		createBattleOrders();
		refreshInfoPanel();
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		// Both this listener and the drag adapter receive the press. The adapter ignores buttons
		// other than the left one, so a right press opens the piece's own popup at the converted
		// point without starting a drag.
		JComponent comp = (JComponent) e.getComponent();
		if (comp == null)
			return;

		Point loc = SwingUtilities.convertPoint(comp, e.getX(), e.getY(), this);
		if (e.getButton() == MouseEvent.BUTTON3)
		{
			popup = findShip(comp).createBattleBoardPopupMenu();
			popup.show(this, loc.x, loc.y);
			return;
		}
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	/**
	 * Background card of each slot cell. Every size query answers counterSize, so GridLayout and
	 * BoxLayout keep the cells at 45 by 45 whatever their labels.
	 */
	class FixedSizePanel extends JPanel
	{
		public FixedSizePanel()
		{
			setBorder(LineBorder.createBlackLineBorder());
		}

		public Dimension getPreferredSize()
		{
			return counterSize;
		}

		public Dimension getMinimumSize()
		{
			return counterSize;
		}

		public Dimension getMaximumSize()
		{
			return counterSize;
		}

		public Dimension getSize()
		{
			return counterSize;
		}
	}

	/**
	 * Snapshot of status, fighters and heavy fighters for each piece ID, used to describe what has
	 * changed since the snapshot was taken.
	 */
	class DamageResolver
	{
		class AttributesToWatch
		{
			String status;
			float fighters;
			int heavyFighters;
			
			public AttributesToWatch(UnitGamePiece gp)
			{
				status = gp.getStatus();
				fighters = (float) gp.getFighters();
				heavyFighters = gp.getHeavyFighters();
			}
		}
		
		private HashMap pieces = new HashMap();
		
		public void addPiece(UnitGamePiece gp)
		{
			// The first snapshot of an ID is kept, and adding the piece again does not overwrite
			// it until clear is called.
			if (pieces.containsKey(gp.getID()))
				return;
			pieces.put(gp.getID(), new AttributesToWatch(gp));
		}
		
		public void clear()
		{
			pieces.clear();
		}
		
		public String getDamageResolvedMessage(GameController gc)
		{
			// Compares each snapshotted piece with its current state from the controller. Status
			// changes are counted per 'race-designator' under Restored (now Normal), Crippled or
			// Destroyed, and other new statuses are not listed. For example, two newly crippled
			// ships of race K, designator CA, plus 3 fighters lost give 'Crippled 2XK-CA, 3.0
			// Fighters'. Entries follow HashMap order.
			String msg = "";
			String del = "";
			float fighters = 0;
			int heavyFighters = 0;
			HashMap restores = new HashMap();
			HashMap cripples = new HashMap();
			HashMap destroys = new HashMap();
			Iterator pieceIter = pieces.keySet().iterator();
			while (pieceIter.hasNext())
			{
				String id = (String)pieceIter.next();
				UnitGamePiece gp = (UnitGamePiece)gc.getGamePiece(id);
				DamageResolver.AttributesToWatch att = (DamageResolver.AttributesToWatch) pieces.get(id);
				if (!gp.getStatus().equals(att.status))
				{
					String rdString = gp.getRace() + "-" + gp.getDesignator();
					if (gp.getStatus().equals("Normal"))
					{
						if (restores.containsKey(rdString))
						{
							Integer total = (Integer)restores.get(rdString);
							restores.put(rdString, new Integer(total.intValue()+1));
						}
						else
							restores.put(rdString, new Integer(1));
					}
					if (gp.getStatus().equals("Crippled"))
					{
						if (cripples.containsKey(rdString))
						{
							Integer total = (Integer)cripples.get(rdString);
							cripples.put(rdString, new Integer(total.intValue()+1));
						}
						else
							cripples.put(rdString, new Integer(1));
					}
					if (gp.getStatus().equals("Destroyed"))
					{
						if (destroys.containsKey(rdString))
						{
							Integer total = (Integer)destroys.get(rdString);
							destroys.put(rdString, new Integer(total.intValue()+1));
						}
						else
							destroys.put(rdString, new Integer(1));
					}
				}
				// Positive when fighters were lost since the snapshot. A gain on one piece is
				// netted against losses on others.
				fighters += (att.fighters - gp.getFighters());
				heavyFighters += (att.heavyFighters - gp.getHeavyFighters());
			}
			if (restores.size() > 0)
			{
				msg += del + "Restored ";
				del = "";
				Iterator restoreIter = restores.keySet().iterator();
				while (restoreIter.hasNext())
				{
					String rdString = (String)restoreIter.next();
					Integer total = (Integer)restores.get(rdString);
					if (total.intValue() > 1)
						msg += del + total.intValue() + "X";
					msg += rdString;
					del = ", ";
				}
			}
			if (cripples.size() > 0)
			{
				msg += del + "Crippled ";
				del = "";
				Iterator crippleIter = cripples.keySet().iterator();
				while (crippleIter.hasNext())
				{
					String rdString = (String)crippleIter.next();
					Integer total = (Integer)cripples.get(rdString);
					if (total.intValue() > 1)
						msg += del + total.intValue() + "X";
					msg += rdString;
					del = ", ";
				}
			}
			if (destroys.size() > 0)
			{
				msg += del + "Destroyed ";
				del = "";
				Iterator destroyIter = destroys.keySet().iterator();
				while (destroyIter.hasNext())
				{
					String rdString = (String)destroyIter.next();
					Integer total = (Integer)destroys.get(rdString);
					if (total.intValue() > 1)
						msg += del + total.intValue() + "X";
					msg += rdString;
					del = ", ";
				}
			}
			if (fighters != 0)
			{
				msg += del + fighters + " Fighters";
				del = ", ";
			}
			if (heavyFighters != 0)
			{
				msg += del + heavyFighters + " Heavy Fighters";
				del = ", ";
			}
			return msg;
		}
	}
	
	/**
	 * Gives the selection dialog a display text for each piece. Unit type 3 shows
	 * 'race/designator', unit type 1 shows 'race Fleet: label', and any other type shows the chat
	 * line ID.
	 */
	class PieceSelectionAdapter
	{
		UnitGamePiece gp;

		public PieceSelectionAdapter(UnitGamePiece gp)
		{
			this.gp = gp;
		}

		public UnitGamePiece getGamePiece()
		{
			return gp;
		}

		public String toString()
		{
			if (gp.getUnitType() == 3)
				return gp.getRace() + "/" + gp.getDesignator();
			if (gp.getUnitType() == 1)
				return gp.getRace() + " Fleet: " + gp.getLabel();


			return gp.getChatLineID();

		}
	}

	/**
	 * Holds the drag state for one icon. mousePressed records the icon and the grab offset, the
	 * first motion lifts the icon into the overlay, and mouseReleased drops it into the cell under
	 * the pointer or back where it came from.
	 */
	class BattleBoardPieceIconMouseAdapter implements MouseMotionListener, MouseListener
	{
		JComponent dragPiece;

		/**
		 * An empty string means the icon was pressed but not yet lifted. It is set to the origin
		 * panel's name once the drag starts.
		 */
		String fromPanel = "";
		
		Point offset;

		BattleBoardPanel bbPanel;

		public BattleBoardPieceIconMouseAdapter(BattleBoardPanel panel)
		{
			bbPanel = panel;
		}

		protected void dragComponent(MouseEvent e)
		{
			if (dragPiece == null)
				return;
			// On the first motion after a press, the icon leaves its cell and moves into the
			// overlay, which is shown from then on.
			if (fromPanel.equals(""))
			{
				JPanel panel = (JPanel) dragPiece.getParent();
				panel.remove(dragPiece);
				fromPanel = panel.getName();
				overlayPanel.setVisible(true);
				overlayPanel.add(dragPiece);
				dragPiece.setVisible(true);
				overlayPanel.repaint();
			}
			Point mouseLoc = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), bbPanel);
			// Adds the stored negative grab offset, so the point of the icon that was grabbed
			// stays under the cursor.
			dragPiece.setLocation(mouseLoc.x + offset.x, mouseLoc.y + offset.y);
		}

		public void mouseDragged(MouseEvent e)
		{
			dragComponent(e);
		}

		public void mouseMoved(MouseEvent e)
		{
			// Motion without a button also moves the piece while dragPiece is set.
			dragComponent(e);
		}

		public void mouseClicked(MouseEvent e)
		{
		}

		public void mouseEntered(MouseEvent e)
		{
		}

		public void mouseExited(MouseEvent e)
		{
		}

		public void mousePressed(MouseEvent e)
		{
			if (e.getButton() != MouseEvent.BUTTON1)
				return;

			if ((e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.META_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK)) > 0)
				return;

			JComponent comp = (JComponent) e.getComponent();
			SwingUtilities.convertPoint(comp, 0, 0, bbPanel);
			dragPiece = comp;
			fromPanel = "";
			// The negative of the click position within the icon. For example, a press at (10,12)
			// gives (-10,-12), and a pointer at (200,150) then puts the icon's corner at
			// (190,138).
			offset = new Point(0 - e.getX(), 0 - e.getY());
		}

		public void mouseReleased(MouseEvent e)
		{
			if (dragPiece == null)
				return;
			// A press and release with no motion in between is a click. Nothing was lifted, so
			// only the drag state is cleared.
			if (fromPanel.equals(""))
			{
				dragPiece = null;
				offset = null;
				return;
			}

			JPanel dragPanel = null;
			Point panelLoc = null; 
			Point mouseLoc = null;
			// Takes the first panel in panels whose bounds, edges included, contain the release
			// point, with both converted to this board's coordinates.
			for (int i = 0; i < bbPanel.panels.size(); i++)
			{
				dragPanel = (JPanel) panels.elementAt(i);
				panelLoc = SwingUtilities.convertPoint(dragPanel, 0, 0, bbPanel);
				mouseLoc = SwingUtilities.convertPoint(e.getComponent(), e.getX(), e.getY(), bbPanel);
				if (panelLoc.x > mouseLoc.x)
				{
					dragPanel = null;
					continue;
				}
				else if (panelLoc.y > mouseLoc.y)
				{
					dragPanel = null;
					continue;
				}
				else if (mouseLoc.x > panelLoc.x+dragPanel.getWidth())
				{
					dragPanel = null;
					continue;
				}
				else if (mouseLoc.y > panelLoc.y+dragPanel.getHeight())
				{
					dragPanel = null;
					continue;
				}
				// Any other icon already in a cell of the same name is sent to the reserve, so a
				// slot holds one ship. Icons in the reserve stay where they are.
				for (int j = 0; j < bbPanel.ships.size(); j++)
				{
					JComponent comp = (JComponent) ships.elementAt(j);
					JPanel panel = (JPanel) comp.getParent();
					if (comp != dragPiece)
					{
						if (dragPanel.getName().equals(panel.getName()))
							if (panel != bbPanel.reservePanel)
							{
								
								panel.remove(comp);
								comp.setLocation(0, 0);
								comp.setVisible(true);
								reservePanel.add(comp);
							}
						comp = null;
					}
				}
				break;
			}
			// With no target under the pointer, the drop falls back to the panel where the drag
			// started.
			if (dragPanel == null)
			{
				for (int i = 0; i < bbPanel.panels.size(); i++)
				{
					dragPanel = (JPanel) bbPanel.panels.elementAt(i);
					if (fromPanel.equals(dragPanel.getName()))
						break;
					dragPanel = null;
				}
			}
			if (dragPanel == null)
				return;
			overlayPanel.remove(dragPiece);
			overlayPanel.setVisible(false);
			dragPiece.setLocation(0, 0);
			// The reserve gets a plain add, and a slot cell gets the icon as its shown 'ship'
			// card, matching assignBattleOrder.
			if (reservePanel == dragPanel)
			{
				dragPanel.add(dragPiece);
			}
			else
			{
				dragPanel.add(dragPiece, "ship");
				((CardLayout) dragPanel.getLayout()).show(dragPanel, "ship");
			}
			dragPiece.setVisible(true);
			dragPiece = null;
			offset = null;
			fromPanel = null;
			// After the drop, the side's orders are rebuilt from all icon positions and the totals
			// are refreshed.
			bbPanel.createBattleOrders();
			bbPanel.refreshInfoPanel();
			bbPanel.repaint();
		}

	}
}
