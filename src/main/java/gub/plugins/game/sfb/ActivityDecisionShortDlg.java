/*
 * Supplies the segment chooser for a short form of the activity decision dialog: a combo box
 * holding a placeholder entry keyed "0" followed by the impulse segment leaves for the list name,
 * stacked above the order panel under a prompt label. Choosing an entry passes its key to
 * setActivitySegment, and setActivitySegment in turn moves the combo box to the matching entry,
 * falling back to the placeholder when the key is unknown. show uses the bounds stored in the
 * board attributes if there are any, otherwise packs and centers, then queues the initial
 * selection, action and focus work on the event thread.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import pd.sgbeal.ui.UIUtils;

public class ActivityDecisionShortDlg extends ActivityDecisionDlg implements
   ItemListener
  {
  protected JComboBox segments;

  public ActivityDecisionShortDlg(SFBPlugin plugin, String listName,
	 String lastSegment, ImpulseAction action, String currentSegment)
	{
	super(plugin, listName, lastSegment, action, currentSegment);
	}

  protected JComponent createSegmentSelector()
    {
    Vector list = new Vector();
    // The placeholder sits at index 0, which show and setActivitySegment fall back to when a key
    // has no match.
    list.add(new ImpulseSegment("0", "Select segment"));
    list.addAll(ImpulseSegment.getImpulseSegmentLeafs(listName));
    segments = new JComboBox(list);
    segments.addItemListener(this);
    return segments;
    }

  protected JPanel createTextOrderPanel(JComponent segSelector,
	 JComponent orderPanel)
    {
    JPanel selPanel = new JPanel(new BorderLayout());

    JPanel panel3 = new JPanel(new BorderLayout());
    panel3.add(segSelector, BorderLayout.NORTH);
    panel3.add(orderPanel, BorderLayout.CENTER);

    selPanel.add(new JLabel("Select the impulse segment where activity occurs: "), BorderLayout.NORTH);
    selPanel.add(panel3, BorderLayout.CENTER);
    return selPanel;
    }
  
  public void show()
  {
    if(((SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).getActivityDlgBounds() != null)
    {
      setBounds(((SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).getActivityDlgBounds());      
    }
    else
    {
      pack();
      UIUtils.centerFrame(this);
    }
    
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        // Deferred with invokeLater so the selection and focus happen after super.show() displays
        // the dialog; a null or unmatched segment resets the box to the placeholder and stores its
        // key.
        ImpulseSegment seg = findKey(getActivitySegment());
        if (seg == null)
        {
          segments.setSelectedIndex(0);
          setActivitySegment(((ImpulseSegment)segments.getItemAt(0)).getKey());
        } 
        else
        {
          segments.setSelectedItem(seg);
        }
        
        if(initialAction != null)
          setCurrentAction(initialAction);
        
        activityOrders.requestFocus();
        activityOrders.selectAll();
      }
    });
    

    super.show();
  }

  protected ImpulseSegment findKey(String key)
    {
    if (key == null)
      return null;

    // Linear scan comparing keys with equals; a null key or no match returns null.
    for (int i = 0; i < segments.getItemCount(); i++)
      {
      ImpulseSegment impSegment = (ImpulseSegment) segments.getItemAt(i);
      if (key.equals(impSegment.getKey()))
        return impSegment;
      }

    return null;
    }

  protected ComboBoxModel createQuickImpulseModel()
    {
    // a short dialog has no quick impulse model
    return null;
    }

  protected void setActivitySegment(String seg)
    {
    super.setActivitySegment(seg);

    // Keeps the combo box in step with the stored segment; setSelectedItem is skipped when the
    // item is already selected, so the itemStateChanged and setActivitySegment cycle stops after
    // one round.
    ImpulseSegment segment = findKey(seg);
    if (segment == null)
      {
      // Unknown key: fall back to the placeholder and store its key; the recursive call then finds
      // the placeholder by its key and ends there.
      segments.setSelectedIndex(0);
      setActivitySegment(((ImpulseSegment) segments.getModel().getElementAt(
         0)).getKey());
      }
    else if (segment != segments.getSelectedItem())
      {
      segments.setSelectedItem(segment);
      }

    }

  // ItemListener

  public void itemStateChanged(ItemEvent e)
    {
    // Only SELECTED events from the segment box are handled here; the paired DESELECTED event and
    // events from other components go to the superclass.
    if (e.getSource() == segments && e.getStateChange() == ItemEvent.SELECTED)
      {
      ImpulseSegment impSegment = (ImpulseSegment) segments.getSelectedItem();
      setActivitySegment(impSegment.getKey());
      }
    else
      {
      super.itemStateChanged(e);
      }

    }

  }
