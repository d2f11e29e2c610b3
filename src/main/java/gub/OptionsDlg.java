/*
 * Builds a modal dialog with one tab for each game plug-in that offers a settings page, and saves
 * or drops those pages when the dialog closes. The constructor sorts the plug-in definitions with
 * the definitions' comparator. It skips any definition whose settings class name is empty or whose
 * page comes back null, and it fills each kept page from the stored values. actionPerformed
 * validates every kept page before it saves any of them, so one invalid page blocks every save.
 * The nested ProxySettings panel reads and writes the proxy keys in the user info, and
 * applySettings copies them into the JVM's system properties.
 */
package gub;

import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginSettings;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * The client's options: a tab for the settings page of each plug-in that has one.
 */
public class OptionsDlg extends JDialog implements ActionListener
{
    /**
     * Holds one tab for each kept settings page, titled with the plug-in's name.
     */
    private JTabbedPane tabs = new JTabbedPane();
    /**
     * Holds the settings pages in tab order; only the constructor fills it, and actionPerformed
     * walks it to validate and save.
     */
    private Vector pages = new Vector();

    public OptionsDlg(Frame owner)
    {
        super(owner, "Options", true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Copies the plug-in definitions into a new Vector, so they can be sorted in place without
        // changing the collection GUB returns.
        Vector defs = new Vector(GUB.getGamePlugins().values());
        SortUtil.bubbleSort(defs, GamePluginDefinition.getComparator());
        for(int i = 0; i < defs.size(); i++)
        {
            GamePluginDefinition def = (GamePluginDefinition) defs.elementAt(i);
            // An empty settings class name marks a plug-in without a settings page, and that
            // plug-in gets no tab.
            if("".equals(def.getSettingsClassName()))
                continue;
            JComponent page = def.createSettingsComponent();
            // A plug-in that produces no page is skipped too; every other page is loaded from the
            // stored values before it is added.
            if(page == null)
                continue;
            ((GamePluginSettings) page).loadSettings();
            pages.addElement(page);
            tabs.addTab(def.getName(), page);
        }
        getContentPane().add(tabs, BorderLayout.CENTER);
        // The dialog listens to its own OK and Cancel buttons, and both lead to actionPerformed.
        getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
        // Packing before centring means the dialog is centred at its final size, which fits the
        // largest tab.
        pack();
        UIUtils.centerDialog(this);
    }

    /**
     * OK saves the pages once all of them are valid; Cancel closes without saving.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Any command other than "OK" falls through to dispose, so nothing is saved.
        if("OK".equals(e.getActionCommand()))
        {
            for(int i = 0; i < pages.size(); i++)
            {
                // The first page that fails validation is brought to the front and the dialog
                // stays open; no page has been saved at this point.
                if(!((GamePluginSettings) pages.elementAt(i)).validateSettings())
                {
                    tabs.setSelectedComponent((JComponent) pages.elementAt(i));
                    return;
                }
            }
            // This loop runs only when every page has validated, so the pages are saved all
            // together or not at all.
            for(int i = 0; i < pages.size(); i++)
                ((GamePluginSettings) pages.elementAt(i)).saveSettings();
            // Writes the user info to storage once, after all pages have stored their values.
            GUB.saveDefaultUserInfo();
        }
        dispose();
    }

    /**
     * The HTTP proxy the client's downloads and logins go through.
     */
    public static class ProxySettings extends JPanel
    {
        JCheckBox useProxy = new JCheckBox("Use a proxy");
        JTextField host = new JTextField(20);
        JTextField port = new JTextField(6);

        public ProxySettings()
        {
            // Lays out three rows of two cells: the checkbox with an empty label in its second
            // cell, then host and port beside their labels.
            setLayout(new GridLayout(3, 2));
            add(useProxy);
            add(new JLabel());
            add(new JLabel("Proxy Host:"));
            add(host);
            add(new JLabel("Proxy Port:"));
            add(port);
        }

        public void loadSettings()
        {
            // A missing useProxy key reads as false, and any value other than "true" also leaves
            // the box clear.
            useProxy.setSelected("true".equals(GUB.getUserInfoProp("useProxy", "false")));
            host.setText(GUB.getUserInfoProp("proxyHost", ""));
            port.setText(GUB.getUserInfoProp("proxyPort", ""));
        }

        public void saveSettings()
        {
            // Stores the checkbox as "true" or "false", the exact text that loadSettings and
            // applySettings compare against.
            GUB.setUserInfoProp("useProxy", "" + useProxy.isSelected());
            GUB.setUserInfoProp("proxyHost", host.getText().trim());
            GUB.setUserInfoProp("proxyPort", port.getText().trim());
            GUB.saveDefaultUserInfo();
            // applySettings reads the user info keys, not these fields, so it must run after the
            // values above are set.
            applySettings();
        }

        /**
         * Sets the saved proxy on the JVM's HTTP connections.
         */
        public static void applySettings()
        {
            // Sets the same host and port for plain and secure HTTP, giving the keys
            // http.proxyHost, https.proxyHost, http.proxyPort and https.proxyPort.
            String[] schemes = { "http", "https" };
            for(int i = 0; i < schemes.length; i++)
            {
                if("true".equals(GUB.getUserInfoProp("useProxy", "false")))
                {
                    System.setProperty(schemes[i] + ".proxyHost", GUB.getUserInfoProp("proxyHost", ""));
                    // Uses port 80 when no port is stored; the host is set as stored, even when
                    // empty.
                    System.setProperty(schemes[i] + ".proxyPort", GUB.getUserInfoProp("proxyPort", "80"));
                } else
                {
                    // With the proxy turned off, both keys are removed, so connections stop using
                    // a proxy.
                    System.clearProperty(schemes[i] + ".proxyHost");
                    System.clearProperty(schemes[i] + ".proxyPort");
                }
            }
        }
    }
}
