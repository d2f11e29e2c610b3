/*
 * Asks the user which of several SSD boxes takes a hit and maps the answer back to an index in the
 * caller's array. showHitSelection sorts a copy of the boxes with the weapon comparator and builds
 * one text per distinct label, with the ship name in front when known. It records the original
 * index for each text, then builds the modal dialog, whose constructor blocks until OK or Cancel
 * disposes it. Finally it reads wasCancelled and the combo box selection from the closed dialog.
 */
package gub.plugins.game.fc;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Lets the user pick which of several boxes takes a hit.
 */
public class HitSelectDialog extends JDialog implements ActionListener
{
    JComboBox selection;

    /**
     * Starts true so that closing the window any way other than OK counts as a cancel.
     */
    boolean wasCancelled = true;

    /**
     * Shows the boxes (one entry per label, sorted, prefixed by the ship name from shipNames,
     * which maps SSD to name) and returns the index in boxes of the chosen one, or -1 when the
     * user cancelled or there was nothing to choose.
     */
    public static int showHitSelection(Frame frame, SSD.Box[] boxes,
            Hashtable shipNames, int hitType, int internalNum)
    {
        if (boxes == null || boxes.length == 0)
            return -1;

        // a sorted copy, so that the indexes stay those of the caller's array
        Vector sorted = new Vector();
        for (int i = 0; i < boxes.length; i++)
            sorted.addElement(boxes[i]);
        SortUtil.bubbleSort(sorted, SSD.getWeaponComparator());

        Vector entries = new Vector();
        Vector indexes = new Vector();
        for (int i = 0; i < sorted.size(); i++)
        {
            SSD.Box box = (SSD.Box)sorted.elementAt(i);
            int index = 0;
            // Boxes are matched by identity, and every sorted element came from boxes, so the scan
            // always stops at a valid index.
            for (index = 0; index < boxes.length && boxes[index] != box; ++index);

            String entry = box.getLabel();
            if (shipNames != null && shipNames.get(box.getSSD()) != null)
                entry = (String)shipNames.get(box.getSSD()) + " - " + entry;
            // the first box with a given text stands for all boxes with it
            if (!entries.contains(entry))
            {
                // Example: two boxes that both read "Phaser-1 3 (FA+L)" give one entry, indexed to
                // the one sorted first; the other can never be returned.
                entries.addElement(entry);
                indexes.addElement(new Integer(index));
            }
        }

        String[] strs = new String[entries.size()];
        entries.copyInto(strs);

        // By the time this returns, the user has closed the dialog, so wasCancelled and the
        // selection are final.
        HitSelectDialog dlg = new HitSelectDialog(frame, strs, SSD.getHitTypeName(hitType), internalNum);
        if (dlg.wasCancelled)
            return -1;
        // The combo box lists entries in the order they were added to indexes, so its position
        // picks the matching original index. With a non-empty list JComboBox starts on the first
        // entry, so OK without a change picks the first sorted box.
        return ((Integer)indexes.elementAt(dlg.selection.getSelectedIndex())).intValue();
    }

    protected HitSelectDialog(Frame frame, String[] strs, String type, int internalNum)
    {
        // Modal, so show() below does not return until dispose() is called.
        super(frame, "Choose System Box", true);

        init(strs, type, internalNum);

        pack();
        UIUtils.centerDialog(this);
        show();
    }

    protected void init(String[] strs, String type, int internalNum)
    {
        JPanel panel = new JPanel();

        selection = new JComboBox(strs);

        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JPanel lblPanel = new JPanel();
        lblPanel.setLayout(new BoxLayout(lblPanel, BoxLayout.Y_AXIS));
        lblPanel.add(new JLabel("Hit Type: " + type));
        lblPanel.add(new JLabel("Internal Number: " + internalNum));
        panel.add(lblPanel);

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        getContentPane().add(panel);

        panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel.add(new JLabel("System To Hit: "));
        panel.add(selection);
        getContentPane().add(panel);

        getContentPane().add(UIUtil.getOkCancelButtons(this, this));
    }

    public void actionPerformed(ActionEvent e)
    {
        // Any other command leaves the dialog open. Closing the window without OK keeps
        // wasCancelled true.
        if (e.getActionCommand().equals("OK"))
        {
            wasCancelled = false;
            dispose();
        }
        else if (e.getActionCommand().equals("CANCEL"))
        {
            dispose();
        }
    }
}
