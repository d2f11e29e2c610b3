/*
 * A modal dialog that asks whether to undo all of a ship piece's last volley or only its last N
 * hits. The constructor stores the piece and controller, then `init` builds the controls and shows
 * the dialog. Because the dialog is modal, the constructor returns only after OK or Cancel
 * disposes it. The caller then reads `wasCancelled` and `getUndoDamage`, where -1 means the whole
 * volley. The partial choice is disabled when the piece's attached priority list holds more than
 * one entry.
 */
package gub.plugins.game.fc;

import gub.GameController;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class SelectUndoDamageDlg extends JDialog
   implements ActionListener, ItemListener
{

   GameController gc;
   FCShipGamePiece gp;
   ButtonGroup radioGroup;
   JComboBox undo;
   JRadioButton allBtn = new JRadioButton("All of the Last Volley.");
   JRadioButton selectBtn = new JRadioButton("Part of the Last Volley.");
   /**
    * Starts true, so a dialog closed any way other than OK reports a cancel.
    */
   boolean cancelled = true;
   /**
    * Only set on OK: -1 means all of the last volley, otherwise the number of hits picked in the
    * combo box.
    */
   int undoDamage;

   public SelectUndoDamageDlg(Frame frame, String title, FCShipGamePiece gp, GameController gc)
   {
      super(frame, title, true);
      this.gp = gp;
      this.gc = gc;
      // `init` ends with `show()`, so on a modal dialog this call blocks until `actionPerformed`
      // disposes it.
      init();
   }

   protected void init()
   {
      JPanel panel;
      JPanel wrapperPanel;
      JPanel radioPanel;
      int count, i;
      Vector vec, priority;

      priority = gp.getAttachedPriority();

      radioGroup = new ButtonGroup();
      radioGroup.add(allBtn);
      radioGroup.add(selectBtn);

      // "All" is the default, so pressing OK straight away undoes the whole volley.
      radioGroup.setSelected(allBtn.getModel(), true);

      // With more than one attached priority entry, only undoing the whole volley is offered.
      if (priority.size() > 1)
         selectBtn.setEnabled(false);

      panel = new JPanel();

      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

      panel.add(selectBtn);

      wrapperPanel = new JPanel(new BorderLayout());

      wrapperPanel.add(allBtn, BorderLayout.WEST);

      vec = new Vector();

      count = gp.getUndoDamageCount();

      // Items run "0" to "count", so a combo index equals a hit count; e.g. count 3 gives 0,1,2,3.
      for (i = 0; i <= count; i++)
         vec.addElement("" + i);

      undo = new JComboBox(vec);

      // Preselects the largest count, which is every recorded hit.
      undo.setSelectedIndex(count);

      // The listener is attached only when the combo is usable; picking a count then switches the
      // radio to "Part".
      if (priority.size() > 1)
         undo.setEnabled(false);

      else
         undo.addItemListener(this);

      panel.add(new JLabel("Undo the Last "));
      panel.add(undo);
      panel.add(new JLabel(" Hits"));


      radioPanel = new JPanel();

      radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));

      radioPanel.add(wrapperPanel);

      wrapperPanel  = new JPanel(new BorderLayout());

      wrapperPanel.add(panel, BorderLayout.WEST);

      radioPanel.add(panel);


      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(radioPanel, BorderLayout.NORTH);

      // `actionPerformed` treats the command "CANCEL" as cancel and any other command from these
      // buttons as OK.
      getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
      pack();
      pd.sgbeal.ui.UIUtils.centerDialog(this);
      show();
   }
   /**
    * @param e java.awt.event.ItemEvent
    */
   public void itemStateChanged(ItemEvent e)
   {
      // Any change of the hit count implies a partial undo, so the "Part" radio is selected to
      // match.
      radioGroup.setSelected(selectBtn.getModel(), true);
   }

   public void actionPerformed(ActionEvent ae)
   {
      if (ae.getActionCommand().equals("CANCEL"))
         dispose();

      else
      {
         cancelled = false;

         // -1 marks "all"; otherwise the selected index is the hit count, because the items start
         // at 0.
         if (radioGroup.isSelected(allBtn.getModel()))     
            undoDamage = -1;

         else
            undoDamage = undo.getSelectedIndex();

         dispose();
      }
   }
   /**
    * @return boolean
    */
   public boolean wasCancelled()
   {
      return cancelled;
   }
   /**
    * @return int
    */
   public int getUndoDamage()
   {
      return undoDamage;
   }
}
