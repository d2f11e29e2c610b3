/*
 * Lets the user enter a damage amount for a freighter and, on OK, marks that many boxes destroyed
 * among those found for hit type 29 across the ship's SSDs. Each SSD gets a fresh change buffer
 * before any box is touched, and afterwards the buffer is handed to the ship's attributes as undo
 * data and reset. The result is sent as plugin messages and an event log entry, and any damage
 * left over is written back into the amount field. Hit allocation is delegated to
 * FreighterDacAllocator through createDACAllocator.
 */
package gub.plugins.game.sfb_cadet;

import gub.board.eventlog.EventLog;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.DACAllocator;
import gub.plugins.game.sfb.DamageDlg;
import gub.plugins.game.sfb.MultiSSD;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FreighterDamageDlg extends DamageDlg implements ActionListener { 
	
	public FreighterDamageDlg(Frame parent, GamePieceAttributes attribs, SFBPlugin plugin) {
		super(parent,attribs,plugin);
		init();		
	}
	
	/**
	 * Builds the amount row and the OK/Cancel row in a vertical panel. It runs from the
	 * constructor after the superclass has set up totalInternals, which this row embeds.
	 */
	protected void init() {
		JPanel pnl = new JPanel();		
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));
		
		JPanel jp_btns = new JPanel();		
		jp_btns.setLayout(new BoxLayout(jp_btns, BoxLayout.X_AXIS));
		jp_btns.add(new JLabel("Amount of Damage:"));
		jp_btns.add(totalInternals);
		jp_btns.add(Box.createHorizontalGlue());
		pnl.add(jp_btns);
		
		jp_btns = new JPanel();
		JButton jb = new JButton("OK");		
		jb.setActionCommand("OK");
		jb.addActionListener(this);
		jb.setDefaultCapable(true);
		// Makes Enter in the dialog trigger OK.
		getRootPane().setDefaultButton(jb);
		jp_btns.setLayout(new BoxLayout(jp_btns, BoxLayout.X_AXIS));
		jp_btns.add(Box.createHorizontalGlue());
		jp_btns.add(jb);
		jp_btns.add(Box.createHorizontalGlue());
		jb = new JButton("Cancel");
		jb.setActionCommand("CANCEL");
		jb.addActionListener(this);
		jp_btns.add(jb);
		jp_btns.add(Box.createHorizontalGlue());
		pnl.add(jp_btns);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnl, BorderLayout.SOUTH);
		pack();
	}
	
	/**
	 * Only "OK" clears cancelled and allocates damage; every other command just closes the dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {			
		if (e.getActionCommand().equals("OK")) { 
			cancelled = false;
			allocateShieldDamage();			
			dispose();			
		} else { 
			dispose();
		}
	}
	
	protected void allocateShieldDamage() {		
		int damage;				
		// An unparsable amount prints the trace and returns before any change buffer is installed,
		// so no undo data is stored.
		try {
			damage = Integer.valueOf(totalInternals.getText().trim()).intValue();			
		} catch (Throwable e) {		
			e.printStackTrace();
			return;
		}
		
		Hashtable ssdHash = getSSDHash();
		Enumeration keys = ssdHash.keys();
		while(keys.hasMoreElements()) {
			SSD s = (SSD)keys.nextElement();
			s.setChangeBuffer(new StringBuffer());
		}
						
		//Find all the shield boxes on the ship.
		SSD.Box[] boxes = MultiSSD.findBoxByHit(getSSDs(), 29, true, true);
		
		// With no matching boxes, the empty buffers are still stored as undo data. The amount
		// field is left unchanged and no message is sent.
		if ((boxes == null) || (boxes.length == 0)) {	
			keys = ssdHash.keys();
			while(keys.hasMoreElements()) {
				SSD ssd = (SSD)keys.nextElement();
				SFBShipGamePieceAttributes attr = (SFBShipGamePieceAttributes)ssdHash.get(ssd);
				attr.setUndoDamage(ssd.getChangeBuffer());				
				ssd.setChangeBuffer(null);
			}
			return;
		}
		
		StringBuffer damageBuffer = new StringBuffer();
		StringBuffer shieldBuffer = new StringBuffer();
		
		int totalDamage = 0;
		int damageAllocated = 0;		
		damageBuffer.append("Damage: ");
		shieldBuffer.append("Remaining Shield: ");
		
		// Each pass takes min(remaining, getNumOfBoxes()) boxes from the current group. For
		// example, damage 7 over two groups of 5 and 4 (one designation each) destroys 5 and then
		// 2, and stops when the allocated total equals 7.
		for (int i =0 ; i < boxes.length; i++) {
			boolean found = false;
			for (String str : boxes[i].getDesignations()) {
				int allocateToShield = damage - damageAllocated;				
				if (allocateToShield > boxes[i].getNumOfBoxes()) {
					allocateToShield = boxes[i].getNumOfBoxes();
				}
				
				// Mark the shield boxes destroyed
				damageAllocated += allocateToShield;					
				for (; allocateToShield > 0; allocateToShield--) {
					boxes[i].markDestroyed();
				}
				
				if (damageAllocated == damage) {
					found = true;
					break;
				}
			}				
			if (found) break;
		}
		
		// Store the undo information and clear the change buffers
		keys = ssdHash.keys();
		while(keys.hasMoreElements()) {
			SSD ssd = (SSD)keys.nextElement();
			SFBShipGamePieceAttributes attr = (SFBShipGamePieceAttributes)ssdHash.get(ssd);
			attr.setUndoDamage(ssd.getChangeBuffer());
			ssd.setChangeBuffer(null);
		}
		
		// Shows the unallocated remainder. For example, damage 10 against 7 available boxes leaves
		// 3.
		totalInternals.setText("" + (damage-damageAllocated));	
		plugin.sendMessage("Allocation of damage for: " + attribs.getLabel(), "Damage Allocation");
		plugin.sendMessage(damageBuffer.toString() + " (Total: " + damage + ")","Damage Allocation");
		plugin.sendMessage(shieldBuffer.toString(), "Damage Allocation");
		
		String str = "Allocation of damage for: " + attribs.getLabel() + "\n";
		str += damageBuffer.toString() + " (Total: " + damage + ")\n";
		str += shieldBuffer.toString();
		
		// Failures while building or adding the log entry are printed and swallowed; the chat
		// messages have already gone out by then.
		try {							
			EventLog.Entry entry = new EventLog.Entry(plugin.getLockEventKey(),
					plugin.getShownEventKey(plugin.getCurrentSegment()), str, true);			
			plugin.getGameController().addLogEntry(entry, true, true);				
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * The allocator works on the same SSDs and ship names as this dialog.
	 */
	public DACAllocator createDACAllocator() {
		return new FreighterDacAllocator(getSSDs(),getSSDShipNames());
	}
	
}
