/*
 * Edits one or more SSD.Box objects together in a modal dialog. The fields start from the first
 * box's designation, firing arc, kind and hit list. OK checks the input and then writes the same
 * kind, arc, designation and hit list into every box. Cancel leaves the boxes as they were. Hit On
 * opens SSDBoxHitOnDlg to change the hit list, and choosing a different kind resets the list to
 * that kind's defaults. The constructor returns only after the dialog closes, and the caller then
 * checks wasCancelled.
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

public class SSDBoxEditDlg extends JDialog implements ActionListener, ItemListener {

    static final String ACTION_HIT_ON = "ACTION_HIT_ON";
    static final String ACTION_DELETE = "ACTION_DELETE";
    static final String ACTION_CANCEL = "ACTION_CANCEL";
    static final String ACTION_OK = "ACTION_OK";

    JTextField desig;
    JTextField firingArc;
    JComboBox kind;
    /**
     * Starts true, so closing the window without OK counts as a cancel.
     */
    boolean wasCancelled = true;
    boolean wasDeleted;
    SSD.Box box;
    SSD.Box[] boxes;
    /**
     * Starts as the first box's hit list; on OK this same array is passed to every box.
     */
    int[] hitOn;

    public SSDBoxEditDlg(JFrame parent, SSD.Box[] boxes) {
	super(parent, "Edit Box", true);
	this.boxes = boxes;
	// boxes must hold at least one element, since the first one supplies the initial values.
	this.box = boxes[0];
	this.hitOn = box.getPossibleHits();
	init();
	pack();
	UIUtils.centerDialog(this);
	show();
    }

    /**
     * With a null label the component sits alone on the left; otherwise the label and the
     * component share one horizontal row.
     */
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

    public String getDesignator() {
	return desig.getText();
    }
    public int getFiringArc() {
	String arcText = firingArc.getText().trim().toUpperCase();
	return SSD.convertStringToFiringArc(arcText);
    }
    public int getBoxType() {
	Integer idx = SSD.getKindInt((String)kind.getSelectedItem());
	// A kind name that SSD.getKindInt does not map gives null, and the method falls back to 0.
	if (idx != null) return idx.intValue();
	return 0;
    }
    public int[] getHitTypes() {
	return hitOn;
    }
    public boolean wasCancelled() {
	return wasCancelled;
    }
    public boolean wasDeleted() {
	return wasDeleted;
    }

    protected boolean validated() {
	int boxType = getBoxType();
	// For these four kind codes the designator must be a whole integer.
	if (boxType == 24 || boxType == 20 || boxType == 3 || boxType == 4) {
	    if (getDesignator().length() == 0) {
		JOptionPane.showMessageDialog(this, "Please specify a numeric designator for the " + (String)kind.getSelectedItem() + " hit");
		return false;
	    }
	    try {
		// Integer.valueOf throws for input like "A", "1,2" or " 3" with a space, and each of these
		// leads to the message.
		Integer.valueOf(getDesignator()).intValue();
	    } catch (Throwable t) {
		JOptionPane.showMessageDialog(this, "Please specify a numeric designator for the " + (String)kind.getSelectedItem() + " hit");
		return false;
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
	desig = new JTextField(box.getDesignation());
	firingArc = new JTextField(SSD.getFiringArcString(box.getFiringArc()));
	kind = new JComboBox();

	firingArc.selectAll();
	fillKind(kind);

	p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
	p1.add(addField("Designator (A,B,C or 1,2,3) : ", desig));
	p1.add(addField("Firing Arc (FA+R, FX, RX, etc.) : ", firingArc));
	p1.add(addField("Kind Of Box: ", kind));
	p2.add(p1, BorderLayout.CENTER);
	// The kind is selected before the item listener is added, so showing the box's current kind
	// does not replace its hit list with defaults.
	kind.setSelectedItem(box.getKindName());
	kind.addItemListener(this);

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
	jbtn.setMnemonic('c');
	p3.add(jbtn);

	p3.add(Box.createHorizontalGlue());
	jbtn = new JButton("Hit On");
	jbtn.setActionCommand(ACTION_HIT_ON);
	jbtn.addActionListener(this);
	jbtn.setMnemonic('h');
	p3.add(jbtn);

	p3.add(Box.createHorizontalGlue());
	p2.add(p3, BorderLayout.SOUTH);

	this.getContentPane().setLayout(new BorderLayout());
	this.getContentPane().add(p2, BorderLayout.CENTER);
    }
    /**
     * Builds a sorted list by insertion: each name goes in front of the first existing item that
     * compares greater, or at the end if none does. For example, names Phaser, Drone, Shuttle give
     * [Phaser], then [Drone, Phaser], then [Drone, Phaser, Shuttle]. The comparison is
     * case-sensitive, so uppercase names sort before lowercase ones.
     */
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
	    // j reaches the item count only when no insertion point was found.
	    if (j >= box.getItemCount()) box.addItem(kindName);
	}
    }
    public int[] getDefaultHitTypes() {
	int hits[] = SSD.getDefaultHits(getBoxType());
	return hits;
    }

    public void itemStateChanged(ItemEvent e) {
	// A change of kind fires both DESELECTED and SELECTED events; reacting only to SELECTED loads
	// the new kind's defaults once. Any list picked earlier through Hit On is lost.
	if (e.getStateChange() == ItemEvent.SELECTED) {
	    hitOn = getDefaultHitTypes();
	}
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getActionCommand().equals(ACTION_DELETE)) {
	    wasDeleted = true;
	    wasCancelled = false;
	    dispose();
	} else if (e.getActionCommand().equals(ACTION_HIT_ON)) {
	    SSDBoxHitOnDlg d = new SSDBoxHitOnDlg(this, hitOn, false);
	    // The edited hit list is kept only when the hit dialog was not cancelled.
	    if (!d.wasCancelled()) {
		hitOn = d.getHitTypes();
	    }
	} else if (e.getActionCommand().equals(ACTION_CANCEL)) {
	    wasCancelled = true;
	    dispose();
	} else if (e.getActionCommand().equals(ACTION_OK)) {
	    // Invalid input keeps the dialog open and changes no box.
	    if (!validated()) return;
	    for (int i = 0; i < boxes.length; i++) {
		boxes[i].setKind(getBoxType());
		boxes[i].setFiringArc(getFiringArc());
		boxes[i].setDesignation(getDesignator());
		boxes[i].setPossibleHits(hitOn);
	    }
	    wasCancelled = false;
	    dispose();
	}
    }
}
