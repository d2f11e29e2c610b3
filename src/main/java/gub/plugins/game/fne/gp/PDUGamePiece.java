/*
 * A unit game piece that stands for a number of PDUs held in its PDU attributes. The piece
 * supplies those attributes through createAttributes. It adds an "Edit PDUs" entry to the piece
 * menu, which opens a modal dialog and writes back the new count. The counter image is drawn from
 * the current count on every request, not loaded from a file.
 */
package gub.plugins.game.fne.gp;

import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.plugins.game.fne.ShipInfoTable;
import gub.plugins.game.fne.dlg.EditAttritionDialog;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

public class PDUGamePiece extends UnitGamePiece
{
    // --------------------------------------------------------------------------
    // Constructors
    // --------------------------------------------------------------------------
    
    public PDUGamePiece(String name, String lbl)
    {
        super(name, lbl);
    }
    
    public PDUGamePiece(GamePieceAttributes attribs) 
    {
        super(attribs);
    }

    public PDUGamePiece()
    {
        super();
    }
    
    /**
     * getCurrentScaledImage and the menu cast attribs to PDUGamePieceAttributes, which relies on
     * this factory.
     */
    protected GamePieceAttributes createAttributes()
    {
    	return new PDUGamePieceAttributes(this);
    }
    
 	protected GamePiecePopupMenu createPopupMenu()
	{
		return new PDUGamePieceMenu(attribs);
	}
 	
	public class PDUGamePieceMenu extends UnitGamePiece.UnitGamePieceMenu
	{
		public PDUGamePieceMenu(GamePieceAttributes attribs) 
		{
			super(attribs);
			PDUGamePieceAttributes pattribs = (PDUGamePieceAttributes)attribs;
			JMenuItem menuItem = new JMenuItem("Edit PDUs");
			menuItem.setActionCommand(ACTION_EDIT_PDUS);
			infoMenu.add(menuItem);
			menuItem.addActionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) 
		{
			// The parent handles its own commands first, so this piece's menu still runs the
			// inherited menu actions.
			super.actionPerformed(e);
			if (e.getActionCommand().equals(ACTION_EDIT_PDUS))
			{
				performEditPDUsDialog();
			}
		}
		
		private void performEditPDUsDialog()
		{
			// The dialog starts from the current PDU count.
			EditAttritionDialog dialog = new EditAttritionDialog(PDUGamePiece.this.getGameController().getGameBoardFrame(), "Edit PDUs", PDUGamePiece.this.getNumberOfPDUs(), 20.0F);
			dialog.setModal(true);
			dialog.pack();
			dialog.setVisible(true);
			if(dialog.dialogOK())
			{
				// The float result is truncated toward zero, so an entry of 3.7 sets 3 PDUs.
				PDUGamePiece.this.setNumberOfPDUs((int)dialog.getNewFighters());
			}
			dialog.dispose();
		}
		
		public void show(Component invoker, int x, int y)
		{
			super.show(invoker, x, y);
		}
	}

	static final String ACTION_EDIT_PDUS = "ACTION_EDIT_PDUS";
	
    // --------------------------------------------------
   // Image/Drawing
  // --------------------------------------------------

    // Creates the counter image from the number of PDUs.
	protected Image getCurrentScaledImage()
	{
		PDUGamePieceAttributes a = (PDUGamePieceAttributes)attribs;
		ShipInfoTable.Entry e = a.getShipInfoEntry();

		FNECounterCreator fcc = new FNECounterCreator();
		String line1 = "PDU";
		// For example, 1 PDU shows "PDU", 2 PDUs show "2PDU" and 3 PDUs show "3PDU".
		if(a.getNumberOfPDUs()!=1)
		{
			line1 = ""+a.getNumberOfPDUs()+"PDU";
		}
		// For 3 PDUs, the second line is "18" followed by a diamond and the third line is "9". The
		// width is two-thirds of the piece width, using integer division.
		String line2 = ""+(6*a.getNumberOfPDUs())+"\u2666";
		String line3 = ""+(3*a.getNumberOfPDUs());
		return fcc.createShipCounter(getWidth()*2/3, e.getCounterBackColor(), e.getCounterForeColor(), line1, line2, line3);
	}

     /* Returns the displayed image */
    protected Image getCurrentImage()
    {
    	// The counter is rebuilt on each call, so a change to the count shows on the next redraw.
    	return getCurrentScaledImage();
    }
}
