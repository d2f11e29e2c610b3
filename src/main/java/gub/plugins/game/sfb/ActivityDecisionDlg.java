package gub.plugins.game.sfb;

import gub.GUB;
import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * "Activity Decision": the player picks the impulse segment where activity occurs and writes the
 * orders. OK announces the segment and the orders in the chat and keeps the segment as the
 * board's last segment.
 */
public class ActivityDecisionDlg extends JDialog implements ItemListener, ActionListener
{
  protected SFBPlugin plugin;
  protected String listName;
  protected String lastSegment;
  protected String activitySegment;
  protected ImpulseAction initialAction;
  protected ImpulseAction currentAction;
  protected JTextArea activityOrders = new JTextArea(6, 40);
  protected JComboBox quickImpulse;

  public ActivityDecisionDlg(SFBPlugin plugin, String listName, String lastSegment, ImpulseAction action, String currentSegment)
  {
    super(GUB.getGUB().getUI().getGameFrame(plugin), "Activity Decision", false);
    this.plugin = plugin;
    this.listName = listName;
    this.lastSegment = lastSegment;
    this.initialAction = action;
    this.activitySegment = currentSegment;
    init();
  }

  protected void init()
  {
    JPanel panel = createTextOrderPanel(createSegmentSelector(), new JScrollPane(activityOrders));
    ComboBoxModel model = createQuickImpulseModel();
    if (model != null) {
      quickImpulse = new JComboBox(model);
      quickImpulse.addItemListener(this);
      panel.add(quickImpulse, BorderLayout.SOUTH);
    }
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
  }

  /**
   * A list of the segments of the list.
   */
  protected JComponent createSegmentSelector()
  {
    JList list = new JList(ImpulseSegment.getImpulseSegmentLeafs(listName).toArray());
    list.addListSelectionListener(e -> {
      if (list.getSelectedValue() != null)
        setActivitySegment(((ImpulseSegment)list.getSelectedValue()).getKey());
    });
    return new JScrollPane(list);
  }

  protected JPanel createTextOrderPanel(JComponent segSelector, JComponent orderPanel)
  {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(segSelector, BorderLayout.WEST);
    panel.add(orderPanel, BorderLayout.CENTER);
    return panel;
  }

  /**
   * The impulses of the turn to jump to, or null for none.
   */
  protected ComboBoxModel createQuickImpulseModel()
  {
    return null;
  }

  protected String getActivitySegment()
  {
    return activitySegment;
  }

  protected void setActivitySegment(String seg)
  {
    activitySegment = seg;
  }

  protected void setCurrentAction(ImpulseAction action)
  {
    currentAction = action;
  }

  /**
   * At the bounds the dialog had when last closed with OK, else packed and centred.
   */
  public void show()
  {
    Rectangle bounds = ((SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).getActivityDlgBounds();
    if (bounds != null) {
      setBounds(bounds);
    }
    else {
      pack();
      UIUtils.centerDialog(this);
    }
    super.show();
  }

  public void itemStateChanged(ItemEvent e)
  {
  }

  public void actionPerformed(ActionEvent e)
  {
    if ("OK".equals(e.getActionCommand())) {
      SFBGameBoardAttributes attribs = (SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject();
      attribs.setActivityDlgBounds(getBounds());
      attribs.setLastSegment(activitySegment);
      plugin.sendMessage(GUB.getGUB().getUserName() + " activity at " + activitySegment + ": " + activityOrders.getText(),
                         SFBPlugin.ACTIVITY_STYLE);
      dispose();
    } else if ("CANCEL".equals(e.getActionCommand())) {
      dispose();
    }
  }
}
