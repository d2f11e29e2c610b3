/*
 * Shows a window for regrouping the unit pieces at one board location into fleets. The constructor
 * loads the pieces that are not in a terrain stack and splits them into one FleetInfo per fleet
 * piece plus an unallocated group. It then lays out their counters on one square map, where each
 * group owns a horizontal band of rows. Ships change groups by dragging (componentChangedCells) or
 * by modifier-key clicks (handleMouseClick); both edit the FleetInfo lists and summaries, and
 * resizeFleetBands then recomputes band heights and moves counters. Ship stack membership is only
 * rewritten on OK, which then sends a MANAGE_FLEET loopback event; closing saves window bounds and
 * ships-per-row to the board attributes.
 */
package gub.plugins.game.fne.dlg;

import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.filter.Filter;
import gub.plugins.game.fne.FNEGameBoardAttributes;
import gub.plugins.game.fne.FNEGamePlugin;
import gub.plugins.game.fne.gp.FNEPiecesSummary;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapComponent;
import pd.pfranz.map.square.SquareMap;
import pd.sburleson.map.MultiMapPanel;
import pd.sburleson.map.MultiMapPanel.CellChangeListener;
import pd.sburleson.map.MultiMapPanel.CellChangedEvent;

/**
 * Listens to its own three buttons through actionPerformed and to counter drags on mapPanel
 * through componentChangedCells.
 */
public class NewManageFleet
	extends JFrame
	implements ActionListener, CellChangeListener
{
	final GameController gc;
    /**
     * Width of every band in map cells. The default is replaced in the constructor from the board
     * attributes, read by each FleetInfo when sizing its band, and written back by CloseListener.
     */
    int shipsPerRow = 10;

	/**
	 * The board location whose pieces are managed; it is also passed to createFleet and to the
	 * loopback event.
	 */
	BoardLocation loc;
	/**
	 * FleetInfo objects for real fleets. List order is band order from top to bottom and is also
	 * the index used for modifier-key clicks and their labels.
	 */
	ArrayList fleets;
	/**
	 * Holds ships not in any fleet; it is always laid out as the last band, below every entry of
	 * fleets.
	 */
	FleetInfo unallocatedFleet;

	MultiMapPanel mapPanel;
	JPanel infoPanels;
	SquareMapDrawingFleetOutLine squareMap;
	MapComponent squareMapComponent;

	/**
	 * Pixel size of a map cell and of each counter image; info panels are COUNTER_SIZE times their
	 * band's rows high so they line up with the bands.
	 */
	static final int COUNTER_SIZE = 45;
	static final int INFOPANEL_WIDTH = 150;
	static final int MINIMUM_ROWS = 3;

	static final String OK_BUTTON = "OK_BUTTON";
	static final String CANCEL_BUTTON = "CANCEL_BUTTON";
	static final String CREATE_FLEET_BUTTON = "CREATE_FLEET_BUTTON";

	/**
	 * parsePieces must run before createTopLevelPanel, because building the panels reads fleets
	 * and unallocatedFleet. pack() at the end resizes the window to its preferred size after any
	 * stored bounds are applied.
	 */
	public NewManageFleet(Frame owner, BoardLocation loc, GameController gc)
	{
		super("Manage Fleets");
		Rectangle rect =
			((FNEGameBoardAttributes) gc.getGameBoard().getBoardAttributeObject())
				.getNewManageFleetBounds();
        shipsPerRow =
            ((FNEGameBoardAttributes) gc.getGameBoard().getBoardAttributeObject())
                .getNewManageFleetShipsPerRow();
		if (rect != null)
			setBounds(rect);
		addWindowListener(new CloseListener(this));
		this.gc = gc;
		this.loc = loc;
		parsePieces(loadPieces());

		JPanel panel = createTopLevelPanel();
		setContentPane(panel);
		pack();
	}

	/**
	 * Asks the controller for pieces whose boardLocation attribute equals loc, then keeps only
	 * those not in a terrain stack. Both results are copied into UnitGamePiece arrays, so every
	 * piece returned must be a UnitGamePiece.
	 */
	private UnitGamePiece[] loadPieces()
	{
		Vector vec = gc.findGamePieceExistsByAttribute("boardLocation", loc, 2);
		UnitGamePiece[] pieces = new UnitGamePiece[vec.size()];
		vec.copyInto(pieces);
		System.out.println("Number of pieces before filter: " + vec.size());

		vec = gc.filterGamePiecesByFilter(pieces, new Filter(false)
		{
			public boolean isSelected(GamePiece gp)
			{
				return !gp.getAttributeObject().isInTerrainStack();
			}
		});
		System.out.println("Number of pieces after filter: " + vec.size());
		pieces = new UnitGamePiece[vec.size()];
		vec.copyInto(pieces);
		return pieces;
	}

	/**
	 * Splits the pieces into fleets. Fleet pieces are those with unit_type 1. The candidate ship
	 * pool starts as every piece whose isStackPiece() is false. Each fleet takes, from what is
	 * still in the pool, the pieces whose top of stack is its ID; the rest stays in the pool for
	 * the next fleet. Example: with fleet F, ships A and B stacked on F and loose ship C, F gets A
	 * and B and the pool ends as C.
	 */
	private void parsePieces(UnitGamePiece[] pieces)
	{
		Filter fleetFilter =
			GamePieceAttributes.createAttributeFilter("unit_type", new Integer(1));

		Vector v = gc.filterGamePiecesByFilter(pieces, fleetFilter);

		Vector unallocatedPieces =
			gc.filterGamePiecesByFilter(pieces, new Filter(false)
			{
				public boolean isSelected(GamePiece gp)
				{
					if (gp.isStackPiece())
						return false;
					return true;
				}
			});

		// Because each fleet filters only the remaining pool, a ship is claimed at most once;
		// whatever survives every fleet becomes the unallocated group.
		fleets = new ArrayList();
		for (int i = 0; i < v.size(); i++)
		{
			final UnitGamePiece[] remaining =
				(UnitGamePiece[]) unallocatedPieces.toArray(new UnitGamePiece[0]);

			final UnitGamePiece gp = (UnitGamePiece) v.get(i);
			FleetInfo fleet = new FleetInfo(this, gp);

			Filter inFleetFilter = new Filter(false)
			{
				public boolean isSelected(GamePiece thisgp)
				{
					return thisgp.getTopOfStack().equals(gp.getID());
				}
			};
			Vector ships = gc.filterGamePiecesByFilter(remaining, inFleetFilter);
			System.out.println("Number of ships in fleet " + gp.getLabel() + " is "
				+ ships.size());
			unallocatedPieces = gc.filterGamePiecesByFilter(remaining, inFleetFilter.not());

			fleet.setShips(new ArrayList(ships));
			fleets.add(fleet);
		}
		unallocatedFleet = new FleetInfo(this);
		unallocatedFleet.setShips(new ArrayList(unallocatedPieces));
		System.out.println("Number of ships not in a fleet is " + unallocatedPieces.size());
	}

	/**
	 * The fleet area fills the centre and scrolls; the OK, Cancel and Create Fleet buttons sit
	 * below it.
	 */
	private JPanel createTopLevelPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());

		JScrollPane fleetPanel = createFleetsPanel();
		panel.add(fleetPanel, BorderLayout.CENTER);
		JPanel completePanel = createCompletePanel();
		panel.add(completePanel, BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * Order matters here. getTotalMapSize sets every group's numRows before the map size is fixed.
	 * layoutShips needs squareMap and mapPanel assigned, since FleetInfo reads both through
	 * nmDialog. The info panels come last because their height uses numRows. Each info panel gets
	 * its band index, which picks its modifier-key label.
	 */
	private JScrollPane createFleetsPanel()
	{
		mapPanel = new MultiMapPanel();
		mapPanel.addCellChangeListener(this);

		squareMap = new SquareMapDrawingFleetOutLine(this);
		BoardLocation mapSize = getTotalMapSize();

		squareMap.setCellSize(COUNTER_SIZE);
		squareMap.setMapSize(mapSize);

		squareMapComponent = mapPanel.addMap(squareMap, new Point(0, 0));

		layoutShips();

		JPanel combinedPanel = new JPanel();
		combinedPanel.setLayout(new GridBagLayout());

		infoPanels = new JPanel();
		infoPanels.setLayout(new BoxLayout(infoPanels, BoxLayout.Y_AXIS));
		for (int i = 0; i < fleets.size(); i++)
		{
			FleetInfo fleet = (FleetInfo) fleets.get(i);
			infoPanels.add(fleet.createInfoPanel(i));
		}
		infoPanels.add(unallocatedFleet.createInfoPanel(fleets.size()));

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		combinedPanel.add(infoPanels, c);
		c.gridx = 1;
		c.gridy = 0;
		combinedPanel.add(mapPanel, c);
		return new JScrollPane(combinedPanel);
	}

	/**
	 * Recomputes each group's row count and sums them. Example with 10 ships per row: fleets of 0
	 * and 12 ships and 5 unallocated give 3, 3 and 3 rows, so the map is 10 by 9.
	 */
	private BoardLocation getTotalMapSize()
	{
		unallocatedFleet.setBestMapSize(squareMap);
		int height = unallocatedFleet.getMapSize().y;
		for (int i = 0; i < fleets.size(); i++)
		{
			FleetInfo fleet = (FleetInfo) fleets.get(i);
			fleet.setBestMapSize(squareMap);
			BoardLocation fleetMapSize = fleet.getMapSize();
			height += fleetMapSize.y;
		}
		return (new BoardLocation(shipsPerRow, height));
	}

	/**
	 * Stacks the bands top to bottom in fleets order, with unallocated last, passing each group
	 * the running row offset. It creates fresh counters, so it is only for the first layout; later
	 * changes use reLayoutShips.
	 */
	private void layoutShips()
	{
		int minimumRow = 0;

		for (int i = 0; i < fleets.size(); i++)
		{
			FleetInfo fleet = (FleetInfo) fleets.get(i);
			fleet.layoutShips(minimumRow);
			minimumRow += fleet.getMapSize().y;
		}
		unallocatedFleet.layoutShips(minimumRow);
	}

	/**
	 * Same band walk as layoutShips, but it only moves existing counters to their new cells.
	 */
	private void reLayoutShips()
	{
		int minimumRow = 0;

		for (int i = 0; i < fleets.size(); i++)
		{
			FleetInfo fleet = (FleetInfo) fleets.get(i);
			fleet.reLayoutShips(minimumRow);
			minimumRow += fleet.getMapSize().y;
		}
		unallocatedFleet.reLayoutShips(minimumRow);
	}

	/**
	 * Resizes the map to the new band heights, re-lays every counter and rebuilds all info panels,
	 * so each panel's fixed height matches its band again.
	 */
	private void resizeFleetBands()
	{
		squareMap.setMapSize(getTotalMapSize());
		squareMapComponent.setMap(squareMap);
		mapPanel.validate();
		reLayoutShips();

		infoPanels.removeAll();
		for (int i = 0; i < fleets.size(); i++)
		{
			FleetInfo fleet = (FleetInfo) fleets.get(i);
			infoPanels.add(fleet.createInfoPanel(i));
		}
		infoPanels.add(unallocatedFleet.createInfoPanel(fleets.size()));
		infoPanels.revalidate();
		repaint();
	}

	private JPanel createCompletePanel()
	{
		JPanel panel = new JPanel();
		JButton okButton = new JButton("OK");
		panel.add(okButton);
		okButton.addActionListener(this);
		okButton.setActionCommand(OK_BUTTON);

		JButton cancelButton = new JButton("Cancel");
		panel.add(cancelButton);
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand(CANCEL_BUTTON);

		JButton createFleetButton = new JButton("Create Fleet");
		panel.add(createFleetButton);
		createFleetButton.addActionListener(this);
		createFleetButton.setActionCommand(CREATE_FLEET_BUTTON);

		return panel;
	}

	/**
	 * Reads the dialog result right after setVisible(true). The fleet piece is created in the game
	 * at once through the plugin, not on OK. The new fleet starts with no ships and appears as a
	 * new empty band above the unallocated one.
	 */
	private void addFleet()
	{
		CreateFleet dlg =
			new CreateFleet(Util.getFirstFrame(this),
				((FNEGameBoardAttributes) gc.getGameBoard().getBoardAttributeObject())
					.getFactionList()
					.toArray(new String[0]));
		dlg.setVisible(true);
		if (dlg.wasCancelled())
			return;
		String fleetID =
			((FNEGamePlugin) gc.getGamePlugin()).createFleet(dlg.getRace(), dlg.getFleetName(),
				loc, false);
		UnitGamePiece fp = (UnitGamePiece) gc.getGamePiece(fleetID);
		FleetInfo fi = new FleetInfo(this, fp);

		fi.setShips(new ArrayList());
		fleets.add(fi);
		resizeFleetBands();

		pack();
		repaint();
	}

	/**
	 * Interface ActionListener
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(OK_BUTTON))
		{
			processFleetChanges();
			dispose();
			return;
		}
		if (e.getActionCommand().equals(CANCEL_BUTTON))
		{
			dispose();
			return;
		}
		if (e.getActionCommand().equals(CREATE_FLEET_BUTTON))
		{
			addFleet();
			return;
		}
	}

	/**
	 * Interface CellChangeListener
	 */
	public void componentChangedCells(CellChangedEvent e)
	{
		FleetInfo oldFleet = getFleetAt(e.getOriginalLocation());
		FleetInfo newFleet = getFleetAt(e.getNewLocation());
		ShipInfo ship = oldFleet.getShipAtLocation(e.getOriginalLocation());
		if (ship == null)
		{
			System.err.println("NULLERROR:Somehow a componentChangedCells event happened with a null ship.");
			System.err.println("          Check the output file for details.");

			System.out.println("Somehow a componentChangedCells event happened with a null ship.");
			System.out.println("Original Location = "
				+ gc.getGameBoard().formatBoardLocation(e.getOriginalLocation()));
			System.out.println("New Location = "
				+ gc.getGameBoard().formatBoardLocation(e.getNewLocation()));
			oldFleet.dump(System.out);
			newFleet.dump(System.out);
		}
		else if (oldFleet != newFleet)
		{
			oldFleet.removeShip(ship);
			newFleet.addShip(ship, e.getNewLocation());
			// MultiMapPanel stores the drop cell after its listeners, so the bands are laid out later
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					resizeFleetBands();
				}
			});
		}
		else
			oldFleet.moveShip(ship, e.getNewLocation());
	}

	/**
	 * Matches by row alone, so columns never matter; it returns null for a row outside every band.
	 */
	protected FleetInfo getFleetAt(BoardLocation loc)
	{
		if (unallocatedFleet.contains(loc))
			return unallocatedFleet;
		for (int i = 0; i < fleets.size(); i++)
		{
			FleetInfo fleet = (FleetInfo) fleets.get(i);
			if (fleet.contains(loc))
				return fleet;
		}
		return null;
	}

	/**
	 * Update all the fleets with any changes.
	 */
	protected void processFleetChanges()
	{
		for (int i = 0; i < fleets.size(); i++)
		{
			((FleetInfo) fleets.get(i)).processFleetChanges();
		}
		unallocatedFleet.processFleetChanges();
		gc.getGamePlugin()
			.loopbackGamePluginEvent("MANAGE_FLEET", loc, true);
	}

	/**
	 * Maps the modifier combination to a band index: Shift 0, Ctrl 1, Alt 2, Shift+Ctrl 3,
	 * Shift+Alt 4, Ctrl+Alt 5, and all three 6. An index equal to fleets.size() means the
	 * unallocated group. Example with two fleets: Alt gives 2, which is unallocated, while
	 * Shift+Alt gives 4 and is ignored. A plain click gives -1 and is ignored.
	 */
	void handleMouseClick(int modifiersEx, ShipInfo ship)
	{
		FleetInfo oldFleet = ship.getFleet();

		// Figure out which fleet they want to put the ship in.
		boolean shift = (modifiersEx & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK;
		boolean ctrl = (modifiersEx & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK;
		boolean alt = (modifiersEx & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK;

		int fleetnumber = -1;
		if (shift && !ctrl && !alt)
			fleetnumber = 0;
		if (ctrl && !shift && !alt)
			fleetnumber = 1;
		if (alt && !shift && !ctrl)
			fleetnumber = 2;

		if (shift && ctrl && !alt)
			fleetnumber = 3;
		if (shift && alt && !ctrl)
			fleetnumber = 4;
		if (ctrl && alt && !shift)
			fleetnumber = 5;

		if (ctrl && alt && shift)
			fleetnumber = 6;

		if (fleetnumber < 0)
			return;
		if (fleetnumber > fleets.size())
			return;

		FleetInfo newFleet = unallocatedFleet;
		if (fleetnumber < fleets.size())
			newFleet = (FleetInfo) fleets.get(fleetnumber);

		if (oldFleet == newFleet)
			return;

		oldFleet.removeShip(ship);
		newFleet.addShip(ship);

		// addShip(ship) stores a null location after its own layout pass, so this re-layout is
		// what gives the moved ship a real cell again.
		newFleet.reLayoutShips();
		oldFleet.reLayoutShips();
		resizeFleetBands();
	}

	/**
	 * One band on the map: its ships in layout order, its row offset and height, its running
	 * summary and its info panel. With no fleet piece it is the unallocated group.
	 */
	class FleetInfo
	{
		/**
		 * Inside FleetInfo this name hides the dialog's unallocatedFleet field and only flags
		 * whether this group is the unallocated one.
		 */
		boolean unallocatedFleet = false;
		UnitGamePiece fleetPiece = null;
		/**
		 * Zero-based row offset of the band; map cells are one-based, so the band covers rows
		 * minimumRow+1 to minimumRow+numRows.
		 */
		int minimumRow = 0;
		/**
		 * Set only by setBestMapSize; getMapSize, contains and the info panel height all read it.
		 */
		int numRows = 0;
		FixedSizePanel infoPanel;
		JPanel idPanel;
		JPanel summaryPanel;
		NewManageFleet nmDialog = null;

		public UnitGamePiece getFleetPiece()
		{
			return fleetPiece;
		}

		// ArrayList of ShipInfo's
		ArrayList ships;
		/**
		 * Totals shown in the summary panel; addShip and removeShip keep it in step with the ships
		 * list.
		 */
		FNEPiecesSummary summary;

		public FleetInfo(NewManageFleet nmDialog)
		{
			summary = new FNEPiecesSummary();
			unallocatedFleet = true;
			ships = new ArrayList();
			this.nmDialog = nmDialog;
		}

		public FleetInfo(NewManageFleet nmDialog, UnitGamePiece gp)
		{
			this(nmDialog);
			unallocatedFleet = false;
			fleetPiece = gp;
		}

		/**
		 * Set the ships only works when initially creating the object.
		 * 
		 * @param al
		 */
		public void setShips(ArrayList al)
		{
			ships = new ArrayList();
			summary = new FNEPiecesSummary();
			for (int i = 0; i < al.size(); i++)
			{
				UnitGamePiece gp = (UnitGamePiece) al.get(i);
				ShipInfo ship = new ShipInfo(gp);
				ship.setFleet(this);
				ships.add(ship);
				summary.addShip(gp);
			}
		}

		/**
		 * Add a ship to the end of this fleet and lay the ships out again.
		 * 
		 * @param ship
		 */
		public void addShip(ShipInfo ship)
		{
			addShip(ship, null);
		}

		/**
		 * Add a ship to this fleet. If another ship is already at the given location, the new ship is put ahead of it and
		 * the ships are laid out again; otherwise it goes to the end.
		 * 
		 * @param ship
		 */
		public void addShip(ShipInfo ship, BoardLocation loc)
		{
			if (ship == null)
				return;
			if (ships == null)
				ships = new ArrayList();
			if (loc != null)
			{
				ShipInfo currentShip = getShipAtLocation(loc);
				if (currentShip != null)
				{
					int index = ships.indexOf(currentShip);
					ships.add(index, ship);
					reLayoutShips();
				}
				else
				{
					ships.add(ship);
				}
			}
			else
			{
				ships.add(ship);
				reLayoutShips();
			}
			ship.setBoardLocation(loc);
			ship.setFleet(this);
			summary.addShip(ship.getGamePiece());
			layoutSummaryPanel();
		}

		/**
		 * Reorders within the same band. Dropping on another ship moves this ship just before it
		 * and re-lays the band. Dropping on an empty cell moves it to the end of the list and
		 * keeps the dropped cell. Example: with list A, B, C, dropping C onto A gives C, A, B.
		 */
		public void moveShip(ShipInfo ship, BoardLocation loc)
		{
			if (loc != null)
			{
				ShipInfo currentShip = getShipAtLocation(loc);
				if (currentShip == ship)
				{
				}
				else
				{
					System.out.println("STBTMP:Moving ship "
						+ ship.getGamePiece().getDesignator()
						+ " to location "
						+ NewManageFleet.this.gc.getGameBoard().formatBoardLocation(loc));
					if (currentShip != null)
					{
						ships.remove(ship);
						int index = ships.indexOf(currentShip);
						System.out.println("STBTMP:Removing ship at index "
							+ index
							+ ":"
							+ currentShip.getGamePiece().getDesignator());
						ships.add(index, ship);
						reLayoutShips();
					}
					else
					{
						ships.remove(ship);
						ships.add(ship);
					}
					ship.setBoardLocation(loc);
				}

			}
		}

		/**
		 * Does not re-lay the band; callers follow up with resizeFleetBands.
		 */
		public void removeShip(ShipInfo ship)
		{
			if (ship == null)
				return;
			if (ships == null)
				return;
			if (ships.contains(ship))
			{
				ships.remove(ship);
				summary.removeShip(ship.getGamePiece());
				layoutSummaryPanel();
			}
		}

		/**
		 * Width is the dialog's ships per row; height is numRows as last set by setBestMapSize.
		 */
		public BoardLocation getMapSize()
		{
			int width = shipsPerRow;
			if (nmDialog != null)
				width = nmDialog.shipsPerRow;
			return (new BoardLocation(width, numRows));
		}

		/**
		 * Linear search by cell equality; the first ship whose stored location equals bl wins.
		 */
		public ShipInfo getShipAtLocation(BoardLocation bl)
		{
			if (ships == null)
				return null;
			for (int i = 0; i < ships.size(); i++)
			{
				ShipInfo ship = (ShipInfo) ships.get(i);
				if (ship.getBoardLocation().equals(bl))
					return ship;
			}
			return null;
		}

		/**
		 * Create the info panel to the left of the map that lets you know counts of ships, etc.
		 * 
		 * @return JPanel - this FixedSizePanel is the top of this fleet's info.
		 */
		public FixedSizePanel createInfoPanel(int num)
		{
			infoPanel = new FixedSizePanel(INFOPANEL_WIDTH, COUNTER_SIZE * getMapSize().y);
			infoPanel.setBorder(BorderFactory.createLineBorder(Color.black, 4));
			infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
			infoPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);

			idPanel = new JPanel();
			layoutIDPanel(num);
			summaryPanel = new JPanel();
			layoutSummaryPanel();

			infoPanel.add(idPanel);
			infoPanel.add(summaryPanel);
			infoPanel.add(Box.createVerticalGlue());
			infoPanel.add(new JLabel());
			return infoPanel;
		}

		/**
		 * If the fleet image cannot be loaded or scaled, the error is printed and the label is
		 * built with no icon.
		 */
		public void layoutIDPanel(int num)
		{
			idPanel.removeAll();
			idPanel.setLayout(new BoxLayout(idPanel, BoxLayout.Y_AXIS));
			idPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);

			ImageIcon icon = null;
			JLabel fltCounter;

			if (!unallocatedFleet)
			{
				try
				{
					icon = fleetPiece.getImageIcon();
					icon =
						new ImageIcon(icon.getImage().getScaledInstance(COUNTER_SIZE, COUNTER_SIZE,
							0));
				}
				catch (Throwable t)
				{
					System.err.println("Cannot obtain image for fleet piece: " + getFleetPiece().toString());
					t.printStackTrace();
				}
				fltCounter = new JLabel(icon);
				Dimension size = new Dimension(COUNTER_SIZE, COUNTER_SIZE);
				fltCounter.setPreferredSize(size);
				fltCounter.setMinimumSize(size);
				fltCounter.setMaximumSize(size);
			}
			else
			{
				fltCounter = new JLabel("Unallocated");
			}
			idPanel.add(fltCounter);

			JLabel modifierLabel = new JLabel(getModifierTextForFleet(num));
			idPanel.add(modifierLabel);
			if (!unallocatedFleet)
			{
				// Only do this stuff for the valid fleets.
				JLabel raceName = new JLabel(fleetPiece.getRace());
				idPanel.add(raceName);
				JLabel fltName = new JLabel(fleetPiece.getLabel());
				idPanel.add(fltName);
			}
		}

		/**
		 * Rebuilds a three-row grid of label, 5-pixel gap, value and stretchable glue for ship
		 * equivalents, attack and fighters from summary.
		 */
		public void layoutSummaryPanel()
		{
			summaryPanel.removeAll();
			summaryPanel.setLayout(new GridBagLayout());
			summaryPanel.setAlignmentX(JPanel.RIGHT_ALIGNMENT);

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.fill = c.NONE;
			c.anchor = c.LINE_END;
			summaryPanel.add(new JLabel("Ships"), c);

			c.gridx = 1;
			summaryPanel.add(Box.createHorizontalStrut(5), c);

			c.gridx = 2;
			summaryPanel.add(new JLabel("" + summary.getShipEquivalents()), c);
			c.gridx = 3;
			c.fill = c.HORIZONTAL;
			summaryPanel.add(Box.createHorizontalGlue(), c);

			c.gridx = 0;
			c.gridy = 1;
			c.fill = c.NONE;
			summaryPanel.add(new JLabel("Attack"), c);
			c.gridx = 1;
			summaryPanel.add(Box.createHorizontalStrut(5), c);
			c.gridx = 2;
			summaryPanel.add(new JLabel("" + summary.getAttack()), c);
			c.gridx = 3;
			c.fill = c.HORIZONTAL;
			summaryPanel.add(Box.createHorizontalGlue(), c);

			c.gridy = 2;
			c.gridx = 0;
			c.fill = c.NONE;
			summaryPanel.add(new JLabel("Fighters"), c);
			c.gridx = 1;
			summaryPanel.add(Box.createHorizontalStrut(5), c);
			c.gridx = 2;
			summaryPanel.add(new JLabel("" + summary.getFighters()), c);
			c.gridx = 3;
			c.fill = c.HORIZONTAL;
			summaryPanel.add(Box.createHorizontalGlue(), c);

			summaryPanel.revalidate();
		}

		/**
		 * Work out how many rows this fleet needs: enough for its ships plus a spare row, and at least MINIMUM_ROWS.
		 * 
		 * @param map
		 */
		public void setBestMapSize(Map map)
		{
			setBestMapSize(map, false);
		}

		/**
		 * Work out how many rows this fleet needs: enough for its ships plus a spare row, and at least MINIMUM_ROWS.
		 * The map itself is not resized.
		 * 
		 * @param map
		 */
		public void setBestMapSize(Map map, boolean alwaysLayout)
		{
			BoardLocation current = map.getMapSize();
			int width = shipsPerRow;
			if (nmDialog != null)
				width = nmDialog.shipsPerRow;
			numRows = ((ships.size() - 1) / width) + 2;
			if (numRows < MINIMUM_ROWS)
				numRows = MINIMUM_ROWS;
			BoardLocation newSize = new BoardLocation(width, numRows);
			if (alwaysLayout && !newSize.equals(current))
				throw new RuntimeException("Need to recode this.");
		}

		public void layoutShips()
		{
			layoutShips(minimumRow);
		}

		/**
		 * Fills the band row by row from column 1, stopping when ships run out. The spare row from
		 * setBestMapSize keeps ships inside their own band. Each ship gets a new counter and click
		 * listener, is placed at its cell's image position, and is registered with mapPanel as
		 * draggable at that cell.
		 */
		public void layoutShips(int minimumRow)
		{
			this.minimumRow = minimumRow;
			BoardLocation size = nmDialog.squareMap.getMapSize();
			int shipNum = 0;
			for (int row = 0; row < size.y; row++)
			{
				for (int col = 0; (col < size.x) && (shipNum < ships.size()); col++, shipNum++)
				{
					final ShipInfo ship = (ShipInfo) ships.get(shipNum);
					BoardLocation bl = new BoardLocation(col + 1, minimumRow + row + 1);
					ship.setBoardLocation(bl);
					ship.createCounter();

					JComponent counter = ship.getCounter();
					counter.addMouseListener(new MouseAdapter()
					{
						public void mouseClicked(MouseEvent e)
						{
							nmDialog.handleMouseClick(e.getModifiersEx(), ship);
						}
					});
					counter.setLocation(nmDialog.squareMap.getImagePosition(bl));
					nmDialog.mapPanel.addDraggableComponent(counter, nmDialog.squareMap, bl);
				}
			}
		}

		/**
		 * Store the changes made: put each ship into this fleet's stack, or take it out of its stack when this is the
		 * unallocated fleet.
		 */
		public void processFleetChanges()
		{
			FNEGamePlugin plugin = (FNEGamePlugin) NewManageFleet.this.gc.getGamePlugin();
			for (int i = 0; i < ships.size(); i++)
			{
				ShipInfo ship = (ShipInfo) ships.get(i);
				UnitGamePiece shipPiece = ship.getGamePiece();
				String currentFleetID = shipPiece.getStackPiece();
				UnitGamePiece currentFleetPiece =
					(UnitGamePiece) NewManageFleet.this.gc.getGamePiece(currentFleetID);
				if (unallocatedFleet)
				{
					if (!currentFleetID.equals(""))
					{
						currentFleetPiece.removeFromStack(shipPiece.getID());
						shipPiece.setStackPiece("");
					}
				}
				else if (!shipPiece.getStackPiece().equals(fleetPiece.getID()))
				{
					if (!currentFleetID.equals(""))
					{
						currentFleetPiece.removeFromStack(shipPiece.getID());
					}
					shipPiece.setStackPiece(fleetPiece.getID());
					fleetPiece.addPieceToStack(shipPiece.getID());
				}
			}
		}

		protected void handleMouseClick(Component comp, int modifiers)
		{

		}

		/**
		 * Mirrors the index mapping in handleMouseClick. Indexes past 6 get no text because no key
		 * combination reaches them.
		 */
		protected String getModifierTextForFleet(int num)
		{
			if (num == 0)
				return "<Shift>";
			if (num == 1)
				return "<Ctrl>";
			if (num == 2)
				return "<Alt>";
			if (num == 3)
				return "<Shift> + <Ctrl>";
			if (num == 4)
				return "<Shift> + <Alt>";
			if (num == 5)
				return "<Ctrl> + <Alt>";
			if (num == 6)
				return "<Shift> + <Ctrl> + <Alt>";
			return "";
		}

		/**
		 * Only the row is tested. Example: minimumRow 3 with 3 rows contains rows 4 to 6.
		 */
		protected boolean contains(BoardLocation loc)
		{
			return (loc.y >= minimumRow + 1) && (loc.y < minimumRow + getMapSize().y + 1);
		}

		/**
		 * Zero-based row within the band, or -1 when the location is outside it.
		 */
		protected int relativeRow(BoardLocation loc)
		{
			if (contains(loc))
				return loc.y - minimumRow - 1;
			return -1;
		}

		protected void reLayoutShips()
		{
			reLayoutShips(minimumRow);
		}

		/**
		 * Walks cells in the same order as layoutShips, but reuses each ship's counter and only
		 * moves those whose cell changed. Counters must therefore already exist, which holds for
		 * ships laid out at construction; a new fleet's band starts empty.
		 */
		protected void reLayoutShips(int minimumRow)
		{
			this.minimumRow = minimumRow;
			BoardLocation size = nmDialog.squareMap.getMapSize();
			int shipNum = 0;
			for (int row = 0; row < size.y; row++)
			{
				for (int col = 0; (col < size.x) && (shipNum < ships.size()); col++, shipNum++)
				{
					ShipInfo ship = (ShipInfo) ships.get(shipNum);
					BoardLocation bl = new BoardLocation(col + 1, minimumRow + row + 1);
					if ((ship.getBoardLocation() == null) || (!ship.getBoardLocation().equals(bl)))
					{
						ship.setBoardLocation(bl);
						nmDialog.mapPanel
							.moveDraggableComponent(ship.getCounter(), nmDialog.squareMap, bl);
					}
				}
			}

		}

		/**
		 * Diagnostic listing used when a drag event finds no ship at its source cell.
		 */
		public void dump(PrintStream out)
		{
			if (fleetPiece == null)
			{
				out.println("Unallocated Fleet");
			}
			else
			{
				out.println("Fleet Empire = " + fleetPiece.getLabel());
				out.println("Fleet Name = " + fleetPiece.getName());
			}
			for (int i = 0; i < ships.size(); i++)
			{
				ShipInfo si = (ShipInfo) ships.get(i);
				if (si != null)
					si.dump(out);
			}
		}
	}

	/**
	 * This class is designed to hold stuff so that we can easily figure out current status.
	 */
	class ShipInfo
	{
		private UnitGamePiece gp;
		private FleetInfo currentFleet;
		FleetInfo oldFleet;
		BoardLocation loc;
		JComponent counter;

		public ShipInfo(UnitGamePiece gp)
		{
			this.gp = gp;
		}

		public UnitGamePiece getGamePiece()
		{
			return gp;
		}

		public String getID()
		{
			return gp.getID();
		}

		public void setFleet(FleetInfo f)
		{
			currentFleet = f;
		}

		public FleetInfo getFleet()
		{
			return currentFleet;
		}

		public void setBoardLocation(BoardLocation loc)
		{
			this.loc = loc;
		}

		public BoardLocation getBoardLocation()
		{
			return loc;
		}

		/**
		 * Scales the piece image to COUNTER_SIZE. On any failure the error is printed and null is
		 * returned.
		 */
		public ImageIcon getImage()
		{
			ImageIcon icon = null;
			try
			{
				icon = gp.getImageIcon();
				icon =
					new ImageIcon(icon.getImage().getScaledInstance(COUNTER_SIZE, COUNTER_SIZE,
						0));
			}
			catch (Throwable t)
			{
				System.err.println("Cannot obtain image for fleet piece: " + getGamePiece().toString());
				t.printStackTrace();
			}
			return icon;
		}

		/**
		 * The counter is named with the piece ID. setSize gives it real bounds at once, since
		 * layoutShips places it with setLocation.
		 */
		public void createCounter()
		{
			ImageIcon icon = getImage();

			counter = new JLabel(icon);
			counter.setName(getID());
			Dimension d = new Dimension(COUNTER_SIZE, COUNTER_SIZE);
			counter.setSize(d);
			counter.setPreferredSize(d);
			counter.setMinimumSize(d);
			counter.setMaximumSize(d);
		}

		public JComponent getCounter()
		{
			return counter;
		}

		public void dump(PrintStream out)
		{
			out.println("Ship Race = " + gp.getRace());
			out.println("Ship Designator = " + gp.getDesignator());
		}
	}

	/**
	 * This panel will NOT allow you to change the width of the panel. Use this to keep data displayed the way you want.
	 */
	class FixedWidthPanel
		extends JPanel
	{
		private int width;

		public FixedWidthPanel(int w)
		{
			width = w;
		}

		public Dimension getPreferredSize()
		{
			return new Dimension(width, super.getPreferredSize().height);
		}

		public Dimension getMinimumSize()
		{
			return new Dimension(width, super.getMinimumSize().height);
		}

		public Dimension getMaximumSize()
		{
			return new Dimension(width, super.getMaximumSize().height);
		}

		public Dimension getSize()
		{
			return new Dimension(width, super.getSize().height);
		}
	}

	/**
	 * This panel will NOT allow you to change the size of the panel. Use this to keep data displayed the way you want.
	 */
	class FixedSizePanel
		extends JPanel
	{
		protected int width;
		protected int height;

		public int getWidth()
		{
			return width;
		}

		public void setWidth(int width)
		{
			this.width = width;
		}

		public int getHeight()
		{
			return height;
		}

		public void setHeight(int height)
		{
			this.height = height;
		}

		public FixedSizePanel(int width, int height)
		{
			this.width = width;
			this.height = height;
		}

		public Dimension getPreferredSize()
		{
			return new Dimension(width, height);
		}

		public Dimension getMinimumSize()
		{
			return new Dimension(width, height);
		}

		public Dimension getMaximumSize()
		{
			return new Dimension(width, height);
		}

		public Dimension getSize()
		{
			return new Dimension(width, height);
		}
	}

	/**
	 * A Square map that will draw a thick line between the fleets.
	 */
	class SquareMapDrawingFleetOutLine
		extends SquareMap
	{
		NewManageFleet dlg;

		public SquareMapDrawingFleetOutLine(NewManageFleet dlg)
		{
			super();
			this.dlg = dlg;
		}

		public void draw(Graphics gr, Rectangle rect, ImageObserver imageObs)
		{
			super.draw(gr, rect, imageObs);
			Graphics2D g2d = (Graphics2D) gr;
			g2d.setStroke(new BasicStroke(6.0f));
			int y = 0;
			g2d.drawLine(rect.x, y, rect.x + rect.width, y);
			for (int i = 0; i < dlg.fleets.size(); i++)
			{
				y += ((FleetInfo) dlg.fleets.get(i)).getMapSize().y * getCellSize();
				g2d.drawLine(rect.x, y, rect.x + rect.width, y);
			}
			// Don't forget to draw the last one.
			y += dlg.unallocatedFleet.getMapSize().y * getCellSize();
			g2d.drawLine(rect.x, y, rect.x + rect.width, y);
		}
	}

	/**
	 * Runs when the window is disposed, which OK and Cancel both do. It stores the window bounds
	 * and ships per row so the next constructor can reuse them.
	 */
	class CloseListener
		extends WindowAdapter
	{
		NewManageFleet nmDialog;

		public CloseListener(NewManageFleet dlg)
		{
			nmDialog = dlg;
		}

		public void windowClosed(WindowEvent e)
		{
			((FNEGameBoardAttributes) nmDialog.gc.getGameBoard().getBoardAttributeObject())
				.setNewManageFleetBounds(nmDialog.getBounds());
            ((FNEGameBoardAttributes) nmDialog.gc.getGameBoard().getBoardAttributeObject())
				.setNewManageFleetShipsPerRow(NewManageFleet.this.shipsPerRow);
		}
	}
}
