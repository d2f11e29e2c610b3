/*
 * Holds the state that damage allocation dialogs share: the SSD taken from the piece's "SSD"
 * attribute, the attributes, the plugin and a field for total internals. Subclasses supply the
 * directed targeting mode. createDACAllocator picks the allocator class from the piece's DAC file
 * name and resolves its path through the plugin.
 */
package gub.plugins.game.fc;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * Base damage allocation dialog.
 * 
 */
public abstract class DamageDlg extends JDialog {
	protected boolean cancelled = true; // if still true at the end, then
										// cancelled out of dlg

	protected SSD ssd; // reference to select SSD

	protected GamePieceAttributes attribs; // ref to gp attribs

	protected FCPlugin plugin; // ref to plugin

	protected JTextField totalInternals = new JTextField(5);

	/**
	 * Listed in the same order as DACAllocator's DT_NONE, DT_WEAPONS and DT_POWER values 0, 1 and
	 * 2.
	 */
	public static final String[] directedModes = { "Normal", "Target Weapons", "Target Power" };

	public DamageDlg(Frame frame, GamePieceAttributes attribs, FCPlugin plugin) {
		super(frame, "Damage Allocation", true);

		this.ssd = (SSD) attribs.getAttribute("SSD");
		this.attribs = attribs;
		this.plugin = plugin;
	}

	public int getTotalInternals() {
		String str = totalInternals.getText();

		// Checked before parsing, so a cancelled dialog reports 0 even if a number was typed.
		// Empty or non-numeric text also yields 0.
		if (cancelled)
			return (0);

		if (str == null || str.length() == 0)
			return (0);
		else {
			try {
				return (Integer.valueOf(str).intValue());
			} catch (Throwable e) {
			}
			; // handled below
		}

		return (0);
	}

	public boolean isLeakDamage() {
		return false;
	}

	public boolean wasCancelled() {
		return (cancelled);
	}

	public SSD getSSD() {
		return (ssd);
	}

	public String getShipName() {
		return (attribs.getLabel());
	}

	protected abstract int getDirectedTargetting();

	public DACAllocator createDACAllocator() {
		String dacFile = ((FCShipGamePieceAttributes) attribs).getDACFile();

		// The dragon table gets its own allocator, built without a directed targeting mode. Every
		// other file name uses the standard allocator with the subclass's mode.
		if ("dragon_dac.table".equals(dacFile)) {
			return new DragonDacAllocator(plugin.getDACFilePath(dacFile), 
					getSSD(), getShipName());
		}

		// every thing else defaults to normal
		return new DACAllocator(plugin.getDACFilePath(dacFile), 
				getSSD(), getShipName(), getDirectedTargetting());
	}

}
