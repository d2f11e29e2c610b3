/*
 * A JTable over a MultiGamePieceAttributeTableModel, with column widths handed to its base class.
 * Most methods forward to the model, but first stop any active cell edit, so the editor's value is
 * committed before rows or columns change. A popup trigger over a row opens that piece's own popup
 * menu.
 */
package gub.gp;

import gub.GameController;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.ColumnWidthSaverTable;

public class MultiGamePieceEditableTable extends ColumnWidthSaverTable {
	/**
	 * enableEvents makes sure processMouseEvent receives mouse events even when no mouse listener
	 * is registered.
	 */
	public MultiGamePieceEditableTable( GameController gc, Vector pieces, String[] attribs, int[] columnWidths ) {
		super( new MultiGamePieceAttributeTableModel( gc,pieces,attribs ), columnWidths );
		initEditors( gc.getGamePlugin().getColumnsList(), attribs );
		setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		enableEvents( AWTEvent.MOUSE_EVENT_MASK );
	}
	/**
	 * Unlike the constructor above, this one takes the editable flag and does not call
	 * initEditors.
	 */
	public MultiGamePieceEditableTable( GameController gc, Vector pieces, String[] attribs, boolean editable, int[] columnWidths ) {
		super( new MultiGamePieceAttributeTableModel( gc,pieces,attribs,editable ), columnWidths );
		setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		enableEvents( AWTEvent.MOUSE_EVENT_MASK );
	}
	/**
	 * Column i of the column model is paired with attribs[i]. Only columns whose description
	 * supplies an editor get one; the others keep JTable's default.
	 */
	protected void initEditors( GamePlugin.ColumnDescriptionList colList, String[] attribs ) {
		TableColumnModel colModel = getTableHeader().getColumnModel();
		
		for( int i=0; i< attribs.length; i++ ) {
			GamePlugin.ColumnDescription col = colList.findColumn( attribs[i] );
			TableCellEditor editor = col.getTableCellEditor();
			
			if( editor != null ) {
				TableColumn tableCol = colModel.getColumn( i );
				
				tableCol.setCellEditor( editor );
			}
		}
	}
	protected void reInitEditors() {
		initEditors( 
			((MultiGamePieceAttributeTableModel )getModel()).getColumnDescriptionList(),
			((MultiGamePieceAttributeTableModel )getModel()).getAttributes() );
	}
  /**
   * The event is still passed to super after the popup, so normal selection handling runs too.
   */
  protected void processMouseEvent( MouseEvent me ) {
	  if( me.isPopupTrigger() ) {
	    Point  pt = new Point();
	    
	    pt.x = me.getX();
	    pt.y = me.getY();
	    int row = rowAtPoint( pt );
	    GamePieceAttributes gpa = ((MultiGamePieceAttributeTableModel )getModel()).getGamePieceAttribute( row );
		  if( gpa != null && gpa.getGamePiece() != null )
		  	gpa.getGamePiece().popupMenu( this, me.getX(), me.getY() );
	  }
	  super.processMouseEvent( me );
  }

	public void setSortedBy( String attrib ) {
		((MultiGamePieceAttributeTableModel )getModel()).setSortedBy( attrib );
	}

	/**
	 * Editing is stopped before the removal, so a pending edit is committed to the row it was
	 * opened on before the rows shift.
	 */
	public void removePiece( String id ) {
		if( isEditing() )
			getCellEditor().stopCellEditing();
		((MultiGamePieceAttributeTableModel )getModel()).removePiece( id );
	}
	public void removeGamePiece( int row ) {
		if( isEditing() )
			getCellEditor().stopCellEditing();
		
		((MultiGamePieceAttributeTableModel )getModel()).removeGamePiece( row );
	}
	public GamePieceAttributes[] getGamePieces() {
		return ((MultiGamePieceAttributeTableModel )getModel()).getGamePieces();
	}
	public void updatePiece( GamePieceAttributes gp ) {
		if( isEditing() )
			getCellEditor().stopCellEditing();
		((MultiGamePieceAttributeTableModel )getModel()).updatePiece( gp );
	}
	public int findPiece( String id ) {
		return ((MultiGamePieceAttributeTableModel )getModel()).findPiece( id );
	}
	public void setPieceList( Vector gpa ) {
		if( isEditing() )
			getCellEditor().stopCellEditing();
		((MultiGamePieceAttributeTableModel )getModel()).setPieceList( gpa );
	}
	public void unselectPiece( String id ) {
		((MultiGamePieceAttributeTableModel )getModel()).unselectPiece( id, this );
	}
	public void selectPiece( String id ) {
		((MultiGamePieceAttributeTableModel )getModel()).selectPiece( id, this );
	}
	public void selectPieces( Vector ids ) {
		((MultiGamePieceAttributeTableModel )getModel()).selectPieces( ids, this );
	}
	/**
	 * When keepSelection is true, the model path runs that records the selected piece IDs and
	 * restores them after the list is replaced.
	 */
	public void setPieceList( Vector gpa, boolean keepSelection ) {
		if( isEditing() )
			getCellEditor().stopCellEditing();
		if( keepSelection )
			((MultiGamePieceAttributeTableModel )getModel()).setPieceList( gpa, this );
		else
			((MultiGamePieceAttributeTableModel )getModel()).setPieceList( gpa );
	}
	/**
	 * The structure change can rebuild the table columns and drop editors set on the old ones, so
	 * reInitEditors installs them again.
	 */
	public void setAttributes( String[] attribs ) {
		if( isEditing() )
			getCellEditor().stopCellEditing();
		((MultiGamePieceAttributeTableModel )getModel()).setAttributes(attribs);
		reInitEditors();
	}
	/**
	 * The table is passed in so the filter keeps the current selection by piece ID.
	 */
	public void setFilter( Filter filter ) {
		((MultiGamePieceAttributeTableModel )getModel()).setFilter( filter, this );
	}
}
