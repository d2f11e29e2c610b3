/*
 * Shows a non-modal dialog for plotting moves; the constructor returns as soon as it is shown.
 * Each edit to MovesTableModel fires a table event that this dialog turns into a path update for
 * the edited row, with a trailing path when the checkbox is set. Reset asks the model to restore
 * start positions, and Close disposes.
 */
package gub.plugins.game.sfb_campaign.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Plots the moves of the user's units: a hex per pulse. Each entry moves the unit and draws its
 * path; Reset puts the units back at their starts.
 */
public class EnterMovesDlg extends JDialog implements ActionListener, TableModelListener {
    MovesTableModel model;
    /**
     * Checked by default and read at each edit, so toggling it affects only later path updates.
     */
    JCheckBox trailing = new JCheckBox("Trailing Path", true);

    public EnterMovesDlg(Frame frame, Vector myPieces, int pulsesPerTurn) {
        super(frame, "Enter Moves", false);
        model = new MovesTableModel(myPieces, pulsesPerTurn);
        model.addTableModelListener(this);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(trailing);
        String[] names = {"Reset", "Close"};
        for (int i = 0; i < names.length; i++) {
            JButton button = new JButton(names[i]);
            button.addActionListener(this);
            buttons.add(button);
        }
        getContentPane().add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(frame);
        setVisible(true);
    }

    public void tableChanged(TableModelEvent e) {
        // Events whose first row is negative, such as a header change, or past the last row are
        // skipped; only the first row of an event gets a path update.
        if (e.getFirstRow() >= 0 && e.getFirstRow() < model.getRowCount()) {
            model.updatePath(e.getFirstRow(), trailing.isSelected());
        }
    }

    public void actionPerformed(ActionEvent e) {
        if ("Reset".equals(e.getActionCommand())) {
            model.resetPositions();
        } else {
            dispose();
        }
    }
}
