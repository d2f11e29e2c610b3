package gub;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The client's options.
 */
public class OptionsDlg extends JDialog
{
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
            useProxy.setSelected("true".equals(GUB.getUserInfoProp("useProxy", "false")));
            host.setText(GUB.getUserInfoProp("proxyHost", ""));
            port.setText(GUB.getUserInfoProp("proxyPort", ""));
        }

        public void saveSettings()
        {
            GUB.setUserInfoProp("useProxy", "" + useProxy.isSelected());
            GUB.setUserInfoProp("proxyHost", host.getText().trim());
            GUB.setUserInfoProp("proxyPort", port.getText().trim());
            GUB.saveDefaultUserInfo();
            applySettings();
        }

        /**
         * Sets the saved proxy on the JVM's HTTP connections.
         */
        public static void applySettings()
        {
            String[] schemes = { "http", "https" };
            for(int i = 0; i < schemes.length; i++)
            {
                if("true".equals(GUB.getUserInfoProp("useProxy", "false")))
                {
                    System.setProperty(schemes[i] + ".proxyHost", GUB.getUserInfoProp("proxyHost", ""));
                    System.setProperty(schemes[i] + ".proxyPort", GUB.getUserInfoProp("proxyPort", "80"));
                } else
                {
                    System.clearProperty(schemes[i] + ".proxyHost");
                    System.clearProperty(schemes[i] + ".proxyPort");
                }
            }
        }
    }
}
