/*
 * A dialog that lists several pieces in a table. It has buttons that open a per-piece info dialog
 * or reveal the info of each selected piece, and a right-click popup for the piece under the
 * mouse. As a piece listener it refreshes a row when that piece is updated or changed. The
 * listener is registered during init and removed by CleanUpListener once the window closes. init
 * ends with show(), so building the dialog also displays it.
 */
package gub.gp;

import gub.GameController;
import gub.event.PieceEvent;
import gub.event.PieceListener;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import pd.sburleson.ui.Util;

public class MultiPieceAttributeDlg extends AttributeDlg implements ActionListener, MouseListener, PieceListener {
	/**
	 * Action commands for the two buttons added in addButtons, compared in actionPerformed.
	 */
	public static String ACTION_REVEAL_INFO = "ACTION_REVEAL_INFO";
	public static String ACTION_VIEW_INFO = "ACTION_VIEW_INFO";
	protected GameController gc;
	
	public MultiPieceAttributeDlg( Frame frame, GameController gc, GamePieceAttributes[] gpa, String[] attributes, String title, boolean modal ) {
		super( frame, title, modal );
		this.gc = gc;
		init( gpa, attributes );
	}
	public MultiPieceAttributeDlg( GameController gc, GamePieceAttributes[] gpa, String[] attributes, String title, boolean modal ) {
		this( gc.getGamePanel().getFrame(), gc, gpa, attributes, title, modal );
	}
	public MultiPieceAttributeDlg( GameController gc, GamePieceAttributes[] gpa, String[] attributes, String title ) {
		this( gc, gpa, attributes, title, true );
	}
	/**
	 * pack() runs before the bound and center calls so the window's size is known. For a modal
	 * dialog, show() does not return until the dialog is hidden, so the constructor also waits
	 * until then.
	 */
	protected void init( GamePieceAttributes[] gpa, String[] attributes ) {
	  addWindowListener( new CleanUpListener() );
	  init( new MultiGamePieceAttributeTableModel( gc, gpa, attributes ) );
	  this.addListeners();
	  getTable().setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
	  getTable().addMouseListener( this );
	  
	  pack();
	  Util.boundSizeMaxWindow( this );
	  Util.centerMaxWindow( this );
		show();
	}
	/**
	 * These two buttons go into the panel before the ones the base class adds.
	 */
	public void addButtons( JPanel panel ) {
	  JButton btn = new JButton( "Reveal Info..." );
	  btn.addActionListener( this );
	  btn.setActionCommand( ACTION_REVEAL_INFO );
	  panel.add( btn );
	  btn = new JButton( "View Info..." );
	  btn.addActionListener( this );
	  btn.setActionCommand( ACTION_VIEW_INFO );
	  panel.add( btn );
	  super.addButtons( panel );
	}
	/**
	 * The base class handles its own commands first, then this method checks for its two.
	 */
	public void actionPerformed( ActionEvent ae ) {
		super.actionPerformed( ae );
		if( ae.getActionCommand().equals( ACTION_VIEW_INFO ) ) {
			JTable table = getTable();
			int[] rows = table.getSelectedRows();
			
			if( rows == null || rows.length == 0 )
				return;
			// Each selected row opens its own non-modal info dialog, titled with the piece name.
			for( int i=0; i< rows.length; i++ ) {
				GamePieceAttributes attribs = ( ( MultiGamePieceAttributeTableModel )table.getModel() ).
					getGamePieces()[rows[i]];
				
				if( attribs != null )
					new SinglePieceAttributeDlg( gc, attribs, attribs.getInfoColumnsArray(), attribs.getPieceName() + " Info", false );
			}
		} else if( ae.getActionCommand().equals( ACTION_REVEAL_INFO ) ) {
			JTable table = getTable();
			GamePieceAttributes attribs = null;
			int[] rows = table.getSelectedRows();
			
			if( rows == null || rows.length == 0 )
				return;
			for( int i=0; i< rows.length; i++ ) {
				attribs = ( ( MultiGamePieceAttributeTableModel )table.getModel() ).
					getGamePieces()[rows[i]];
				
				if( attribs != null ) {
					// The live piece is fetched from the controller by ID, and revealInfo is
					// called on that piece.
					GamePiece gp = gc.getGamePiece( attribs.getID() );
					
					if( gp != null )
						gp.revealInfo();
				}
			}
		}
	}
	protected void showPopup( MouseEvent e ) {
		Point p = new Point( e.getX(), e.getY() );
		getTable().columnAtPoint( p );
		int row = getTable().rowAtPoint( p );
		
		// An active edit is cancelled, not committed, before the popup opens.
		if (row >= 0  && row < getTable().getRowCount())  {
			CellEditor ce = getTable().getCellEditor();
	
			if (ce != null) {
				ce.cancelCellEditing();
				}
			}
		
		GamePiecePopupMenu popup = null;
			MultiGamePieceAttributeTableModel model = ( MultiGamePieceAttributeTableModel )getTable().getModel();
			GamePieceAttributes attribs = model.getGamePieceAttribute( row );

			if( attribs != null ) {
				GamePiece piece = attribs.getGamePiece();
				
				if( piece != null ) {
						// The piece's menu is cast to GamePiecePopupMenu and bound to this piece
						// before it is shown.
						popup = ( GamePiecePopupMenu )piece.getPopupMenu();
						popup.setGamePiece( piece );
					}
				}
		
		// An empty menu is not shown.
		if( popup != null && popup.getComponentCount() > 0  )
			popup.show( getTable(), p.x, p.y );
	}
  public void mouseClicked( MouseEvent e ) {
  }

  public void mouseEntered( MouseEvent e ) {
  }

  public void mouseExited( MouseEvent e ) {
  }

  /**
   * The popup trigger is checked on both press and release because platforms differ on which event
   * carries it. Double clicks and a disabled table are ignored.
   */
  public void mousePressed( MouseEvent e ) {
		if( e.isPopupTrigger() && e.getClickCount() < 2 && getTable().isEnabled() )
			showPopup( e );
	}

  public void mouseReleased( MouseEvent e ) {
		if( e.isPopupTrigger() && e.getClickCount() < 2 && getTable().isEnabled() )
			showPopup( e );
	}

	protected void updatePiece( GamePieceAttributes attribs ) {
		if( getTable().isEditing() )
			getTable().getCellEditor().stopCellEditing();
		
		((MultiGamePieceAttributeTableModel )getTable().getModel()).updatePiece( attribs );
	}
	
	/**
	 * Only update and change events are handled, and IDs the controller cannot resolve are
	 * skipped. The row is matched through the piece's attribute object.
	 */
	public void pieceEvent( PieceEvent pe ) {
		if( PieceEvent.PIECE_UPDATE.equals( pe.getType() ) ||
			PieceEvent.PIECE_CHANGE.equals( pe.getType() ) ) {
			GamePiece gp = gc.getGamePiece( pe.getId() );
			
			if( gp != null ) {
				updatePiece( gp.getAttributeObject() );
			}
		}
	}

  protected void addListeners() {
      gc.addPieceListener( this );
  }

  protected void removeListeners() {
      gc.removePieceListener( this );
  }

	/**
	 * windowClosed comes after the dialog is disposed. Removing the listener here stops the
	 * controller from sending piece events to a closed dialog.
	 */
	class CleanUpListener extends WindowAdapter {
		public void windowClosed( WindowEvent e ) {
		  MultiPieceAttributeDlg.this.removeListeners();
		}
	}
}
