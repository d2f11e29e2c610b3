// Stand-in for the outside library class pd.sburleson.map.MultiMapPanel: the older copy in
// gub.plugins.game.fne.dlg.MultiMapPanel, with moveDraggableComponent added and the library's
// own cell change listener and event types.
package pd.sburleson.map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

/**
 * Allows more than one map to be placed on the screen, and also allows
 * components to be dragged between cells of the maps.
 */
public class MultiMapPanel extends gub.plugins.game.fne.dlg.MultiMapPanel
{
	/**
	 * True while moveDraggableComponent records the new cell, so the listeners are not told.
	 */
	private boolean moving = false;


	/**
	 * Puts a component already added into another cell, as the program's own layout; the cell
	 * change listeners are not told.
	 */
	public void moveDraggableComponent( JComponent c, Map map, BoardLocation loc)
	{
		if( getDraggableComponent( c) == null)
			return;
		moving = true;
		try
		{
			ChangeCell( getDraggableComponent( c), getMapComponent( map), loc);
		}
		finally
		{
			moving = false;
		}
		c.setLocation( SwingUtilities.convertPoint( getMapComponent( map), map.getImagePosition( loc), c.getParent()));
		c.getParent().repaint();
	}


	public void addCellChangeListener( final CellChangeListener l)
	{
		super.addCellChangeListener( new gub.plugins.game.fne.dlg.MultiMapPanel.CellChangeListener() {
			public void componentChangedCells( gub.plugins.game.fne.dlg.MultiMapPanel.CellChangedEvent e)
			{
				if( !moving)
					l.componentChangedCells( new CellChangedEvent( e.getSender(), e.getDraggedComponent(), e.getOriginalMap(), e.getOriginalLocation(), e.getNewMap(), e.getNewLocation()));
			}
		});
	}


	public interface CellChangeListener
	{
		public void componentChangedCells( CellChangedEvent e);
	}

	public static class CellChangedEvent extends gub.plugins.game.fne.dlg.MultiMapPanel.CellChangedEvent
	{
		public CellChangedEvent(Object sender, JComponent draggedComponent, Map originalMap, BoardLocation originalLocation, Map newMap, BoardLocation newLocation)
		{
			super( sender, draggedComponent, originalMap, originalLocation, newMap, newLocation);
		}
	}
}
