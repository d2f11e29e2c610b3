package gub.plugins.game.sfb;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.UIUtils;

public class HitSelectDialog extends JDialog implements ActionListener 
{
    JComboBox selection; // Our selection choice.

    /**
     * Allows a pick list with the specified weaponChoice built to be presented.
     * When the user makes a choice, the return value says which SSD.Box and
     * designation index was selected (or the return indicates that the user
     * "cancelled" the choice.
     * 
     * @param frame
     *            The frame the HitSelectDialog is associated with.
     * @param boxes
     *            The boxes that could possibly be hit
     * @param shipNames
     *            A mapping of {@link SSD}-&gt;name of ship
     * @param hitType
     *            the hit type
     * @param internalNum
     *            the internal number
     * @return the {@link HitResult} selected, or {@link HitResult#isCancelled()} == <code>true</code>
     * <br>in case of error or user cancellation.
     */
    public static HitResult showHitSelection(Frame frame, SSD.Box[] boxes,
            Hashtable shipNames, int hitType, int internalNum)
    {
        // To make this easier - we keep a list that maps the text
        // to choose out
        // to a box index/DesigNo.
        List<MatchResult> matchResultList = new ArrayList<MatchResult>();

        if (boxes != null && boxes.length != 0)
        {
            // Sort a copy so the caller's array keeps its order; every index stored in a
            // MatchResult is a position in the original boxes array.
            SSD.Box orderedBoxes[] = new SSD.Box[boxes.length];
            System.arraycopy(boxes, 0, orderedBoxes, 0, boxes.length);
            SortUtil.bubbleSort(orderedBoxes, SSD.getWeaponComparator());

            // We need a String array because we are going to have a
            // box where mulitple guns are each an item.
            Vector vec = new Vector();
            for (int i = 0; i < orderedBoxes.length; i++)
            {
                // Find the index of this box in the original (unsorted) array.
                int index = 0;
                // Finds the original position by reference, not equals(). If the same box object
                // appears twice, the first position is used.
                for (index = 0; index < boxes.length && boxes[index] != orderedBoxes[i]; ++index);

                // A box that is not found leaves index at boxes.length and adds no entry.
                if (index < boxes.length)
                {
                    if (AbbrevSSD.isEmptyDesignationList(orderedBoxes[i]
                            .getDesignations()))
                    {
                        String entry;
                        if (shipNames.get(orderedBoxes[i].getSSD()) != null)
                            entry = (String) shipNames.get(orderedBoxes[i].getSSD())
                                    + " - " + orderedBoxes[i].getLabel();
                        else
                            entry = orderedBoxes[i].getLabel();

                        // Entries that repeat an existing text are dropped, so the first box
                        // sorted with a given text wins. This keeps each combo text unique for the
                        // lookup below.
                        if (!vec.contains(entry))
                        {
                            vec.addElement(new String(entry));
                            // An offset of -1 marks a hit on the box as a whole rather than on one
                            // designation. The index is at least 0, so this never reads as
                            // cancelled.
                            matchResultList.add(new MatchResult(entry, index, -1));
                        }
                    }
                    else if (orderedBoxes[i].getDesignations().size() == 1
                            && orderedBoxes[i].getMaxNumOfBoxes() > 1)
                    {
                        // A single designation covering several boxes gets
                        // one entry for the whole group.
                        String label = SSD.getLabel(orderedBoxes[i].getKind(),
                                (String) orderedBoxes[i].getDesignations().get(
                                        0), orderedBoxes[i].getFiringArc());
                        String entry;
                        if (shipNames.get(orderedBoxes[i].getSSD()) != null)
                        {
                            entry = (String) shipNames.get(orderedBoxes[i].getSSD())
                                    + " - " + label;
                        }
                        else
                            entry = label;

                        if (!vec.contains(entry))
                        {
                            vec.addElement(new String(entry));
                            matchResultList.add(new MatchResult(entry, index, -1));
                        }
                    }
                    else
                    {
                        // One entry per designation whose state is not 2.
                        for (int desigNo = 0; desigNo < orderedBoxes[i]
                                .getDesignations()
                                .size(); ++desigNo)
                        {
                            // desigNo stays the designation's own position, so skipped
                            // designations leave gaps in the offsets rather than renumbering them.
                            if (orderedBoxes[i].getState(desigNo) != 2)
                            {
                                String label = SSD.getLabel(orderedBoxes[i]
                                        .getKind(),
                                        (String) orderedBoxes[i]
                                                .getDesignations().get(
                                                        desigNo),
                                        orderedBoxes[i].getFiringArc());
                                String entry;
                                if (shipNames.get(orderedBoxes[i].getSSD()) != null)
                                    entry = (String) shipNames.get(
                                            orderedBoxes[i].getSSD())
                                            + " - " + label;
                                else
                                    entry = label;

                                if (!vec.contains(entry))
                                {
                                    vec.addElement(new String(entry));
                                    matchResultList.add(new MatchResult(entry, index, desigNo));
                                }
                            }
                        }
                    }
                }
            }

            // Nothing selectable is reported the same way as a user cancel, and no dialog is
            // shown.
            if (vec.size() == 0)
            {
                // There were no available choices.
                return new HitResult(-1, -1);
            }

            String[] strs = new String[vec.size()];
            vec.copyInto(strs);

            // The dialog is modal and shown from its constructor, so this call blocks until the
            // user closes it.
            HitSelectDialog dlg = new HitSelectDialog(frame, strs, SSD
                    .getHitTypeName(hitType), internalNum);
            String selected = dlg.getSelection();
            if (selected == null)
            {
                // The user cancelled.
                return new HitResult(-1, -1);
            }

            // Now find the Match in the matchResultList
            for (MatchResult matchResult : matchResultList)
            {
                // Matches by the displayed text. The duplicate check above keeps the texts unique,
                // so the first hit is the only one.
                if (selected.equals(matchResult.getMatch()))
                    return matchResult.getResult();
            }

            // We should NEVER get here as the pick list and the matchResultList
            // were built by the same loop.
            return new HitResult(-1, -1);
        }

        // They give us an empty list, so of course we can't do any
        // system to select.
        return new HitResult(-1, -1);
    }

    /**
     * Starts true so that closing the window any way other than OK counts as a cancel.
     */
    boolean wasCancelled = true;

    /**
     * Constructor.
     * 
     * @param frame
     *            The frame on which this dialog is based.
     * @param strs
     *            the strings for the {@link JComboBox}
     * @param type
     *            the type we are working on
     * @param internalNum
     *            the internal (destroyed) number
     */
    protected HitSelectDialog(Frame frame, String[] strs, String type,
            int internalNum)
    {
        // Modal, so show() below does not return until dispose() is called.
        super(frame, "Choose System Box", true);

        init(strs, type, internalNum);

        pack();
        UIUtils.centerDialog(this);
        show();
    }

    /**
     * Prepare & lay out the user interface
     * @param strs
     *            the strings for the {@link JComboBox}
     * @param type
     *            the type we are working on
     * @param internalNum
     *            the internal (destroyed) number
     */
    protected void init(String[] strs, String type, int internalNum)
    {
        // The general steps to create a dialog box are:
        // 1) Create all the components that need to be put on the dialog box.
        // 2) Declare a big panel and lay them in that "by hand".
        // 3) Put the big panel on the dialog's content pane.
        JPanel panel = new JPanel();

        this.selection = new JComboBox(strs);

        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JPanel lblPanel = new JPanel();
        lblPanel.setLayout(new BoxLayout(lblPanel, BoxLayout.Y_AXIS));
        lblPanel.add(new JLabel("Hit Type: " + type));
        lblPanel.add(new JLabel("Internal Number: " + internalNum));
        panel.add(lblPanel);

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        getContentPane().add(panel);

        // Create a panel that shows the selection picklist.
        panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel.add(new JLabel("System To Hit: "));
        panel.add(selection);

        // finish the panel by adding it to the content pane.
        getContentPane().add(panel);

        // Create the Ok and Cancel Buttons.
        panel = UIUtil.getOkCancelButtons(this, this, "OK", "No more " + type
                + " hit available");
        getContentPane().add(panel);
    }

    /**
     * Returns null unless OK was pressed, even if the combo has an item selected.
     */
    public String getSelection()
    {
        if (wasCancelled)
            return null;
        return (String) selection.getSelectedItem();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Any other command is ignored and leaves the dialog open.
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

    /**
     * This is returned from the Hit Selection method above of this
     * HitSelectDialog.
     * 
     */
    public static class HitResult
    {
        private int hitBox = -1;

        private int hitOffset = -1;

        /**
         * Leaves both fields at -1, so a default instance reports cancelled.
         */
        public HitResult()
        {
            
        }
        
        /**
         * A way to do easily pass around -1,-1 to indicate that the selection
         * was cancelled.
         * 
         * @param box the hit box offset
         * @param offset the subbox offset
         */
        public HitResult(int box, int offset)
        {
            setHitBox(box);
            setHitOffset(offset);
        }

        /**
         * @return true if the result was cancelled.
         */
        public boolean isCancelled()
        {
            // Both must be -1; a whole-box hit has offset -1 but a real box index.
            return (getHitBox() == -1 && getHitOffset() == -1);
        }
        
        /**
         * @return Gets the hitBox.
         */
        public int getHitBox()
        {
            return hitBox;
        }

        /**
         * @param hitBox The hitBox to set.
         */
        public void setHitBox(int hitBox)
        {
            this.hitBox = hitBox;
        }

        /**
         * @return Gets the hitOffset.
         */
        public int getHitOffset()
        {
            return hitOffset;
        }

        /**
         * @param hitOffset The hitOffset to set.
         */
        public void setHitOffset(int hitOffset)
        {
            this.hitOffset = hitOffset;
        }
    }

    /**
     * Pairs one combo entry's text with the result to return when that text is chosen.
     */
    public static class MatchResult
    {
        private HitResult result;
        private String match;

        public MatchResult(String matchText, int box, int offset)
        {
            setMatch(matchText);
            setResult(new HitResult(box, offset));
        }
        
        public HitResult getResult()
        {
            return result;
        }

        public void setResult(HitResult result)
        {
            this.result = result;
        }

        public String getMatch()
        {
            return match;
        }

        public void setMatch(String match)
        {
            this.match = match;
        }
        
    }
}
