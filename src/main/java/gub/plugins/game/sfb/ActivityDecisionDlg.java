/*
 * Runs a non-modal dialog where the player picks an impulse segment from a list, writes orders and
 * may attach an impulse action. init builds the segment list, an optional quick-impulse combo and
 * the action chooser. Choosing in actionChoice swaps in the action's own input panel through
 * setCurrentAction. On OK the action is validated and saved first; only then are the dialog bounds
 * and the segment stored in the board attributes, the messages sent and the action executed.
 * Cancel just disposes.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.plugins.game.sfb.iaction.FireWeaponsAction;
import gub.plugins.game.sfb.iaction.ImpulseAction;
import gub.plugins.game.sfb.iaction.LaunchShuttlesAction;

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
  /**
   * Starts as the current segment passed in and changes only through the list selection. OK
   * announces it even when no row was ever selected.
   */
  protected String activitySegment;
  /**
   * The action shown when the dialog opens; null selects No Impulse Action.
   */
  protected ImpulseAction initialAction;
  protected ImpulseAction currentAction;
  protected JTextArea activityOrders = new JTextArea(6, 40);
  protected JComboBox quickImpulse;
  /** The impulse action to give with the orders: none, fire weapons or launch shuttles. */
  protected JComboBox actionChoice = new JComboBox(new String[] {NO_ACTION, FIRE_ACTION, LAUNCH_ACTION});
  protected JPanel actionPanel = new JPanel(new BorderLayout());
  /**
   * The input panel built by currentAction's getUI. OK hands it back to that same action to
   * validate and save, so the two must always be replaced together.
   */
  protected JComponent actionComp;
  public static final String NO_ACTION = "No Impulse Action";
  public static final String FIRE_ACTION = "Fire Weapons";
  public static final String LAUNCH_ACTION = "Launch Shuttles";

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
    // The base class returns null, so the quick-impulse combo appears only in subclasses that
    // override createQuickImpulseModel.
    if (model != null) {
      quickImpulse = new JComboBox(model);
      quickImpulse.addItemListener(this);
      panel.add(quickImpulse, BorderLayout.SOUTH);
    }
    actionChoice.addItemListener(this);
    actionPanel.add(actionChoice, BorderLayout.NORTH);
    setCurrentAction(initialAction);
    JPanel main = new JPanel(new BorderLayout());
    main.add(panel, BorderLayout.NORTH);
    main.add(actionPanel, BorderLayout.CENTER);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(main, BorderLayout.CENTER);
    getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
  }

  /**
   * A list of the segments of the list.
   */
  protected JComponent createSegmentSelector()
  {
    JList list = new JList(ImpulseSegment.getImpulseSegmentLeafs(listName).toArray());
    list.addListSelectionListener(e -> {
      // Clearing the selection gives null and keeps the last chosen segment.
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

  /**
   * Shows the action's own input below the orders, or none.
   */
  protected void setCurrentAction(ImpulseAction action)
  {
    // currentAction is assigned before the combo is changed because setSelectedItem fires
    // itemStateChanged. That handler must already see the new action; otherwise it would replace
    // the action with a fresh one.
    currentAction = action;
    if (actionComp != null)
      actionPanel.remove(actionComp);
    actionComp = null;
    // Example: a LaunchShuttlesAction maps to LAUNCH_ACTION; null, or any action of another type,
    // maps to NO_ACTION.
    String choice = action instanceof FireWeaponsAction ? FIRE_ACTION : action instanceof LaunchShuttlesAction ? LAUNCH_ACTION : NO_ACTION;
    if (!choice.equals(actionChoice.getSelectedItem()))
      actionChoice.setSelectedItem(choice);
    if (action != null) {
      actionComp = action.getUI((SFBGameBoardController)plugin.getGameController());
      actionPanel.add(actionComp, BorderLayout.CENTER);
    }
    // Before the dialog is visible, show() does the sizing itself.
    if (isVisible())
      pack();
  }

  /**
   * At the bounds the dialog had when last closed with OK, else packed and centred.
   */
  public void show()
  {
    // These bounds are written only by actionPerformed on OK.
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
    // Deselection events of the previous item are dropped, and so are events from quickImpulse,
    // which is also registered with this listener.
    if (e.getSource() != actionChoice || e.getStateChange() != ItemEvent.SELECTED)
      return;
    // A fresh action is built only when the kind changes, so reselecting the current kind keeps
    // what was already entered.
    if (FIRE_ACTION.equals(e.getItem()) && !(currentAction instanceof FireWeaponsAction))
      setCurrentAction(new FireWeaponsAction());
    else if (LAUNCH_ACTION.equals(e.getItem()) && !(currentAction instanceof LaunchShuttlesAction))
      setCurrentAction(new LaunchShuttlesAction());
    else if (NO_ACTION.equals(e.getItem()) && currentAction != null)
      setCurrentAction(null);
  }

  public void actionPerformed(ActionEvent e)
  {
    if ("OK".equals(e.getActionCommand())) {
      SFBGameBoardController gc = (SFBGameBoardController)plugin.getGameController();
      ImpulseAction.TextOrder order = null;
      if (currentAction != null) {
        // A failed validation returns before anything is stored or sent and leaves the dialog
        // open.
        if (!currentAction.validate(gc, actionComp))
          return;
        order = currentAction.save(gc, actionComp, true);
      }
      SFBGameBoardAttributes attribs = (SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject();
      // Bounds and segment are stored only on OK; Cancel keeps the previous ones.
      attribs.setActivityDlgBounds(getBounds());
      attribs.setLastSegment(activitySegment);
      plugin.sendMessage(GUB.getGUB().getUserName() + " activity at " + activitySegment + ": " + activityOrders.getText(),
                         SFBPlugin.ACTIVITY_STYLE);
      // the summary goes to every player, the details to this one only
      if (order != null) {
        if (order.getSummary().trim().length() > 0)
          plugin.sendMessage(order.getSummary().trim(), SFBPlugin.ACTIVITY_STYLE);
        if (order.getDetails().trim().length() > 0)
          plugin.echoMessage(order.getDetails().trim(), SFBPlugin.ACTIVITY_STYLE);
        ((SFBGameBoard)plugin.getGameBoard()).setMyImpulseAction(currentAction);
        currentAction.execute(gc);
      }
      dispose();
    } else if ("CANCEL".equals(e.getActionCommand())) {
      dispose();
    }
  }
}
