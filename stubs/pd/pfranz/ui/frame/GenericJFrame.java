// Stand-in for the outside library class pd.pfranz.ui.frame.GenericJFrame, written from its
// callers: a JFrame whose window-close button goes through close().
package pd.pfranz.ui.frame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class GenericJFrame extends JFrame
{
    public GenericJFrame(String title)
    {
        super(title);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                close();
            }
        });
    }

    /**
     * Disposes of (and so hides) the frame; subclasses override it to act on closing.
     */
    public void close()
    {
        dispose();
    }
}
