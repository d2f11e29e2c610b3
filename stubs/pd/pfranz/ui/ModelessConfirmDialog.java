// Stand-in for the outside library class pd.pfranz.ui.ModelessConfirmDialog, written from its
// callers: a confirm dialog that does not block; the answer is handed to a callback.
package pd.pfranz.ui;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ModelessConfirmDialog
{
    public interface ConfirmExec
    {
        /** Gets the JOptionPane option chosen, or JOptionPane.CLOSED_OPTION. */
        void execute(int result);
    }

    public static void showConfirmDialog(Component parent, Object message, String title,
        int optionType, final ConfirmExec exec)
    {
        final JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, optionType);
        final JDialog dialog = pane.createDialog(parent, title);
        dialog.setModal(false);
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener()
        {
            boolean done;

            public void propertyChange(PropertyChangeEvent e)
            {
                Object value = e.getNewValue();
                if (done || value == JOptionPane.UNINITIALIZED_VALUE)
                    return;
                done = true;
                dialog.dispose();
                exec.execute(value instanceof Integer ? ((Integer)value).intValue() : JOptionPane.CLOSED_OPTION);
            }
        });
        dialog.setVisible(true);
    }
}
