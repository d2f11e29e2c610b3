// Stand-in for the outside library class pd.pfranz.ui.AddGroupDlg, written from its callers:
// a dialog to type a new name or pick one from a list.
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AddGroupDlg extends JDialog implements ActionListener
{
    private JComboBox groups;
    private String groupName;

    public AddGroupDlg(Frame frame, Vector list, String title, String prompt, String defaultName,
        boolean modal)
    {
        super(frame, title, modal);
        groups = new JComboBox(list);
        groups.setEditable(true);
        groups.setSelectedItem(defaultName);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JLabel(prompt), BorderLayout.NORTH);
        getContentPane().add(groups, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout());
        JButton ok = new JButton("OK");
        ok.addActionListener(this);
        buttons.add(ok);
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(this);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(frame);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        if("OK".equals(e.getActionCommand()))
        {
            Object item = groups.getEditor().getItem();
            groupName = item == null ? "" : item.toString().trim();
        }
        dispose();
    }

    /**
     * The name entered, or null when the dialog was cancelled.
     */
    public String getGroupName()
    {
        return groupName;
    }
}
