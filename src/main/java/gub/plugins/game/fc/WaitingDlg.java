/*
 * Shows a non-modal list of players with their order status and passes a Cancel press on to every
 * registered FCPlugin. Callers register plug-ins with addListener and refresh the list with
 * setOrdersOwners as orders arrive. They may also disable Cancel. Pressing it hides the dialog
 * before any plug-in is told.
 */
package gub.plugins.game.fc;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import pd.sgbeal.ui.UIUtils;

/**
 * Non-modal dialog shown while the simultaneous orders of the other players are outstanding.
 * Cancel calls off the decision for everyone through the listening plug-ins.
 */
public class WaitingDlg extends JDialog implements ActionListener {
    JList ownerList = new JList();
    JButton cancel = new JButton("Cancel");
    Vector listeners = new Vector();

    public WaitingDlg(Frame frame) {
        super(frame, "Waiting for Orders", false);
        // The window's close box is ignored, so the dialog goes away only through Cancel or a
        // caller hiding it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JLabel("Waiting for the orders of:"), BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(ownerList), BorderLayout.CENTER);
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        cancel.addActionListener(this);
        btnPanel.add(cancel);
        getContentPane().add(btnPanel, BorderLayout.SOUTH);
        setSize(250, 200);
        UIUtils.centerDialog(this);
    }

    public void addListener(FCPlugin plugin) {
        // Duplicates are skipped, so a plug-in registered twice is still called only once on
        // Cancel.
        if (!listeners.contains(plugin))
            listeners.addElement(plugin);
    }

    public void removeListener(FCPlugin plugin) {
        listeners.removeElement(plugin);
    }

    public void setCancelEnabled(boolean enabled) {
        cancel.setEnabled(enabled);
    }

    /**
     * Lists every owner, marking those whose orders are in.
     */
    public void setOrdersOwners(Vector owners, Vector ownersWithOrders) {
        Vector lines = new Vector();
        // A null owners vector gives an empty list, and a null ownersWithOrders marks everyone as
        // waiting. Each line is the owner's toString plus a suffix, e.g. an owner shown as p1
        // whose orders are in becomes "p1 - orders given".
        for (int i = 0; owners != null && i < owners.size(); i++) {
            Object owner = owners.elementAt(i);
            boolean done = ownersWithOrders != null && ownersWithOrders.contains(owner);
            lines.addElement(owner + (done ? " - orders given" : " - waiting"));
        }
        ownerList.setListData(lines);
    }

    public void actionPerformed(ActionEvent e) {
        // The loop runs over a snapshot, so a plug-in that adds or removes listeners during its
        // callback does not upset it. The dialog is hidden before any plug-in runs.
        Vector copy = (Vector)listeners.clone();
        setVisible(false);
        for (int i = 0; i < copy.size(); i++)
            ((FCPlugin)copy.elementAt(i)).cancelFireDecision(false);
    }
}
