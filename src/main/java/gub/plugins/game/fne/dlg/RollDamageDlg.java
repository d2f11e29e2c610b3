/*
 * Modal dialog that shows a unit's fixed combat inputs read-only and lets the user edit four
 * integer modifiers and a comment before choosing OK, Roll or Cancel. Each editable field has an
 * InputVerifier that parses its text into the matching field and recomputes the derived Effective
 * BIR or Total Compot display, so the getters report the last accepted values. The constructor
 * stores every argument before init builds the components, because init fills the text fields and
 * derived totals from those fields. The caller shows the dialog, then reads dialogOK,
 * rollRequested and the getters once it has been disposed.
 */
package gub.plugins.game.fne.dlg;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RollDamageDlg extends JDialog implements ActionListener
{
	/**
	 * Action commands that tie each button to its branch in actionPerformed; they are compared
	 * with equals, so they only need to be distinct.
	 */
	final static String ROLL_BUTTON = "ROLL_BUTTON";
	final static String CANCEL_BUTTON = "CANCEL_BUTTON";
	final static String OK_BUTTON = "OK_BUTTON";

	private int bir;
	private int oppBir;
	private int vbir;
	private int ewShift;
	private String ewDetails;
	private int birAdjustment = 0;
	/**
	 * Sum of bir, oppBir, vbir, ewShift and birAdjustment, set only by checkBIRAdjustment; for
	 * example 3 + 1 + 2 + (-1) + 2 gives 7.
	 */
	private int effectiveBIR;
	private int compot;
	private int compotAdjustment = 0;
	private int groundedFighters = 0;
	/**
	 * compot plus compotAdjustment minus groundedFighters, set only by calculateTotalCompot;
	 * compot 10, adjustment 2 and 3 grounded fighters give 9.
	 */
	private int totalCompot;
	private String comments = "";
	private int damagePlusMinus = 0;

	/**
	 * Outcome flags read by the caller after the dialog closes: Cancel leaves both false, OK sets
	 * only dialogOK, and Roll sets both.
	 */
	private boolean dialogOK = false;
	private boolean rollRequested = false;

	private JTextField tfBIRAdjustment;
	private JTextField tfEffectiveBIR;
	private JTextField tfCompotAdjustment;
	private JTextField tfGroundedFighters;
	private JTextField tfTotalCompot;
	private JTextField tfComments;
	private JTextField tfPlusMinus;



	public RollDamageDlg(Frame owner, int bir, int oppBir, int vbir, int ewShift, String ewDetails,
			int compot, int birAdjustment, int compotAdjustment, int damagePlusMinus,
			String comments, int groundedFighters)
	{
		// The third argument makes the dialog modal, so the owner frame is blocked while it is
		// shown.
		super (owner, "Roll For Damage", true);

		this.bir = bir;
		this.oppBir = oppBir;
		this.vbir = vbir;
		this.ewShift = ewShift;
		this.ewDetails = ewDetails;
		this.compot = compot;
		this.birAdjustment = birAdjustment;
		this.compotAdjustment = compotAdjustment;
		this.damagePlusMinus = damagePlusMinus;
		this.comments = comments;
		this.groundedFighters = groundedFighters;

		init();
	}

	/**
	 * Builds a two-column grid of labelled fields in an inner panel, with the comment field and
	 * the button row stacked below it. Every row reuses the same constraints object, resetting
	 * gridx and advancing gridy, so rows appear in the order they are added.
	 */
	private void init()
	{
		setLayout (new GridBagLayout());

		GridBagConstraints outer = new GridBagConstraints();

		JPanel panel = new JPanel (new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		JLabel label = new JLabel ("BIR");

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add (label, c);

		// Read-only fields show values the dialog cannot change; only the BIR adjustment, compot
		// adjustment, grounded fighters and plus/minus fields are editable.
		JTextField field = new JTextField (10);
		field.setText ("" + bir);
		field.setEditable (false);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add (field, c);

		label = new JLabel ("Opp BIR");

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add (label, c);

		field = new JTextField (10);
		field.setText ("" + oppBir);
		field.setEditable (false);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add (field, c);

		label = new JLabel ("VBIR");

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add (label, c);

		field = new JTextField (10);
		field.setText ("" + vbir);
		field.setEditable (false);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add (field, c);

		label = new JLabel ("EW Shift");

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add (label, c);

		field = new JTextField (10);
		field.setText ("" + ewShift);
		field.setEditable (false);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add (field, c);

		// EW details go in a third column on the same row as EW Shift, since gridy is not advanced
		// here.
		field = new JTextField (10);
		field.setText (ewDetails);
		field.setEditable (false);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.anchor = GridBagConstraints.CENTER;
		panel.add (field, c);



		label = new JLabel ("BIR Adjustment");

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add (label, c);

		tfBIRAdjustment = new JTextField (10);
		tfBIRAdjustment.setText ("" + birAdjustment);
		// A verifier that returns false keeps focus in its field, so the user cannot leave it
		// while the text is not an integer.
		tfBIRAdjustment.setInputVerifier(new InputVerifier()
		{
			public boolean verify(JComponent input)
			{
				return checkBIRAdjustment();
			}
		});

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add (tfBIRAdjustment, c);



		label = new JLabel ("Effective BIR");

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add (label, c);

		tfEffectiveBIR = new JTextField (10);
		tfEffectiveBIR.setEditable (false);
		// Must run after both tfBIRAdjustment and tfEffectiveBIR exist, since it reads the first
		// and writes the second; it fills in the initial Effective BIR from the passed-in
		// adjustment.
		checkBIRAdjustment();

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add (tfEffectiveBIR, c);



		label = new JLabel ("ComPot");

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add (label, c);

		field = new JTextField (10);
		field.setText ("" + compot);
		field.setEditable (false);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add (field, c);



		label = new JLabel ("Compot Adjustment");

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add (label, c);

		tfCompotAdjustment = new JTextField (10);
		tfCompotAdjustment.setText ("" + compotAdjustment);
		tfCompotAdjustment.setInputVerifier(new InputVerifier()
		{
			public boolean verify(JComponent input)
			{
				return checkCompotAdjustment();
			}
		});

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add (tfCompotAdjustment, c);



		label = new JLabel ("Grounded Fighters");

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add (label, c);

		tfGroundedFighters = new JTextField (10);
		tfGroundedFighters.setText ("" + groundedFighters);
		tfGroundedFighters.setInputVerifier(new InputVerifier()
		{
			public boolean verify(JComponent input)
			{
				return checkGroundedFighters();
			}
		});

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add (tfGroundedFighters, c);



		label = new JLabel ("Total Compot");

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add (label, c);

		tfTotalCompot = new JTextField (10);
		tfTotalCompot.setEditable (false);
		// Called once tfTotalCompot exists so the initial total is shown; compotAdjustment and
		// groundedFighters still hold the constructor values at this point.
		calculateTotalCompot();

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add (tfTotalCompot, c);


		
		label = new JLabel ("Plus/Minus");

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add (label, c);

		tfPlusMinus = new JTextField (10);
		tfPlusMinus.setText ("" + damagePlusMinus);
		tfPlusMinus.setInputVerifier(new InputVerifier()
		{
			public boolean verify(JComponent input)
			{
				return checkPlusMinus();
			}
		});

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add (tfPlusMinus, c);
		
		
		
		outer.fill = GridBagConstraints.HORIZONTAL;
		outer.gridx = 0;
		outer.gridy = 0;
		add (panel, outer);



		// The comment field has no verifier; getComments reads its text directly.
		tfComments = new JTextField (50);
		tfComments.setText (comments);

		outer.fill = GridBagConstraints.HORIZONTAL;
		outer.gridx = 0;
		outer.gridy = 1;
		add (tfComments, outer);



		panel = new JPanel();

		JButton button = new JButton ("OK");
		button.setActionCommand (OK_BUTTON);
		button.addActionListener (this);
		panel.add (button);

		button = new JButton ("Roll");
		button.setActionCommand (ROLL_BUTTON);
		button.addActionListener (this);
		panel.add (button);

		button = new JButton ("Cancel");
		button.setActionCommand (CANCEL_BUTTON);
		button.addActionListener (this);
		panel.add (button);

		outer.fill = GridBagConstraints.HORIZONTAL;
		outer.gridx = 0;
		outer.gridy = 2;
		add (panel, outer);
	}

	public int getBIRAdjustment()
	{
		return this.birAdjustment;
	}

	public int getEffectiveBIR()
	{
		return this.effectiveBIR;
	}

	public int getCompotAdjustment()
	{
		return this.compotAdjustment;
	}

	public int getGroundedFighters()
	{
		return this.groundedFighters;
	}

	public int getTotalCompot()
	{
		return this.totalCompot;
	}

	/**
	 * Returns the live text of the comment field; the comments value passed to the constructor is
	 * only its initial text.
	 */
	public String getComments()
	{
		return this.tfComments.getText();
	}
	
	public int getPlusMinus()
	{
		return this.damagePlusMinus;
	}


	public boolean dialogOK()
	{
		return this.dialogOK;
	}

	public boolean rollRequested()
	{
		return this.rollRequested;
	}


	/**
	 * Parses the BIR adjustment; on a parse failure it stores 0 and returns false without
	 * recomputing Effective BIR, otherwise it recomputes and displays the sum of all five BIR
	 * terms.
	 */
	private boolean checkBIRAdjustment()
	{
		try
		{
			this.birAdjustment = Integer.parseInt (this.tfBIRAdjustment.getText());
		}
		catch (NumberFormatException e)
		{
			this.birAdjustment = 0;
			return false;
		}

		this.effectiveBIR = this.bir + this.oppBir + this.vbir + this.ewShift + this.birAdjustment;
		this.tfEffectiveBIR.setText ("" + this.effectiveBIR);

		return true;
	}

	/**
	 * Same parse-or-zero rule as checkBIRAdjustment, followed by a Total Compot update on success.
	 */
	private boolean checkCompotAdjustment()
	{
		System.out.println ("STBTMP:RollDamageDlg:A:totalCompot is " + this.totalCompot);
		System.out.println ("STBTMP:RollDamageDlg:A:tfCompotAdjustment is " + this.tfCompotAdjustment.getText());
		try
		{
			this.compotAdjustment = Integer.parseInt (this.tfCompotAdjustment.getText());
		}
		catch (NumberFormatException e)
		{
			this.compotAdjustment = 0;
			return false;
		}

		calculateTotalCompot();

		System.out.println ("STBTMP:RollDamageDlg:B:totalCompot is " + this.totalCompot);
		System.out.println ("STBTMP:RollDamageDlg:compotAdjustment is " + this.compotAdjustment);

		return true;
	}

	/**
	 * Grounded fighters are subtracted from the total, so a larger count lowers Total Compot; a
	 * parse failure stores 0 and skips the recalculation.
	 */
	private boolean checkGroundedFighters()
	{
		try
		{
			this.groundedFighters = Integer.parseInt (this.tfGroundedFighters.getText());
		}
		catch (NumberFormatException e)
		{
			this.groundedFighters = 0;
			return false;
		}

		calculateTotalCompot();

		return true;
	}

	/**
	 * Shared by both compot verifiers and init, so a change to either input is combined with the
	 * stored value of the other.
	 */
	private void calculateTotalCompot()
	{
		this.totalCompot = this.compot + this.compotAdjustment - this.groundedFighters;
		this.tfTotalCompot.setText ("" + this.totalCompot);
	}

	/**
	 * Only parses and stores the value; plus/minus feeds no derived display in this dialog.
	 */
	private boolean checkPlusMinus()
	{
		System.out.println ("STBTMP:RollDamageDlg:A:damagePlusMinus is " + this.damagePlusMinus);
		System.out.println ("STBTMP:RollDamageDlg:A:tfPlusMinus is " + this.tfPlusMinus.getText());
		try
		{
			this.damagePlusMinus = Integer.parseInt (this.tfPlusMinus.getText());
		}
		catch (NumberFormatException e)
		{
			this.damagePlusMinus = 0;
			return false;
		}
		
		System.out.println ("STBTMP:RollDamageDlg:B:damagePlusMinus is " + this.damagePlusMinus);
		
		return true;
	}


	public void actionPerformed (ActionEvent e)
	{
		// Both flags are cleared first so any branch that returns early, such as a failed Roll
		// check, leaves them false.
		this.rollRequested = false;
		this.dialogOK = false;

		if (e.getActionCommand().equals (ROLL_BUTTON))
		{
			// On a failed check the dialog stays open with both flags false, letting the user
			// correct the text.
			if (!checkFields())
				return;

			this.dialogOK = true;
			this.rollRequested = true;

			dispose();
			return;
		}

		// OK closes without re-parsing the text, so the getters keep the values stored by the last
		// successful verifier runs.
		if (e.getActionCommand().equals (OK_BUTTON))
		{
			this.dialogOK = true;
			dispose();
			return;
		}

		if (e.getActionCommand().equals (CANCEL_BUTTON))
		{
			dispose();
			return;
		}
	}

	/**
	 * Only confirms that all four editable texts parse as integers; it stores nothing, leaving the
	 * stored values to the verifiers.
	 */
	private boolean checkFields()
	{
		try
		{
			Integer.parseInt (this.tfCompotAdjustment.getText());
			Integer.parseInt (this.tfBIRAdjustment.getText());
			Integer.parseInt (this.tfPlusMinus.getText());
			Integer.parseInt (this.tfGroundedFighters.getText());
		}
		catch (NumberFormatException e)
		{
			// A single bad field fails the whole check, and the message names all four fields.
			JOptionPane.showConfirmDialog (this, "BIR Adjustment, Compot Adjustment, plus minus, and Grounded Fighters must be integers");
			return false;
		}
		
		return true;
	}
}
