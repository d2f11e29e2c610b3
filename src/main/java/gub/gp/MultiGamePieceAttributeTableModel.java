/*
 * Shows a list of GamePieceAttributes as table rows and a list of attribute keys as columns,
 * taking column headings and types from the game plugin's column description list. Rows can be
 * added, updated, removed, sorted on one attribute and pruned by a Filter. Sorting and filtering
 * change the stored list itself, so rows dropped by a filter stay gone until a new list is set.
 * The paths that keep the selection record the IDs of the selected rows before the list changes,
 * then reselect the rows with those IDs, because row indices shift.
 */
package gub.gp;

import gub.GameController;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public class MultiGamePieceAttributeTableModel extends AbstractTableModel {
	/**
	 * Row list holding GamePieceAttributes; its order is the row order shown.
	 */
	ArrayList gpa;
	/**
	 * Null means no sort is active, and sortPieces then leaves the order alone.
	 */
	SortByAttribute sortedBy;
	/**
	 * Attribute keys in column order; null gives zero columns and empty headings.
	 */
	String[] attribs;
	/**
	 * Headings parallel to attribs, rebuilt each time attribs is replaced.
	 */
	String[] attribNames;
	boolean isEditable;
	GameController gc;
	GamePlugin.ColumnDescriptionList colList;
	/**
	 * Stays set after filterList runs, so setPieceList applies it again to each new list.
	 */
	Filter filter;
	
	/**
	 * colList must be set before getAttributeNames runs, because that method looks each key up in
	 * colList.
	 */
	public MultiGamePieceAttributeTableModel( GameController gc, GamePieceAttributes[] gpa, String[] attribs, boolean editable ) {
		this.gpa = convertToArrayList( gpa );
		this.attribs = attribs;
		this.isEditable = editable;
		this.gc = gc;
		colList = gc.getGamePlugin().getColumnsList();
		attribNames = getAttributeNames( attribs );
	}
	
	public MultiGamePieceAttributeTableModel( GameController gc, GamePieceAttributes[] gpa, String[] attribs ) {
		this( gc, gpa, attribs, false );
	}

	/**
	 * A null list gives an empty model rather than a null row list.
	 */
	public MultiGamePieceAttributeTableModel( GameController gc, List gpa, String[] attribs, boolean editable ) {
		this.gpa = new ArrayList();
		if( gpa != null )
			this.gpa.addAll( gpa );
		this.attribs = attribs;
		this.isEditable = editable;
		this.gc = gc;
		colList = gc.getGamePlugin().getColumnsList();
		attribNames = getAttributeNames( attribs );
	}

	public MultiGamePieceAttributeTableModel( GameController gc, List gpa, String[] attribs ) {
		this( gc, gpa, attribs, false );
	}

	public MultiGamePieceAttributeTableModel( GameController gc, String[] attribs ) {
		// The cast to Vector selects the List constructor, since a bare null would match both the
		// array and List overloads.
		this( gc, ( Vector )null, attribs, false );
	}

	protected ArrayList convertToArrayList( GamePieceAttributes[] gpa ) {
		ArrayList vec = new ArrayList();
		
		for( int i=0; i< gpa.length; i++ )
			vec.add( gpa[i] );
		return vec;
	}
	
	/**
	 * Keys map position for position, so the heading for attribs[1] ends up in names[1].
	 */
	protected String[] getAttributeNames( String[] attribs ) {
		String[] names = new String[attribs.length];
		
		for( int i=0; i< attribs.length; i++ ) {
			names[i] = colList.getColumnHeading( attribs[i] );
		}
		return names;
	}
	
	protected GamePieceAttributes[] convertToArray( ArrayList vec ) {
		GamePieceAttributes[] gpa = new GamePieceAttributes[vec.size()];
		
		for( int i=0; i< gpa.length; i++ )
			gpa[i] = (GamePieceAttributes )vec.get( i );
		return gpa;
	}
	
	public GamePlugin.ColumnDescriptionList getColumnDescriptionList() {
		return colList;
	}
	
	public void removeGamePiece( int row ) {
		if( gpa == null )
			return;
		gpa.remove( row );
		fireTableRowsDeleted( row, row );
	}
	
	public GamePieceAttributes getGamePieceAttribute( int row ) {
		return (GamePieceAttributes )gpa.get( row );
	}

	/**
	 * A null key clears the sort but leaves rows in their current order. Otherwise the existing
	 * comparator is reused with the new key.
	 */
	public void setSortedBy( String attrib ) {
		if( attrib == null )
			sortedBy = null;
		else if( sortedBy == null )
			sortedBy = new SortByAttribute( attrib );
		else
			sortedBy.setAttribute( attrib );
		sortPieces();
		fireTableDataChanged();
	}
	
	protected void sortPieces() {
    if( sortedBy == null )
      return;
    SortUtil.bubbleSort(gpa,sortedBy);
	}
	
	public void setFilter( Filter filter, JTable table ) {
		this.filter = filter;
		filterList( table );
	}

	/**
	 * With no filter set this returns without firing any table event.
	 */
	public void filterList( JTable table ) {
		if( filter == null )
			return;
		//Get current selection
		Vector selection = new Vector();
		
		if( table != null ) {
			int[] rows = table.getSelectedRows();
			
			if( rows != null && rows.length > 0 ) {
				// Selected row indices are turned into piece IDs now, because the removals below
				// shift the indices.
				GamePieceAttributes[] gpas = getGamePieces();
				
				for( int i=0; i< rows.length; i++ ) 
					if( gpas[rows[i]] != null )
						selection.addElement( gpas[rows[i]].getID() );
			}
		}
		
		
		for( int i=0; i< gpa.size(); i++ ) {
			GamePieceAttributes attribs = ( GamePieceAttributes )gpa.get( i );
			
			try {
				if( !filter.isSelected( attribs.getGamePiece() ) ) {
					// The i-- makes the next pass test the element that moved into slot i. With
					// [A,B,C] and A rejected at i=0, B moves to index 0 and i goes to -1 then 0,
					// so B is still checked.
					gpa.remove( i );
					i--;
				}
			} catch( Exception e ) {
				// A filter exception keeps that piece in the list and the loop goes on.
				e.printStackTrace();
			}
		}

		fireTableDataChanged();

		if( table != null ) {
			//Now put things back as they were
			table.clearSelection();
			selectPieces( selection, table );
		}
	}
	
	public void setAttributes( String[] attribs ) {
		this.attribs = attribs;
		attribNames = getAttributeNames( attribs );
		fireTableStructureChanged();
	}
	
	/**
	 * A known ID is handled as an update. updatePiece finds the row with indexOf, so it matches by
	 * equals, not by ID.
	 */
	public void addPiece( GamePieceAttributes gp ) {
		if( gp == null )
			return;
		if( findPiece( gp.getID() ) >= 0 )
			updatePiece( gp );
		else {
			gpa.add( gp );
			// The new row is appended at the end without re-sorting, so its index is size()-1.
			fireTableRowsInserted( gpa.size()-1, gpa.size()-1 );
		}
	}
	
	public void updatePiece( GamePieceAttributes gp ) {
		if( gpa == null )
			return;
		int index = gpa.indexOf( gp );
		if( index < 0 )
			return;
		// Only sends an event. Cell values are read from the stored object when the table
		// repaints.
		fireTableRowsUpdated( index, index );
	}
	
	public void removePiece( GamePieceAttributes gp ) {
		if( gpa == null )
			return;
		int index = gpa.indexOf( gp );
		
		if( index < 0 )
			return;
		gpa.remove( index );
		fireTableRowsDeleted( index, index );		
	}
	
	public void removePiece( String id ) {
		if( id == null )
			return;
		int index = findPiece( id );
		if( index < 0 )
			return;
		gpa.remove( index );
		fireTableRowsDeleted( index, index );
	}
	
	/**
	 * Linear scan returning the first row whose ID equals id, or -1.
	 */
	public int findPiece( String id ) {
		if( gpa == null )
			return -1;
		for( int i=0; i< gpa.size(); i++ ) {
			GamePieceAttributes attrib = ( GamePieceAttributes )gpa.get( i );

			if( attrib.getID().equals( id ) )
				return i;
		}
		return -1;
	}
	
	/**
	 * Copies the list, runs the filter with no table (so there is no selection to restore), sorts,
	 * then tells the table to reload.
	 */
	public void setPieceList( Vector gpa ) {
		this.gpa = new ArrayList();
		this.gpa.addAll( gpa );
		filterList( null );
		sortPieces();
		fireTableDataChanged();
	}
	
	public void clearPieceList() {
		if( gpa != null )
			gpa.clear();
		fireTableDataChanged();
	}
	
	public void selectPiece( String id, JTable table ) {
		if( id == null )
			return;
		int index = findPiece( id );
		if( index >= 0 )
			table.addRowSelectionInterval( index, index );
	}
	
	public void unselectPiece( String id, JTable table ) {
		if( id == null )
			return;
		int index = findPiece( id );
		if( index >= 0 )
			table.removeRowSelectionInterval( index, index );
	}
	
	public void selectPieces( Vector ids, JTable table ) {
		if( ids == null || table == null )
			return;
		if( ids.size() > 0 ) {
			for( int i=0; i< ids.size(); i++ ) {
				int index = findPiece( ( String )ids.elementAt( i ) );
				if( index >= 0 )
					table.addRowSelectionInterval( index, index );
			}
		}
	}
	
	/**
	 * Saves the selected IDs before the list is replaced and reselects them afterwards, as
	 * filterList does.
	 */
	public void setPieceList( Vector gpa, JTable table ) {
		//Get current selection
		Vector selection = new Vector();
		int[] rows = table.getSelectedRows();
		
		if( rows != null && rows.length > 0 ) {
			GamePieceAttributes[] gpas = getGamePieces();
			
			for( int i=0; i< rows.length; i++ ) 
				if( gpas[rows[i]] != null )
					selection.addElement( gpas[rows[i]].getID() );
		}
		
		setPieceList( gpa );
		
		//Now put things back as they were
		table.clearSelection();
		selectPieces( selection, table );
	}
	
	
	public void setEditable( boolean b ) {
		isEditable = b;
	}
	
	public boolean isEditable() {
		return isEditable;
	}
	
	public GamePieceAttributes[] getGamePieces() {
		return convertToArray( gpa );
	}
	
	public String[] getAttributes() {
		return attribs;
	}
	
	/**
	 * Only columns described with Boolean type report Boolean.class, which lets JTable use its
	 * checkbox renderer and editor. Every other column reports Object.
	 */
	public Class getColumnClass( int column ) {
		if( attribs == null )
			return Object.class;
		GamePlugin.ColumnDescription col = colList.findColumn( attribs[column] );
		if( col == null )
			return Object.class;
		if( col.getColumnType().equals( Boolean.class ) )
			return Boolean.class;
		return Object.class;
	}
	public String getColumnName( int column ) {
		if( attribs == null )
			return "";
		return attribNames[column];
	}
	public int getColumnCount() {
		if( attribs == null )
			return 0;
		return attribNames.length;
	}
	public int getRowCount() {
		if( gpa == null ) 
			return 0;
		return gpa.size();
	}
	
	/**
	 * Boolean columns read the attribute with false as the default. Other columns get the
	 * formatted value.
	 */
	public Object getValueAt( int row, int col ) {
		if( getColumnClass( col ).equals( Boolean.class ) )
			return ( ( GamePieceAttributes )gpa.get( row ) ).getBooleanAttribute( attribs[col], false );
		return ( ( GamePieceAttributes )gpa.get( row ) ).getFormattedAttribute( attribs[col] );
	}
	
	/**
	 * A cell is editable only if the model is editable and the row's piece is local. A key with no
	 * column description counts as editable.
	 */
	public boolean isCellEditable( int row, int col ) {
	  if( isEditable ) {
			GamePieceAttributes attrib = ( GamePieceAttributes )gpa.get( row );
			
			if( !attrib.isLocal() )
				return false;
			GamePlugin.ColumnDescription column = colList.findColumn( attribs[col] );
			
			if( column == null )
				return true;
			return column.isEditable();
	  }
	  return false;
	}
	
	public void setValueAt( Object obj, int row, int col ) {
		GamePlugin.ColumnDescription column = colList.findColumn( attribs[col] );

		// Text-editor columns and String values are stored through setField as strings. Other
		// values, such as a Boolean from a checkbox, go through setAttribute unchanged.
		if( column != null && ( column.isTextEditor() || obj.getClass() == String.class ) )
			( ( GamePieceAttributes )gpa.get( row ) ).setField( attribs[col], ( String )obj );
		else
			( ( GamePieceAttributes )gpa.get( row ) ).setAttribute( attribs[col], obj );
	}
}
