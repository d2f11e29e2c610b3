/*
 * Shows a modal table with OK and Cancel buttons. The table is backed by a
 * FighterSquadronTableModel built from the game controller and the given ids. The constructor
 * blocks in show until the dialog closes. OK commits any open cell edit, submits the model's
 * changes, saves the window bounds and closes. CANCEL saves the bounds and closes without
 * submitting.
 */
package gub.plugins.game.fc;

import gub.GameController;
import gub.Util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.ui.UIUtil;

public class ChangeFighterSquadronDlg extends JDialog implements
		ActionListener {
	JTable table;

	public ChangeFighterSquadronDlg(Frame frame, GameController gc, List ids) {
		super(frame, "Change Squadron", true);
		init(gc, ids);
	}

	protected void init(GameController gc, List ids) {
		FighterSquadronTableModel model = new FighterSquadronTableModel(gc, ids);

		table = new JTable(model);

		getContentPane().setLayout(new java.awt.BorderLayout());
		getContentPane().add(new JScrollPane(table),
				java.awt.BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this),
				java.awt.BorderLayout.SOUTH);
		// Sets the viewport to the table's full preferred size before pack, so the default dialog
		// shows every row; restored bounds can then override that size.
		table.setPreferredScrollableViewportSize(table.getPreferredSize());

		pack();
		Util.restoreWindowBounds(this, "ChangeFighterSquadronDlg.Rect");
		show();
	}

	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			// Stops an active editor first, so a value still being typed reaches the model before
			// submitChanges reads it.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			FighterSquadronTableModel model = (FighterSquadronTableModel) table
					.getModel();
			model.submitChanges();
			Util.saveWindowBounds(this, "ChangeFighterSquadronDlg.Rect");
			dispose();
		} else if ("CANCEL".equals(e.getActionCommand())) {
			Util.saveWindowBounds(this, "ChangeFighterSquadronDlg.Rect");
			dispose();
		}
	}
}
