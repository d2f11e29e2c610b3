/*
 * Shows one table row per moving piece so the player can set the speed and impulse use of several
 * ships at once. Edits go to a MultiSpeedTableModel snapshot. Only OK copies them back, row by
 * row, into the attribute objects, then saves the window bounds, disposes the dialog and notifies
 * the change listener. Cancel saves the bounds and notifies the listener without touching any
 * attributes. The constructor ends by showing the dialog, so a modal instance blocks until it is
 * closed.
 */
package gub.plugins.game.sfb_cadet;

import gub.board.GameBoard;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;
import gub.plugins.game.sfb.ui.MultiSpeedPlotTableDlg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class MultiSpeedTableDlg extends JDialog implements ActionListener {
	
	/**
	 * Holds SFBMovingGamePieceAttributes in the same order as the table rows. OK relies on that
	 * index match.
	 */
	Vector 							attribs;
	GameBoard                       board;
	boolean 						readonly;
	MultiSpeedPlotTableDlg.NotifyChange  changeListener;
	JTable shipTable;
	
	public MultiSpeedTableDlg(Frame parent, String title, boolean modal, GameBoard board, Vector attribs, MultiSpeedPlotTableDlg.NotifyChange changeListener, String initialTab, boolean readonly) {
		super(parent,title,modal);
		
		this.attribs = attribs;
		this.readonly = readonly;
		this.board = board;
		this.changeListener = changeListener;
		
		init(initialTab);
	}
	
	/**
	 * initialTab is matched against attribute labels to choose the row selected at start. If
	 * several labels match, the last one wins; if none match, row 0 is selected.
	 */
	protected void init(String initialTab) {		
		
		ArrayList ships = new ArrayList();
		int selectedRow = 0;
		for (int i=0; i < attribs.size(); i++) {
			SFBMovingGamePieceAttributes attr = (SFBMovingGamePieceAttributes)attribs.elementAt(i);
			if ((initialTab != null) && (initialTab.equals(attr.getLabel()))) {
				selectedRow = i;
			}
			ships.add(attr.getGamePiece());			
		}	
		
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		
		JPanel p_top = new JPanel(new BorderLayout());
		shipTable = new JTable(new MultiSpeedTableModel(ships));
		
		JScrollPane pane = new JScrollPane(shipTable);
		
		// Sizes the scroll pane for the rows plus one, capped at six. For example, 3 ships with a
		// 16-pixel row height give 4*16+10 = 74 pixels, at half the screen width.
		int maxItem = ships.size() < 5 ? ships.size() + 1 : 6;
		int maxHeight = shipTable.getRowHeight() * maxItem + 10; 		
		Dimension maxDim = new Dimension();
		maxDim.height = maxHeight;
		maxDim.width = (int)screen.getWidth() / 2;
		pane.setMaximumSize(maxDim);
		pane.setPreferredSize(maxDim);
		
		p_top.add(pane, BorderLayout.CENTER);
		
		JPanel p_side_btns = new JPanel();
		p_side_btns.setLayout(new GridLayout(2,1));
		JButton btn		  = new JButton("Set Speed");	
		btn.setActionCommand("SET_SPEED");
		btn.addActionListener(this);
		p_side_btns.add(btn);
		btn = new JButton("Toggle Impuse");		
		btn.setActionCommand("TOGGLE_IMPULSE");
		btn.addActionListener(this);
		p_side_btns.add(btn);
		p_top.add(p_side_btns, BorderLayout.EAST);
				
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(p_top, BorderLayout.NORTH);	
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);		
		
		pack();
		
		// A saved position is reused as is. Otherwise the packed width is widened by half, capped
		// at two thirds of the screen (packed 600 on a 1200-wide screen gives 900, then capped to
		// 800), and the dialog is centred.
		Rectangle rect = board.getWindowPosition("SFB:MultiSpeedDlg");
		if (rect == null) {
			Dimension dim = getSize();
			int width = dim.width * 3 / 2;
			int height = dim.height;
						
			if (width > (screen.width * 2/3)) {
				width = (screen.width * 2/3);
			}
			if (height > (screen.height)) {	
				height = (screen.height);
			}
			setSize(width,height);
			UIUtils.centerDialog(this);
		} else {		
			setBounds(rect);	
		}
		
		if (selectedRow >= 0) {
			shipTable.setRowSelectionInterval(selectedRow, selectedRow);
		}
		
		setVisible(true);		
	}
	
	/**
	 * "OK" writes the speed and impulse of row i into attribs element i.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {	
		if (e.getActionCommand().equals("OK")) {
			List<MultiSpeedTableModel.Ship> ships = ((MultiSpeedTableModel)shipTable.getModel()).getShips();
			
			for (int i =0; i < ships.size(); i++) {
				MultiSpeedTableModel.Ship ship = ships.get(i);
				SFBMovingGamePieceAttributes attr = (SFBMovingGamePieceAttributes)attribs.elementAt(i);
				attr.setActualSpeed(ship.getSpeed());
				attr.setUseImpulse(ship.isUsingImpulse());				
			}
			board.setWindowPosition("SFB:MultiSpeedDlg", getBounds());
			dispose();
			if (changeListener != null) {
				changeListener.okPressed();
			}
		} else if (e.getActionCommand().equals("TOGGLE_IMPULSE")) {
			// Each selected row is toggled on its own, and the model forces the flag off for rows
			// whose speed is 0.
			MultiSpeedTableModel model = (MultiSpeedTableModel)shipTable.getModel();
			int []selects = shipTable.getSelectedRows();
			if ((selects == null) || (selects.length == 0)) return;						
			for (int i =0; i < selects.length; i++) {				
				model.toggleUsingImpulse(selects[i]);
			}			
		} else if (e.getActionCommand().equals("SET_SPEED")) {
			// This requires the board to be an SFBCadetGameBoard, which supplies the impulse count
			// used as the speed limit.
			SFBCadetGameBoard board2 = (SFBCadetGameBoard)board;
			MultiSpeedTableModel model = (MultiSpeedTableModel)shipTable.getModel();
			int []selects = shipTable.getSelectedRows();
			if ((selects == null) || (selects.length == 0)) return;						
			
			// Prefills the prompt with the first selected row's speed. Returning null from the
			// prompt means the user cancelled.
			int speed = model.getSpeed(selects[0]);
			String value = (String)JOptionPane.showInputDialog(this, "Enter Speed:", 
                    "Speed",
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    null,
                    "" + speed);
			
			if (value == null) return;			
						
			try {
				speed = Integer.valueOf(value.trim());
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Speed must be a number.", "Invalid Speed", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// A speed above the board's number of impulses is rejected with a message, and no row
			// is changed.
			if (speed > board2.getNumberOfImpulses()) {
				JOptionPane.showMessageDialog(this, "Speed is greater than the number of impulses.", "Invalid Speed", JOptionPane.ERROR_MESSAGE);						
				return;
			}
			
			// The one entered speed is applied to every selected row.
			for (int i =0; i < selects.length; i++) {								
				model.setSpeed(selects[i], speed);	
			}			
			
		} else if (e.getActionCommand().equals("CANCEL")) {
			// Only the window bounds are saved here. Edits made in the table are dropped with the
			// model.
			board.setWindowPosition("SFB:MultiSpeedDlg", getBounds());
			dispose();
			if (changeListener != null) {
				changeListener.cancelPressed();
			}
		}
	}
	
}
