/*
 * Lets the user pick hit types for an SSD box from every id SSD names, in a modal dialog that runs
 * inside its constructor. Because show blocks until OK or Cancel disposes the window, the caller
 * reads wasCancelled and getHitTypes after the constructor returns. In single-hit mode each
 * checkbox reports to actionPerformed, which clears the others whenever one is checked.
 */
package gub.plugins.game.fc.tools;

import gub.plugins.game.fc.SSD;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Modal check list of the hit types a box can take.
 */
public class SSDBoxHitOnDlg extends JDialog implements ActionListener {

    JCheckBox[] checks;
    int[] hitTypes;
    boolean singleHit;
    /**
     * Starts true, so closing the window any way other than OK reports a cancel.
     */
    boolean wasCancelled = true;

    /**
     * hitOn are the hit types checked at the start; with singleHit only one may be checked.
     */
    public SSDBoxHitOnDlg(JDialog owner, int[] hitOn, boolean singleHit) {
	super(owner, "Hit On", true);
	this.singleHit = singleHit;
	init(hitOn);
	pack();
	UIUtils.centerDialog(this);
	show();
    }

    protected void init(int[] hitOn) {
	Vector ids = new Vector();
	// Ids 0 to 99 are scanned, and an id whose name is just its own digits is left out. So
	// hitTypes and checks hold only the named ids, in ascending order.
	for (int id = 0; id < 100; id++) {
	    if (!SSD.getHitTypeName(id).equals("" + id))
		ids.addElement(new Integer(id));
	}
	hitTypes = new int[ids.size()];
	checks = new JCheckBox[ids.size()];
	JPanel p = new JPanel(new GridLayout(0, 2));
	for (int i = 0; i < hitTypes.length; i++) {
	    hitTypes[i] = ((Integer)ids.elementAt(i)).intValue();
	    checks[i] = new JCheckBox(SSD.getHitTypeName(hitTypes[i]) + " (" + hitTypes[i] + ")");
	    // Every listed id in hitOn starts checked, several at once even with singleHit; ids that
	    // are not listed are dropped.
	    if (hitOn != null) {
		for (int j = 0; j < hitOn.length; j++) {
		    if (hitOn[j] == hitTypes[i])
			checks[i].setSelected(true);
		}
	    }
	    if (singleHit)
		checks[i].addActionListener(this);
	    p.add(checks[i]);
	}
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(new JScrollPane(p), BorderLayout.CENTER);
	getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
    }

    public boolean wasCancelled() {
	return wasCancelled;
    }

    /** The checked hit types, in hit type order. */
    public int[] getHitTypes() {
	// The result follows checkbox order, so hitOn {7,3} comes back as {3,7} if both are listed and
	// left checked.
	Vector vec = new Vector();
	for (int i = 0; i < checks.length; i++) {
	    if (checks[i].isSelected())
		vec.addElement(new Integer(hitTypes[i]));
	}
	int[] result = new int[vec.size()];
	for (int i = 0; i < result.length; i++)
	    result[i] = ((Integer)vec.elementAt(i)).intValue();
	return result;
    }

    public void actionPerformed(ActionEvent e) {
	if ("OK".equals(e.getActionCommand())) {
	    wasCancelled = false;
	    dispose();
	} else if ("CANCEL".equals(e.getActionCommand())) {
	    dispose();
	} else if (e.getSource() instanceof JCheckBox && ((JCheckBox)e.getSource()).isSelected()) {
	    for (int i = 0; i < checks.length; i++) {
		if (checks[i] != e.getSource())
		    checks[i].setSelected(false);
	    }
	}
    }
}
