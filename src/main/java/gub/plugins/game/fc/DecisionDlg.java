package gub.plugins.game.fc;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * A simple JFrame base for decision dialogs.
 * 
 */
class DecisionDlg extends JFrame {
	public static int CANCEL_DLG = 0;

	public static int OUTSIDE_CANCEL_DLG = 1;

	/**
	 * Starts at 0, the value of CANCEL_DLG.
	 */
	protected int actionCode;

	public DecisionDlg(Frame frame, String title, boolean modal) {
		super(title);

		addWindowListener(new CloseListener());
	}

	public int getActionCode() {
		return actionCode;
	}

	protected void setActionCode(int code) {
		actionCode = code;
	}

	public void cancelDlg() {
		// Set before saveOrders() so overrides can read it.
		setActionCode(OUTSIDE_CANCEL_DLG);
		saveOrders();
		closeDlg();
	}

	protected void saveOrders() {
		// Override to provide a list of things to do upon
		// the cancel. This is how you save settings.
	}

	public void closeDlg() {
		dispose();
	}

	/**
	 * Closing the window skips saveOrders() and leaves actionCode unchanged.
	 */
	class CloseListener extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			closeDlg();
		}
	}
}
