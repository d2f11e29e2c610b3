/*
 * Shows a non-modal picker for a box type, chosen from the strings the caller passes in, and a
 * weapon number from 0 to 20. The constructor builds the controls, restores saved window bounds
 * and shows the dialog, so it appears as soon as it is created. The caller then reads the
 * selections through the getters and calls savePosition to store the bounds under the same key
 * that init restores from.
 */
package gub.plugins.game.fc.tools;

import gub.Util;
import gub.plugins.game.fc.SSD;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BoxTypeListDlg extends JDialog  {
    JComboBox   boxType;
    JComboBox   weaponNum;
    JTextField   firingArc;

    /**
     * Each index holds its own number as text, so getWeaponNum can return the selected index
     * directly: picking "7" gives index 7.
     */
    static String[] numbers = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
				"20" };

    public BoxTypeListDlg(Frame frame, String[] values) {
	super(frame, "Type Of Box", false);
	init(values);
    }
    /**
     * toArray into a String[] needs every element to be a String, or it throws
     * ArrayStoreException.
     */
    public BoxTypeListDlg(Frame frame, ArrayList values) {
	super(frame, "Type Of Box", false);
	String[] strvalues = new String[values.size()];
   	values.toArray( strvalues );
	init(strvalues);
    }
    protected void init(String[] values) {
	String label;

	weaponNum = new JComboBox(numbers);
	firingArc = new JTextField();

	getContentPane().setLayout( new BorderLayout() );
	boxType= new JComboBox(values);
	getContentPane().add(boxType, BorderLayout.NORTH );

	JPanel p;
	p = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
	label = "Weapon Number: ";
	JLabel l = new JLabel(label);
	l.setLabelFor( weaponNum );
	l.setDisplayedMnemonic( KeyEvent.VK_W );
	p.add(l);
	p.add(weaponNum);
	getContentPane().add(p, BorderLayout.SOUTH );

	// The firing arc panel is built but not added to the dialog.
	p = new JPanel( new BorderLayout() );
	label = "Fiting Arc:";
	l = new JLabel(label);
	l.setLabelFor( firingArc );
	l.setDisplayedMnemonic( KeyEvent.VK_F );
	p.add(l, BorderLayout.WEST);
	p.add(firingArc, BorderLayout.CENTER);

	pack();
	// Runs after pack so any saved bounds replace the packed size.
	Util.restoreWindowBounds(this, "FCFighterDefinitionToolWin.BoxTypeList");
	show();
    }

    
    public void savePosition() {
	Util.saveWindowBounds(this, "FCFighterDefinitionToolWin.BoxTypeList");	
    }

    public String getCurrentBoxType() {
	return (String) boxType.getSelectedItem();
    }
    public int getFiringArc() {
	return SSD.convertStringToFiringArc(firingArc.getText());
    }
    public short getWeaponNum() {
	// getSelectedIndex is -1 when nothing is selected, so this returns -1 then.
	return (short) weaponNum.getSelectedIndex();
    }

}
