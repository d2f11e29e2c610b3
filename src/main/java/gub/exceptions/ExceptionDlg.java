/*
 * Error dialog that is built and shown entirely in its constructor. It puts the message label on
 * top, the throwable's stack trace in a read-only scrolling area, and a Close button below that
 * disposes the dialog.
 */
package gub.exceptions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import pd.sgbeal.ui.UIUtils;

/**
 * Shows an error: its message above the stack trace of the exception, with a Close button.
 */
public class ExceptionDlg extends JDialog implements ActionListener {

    public ExceptionDlg(Frame owner, String title, String message, Throwable t, boolean modal) {
        super(owner, title, modal);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JLabel(message), BorderLayout.NORTH);
        StringWriter trace = new StringWriter();
        // A null throwable leaves the text area empty.
        if (t != null) {
            t.printStackTrace(new PrintWriter(trace));
        }
        JTextArea text = new JTextArea(trace.toString(), 12, 60);
        text.setEditable(false);
        // Moves the caret to the start so the scroll pane shows the top of the trace, not its end.
        text.setCaretPosition(0);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton btn = new JButton("Close");
        btn.addActionListener(this);
        btnPanel.add(btn);
        getContentPane().add(btnPanel, BorderLayout.SOUTH);
        pack();
        UIUtils.centerDialog(this);
        // For a modal dialog this call blocks the constructor until Close disposes the dialog.
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        dispose();
    }
}
