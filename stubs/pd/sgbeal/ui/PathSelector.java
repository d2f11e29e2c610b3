// Stand-in for the outside library class pd.sgbeal.ui.PathSelector, written from its callers:
// a panel for choosing a file path.
package pd.sgbeal.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A label, the path as editable text and a "..." button opening a file chooser. The listener is
 * told when the path is set, chosen, or entered with Enter.
 */
public class PathSelector extends JPanel implements ActionListener
{
    private JTextField path = new JTextField();
    private int mode;
    private PathSelectorListener listener;

    /**
     * @param mode a JFileChooser file selection mode, e.g. JFileChooser.FILES_ONLY
     */
    public PathSelector(String label, int mode)
    {
        super(new BorderLayout(5, 0));
        this.mode = mode;
        JButton browse = new JButton("...");
        browse.addActionListener(this);
        path.addActionListener(e -> fireUpdated());
        add(new JLabel(label), BorderLayout.WEST);
        add(path, BorderLayout.CENTER);
        add(browse, BorderLayout.EAST);
    }

    public void setColumns(int columns)
    {
        path.setColumns(columns);
    }

    public void setPath(String p)
    {
        path.setText(p);
        fireUpdated();
    }

    public String getPath()
    {
        return path.getText();
    }

    public void setPathSelectorListener(PathSelectorListener listener)
    {
        this.listener = listener;
    }

    public void actionPerformed(ActionEvent e)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(mode);
        File current = new File(getPath());
        if (current.isDirectory())
            chooser.setCurrentDirectory(current);
        else
            chooser.setSelectedFile(current);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            setPath(chooser.getSelectedFile().getPath());
    }

    private void fireUpdated()
    {
        if (listener != null)
            listener.pathSelectorUpdated(this);
    }
}
