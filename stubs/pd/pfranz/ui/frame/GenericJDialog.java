// Stand-in for the outside library class pd.pfranz.ui.frame.GenericJDialog, written from its
// callers: a modeless JDialog whose window-close button goes through close().
package pd.pfranz.ui.frame;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class GenericJDialog extends JDialog
{
    public GenericJDialog(Frame owner, String title)
    {
        super(owner, title, false);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                close();
            }
        });
    }

    /**
     * Disposes of (and so hides) the dialog; subclasses override it to act on closing.
     */
    public void close()
    {
        dispose();
    }
}
