/*
 * Runs a modal dialog that takes a number of internals and optional rolls, then on OK places the
 * damage with the DACAllocator from createDACAllocator. allocateDamage gives each SSD a fresh
 * change buffer and feeds rolls to the allocator, which reports every hit back through
 * hitAllocated into report. Afterwards each buffer becomes the undo data of its ship's attributes,
 * and the summary and report are sent and logged. getSSDs, getSSDHash and getSSDShipNames describe
 * the ships involved, so subclasses can widen the set.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.Util;
import gub.board.eventlog.EventLog;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.StringSplitter;

/**
 * "Damage Allocation": internals to a ship placed by its damage allocation chart. The rolls may
 * be given (one per internal, a list repeats its last roll), otherwise two dice are rolled for
 * each. The boxes destroyed are kept as the ship's undo data and announced. Subclasses build
 * their own form in their init.
 */
public class DamageDlg extends JDialog implements ActionListener, DACAllocator.DamageListener
{
  /** Stays true unless OK placed the damage. */
  protected boolean cancelled = true;
  protected GamePieceAttributes attribs;
  protected SFBPlugin plugin;
  protected JTextField totalInternals = new JTextField(5);
  protected JTextField rolls = new JTextField(10);
  /**
   * Collected by hitAllocated as comma-separated "roll: label" pairs.
   */
  StringBuffer report = new StringBuffer();

  public DamageDlg(Frame parent, GamePieceAttributes attribs, SFBPlugin plugin)
  {
    super(parent, "Damage Allocation", true);
    this.attribs = attribs;
    this.plugin = plugin;
  }

  /** The dialog with the chart's own form, ready to show. */
  public static DamageDlg createDamageDlg(Frame parent, GamePieceAttributes attribs, SFBPlugin plugin)
  {
    DamageDlg dlg = new DamageDlg(parent, attribs, plugin);
    dlg.init();
    return dlg;
  }

  protected void init()
  {
    JPanel fields = new JPanel(new GridLayout(2, 2));
    fields.add(new JLabel("Number of Internals:"));
    fields.add(totalInternals);
    fields.add(new JLabel("DAC Rolls (empty: roll the dice):"));
    fields.add(rolls);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(fields, BorderLayout.CENTER);
    getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
    pack();
  }

  /** The SSD of the ship and the ship's attributes. */
  public Hashtable getSSDHash()
  {
    Hashtable hash = new Hashtable();
    // Keyed by the same SSD object that getSSDs returns, so allocateDamage can find each ship's
    // attributes from its SSD.
    hash.put(attribs.getAttribute("SSD"), attribs);
    return hash;
  }

  /** The SSD of the ship and the ship's name. */
  public Hashtable getSSDShipNames()
  {
    Hashtable hash = new Hashtable();
    hash.put(attribs.getAttribute("SSD"), attribs.getLabel());
    return hash;
  }

  public Vector getSSDs()
  {
    Vector vec = new Vector();
    vec.addElement(attribs.getAttribute("SSD"));
    return vec;
  }

  public DACAllocator createDACAllocator()
  {
    return new DACAllocator(Util.getFullPath(plugin.getPluginDir(), "dac.table", GUB.loadFilesAsResource()), getSSDs(), getSSDShipNames());
  }

  public boolean wasCancelled()
  {
    return cancelled;
  }

  public void actionPerformed(ActionEvent e)
  {
    if ("OK".equals(e.getActionCommand())) {
      int internals;
      try {
        internals = Integer.parseInt(totalInternals.getText().trim());
        Vector given = StringSplitter.splitString(rolls.getText().trim(), ",");
        // Only the rolls that will be used are checked; a bad count or roll returns and leaves the
        // dialog open. Example: 3 internals with "5,x" fails on x.
        for (int i = 0; i < Math.min(internals, given.size()); i++) {
          String str = ((String)given.elementAt(i)).trim();
          if (str.length() > 0)
            Integer.parseInt(str);
        }
      }
      catch (NumberFormatException ex) {
        return;
      }
      // The dialog is closed before the damage is placed; any hit-selection dialogs the chart
      // opens use the owner frame as parent.
      cancelled = false;
      dispose();
      allocateDamage(internals);
    }
    else if ("CANCEL".equals(e.getActionCommand())) {
      dispose();
    }
  }

  /**
   * Each internal takes its roll; the chart stops when a roll finds nothing left to hit.
   */
  protected void allocateDamage(int internals)
  {
    Vector given = StringSplitter.splitString(rolls.getText().trim(), ",");
    Vector ssds = getSSDs();
    // Each SSD records its changes into a fresh buffer during allocation, and that buffer later
    // becomes the undo data.
    for (int i = 0; i < ssds.size(); i++)
      ((SSD)ssds.elementAt(i)).setChangeBuffer(new StringBuffer());
    DACAllocator dac = createDACAllocator();
    dac.setFrame((Frame)getOwner());
    dac.addDamageListener(this);
    int placed = 0;
    for (int i = 0; i < internals; i++) {
      int roll;
      // Example: rolls "8,5" with four internals give 8, 5, 5, 5, since a short list repeats its
      // last entry. An empty field rolls two dice for every internal.
      String str = given.size() == 0 ? "" : ((String)given.elementAt(Math.min(i, given.size() - 1))).trim();
      if (str.length() > 0)
        roll = Integer.parseInt(str);
      else {
        int[] dice = Util.rollDice(2, 6);
        roll = dice[0] + dice[1];
      }
      // The first roll that finds nothing left stops all further internals, so placed can be lower
      // than internals.
      if (!dac.allocateHit(roll))
        break;
      placed++;
    }
    // Each SSD needs its ship's SFBShipGamePieceAttributes in getSSDHash, since the loop casts
    // what it finds.
    Hashtable hash = getSSDHash();
    for (int i = 0; i < ssds.size(); i++) {
      SSD ssd = (SSD)ssds.elementAt(i);
      SFBShipGamePieceAttributes attr = (SFBShipGamePieceAttributes)hash.get(ssd);
      attr.setUndoDamage(ssd.getChangeBuffer());
      ssd.setChangeBuffer(null);
      attr.setAttribute("SSD", ssd);
    }
    String str = "Allocation of damage for: " + attribs.getLabel() + " (" + placed + " of " + internals + " internals)";
    plugin.sendMessage(str, "Damage Allocation");
    plugin.sendMessage(report.toString(), "Damage Allocation");
    // A log failure is only printed; the chat messages have already gone out.
    try {
      EventLog.Entry entry = new EventLog.Entry(plugin.getLockEventKey(), plugin.getShownEventKey(plugin.getCurrentSegment()),
                                                str + "\n" + report, true);
      plugin.getGameController().addLogEntry(entry, true, true);
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public void hitAllocated(int roll, int hit, int offset, SSD.Box box)
  {
    if (report.length() > 0)
      report.append(", ");
    // Offset -1 names the box by its label; otherwise the label is rebuilt from the designation at
    // that offset.
    String label = offset < 0 ? box.getLabel() : SSD.getLabel(box.getKind(), box.getDesignation(offset), box.getFiringArc());
    report.append(roll).append(": ").append(label);
  }
}
