/*
 * Non-modal window showing the range trackers the board stores under the name "Dialog", with a
 * Close button added to the panel's button column.
 */
package gub.board.rtracker;

import gub.GameController;
import gub.board.RestoreSavePosition;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class RangeTrackerDlg extends JDialog implements ActionListener,RestoreSavePosition {

    static final String CLOSE_ACTION="CLOSE_ACTION";

    public RangeTrackerDlg(Frame frame, String title,GameController gc) {
	super(frame, title, false);
	init(gc);
    }

    /**
     * Both Close and the window's close box hide rather than dispose, so this dialog and its table
     * can be shown again.
     */
    public void actionPerformed(ActionEvent ae) {
	if (CLOSE_ACTION.equals(ae.getActionCommand())) {
	    hide();
	}
    }

    protected void init(GameController gc) {
	RangeTrackerPanel panel = new RangeTrackerPanel("Dialog", gc);
	JPanel btnPanel = panel.getButtonPanel();
	JButton btn;
	btn = new JButton("Close");
	btn.setActionCommand(CLOSE_ACTION);
	btn.addActionListener(this);
	btn.setMnemonic('C');
	btnPanel.add(btn);

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(panel, BorderLayout.CENTER);
	setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	pack();
	show();
    }

    /**
     * Window name given through RestoreSavePosition.
     */
    public String getWindowName() {
	return "RangeTracker";
    }
}
