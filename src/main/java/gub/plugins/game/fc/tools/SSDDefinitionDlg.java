/*
 * Collects settings for placing a block of boxes in a modal dialog: how many boxes in X and Y,
 * their kind, designator, firing arc and hit list. The static previous fields keep the last values
 * confirmed with OK, so each new dialog starts from them. Show Box Label previews the label
 * SSD.getLabel would produce. The constructor returns only after the dialog closes, and the caller
 * reads the getters when wasCancelled is false.
 */
package gub.plugins.game.fc.tools;

import gub.plugins.game.fc.SSD;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.sgbeal.ui.UIUtils;

public class SSDDefinitionDlg extends JDialog implements ActionListener, ItemListener {

    static final String ACTION_HIT_ON = "ACTION_HIT_ON";
    static final String ACTION_SHOW_STRING = "ACTION_SHOW_STRING";
    static final String ACTION_CANCEL = "ACTION_CANCEL";
    static final String ACTION_OK = "ACTION_OK";
    /**
     * The comma lets designators such as "1,2,3" pass validation.
     */
    static final String validNumChars = "0123456789,";

    /**
     * Index into the sorted kind list, restored by fillKind; 0 selects the first kind.
     */
    static int previousSelection;
    static String previousArc;
    static String previousDesig = "";
    /**
     * Null until the first OK; init then falls back to the default hits for the selected kind.
     */
    static int[] previousHitOn;

    JTextField numX;
    JTextField numY;
    JTextField desig;
    JTextField firingArc;
    JComboBox kind;
    boolean wasCancelled = true;
    int[] hitOn;

    public SSDDefinitionDlg(JFrame parent) {
	super(parent, "Search Parameters", true);
	init();
	pack();
	UIUtils.centerDialog(this);
	show();
    }

    protected JPanel addField(String label, JComponent comp) {
	JPanel p = new JPanel();
	if (label == null) {
	    p.setLayout(new BorderLayout());
	    p.add(comp, BorderLayout.WEST);
	} else {
	    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
	    p.add(new JLabel(label));
	    p.add(comp);
	}
	return p;
    }

    public int getNumX() {
	// Integer.valueOf throws NumberFormatException when the text is not a plain integer, such as a
	// blank field, and validated does not check these fields.
	return Integer.valueOf(numX.getText()).intValue();
    }
    public int getNumY() {
	return Integer.valueOf(numY.getText()).intValue();
    }
    public int getOffsetX() {
	// The offsets are fixed at 1 and have no field in the dialog.
	return 1;
    }
    public int getOffsetY() {
	return 1;
    }
    public String getDesignator() {
	return desig.getText();
    }
    public int getFiringArc() {
	String arcText = firingArc.getText().trim().toUpperCase();
	return SSD.convertStringToFiringArc(arcText);
    }
    public int getBoxType() {
	Integer idx = SSD.getKindInt((String)kind.getSelectedItem());
	if (idx != null) return idx.intValue();
	return 0;
    }
    public int[] getHitTypes() {
	return hitOn;
    }
    public int[] getDefaultHitTypes() {
	int hits[] = SSD.getDefaultHits(getBoxType());
	return hits;
    }
    public boolean wasCancelled() {
	return wasCancelled;
    }

    protected boolean validated() {
	int boxType = getBoxType();
	if (boxType == 24 || boxType == 20 || boxType == 3 || boxType == 4) {
	    if (getDesignator().length() == 0) {
		JOptionPane.showMessageDialog(this, "Please specify a numeric designator for the " + (String)kind.getSelectedItem() + " hit");
		return false;
	    }
	    // The designator is checked character by character after trimming: " 1,2 " passes and "1A"
	    // fails.
	    StringBuffer buf = new StringBuffer(getDesignator().trim());
	    for (int i = 0; i < buf.length(); i++) {
		char ch = buf.charAt(i);
		if (validNumChars.indexOf(ch) < 0) {
		    JOptionPane.showMessageDialog(this, "Please specify a numeric designator for the " + (String)kind.getSelectedItem() + " hit");
		    return false;
		}
	    }
	}
	return true;
    }

    protected void init() {
	JPanel p1 = new JPanel();
	JPanel p2 = new JPanel();
	JPanel p3 = new JPanel();
	JButton jbtn;

	p2.setLayout(new BorderLayout());
	numX = new JTextField("1");
	numY = new JTextField("1");
	desig = new JTextField(previousDesig);
	firingArc = new JTextField(previousArc);
	kind = new JComboBox();

	numX.selectAll();
	numY.selectAll();
	firingArc.selectAll();
	fillKind(kind);
	// The listener is added after fillKind restores previousSelection, so that restore does not
	// reset the hit list.
	kind.addItemListener(this);

	p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
	p1.add(addField("# of boxes in the X direction : ", numX));
	p1.add(addField("# of boxes in the Y direction : ", numY));
	p1.add(addField("Kind Of Box: ", kind));
	p1.add(addField("Designator (A,B,C or 1,2,3) : ", desig));
	p1.add(addField("Firing Arc (FA+R, FX, RX, etc.) : ", firingArc));
	p2.add(p1, BorderLayout.CENTER);

	p3.setLayout(new BoxLayout(p3, BoxLayout.X_AXIS));

	p3.add(Box.createHorizontalGlue());
	jbtn = new JButton("Ok");
	jbtn.setActionCommand(ACTION_OK);
	jbtn.addActionListener(this);
	getRootPane().setDefaultButton(jbtn);
	p3.add(jbtn);

	p3.add(Box.createHorizontalGlue());
	jbtn = new JButton("Cancel");
	jbtn.setActionCommand(ACTION_CANCEL);
	jbtn.addActionListener(this);
	p3.add(jbtn);

	p3.add(Box.createHorizontalGlue());
	jbtn = new JButton("Hit On");
	jbtn.setActionCommand(ACTION_HIT_ON);
	jbtn.addActionListener(this);
	p3.add(jbtn);

	p3.add(Box.createHorizontalGlue());
	jbtn = new JButton("Show Box Label");
	jbtn.setActionCommand(ACTION_SHOW_STRING);
	jbtn.addActionListener(this);
	p3.add(jbtn);

	p3.add(Box.createHorizontalGlue());
	p2.add(p3, BorderLayout.SOUTH);

	this.getContentPane().setLayout(new BorderLayout());
	this.getContentPane().add(p2, BorderLayout.CENTER);

	// Runs last so a remembered hit list takes the place of whatever was set while the controls
	// were built.
	hitOn = previousHitOn;
	if (hitOn == null) {
	    hitOn = getDefaultHitTypes();
	}
    }
    protected void fillKind(JComboBox box) {
	Vector kinds = SSD.getKindNames((short)1);
	if (kinds == null || kinds.size() == 0) return;
	box.addItem(kinds.elementAt(0));
	for (int i = 1; i < kinds.size(); i++) {
	    String kindName = (String) kinds.elementAt(i);
	    int j = 0;
	    for(; j < box.getItemCount(); j++) {
		String curName = (String) box.getItemAt(j);
		if (kindName.compareTo(curName) < 0) {
		    box.insertItemAt(kindName, j);
		    break;
		}
	    }
	    if (j >= box.getItemCount()) box.addItem(kindName);
	}
	// previousSelection must be a valid index for this list, or setSelectedIndex throws
	// IllegalArgumentException.
	box.setSelectedIndex(previousSelection);
    }

    public void itemStateChanged(ItemEvent e) {
	if (e.getStateChange() == ItemEvent.SELECTED) {
	    hitOn = getDefaultHitTypes();
	}
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getActionCommand().equals(ACTION_CANCEL)) {
	    wasCancelled = true;
	    dispose();
	} else if (e.getActionCommand().equals(ACTION_HIT_ON)) {
	    SSDBoxHitOnDlg d = new SSDBoxHitOnDlg(this, hitOn, false);
	    if (!d.wasCancelled()) {
		hitOn = d.getHitTypes();
	    }
	} else if (e.getActionCommand().equals(ACTION_SHOW_STRING)) {
	    // The preview uses the current field values, even ones that would not pass validation.
	    String label = SSD.getLabel(getBoxType(), getDesignator(), getFiringArc());
	    JOptionPane.showMessageDialog(null, "The label will be \"" + label + "\"");
	} else if (e.getActionCommand().equals(ACTION_OK)) {
	    if (validated()) {
		previousSelection = kind.getSelectedIndex();
		previousArc = firingArc.getText();
		// A designator is carried to the next dialog only for kind code 24; for other kinds the
		// next dialog starts blank.
		if (getBoxType() == 24) {
		    previousDesig = desig.getText();
		} else {
		    previousDesig = "";
		}
		// The same hit-list array is kept for the next dialog.
		previousHitOn = hitOn;
		wasCancelled = false;
		dispose();
	    }
	}
    }
}
