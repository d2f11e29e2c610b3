/*
 * Lays out one or more maps at fixed pixel positions and lets the user drag pieces between their
 * cells, snapping each drop to a cell corner. Two null-layout panels are stacked with
 * OverlayLayout: mapPanel holds one MapComponent per added map, and basePanel holds the draggable
 * pieces above it, so both share one origin and coordinates converted into mapPanel are used
 * directly in basePanel. A press on a piece records it in draggingComponent, drag and move events
 * slide it, and the release picks the target cell and tells every registered CellChangeListener
 * when the piece changed cells. Maps must be added with addMap before pieces are placed on them,
 * since placement looks up the map's component.
 */
package gub.plugins.game.fne.dlg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapComponent;
import pd.pfranz.map.square.SquareMap;

/**
 * Allows more than one map to be placed on the screen, and also allows
 * components to be dragged between cells of the maps.
 */
public class MultiMapPanel extends JPanel implements MouseListener, MouseMotionListener
{
	public static void main(String[] args)
	{
		// Builds the demo on the Swing event thread.
		javax.swing.SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				Test.createAndShowGUI();
			}
		});
	}
	
	
	private JPanel basePanel;
	private JPanel mapPanel;
	
	/**
	 * MapComponents in the order they were added, which is also the order a drop searches them in.
	 */
	private ArrayList mapComponents = new ArrayList();
	
	/**
	 * One DraggableComponent record per piece, linking it to its current map and cell.
	 */
	private ArrayList draggableComponents = new ArrayList();
	
	private ArrayList cellChangeListeners = new ArrayList();

	
	public MultiMapPanel()
	{
		setLayout( new OverlayLayout(this));
		
		// basePanel is added first, so it has the lower index and is painted above mapPanel; this
		// keeps pieces visible over the map images.
		basePanel = new JPanel();
		basePanel.setLayout(null);
		basePanel.setOpaque(false);
		basePanel.setBackground(new Color(0x03));
		basePanel.setVisible(true);
		add(basePanel);

		mapPanel = new JPanel();
		mapPanel.setLayout(null);
		mapPanel.setOpaque(true);
		mapPanel.setVisible(true);
		add(mapPanel);
	}
	
	
	/**
	 * Wraps the map in a MapComponent at its preferred size with its top-left corner at pt, and
	 * grows both panels so the new map fits. Both panels get the same size so the overlay stays
	 * aligned. For example, a 500x500 map at (30,30) on panels whose preferred size is 200x600
	 * grows them to 530x600. When the panel is in a window, that window is repacked; its top-level
	 * ancestor must be a JFrame for the cast to succeed.
	 */
	public MapComponent addMap( Map map, Point pt)
	{
		MapComponent mc = new MapComponent( map);
		mapPanel.add( mc);
		Dimension size = mc.getPreferredSize();
		mc.setBounds( pt.x, pt.y, size.width, size.height);
		mapComponents.add( mc);
		Dimension currentSize = mapPanel.getPreferredSize();
		if( pt.x + size.width > currentSize.width || pt.y + size.height > currentSize.height)
		{
			Dimension mapPanelSize = new Dimension(currentSize.width, currentSize.height);
			if( pt.x+size.width > currentSize.width)
				mapPanelSize.width = pt.x + size.width;
			if( pt.y+size.height > currentSize.height)
				mapPanelSize.height = pt.y + size.height;

			mapPanel.setMinimumSize( mapPanelSize);
			mapPanel.setPreferredSize(mapPanelSize);
			basePanel.setMinimumSize( mapPanelSize);
			basePanel.setPreferredSize(mapPanelSize);
		}

		System.out.println( "Minimum size (mapPanel) is " + mapPanel.getMinimumSize());
		System.out.println( "size (mapPanel) is " + mapPanel.getSize());
		mapPanel.invalidate();
		if( this.getTopLevelAncestor() != null)
			((JFrame)getTopLevelAncestor()).pack();
		
		return mc;
	}


	public void removeMap(MapComponent mapComponent)
	{
		mapComponents.remove(mapComponent);
		mapPanel.remove(mapComponent);
		Map map = mapComponent.getMap();
		// Walks backwards so removing by index does not skip the entry that slides into the freed
		// slot.
		for( int i=draggableComponents.size()-1; i>=0; i--)
		{
			DraggableComponent dc = (DraggableComponent)draggableComponents.get(i);
			if( dc.map != map)
				continue;
			draggableComponents.remove(i);
			basePanel.remove(dc.c);
			dc.c.removeMouseListener(this);
			dc.c.removeMouseMotionListener(this);
			// A piece removed in the middle of a drag must no longer be moved or dropped.
			if( draggingComponent == dc)
				draggingComponent = null;
		}
		basePanel.repaint();
	}


	/**
	 * Places the piece with its top-left corner on the image position of loc, converted from the
	 * map's component into panel coordinates. The size is fixed to the preferred size because
	 * basePanel has no layout manager to size it. The panel then listens to the piece's own mouse
	 * events, so event coordinates arrive relative to the piece.
	 */
	public void addDraggableComponent( JComponent c, Map map, BoardLocation loc)
	{
		DraggableComponent dc = new DraggableComponent();
		dc.c = c;
		dc.map = map;
		dc.loc = loc;
		draggableComponents.add( dc);
		
		Point cornerPoint = SwingUtilities.convertPoint( getMapComponent(map), map.getImagePosition(loc), mapPanel); 
		
		Dimension size = c.getPreferredSize();
		c.setSize( size);
		c.setMinimumSize(size);
		c.setMaximumSize(size);
		c.setBounds( cornerPoint.x, cornerPoint.y, size.width, size.height);
		basePanel.add( c);
		basePanel.repaint();

		c.addMouseListener( this);
		c.addMouseMotionListener( this);
	}
	
	
	public void addCellChangeListener( CellChangeListener l)
	{
		cellChangeListeners.add( l);
	}
	
	public void removeCellChangeListener( CellChangeListener l)
	{
		cellChangeListeners.remove( l);
	}
	
	public CellChangeListener[] getCellChangeListeners()
	{
		// Returns a new array, so callers can keep it while listeners are added or removed.
		return (CellChangeListener[])cellChangeListeners.toArray(new CellChangeListener[]{});
	}
	
	
	/**
	 * The piece being dragged between a left press and its release; null at all other times.
	 */
	DraggableComponent draggingComponent = null;
	
	/**
	 * Converts the pointer from piece coordinates into basePanel and adds the stored offset, so
	 * the point that was grabbed stays under the pointer. Because mouseMoved also calls this, it
	 * does nothing unless a drag is in progress.
	 */
	public void dragComponent( MouseEvent e)
	{
		if( draggingComponent == null)
			return;
		
		Point clickPoint = SwingUtilities.convertPoint( draggingComponent.c, e.getX(), e.getY(), basePanel);
		draggingComponent.c.setLocation( clickPoint.x+draggingComponent.offset.x, clickPoint.y+draggingComponent.offset.y);
	}
	
	public void mouseClicked(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		if( e.getButton() != MouseEvent.BUTTON1)
			return;
		// Presses with Ctrl, Meta, Alt or AltGr held do not start a drag.
		if( (e.getModifiersEx() & (MouseEvent.CTRL_DOWN_MASK | MouseEvent.META_DOWN_MASK | MouseEvent.ALT_DOWN_MASK | MouseEvent.ALT_GRAPH_DOWN_MASK)) > 0)
			return;
		
		JComponent comp = (JComponent)e.getComponent();
		draggingComponent = getDraggableComponent( comp);
		
		if( draggingComponent == null)
			return;
		
		Point loc = SwingUtilities.convertPoint( comp, 0, 0, basePanel);
		Point clickPoint = SwingUtilities.convertPoint( comp, e.getX(), e.getY(), basePanel);

		// Offset is the piece corner minus the click point. With the corner at (100,200) and a
		// click 12 right and 8 down, the click is (112,208) and the offset is (-12,-8); a later
		// pointer at (150,250) then puts the corner at (138,242).
		draggingComponent.offset = new Point( loc.x - clickPoint.x, loc.y - clickPoint.y);
		comp.setLocation( loc);
		comp.setVisible(true);
		basePanel.repaint();
	}

	/**
	 * Finds the first map, in add order, whose bounds contain the release point, edges included,
	 * and asks that map for the cell there. If the point misses every map, or the hit map returns
	 * no cell, the piece snaps back to its original map and cell. The piece is then moved to the
	 * chosen cell's image position. A change event fires only if the map differs or the location
	 * is a different object, since locations are compared by reference.
	 */
	public void mouseReleased(MouseEvent e)
	{
		if( draggingComponent == null)
			return;
		if( e.getButton() != MouseEvent.BUTTON1)
			return;
		
		Point clickPoint = SwingUtilities.convertPoint( draggingComponent.c, e.getX(), e.getY(), basePanel);
		MapComponent mapComponent = getMapComponent( draggingComponent.map);
		BoardLocation loc = draggingComponent.loc;
		for( int i=0; i<mapComponents.size(); i++)
		{
			mapComponent = (MapComponent)mapComponents.get(i);
			// The point is in basePanel coordinates but is converted from mapPanel; this works
			// because the two overlaid panels share one origin.
			Point mapComponentPointLoc = SwingUtilities.convertPoint( mapPanel, clickPoint.x, clickPoint.y, mapComponent);
			if( mapComponentPointLoc.x < 0 || mapComponentPointLoc.y < 0 ||
					mapComponentPointLoc.x > mapComponent.getWidth() ||
					mapComponentPointLoc.y > mapComponent.getHeight())
			{
				mapComponent = getMapComponent( draggingComponent.map);
				loc = draggingComponent.loc;
				continue;
			}
			loc = mapComponent.getMap().getLocation( mapComponentPointLoc);
			if( loc == null)
			{
				mapComponent = getMapComponent( draggingComponent.map);
				loc = draggingComponent.loc;
			}
			break;
		}
		
		Point cornerPoint = SwingUtilities.convertPoint( mapComponent, mapComponent.getMap().getImagePosition(loc), mapPanel);
		draggingComponent.c.setLocation( cornerPoint);
		draggingComponent.c.repaint();
		repaint();
		
		if( loc != draggingComponent.loc || mapComponent != getMapComponent(draggingComponent.map))
			ChangeCell( draggingComponent, mapComponent, loc);
		draggingComponent = null;
	}

	protected DraggableComponent getDraggableComponent(JComponent comp)
	{
		for( int i=0; i<draggableComponents.size(); i++)
		{
			if( ((DraggableComponent)draggableComponents.get(i)).c == comp)
				return (DraggableComponent)draggableComponents.get(i);
		}
		
		return null;
	}


	/**
	 * Listeners are called in registration order with the old map and location taken from the
	 * record before it is updated; the record changes only after all listeners return, so an
	 * exception in a listener leaves the old cell recorded.
	 */
	protected void ChangeCell( DraggableComponent component, MapComponent mapComponent, BoardLocation loc)
	{
		CellChangedEvent cce = new CellChangedEvent( this, component.c, component.map, component.loc, mapComponent.getMap(), loc);
		for( int i=0; i<cellChangeListeners.size(); i++)
		{
			CellChangeListener listener = (CellChangeListener)cellChangeListeners.get(i);
			listener.componentChangedCells(cce);
		}
		
		component.map = mapComponent.getMap();
		component.loc = loc;
	}


	public void mouseEntered(MouseEvent e)
	{
	}
	public void mouseExited(MouseEvent e)
	{
	}
	public void mouseDragged(MouseEvent e)
	{
		dragComponent(e);
	}
	public void mouseMoved(MouseEvent e)
	{
		dragComponent(e);
	}


	/**
	 * Matches by identity; returns null for a map that was never added or has been removed.
	 */
	protected MapComponent getMapComponent(Map map)
	{
		for( int i=0; i<mapComponents.size(); i++ )
		{
			MapComponent comp = (MapComponent)mapComponents.get(i);
			if( comp.getMap() == map)
				return comp;
		}
		
		return null;
	}

	class DraggableComponent
	{
		JComponent c;
		Map map;
		BoardLocation loc;
		/**
		 * Vector from the pointer to the piece's corner, set on each press.
		 */
		Point offset = new Point(0,0);
	}
	
	public interface CellChangeListener
	{
		public void componentChangedCells( CellChangedEvent e);
	}
	
	public static class CellChangedEvent
	{
		private Object sender;
		private JComponent draggedComponent;
		
		private Map originalMap;
		private BoardLocation originalLocation;
		
		private Map newMap;
		private BoardLocation newLocation;
		
		public CellChangedEvent(Object sender, JComponent draggedComponent, Map originalMap, BoardLocation originalLocation, Map newMap, BoardLocation newLocation)
		{
			this.sender = sender;
			this.draggedComponent = draggedComponent;
			this.originalMap = originalMap;
			this.originalLocation = originalLocation;
			this.newMap = newMap;
			this.newLocation = newLocation;
		}

		public Object getSender()
		{
			return sender;
		}

		public JComponent getDraggedComponent()
		{
			return draggedComponent;
		}

		public Map getOriginalMap()
		{
			return originalMap;
		}

		public BoardLocation getOriginalLocation()
		{
			return originalLocation;
		}

		public Map getNewMap()
		{
			return newMap;
		}

		public BoardLocation getNewLocation()
		{
			return newLocation;
		}
	}



	
	public static class Test
	{
		public static void createAndShowGUI()
		{
			JFrame frame = new JFrame("Test");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			
			MultiMapPanel panel = new MultiMapPanel();
			JScrollPane scrollPane = new JScrollPane(panel);
			frame.getContentPane().add( scrollPane, BorderLayout.CENTER);
			frame.pack();
			frame.setVisible(true);

			SquareMap map = new SquareMap();
			map.setMapSize( new BoardLocation( 10, 10));
			map.setCellSize(50);
			map.setDrawLines(true);
			
			panel.addMap( map, new Point( 30, 30));
			
			SquareMap map2 = new SquareMap();
			map2.setMapSize( new BoardLocation( 5, 5));
			map2.setCellSize(50);
			map2.setDrawLines(true);
			
			panel.addMap( map2, new Point( 10, 525));

			createRandomShowableComponents( panel, map, 10);
			createRandomShowableComponents( panel, map2, 5);
			
			panel.addCellChangeListener( new CellChangeListener() {
				public void componentChangedCells(MultiMapPanel.CellChangedEvent e) {
					String msg = "Icon " + e.getDraggedComponent().getName() + " moved to " + e.getNewLocation().toString() + "on map " + e.getNewMap().toString();
					JOptionPane.showMessageDialog( null, msg);
				}
			});

			panel.invalidate();
			frame.pack();
		}
		
		
		/**
		 * Fills about 40 percent of a mapSize by mapSize grid with labels at distinct random
		 * cells: for mapSize 10 the loop runs for i = 0 to 39, giving 40 labels, and for mapSize 5
		 * it gives 10.
		 */
		public static void createRandomShowableComponents( MultiMapPanel panel, Map map, int mapSize)
		{
			int mapsq = mapSize * mapSize;
			JComponent[] slots = new JComponent[mapsq];
			for( int i=0; i<.4*mapsq; i++)
			{
				// Picks one of the cells still free; after i placements, mapsq - i remain.
				int position = (int)Math.floor( Math.random() * (mapsq - i) );
				JLabel comp = new JLabel();
				int index = -1;
				// Advances index to the (position+1)th empty slot, jumping over filled ones, so no
				// cell is used twice.
				for( int j=0; j<position+1; j++)
				{
					index++;
					while( slots[index] != null)
						index++;
				}
				
				slots[index] = comp;
				
				// Turns the flat index into 1-based coordinates: with mapSize 5, index 7 gives x =
				// 2 and y = 3.
				int x = (index / mapSize) + 1;
				int y = (index % mapSize) + 1;
				
				comp.setBackground( Color.BLACK);
				comp.setForeground(Color.BLUE);
				comp.setName("Label " + i);
				comp.setText("Label "+ i);
				
				panel.addDraggableComponent( comp, map, new BoardLocation( x, y));
			}
		}
	}

}
