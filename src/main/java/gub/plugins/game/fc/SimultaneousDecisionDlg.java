/*
 * A dialog where a player types orders for a simultaneous decision and then picks Announce, Do
 * Nothing or Cancel. Each button sets an action code and calls `closeDlg`. `closeDlg` stores the
 * dialog bounds in the board attributes and calls `plugin.endFireDlg`, so the next `show` reopens
 * at the same place and size. Announce is refused while the orders text is blank. After closing,
 * `getFireOrder` returns the entered text with a trailing newline, or "" for the other two
 * buttons.
 */
package gub.plugins.game.fc;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import pd.sgbeal.ui.UIUtils;

class SimultaneousDecisionDlg extends DecisionDlg 
	implements ActionListener
{
	public static String ACTION_FIRE = "ACTION_FIRE";
	public static String ACTION_NO_FIRE = "ACTION_NO_FIRE";
	public static String ACTION_CANCEL = "ACTION_CANCEL";
	/**
	 * Action codes passed to `setActionCode` alongside the inherited `CANCEL_DLG`.
	 */
	public static int NO_FIRE = 2;
	public static int FIRE = 3;

	protected JTextArea fireOrders;
	protected String orders = "";
	protected FCPlugin plugin;
	protected HashMap weaponFire = new HashMap();

	static Image simulImage;
	
	static
	{
		// If the icon cannot be loaded, `simulImage` stays null and the dialog keeps its default
		// icon.
		try
		{
			simulImage = gub.Util.loadImage("data/sfbol/icons/simicon.gif", true).getImage();
		}
		catch(Throwable th)
		{
			//empty
		}
	}

	public SimultaneousDecisionDlg(FCPlugin plugin)
	{
		super(plugin.getGameBoard().notifyFrame(), "Simultaneous Decision", false);
		this.plugin = plugin;
		init();
	}

	protected void init()
	{
		JButton btn;
		JPanel panel, panel2;
		

		btn = new JButton("Announce");
		panel = new JPanel();
		panel2 = new JPanel();

		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		panel.add(btn);
		btn.addActionListener(this);
		btn.setActionCommand(ACTION_FIRE);
		btn.setMnemonic('F');

		btn = new JButton("Do Nothing");
		panel.add(btn);
		btn.addActionListener(this);
		btn.setActionCommand(ACTION_NO_FIRE);
		btn.setMnemonic('N');

		btn = new JButton("Cancel");
		panel.add(btn);
		btn.addActionListener(this);
		btn.setActionCommand(ACTION_CANCEL);
      	btn.setMnemonic('C');

		panel2.setLayout(new FlowLayout(FlowLayout.CENTER));

		panel2.add(panel);

		fireOrders = new JTextArea();
		fireOrders.setLineWrap(true);
		fireOrders.setWrapStyleWord(true);

      if(simulImage != null)
			setIconImage(simulImage);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel("Enter orders: "), BorderLayout.NORTH);
		getContentPane().add(fireOrders, BorderLayout.CENTER);
		getContentPane().add(panel2, BorderLayout.SOUTH);
	}
	public void show()
	{
		pack();

		// With no saved bounds, the dialog uses its packed width, half the screen height (540 on a
		// 1080-pixel screen) and is centred. Otherwise the saved bounds from the last close are
		// reused.
		if(((FCGameBoardAttributes) plugin.getGameBoard().getBoardAttributeObject()).getFireDlgBounds() == null)
		{
			Dimension screenSize;
			Dimension prevSize;

			screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			prevSize = new Dimension();
			prevSize.height = screenSize.height / 2;
			prevSize.width = getBounds().width;
			setSize(prevSize);
			pd.sgbeal.ui.UIUtils.centerFrame(this);
		}

		else
			setBounds(((FCGameBoardAttributes) plugin.getGameBoard().getBoardAttributeObject()).getFireDlgBounds());

		super.show();

		// Give the orders field focus once the dialog is showing
		javax.swing.SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					fireOrders.requestFocus();
					// Selecting all the text means typing replaces any earlier orders.
					fireOrders.selectAll();
				}
			}
		);
	}

	public void actionPerformed(ActionEvent ae)
	{
		if(ae.getActionCommand().equals(ACTION_CANCEL))
		{
			// Orders are cleared, so `getFireOrder` returns "" for Cancel and Do Nothing.
			orders = "";
			setActionCode(CANCEL_DLG);
			closeDlg();
		}
		else if(ae.getActionCommand().equals(ACTION_NO_FIRE))
		{
			orders = "";
			setActionCode(NO_FIRE);
			closeDlg();
		}
		else if(ae.getActionCommand().equals(ACTION_FIRE))
		{
			orders = getCalcWeaponOrder();

			// On blank orders, the dialog stays open and no action code is set.
			if(orders == null || orders.length() == 0)
				JOptionPane.showMessageDialog(this, "Please enter orders or press 'Do Nothing'.", "Blank Orders", JOptionPane.INFORMATION_MESSAGE);
			else
			{
				setActionCode(FIRE);
				closeDlg();
			}
		}
	}
	/**
	 * Returns the typed text with "\n" appended when non-empty; e.g. "fire" becomes "fire\n", and
	 * empty text gives "". It returns null if reading the document throws.
	 */
	protected String getCalcWeaponOrder()
	{
		String orders = null;

		try
		{
			javax.swing.text.Document doc = fireOrders.getDocument();
			StringBuffer buf = new StringBuffer();
			
			orders = doc.getText(0, doc.getLength());

			if (orders != null)
				buf.append(orders);

			if (buf.length() > 0)
				buf.append("\n");

			orders = buf.toString();
		}
		catch(Throwable th)
		{
		}

		return orders;
	}
	/**
	  * @return java.lang.String
	*/
	public String getFireOrder()
	{
		return orders;
	}
	public HashMap getWeaponOrders()
	{
		return weaponFire;
	}
	public void closeDlg()
	{
		// Bounds are saved before `endFireDlg` runs. `plugin` is set to null afterwards, so a
		// second call skips this block.
		if(plugin != null)
		{
			((FCGameBoardAttributes) plugin.getGameBoard().getBoardAttributeObject()).setFireDlgBounds(getBounds());
			plugin.endFireDlg();
		}

      super.closeDlg();

		plugin = null;
	}
}
