/*
 * Swing panel base for tab plug-ins: setters hold a tab name, version and about text, and
 * getAboutButton shows that text in an information dialog. plugin stores the controller in gc for
 * subclasses. pieceEvent does nothing until overridden, and firePluginEvent only writes the
 * event's type and id to the debug log.
 */
package gub.plugins;

import gub.GameController;
import gub.Util;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.event.PluginEvent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A panel plug-in of the old plug-in tabs: it has a tab name, a version and
 * an about text, and hears the piece events of the controller it is
 * plugged into.
 */
public class BasePlugin extends JPanel implements PieceListener
{
    /**
     * Null until plugin is called, so subclasses must not use it before then.
     */
    protected GameController gc;
    private String tabName;
    private String version;
    private String aboutText;

    public BasePlugin()
    {
        super(new BorderLayout());
    }

    public void setTabName(String tabName)
    {
        this.tabName = tabName;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setAboutText(String aboutText)
    {
        this.aboutText = aboutText;
    }

    /**
     * A button showing the about text.
     */
    public JButton getAboutButton()
    {
        JButton btn = new JButton("About");
        btn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The dialog reads aboutText and version when clicked, so setters called after the
                // button is made still show; the title uses getName, the component's name.
                JOptionPane.showMessageDialog(BasePlugin.this, aboutText,
                    "About " + getName() + " " + version, JOptionPane.INFORMATION_MESSAGE);
            }
        });
        return btn;
    }

    /**
     * No host listens to these plug-ins any more; the request is logged.
     */
    public void firePluginEvent(PluginEvent pe)
    {
        Util.debug(pe.getType() + ": " + pe.getId());
    }

    /**
     * Called when the controller is set up.
     */
    public void plugin(GameController gc)
    {
        this.gc = gc;
    }

    public void pieceEvent(PieceEvent pe)
    {
    }
}
