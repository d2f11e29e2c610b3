/*
 * A modal dialog in which the user picks which attributes to reveal and to whom. The constructor
 * builds the whole dialog in init and ends with show(), which blocks until one of the buttons
 * disposes it, so the constructor returns only after the user has chosen. The Reveal handler fills
 * selected and clears wasCancelled, and getAttributes and getRevealTo read that state afterwards.
 * Both getters return null unless Reveal ran with at least one attribute highlighted.
 */
package gub.gp;

import gub.GUB;
import gub.plugins.game.ColumnDescriptionListModel;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.sgbeal.ui.UIUtils;

/**
 * Dialog to choose which attributes to reveal and to whom.
 */
public class RevealDlg extends JDialog implements ActionListener {
    static final String ACTION_REVEAL = "ACTION_REVEAL";
    static final String ACTION_CANCEL = "ACTION_CANCEL";
    /**
     * Starts true, so closing the window, pressing Cancel or revealing with nothing highlighted
     * all leave the getters returning null.
     */
    boolean wasCancelled = true;
    String[] selected;
    JList attributes;
    JComboBox revealTo;

    public RevealDlg(Frame frame, String title,
            GamePlugin.ColumnDescriptionList headings,
            Vector allAttributes, Vector revealAttributes,
            String[] users) {
        super(frame, title, true);
        init(headings, allAttributes, revealAttributes, users);
    }

    protected void init(GamePlugin.ColumnDescriptionList headings,
            Vector allAttributes, Vector revealAttributes,
            String[] users) {
        getContentPane().setLayout(new BorderLayout());

        // First grab the header panel
        getContentPane().add(new JLabel("Highlight the Attributes you want revealed:"), BorderLayout.NORTH);

        // The list rows come from the headings for allAttributes, and the preselection loop below
        // treats an index into allAttributes as a list row.
        attributes= new JList(
                new ColumnDescriptionListModel(headings.getColumns(allAttributes), false));
        getContentPane().add(new JScrollPane(attributes), BorderLayout.CENTER);
        // Each reveal attribute found in allAttributes is added to the selection, so any number
        // can start highlighted; one missing from allAttributes gives index -1 and is skipped.
        for (int i=0;i<revealAttributes.size();i++) {
            int index = allAttributes.indexOf(revealAttributes.elementAt(i));
            if (index >= 0) {
                attributes.addSelectionInterval(index, index);
            }
        }
        JButton btn = new JButton("Select All");
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                attributes.setSelectionInterval(0, attributes.getModel().getSize() - 1);
            }
        });
        JPanel sidePanel = new JPanel();
        sidePanel.setLayout(new BoxLayout(sidePanel, BoxLayout.Y_AXIS));
        sidePanel.add(Box.createVerticalGlue());
        sidePanel.add(btn);
        sidePanel.add(Box.createVerticalGlue());
        getContentPane().add(sidePanel, BorderLayout.EAST);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        Vector userList = new Vector();

        // "All" is always the first choice. Each user other than the current one follows in the
        // given order, and a null users array leaves "All" as the only choice.
        userList.addElement("All");
        if (users != null) {
            String me = GUB.getGUB().getUserName();
            for (int i=0;i<users.length;i++) {
                if (!me.equals(users[i])) {
                    userList.addElement(users[i]);
                }
            }
        }
        JPanel userPanel = new JPanel(new BorderLayout());
        JLabel label = new JLabel("Reveal to: ");
        revealTo = new JComboBox(userList);
        // Being editable lets the user type a name that is not in the list, and getRevealTo
        // returns that typed text as the selected item.
        revealTo.setEditable(true);
        userPanel.add(label, BorderLayout.WEST);
        userPanel.add(revealTo, BorderLayout.CENTER);
        label.setDisplayedMnemonic('t');
        label.setLabelFor(revealTo);

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btn = new JButton("Reveal");
        btn.setMnemonic('R');
        btn.setActionCommand(ACTION_REVEAL);
        btn.addActionListener(this);
        btnPanel.add(btn);
        btn = new JButton("Cancel");
        btn.setMnemonic('C');
        btn.setActionCommand(ACTION_CANCEL);
        btn.addActionListener(this);
        btnPanel.add(btn);

        panel.add(userPanel);
        panel.add(btnPanel);

        getContentPane().add(panel, BorderLayout.SOUTH);
        pack();
        UIUtils.centerDialog(this);
        // The dialog is modal, so this call blocks until actionPerformed calls dispose().
        show();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(ACTION_REVEAL)) {
            selected = ((ColumnDescriptionListModel)attributes.getModel())
                    .getAttributeNames(attributes.getSelectedIndices());
            // An empty selection closes the dialog with wasCancelled still true, so the caller
            // sees it the same as a cancel.
            if (selected == null || selected.length == 0) {
                dispose();
                return;
            }
            wasCancelled = false;
            dispose();
        } else if (e.getActionCommand().equals(ACTION_CANCEL)) {
            dispose();
        }
    }

    public String[] getAttributes() {
        if (wasCancelled) return null;
        return selected;
    }

    public String getRevealTo() {
        if (wasCancelled) return null;
        return (String)revealTo.getSelectedItem();
    }

    public boolean wasCancelled() {
        return wasCancelled;
    }

}
