package gub.plugins.game.sfb_tourn;

import gub.plugins.game.sfb.SSD;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pd.pfranz.util.VectorUtil;

/**
 * Panel that handles doing the first phases of setting up the correct weapons based on the
 * weapons kind string selected.
 */
public class OptionSelectionPanel extends JPanel
	implements ItemListener
{
	//
	// Fields
	//

	// Table of all the option mounts currently represented and their current OptionBox selected.
	// The key is the option mount character (such as 'D' or 'L') and the value is the
	// JComboBox holding the OptionBox for that mount, so the user can change it.
	HashMap optionMounts;

	// Table of all the option mounts currently represented and their current secondary (associated)
	// option mounts. The key is the main option mount (such as 'D') and the value is the associated
	// mounts (such as 'F' or 'G').
	HashMap assocMounts;

	// The OptionSelection currently shown.
	OptionSelection selection;

	boolean processing;

	//
	// Constructor.
	//

	public OptionSelectionPanel()
	{
		assocMounts = new HashMap();
		optionMounts = new HashMap();

		this.setLayout( new FlowLayout( FlowLayout.CENTER ) );
	}

	//
	// Methods
	//

	/**
	 * Call to set the option selection name. This will cause this panel to be created and
	 * set the proper options to match it. Until one of these is set, this panel will be
	 * only a blank area (i.e. a normal scenario).
	 */
	public void setSelectionName( String name )
	{
		Iterator iter;
		JComboBox box;
		selection = OptionSelection.getSelection( name );

		// Detach the old combos before dropping them, so discarded boxes stop calling into this
		// panel.
		iter = optionMounts.values().iterator();
		while (iter.hasNext())
		{
			box = (JComboBox) iter.next();
			box.removeItemListener( this );
		}

		optionMounts.clear();
		this.removeAll();

		if (selection != null)
		{
			Vector mounts;
			JPanel panel;
			int i;

			mounts = selection.getMounts();
			for (i=0; i<mounts.size(); i++)
			{
				panel = new JPanel( new FlowLayout(FlowLayout.CENTER) );
				this.add( panel );

				panel.add( new JLabel("Option Mount "+mounts.elementAt(i)+" : ", JLabel.RIGHT) );

				box = new JComboBox( selection.getOptionBoxesForMount((String) mounts.elementAt(i)) );
				// The trailing "" entry is not an OptionBox, so itemStateChanged ignores it when
				// selected.
				box.addItem( "" );
				panel.add( box );
				optionMounts.put( mounts.elementAt(i), box );
				box.addItemListener( this );
			}
		}

		this.validate();
		this.invalidate();
		this.repaint();
	}

	@Override
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);

		Iterator iter;
		String mount;
		JComboBox optionBox;

		iter = optionMounts.keySet().iterator();
		while (iter.hasNext()) {
			mount = (String) iter.next();
			optionBox = (JComboBox) optionMounts.get(mount);
			optionBox.setEnabled(b);
		}

	}

	/**
	 * Call to actually set the option mounts up on this particular SSD. Assumes it should work
	 * on this SSD based on the information provided when the class was constructed. May mark
	 * boxes on the SSD as destroyed if there is no weapons assigned to that mount.
	 */
	public void setOptionMounts( SSD ssd )
	{
		setOptionMounts(ssd, -1);
	}

	/**
	 * kindForNonPhaser -1 means no override; otherwise non-phaser weapons get that single value as
	 * their possible hits.
	 */
	public void setOptionMounts( SSD ssd, int kindForNonPhaser )
	{
		Iterator iter;
		SSD.Box[] boxes;
		String mount;
		JComboBox optionBox;
		SSD.BoxDefinition def;
		Vector	hits = null;

		if (ssd == null)
		{
			return;
		}

		if (kindForNonPhaser != -1) {
			hits = new Vector();
			hits.addElement(new Integer(kindForNonPhaser));
		}
		iter = optionMounts.keySet().iterator();
		while (iter.hasNext())
		{
			mount = (String) iter.next();
			optionBox = (JComboBox) optionMounts.get(mount);

			// Only the first box that matches the designation is filled or destroyed.
			boxes = ssd.findBoxByDesignation( -1, mount );
			if ((boxes == null) || (boxes.length == 0))
			{continue;}

			// A disabled combo is a mount taken by another option's associated mounts, and a blank
			// entry has no weapon, so its SSD box is marked destroyed.
			if (optionBox.isEnabled() && (optionBox.getSelectedItem() instanceof OptionSelection.OptionBox))
			{
				OptionSelection.OptionBox box;

				box = (OptionSelection.OptionBox) optionBox.getSelectedItem();
				box.copyMount( boxes[0] );
				if (kindForNonPhaser != -1) {
					def = SSD.getBoxDefinition(box.getKind());
					if (def != null && !def.isPhaser())
						boxes[0].setPossibleHits(hits);
				}
				box = null;
			}
			else
			{
				boxes[0].markDestroyed();
			}
		}
	}

	public String getOptionString()
	{
		OptionSelection.OptionBox box;
		JComboBox optionBox;
		String result;
		Iterator iter;
		String mount;

		result = "";
		// Keys are sorted so the string does not depend on HashMap order; disabled mounts add
		// nothing.
		iter = VectorUtil.getSortedStringValues(optionMounts.keySet().iterator()).iterator();
		while (iter.hasNext())
		{
			mount = (String) iter.next();
			optionBox = (JComboBox) optionMounts.get(mount);
			if (optionBox.isEnabled() && (optionBox.getSelectedItem() instanceof OptionSelection.OptionBox))
			{
				box = (OptionSelection.OptionBox) optionBox.getSelectedItem();
				result += OptionSelection.getAbbreviation( box.getKind() );
			}
		}

		return result;
	}

	/**
	 * Event handler for the OptionBoxes. If they make an OptionBox for a main mount,
	 * leave the box alone. For an associated mount, set the OptionBox to null and mark it
	 * as inactive.
	 */
	public void itemStateChanged( ItemEvent e )
	{
		JComboBox box;
		OptionSelection.OptionBox option;
		OptionSelection.OptionBox selectedOption;
		String mount;
		String oldAssoc;
		String main;
		Iterator iter;
		JComboBox optionBox;

		box = (JComboBox) e.getSource();
		// Placeholder "" entries are skipped. Swing calls this for both deselect and select, and
		// each call works from the current selection.
		if (!(box.getSelectedItem() instanceof OptionSelection.OptionBox))
		{return;}

		option = (OptionSelection.OptionBox) box.getSelectedItem();
		main = option.getMainOptionMount();
		oldAssoc = (String) assocMounts.get( main );
		// Keep this main mount's previous span, so mounts it had claimed can be re-enabled.
		// Choosing "DF" and then "D" re-enables F.
		assocMounts.put( main, option.getOptionMount() );

		iter = optionMounts.keySet().iterator();
		while (iter.hasNext())
		{
			mount = (String) iter.next();
			optionBox = (JComboBox) optionMounts.get(mount);
			selectedOption = (optionBox.getSelectedItem() instanceof OptionSelection.OptionBox)
				? (OptionSelection.OptionBox) optionBox.getSelectedItem() : null;

			// The associated test must come first, because usesMount is also true for associated
			// mounts.
			if (option.isAssociatedMount(mount))
			{
				optionBox.setEnabled( false );
				// Changing the selection here can re-enter this handler for that combo.
				optionBox.setSelectedIndex( 0 );
			}
			else
			if (option.usesMount(mount))
			{
				optionBox.setEnabled( true );
			}
			else
			if ((oldAssoc != null) && (oldAssoc.indexOf(mount) > 0))
			{
				optionBox.setEnabled(true);
			}
		}
	}
}
