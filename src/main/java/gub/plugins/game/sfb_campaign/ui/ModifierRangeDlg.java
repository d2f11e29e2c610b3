/*
 * Builds a modal dialog with one tab per ModifierRangeUI and Import, Export, OK and Cancel
 * buttons; the constructor blocks until it closes. Import and Export ask for a file and pass its
 * path to the selected tab's UI, showing any IOException message and keeping the dialog open. OK
 * calls save on every tab in array order before disposing; Cancel disposes without saving.
 */
package gub.plugins.game.sfb_campaign.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A modal dialog of ModifierRangeUI tabs: Import and Export work on the shown tab, OK saves every
 * tab to the game.
 */
public class ModifierRangeDlg extends JDialog implements ActionListener {
    JTabbedPane tabs = new JTabbedPane();
    /**
     * Parallel to the tabs: tab i holds uis[i]'s component, which actionPerformed relies on.
     */
    ModifierRangeUI[] uis;

    public ModifierRangeDlg(Frame frame, String title, ModifierRangeUI[] uis) {
        super(frame, title, true);
        this.uis = uis;
        for (int i = 0; i < uis.length; i++) {
            tabs.addTab(uis[i].getTitle(), uis[i].getComponent());
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        String[] names = {"Import...", "Export...", "OK", "Cancel"};
        for (int i = 0; i < names.length; i++) {
            JButton button = new JButton(names[i]);
            button.addActionListener(this);
            buttons.add(button);
        }
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(frame);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // The selected tab index picks the UI because tabs were added in the same order as uis.
        ModifierRangeUI ui = uis[tabs.getSelectedIndex()];
        if ("OK".equals(cmd)) {
            for (int i = 0; i < uis.length; i++) {
                uis[i].save();
            }
            dispose();
        } else if ("Cancel".equals(cmd)) {
            dispose();
        } else {
            boolean importing = "Import...".equals(cmd);
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle((importing ? "Import " : "Export ") + ui.getTitle());
            // A cancelled or failed chooser ends the action with nothing read or written.
            if (chooser.showDialog(this, importing ? "Import" : "Export") != JFileChooser.APPROVE_OPTION) {
                return;
            }
            String file = chooser.getSelectedFile().getPath();
            try {
                if (importing) {
                    ui.importFile(file);
                } else {
                    ui.exportFile(file);
                }
            } catch (IOException ex) {
                // The message is shown and the dialog stays open; nothing reaches the game until
                // OK calls save.
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
