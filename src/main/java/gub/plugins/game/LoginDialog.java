/*
 * Shows a modal login form and fills its username, password, real name, email, connection mode and
 * server kind from stored properties. On Login it checks the entries and writes them back before
 * closing. The constructor builds the dialog and also shows it. With a modal dialog it returns
 * only after the user presses Login or Cancel or closes the window, and callers then read the
 * results through the getters and wasCancelled. The connection combo lists one entry per server
 * configuration and then the single-player entry. When the account is locked, username and
 * password come from the application properties and their fields are disabled.
 */
package gub.plugins.game;

import gub.GUB;
import gub.OptionsDlg;
import gub.net.ServerConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import pd.sgbeal.ui.UIUtils;

public class LoginDialog extends JDialog implements ActionListener, ItemListener {

    static final String ACTION_CANCEL = "ACTION_CANCEL";
    static final String ACTION_LOGIN = "ACTION_LOGIN";

    static final String ACTION_PROXY = "ACTION_PROXY";
    
    static final String MODE_ONLINE = "Online - ", MODE_ONLINE_DEMO = "Online (Demo Account) - ",
            MODE_OFFLINE = "Offline", MODE_PBEM = "Single Player Mode";
    
    /**
     * Each entry becomes one radio button and also serves as its action command, which
     * actionPerformed matches to set kindOfServer; the same string is stored under kindOfServer.
     */
    static final String[] kind = { "SFB", "FC" };    

    private JTextField usernameField;
    private JTextField realnameField;
    private JPasswordField passwordField;
    private JTextField emailField;
    private JCheckBox savePassword;
    private boolean cancelled = true;

    /**
     * Holds one entry per server configuration in list order, followed by MODE_PBEM; its index is
     * what getServerConfiguration and the saved loginModeSelected refer to.
     */
    JComboBox mode;
    /**
     * Stays null until a radio button is clicked if the stored kind matches no entry of kind.
     */
    private String kindOfServer;

    public LoginDialog(Frame frame, boolean modal) {
        super(frame, "Login Dialog", modal);        
        init();
    }

    public LoginDialog(Frame frame) {
        this(frame, true);
    }

    /**
     * Returns null when the selection lies past the server entries: with two servers that is index
     * 2, the single-player entry. Any lower index is used directly on the server list.
     */
    public ServerConfiguration getServerConfiguration() {
        List servers = GUB.getGUB().getServerConfigurations();
        
        if( mode.getSelectedIndex() >= servers.size() ) {
            return null;        
        }
        
        int selected = mode.getSelectedIndex();

        if ( selected >= servers.size() ) {
            selected -= servers.size();
        }

        return (ServerConfiguration) servers.get(selected);
    }
    
    public String getUserName() {
        return usernameField.getText().trim();
    }
    
    public String getRealName() {
        return realnameField.getText().trim();
    }
    
    public String getPassword() {
        return passwordField.getText().trim();
    }

    public String getEmail() {
        return emailField.getText().trim();
    }

    /**
     * For server connection: SFB or FC
     * @return Server kind
     */
    public String getKindOfServer() {
        return kindOfServer;
    }

    /**
     * Only the Login button clears this, so closing the window counts as Cancel.
     */
    public boolean wasCancelled() {
        return cancelled;
    }
        
    public boolean offlineMode() {
        return MODE_OFFLINE.equals(mode.getSelectedItem());
    }
    
    public boolean pbemMode() {
        return MODE_PBEM.equals(mode.getSelectedItem());
    }

    /**
     * Only the exact string 1 under locked_account counts as locked; a missing key falls back to
     * the empty string and reads as unlocked.
     */
    protected boolean lockedAccount() {
        Properties gubProps = GUB.getGUB().getProperties();

        return gubProps.getProperty("locked_account", "").equals("1");
    }

    /**
     * Reads from the application properties when the account is locked and otherwise from the
     * stored user info. Only the username and password prefills go through this, so they follow
     * the lock; realname and email are read directly in init and do not.
     */
    protected String getProperty(String prop) {
        Properties props = GUB.getDefaultUserInfoProps();
        Properties gubProps = GUB.getGUB().getProperties();

        if (lockedAccount()) {
            return gubProps.getProperty(prop);
        }

        return props.getProperty(prop);
    }

    /**
     * Same choice of source as the one-argument form, with defaultValue returned when the chosen
     * set lacks the key.
     */
    protected String getProperty(String prop, String defaultValue) {
        Properties props = GUB.getDefaultUserInfoProps();
        Properties gubProps = GUB.getGUB().getProperties();

        if (lockedAccount()) {
            return gubProps.getProperty(prop, defaultValue);
        }

        return props.getProperty(prop, defaultValue);
    }

    // Changes of the connection mode need no immediate handling.
    public void itemStateChanged(ItemEvent e) {
        
    }

    /**
     * Builds the form, restores the previous choices and then shows the dialog, so every field
     * must be assigned before the show() at the end.
     */
    protected void init() {
        JPanel emailPanel = new JPanel();
        JPanel realnamePanel = new JPanel();
        JPanel userPanel = new JPanel();
        JPanel passwdPanel = new JPanel();
        JPanel panel = new JPanel();
        JPanel buttonPanel = new JPanel();
        JButton jbtn;
        JLabel lbl;
        Properties props = GUB.getDefaultUserInfoProps();
                           
        String username = getProperty("username");
        int typeSelected = 0;            
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.NORTH);        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));   
        buttonPanel.add(Box.createHorizontalGlue());
    
        jbtn = new JButton("Login");
        jbtn.setActionCommand(ACTION_LOGIN);
        jbtn.addActionListener(this);
        getRootPane().setDefaultButton(jbtn);
        buttonPanel.add(jbtn);
        buttonPanel.add(Box.createHorizontalGlue());

        jbtn = new JButton("Cancel");
        jbtn.setActionCommand(ACTION_CANCEL);
        jbtn.addActionListener(this);
        buttonPanel.add(jbtn);
        buttonPanel.add(Box.createHorizontalGlue());

        jbtn = new JButton("Proxy");
        jbtn.setActionCommand(ACTION_PROXY);
        jbtn.addActionListener(this);
        buttonPanel.add(jbtn);
        buttonPanel.add(Box.createHorizontalGlue());
                        
        userPanel.setLayout(new BoxLayout(userPanel, BoxLayout.X_AXIS));	        	
        lbl = new JLabel("Enter your Username:");
        JPanel lblPanel = new JPanel();
        lblPanel.setLayout(new BorderLayout());
        lblPanel.add(lbl, BorderLayout.NORTH);
        JPanel usernamePanel = new JPanel();
        usernamePanel.setLayout(new BoxLayout(usernamePanel, BoxLayout.Y_AXIS));
        usernameField = new JTextField(30);        
        usernameField.setText(username);                   
        // A locked account keeps its stored credentials, so the user cannot edit them here.
        usernameField.setEnabled(!lockedAccount());    
        usernamePanel.add(usernameField);
        userPanel.add(lblPanel);
        userPanel.add(usernamePanel);
        JPanel pwdPanel = new JPanel();
        pwdPanel.setLayout(new BoxLayout(pwdPanel, BoxLayout.Y_AXIS));
        passwdPanel.setLayout(new BoxLayout(passwdPanel, BoxLayout.X_AXIS));        
        lbl = new JLabel("Enter your Password :");
        lblPanel = new JPanel();
        lblPanel.setLayout(new BorderLayout());
        lblPanel.add(lbl, BorderLayout.NORTH);
        passwordField = new JPasswordField(30);
        passwordField.setText(getProperty("password"));
        passwordField.setEnabled(!lockedAccount());        
        JPanel savedPwdPanel = new JPanel(new BorderLayout());
        savePassword = new JCheckBox("Save Password");
        savedPwdPanel.add(savePassword, BorderLayout.WEST);
        // The checkbox starts ticked only when a non-empty password was stored. This matches the
        // Login handler, which stores an empty password when the box is unticked.
        if( (getProperty("password") != null) && (!getProperty("password").isEmpty()) ) {
            savePassword.setSelected(true);
        }
        pwdPanel.add(passwordField);
        pwdPanel.add(savedPwdPanel);
        passwdPanel.add(lblPanel);
        passwdPanel.add(pwdPanel);
        realnamePanel.setLayout(new BoxLayout(realnamePanel, BoxLayout.X_AXIS));	        	
        lbl = new JLabel("Enter your Real Name:");
        realnameField = new JTextField(30);
        realnameField.setText(props.getProperty("realname"));
        realnamePanel.add(lbl);        
        realnamePanel.add(realnameField);        
            
        emailPanel.setLayout(new BoxLayout(emailPanel, BoxLayout.X_AXIS));	        	
        lbl = new JLabel("Enter your Email Address:");
        emailField = new JTextField(30);
        emailField.setText(props.getProperty("email"));
        emailPanel.add(lbl);        
        emailPanel.add(emailField);        
    
        JPanel offlinePanel = new JPanel();
        
        offlinePanel.setLayout(new BorderLayout());	        	
        
        ArrayList modes = new ArrayList();           
        
        List servers = GUB.getGUB().getServerConfigurations();
            for (int i=0; i < servers.size(); i++) {
                ServerConfiguration conf = (ServerConfiguration)servers.get(i);
                
                modes.add(MODE_ONLINE + conf.getName());
            }
    
        // The previous mode is restored only for a known user; otherwise index 0, the first server
        // entry, stays selected.
        if( (!"".equals(username)) && (username != null) ) {
            // Integer.valueOf throws NumberFormatException if the stored value is not a number.
            typeSelected = Integer.valueOf(getProperty("loginTypeSelected", "0"));            
            
            // Login always stores -1 here, so settings saved by this dialog take the index from
            // loginModeSelected, which is used without shifting.
            if( typeSelected < 0 ) {
                typeSelected = Integer.valueOf(getProperty("loginModeSelected", "0"));
            } else {
                // Indexes past the server entries are shifted down by the server count. With two
                // servers, a stored 3 becomes 1, while a stored 5 becomes 3, which the size check
                // before setSelectedIndex then ignores.
                if( typeSelected >= (servers.size()*2) ) {
                    typeSelected -= servers.size();
                } else {
                    if( typeSelected >= servers.size() ) {
                        typeSelected -= servers.size();
                    }
                }
            }
        }
        
        // The single-player entry follows the server entries, so its index equals the server
        // count.
        modes.add(MODE_PBEM);

        String[] strModes = (String[]) modes.toArray(new String[0]);

        lbl = new JLabel("Connection: ");
        mode = new JComboBox(strModes);
        mode.addItemListener(this);
    
        offlinePanel.add(lbl, BorderLayout.WEST);
        offlinePanel.add(mode, BorderLayout.CENTER);
    
        // Read from the stored user info directly, whether or not the account is locked.
        String defaultKind = props.getProperty("kindOfServer", "SFB");
    
        JPanel kindOfPanel = new JPanel();
        
        kindOfPanel.setBorder( BorderFactory.createLineBorder(Color.BLACK) );    
        
        kindOfPanel.setLayout(new BoxLayout( kindOfPanel, BoxLayout.X_AXIS ));
        
        // The group keeps at most one kind selected, and each button also reports to
        // actionPerformed.
        ButtonGroup group = new ButtonGroup();
        
        for (int i=0; i < kind.length; i++) {
            JRadioButton radioBtn = new JRadioButton(kind[i] + " Online");
            
            if( kind[i].equals(defaultKind) ) {
                radioBtn.setSelected(true);
                
                kindOfServer = defaultKind;                
            }
            radioBtn.setActionCommand(kind[i]);
            radioBtn.addActionListener(this);
            
            kindOfPanel.add(radioBtn);
            
            group.add(radioBtn);
        }
        
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));                
        panel.add(userPanel);        
        panel.add(Box.createVerticalGlue());
        panel.add(passwdPanel);        
        panel.add(Box.createVerticalGlue());
        panel.add(realnamePanel);
        panel.add(Box.createVerticalGlue());
        panel.add(emailPanel);
        panel.add(Box.createVerticalGlue());
        panel.add(offlinePanel);
        panel.add(Box.createVerticalGlue());        
        panel.add(kindOfPanel);
        
        // Skips a restored index beyond the list, such as one saved when more servers were
        // configured; the combo then keeps its first entry.
        if( typeSelected < mode.getModel().getSize() ) {
            mode.setSelectedIndex(typeSelected);
        }
        
        pack();

        UIUtils.centerDialog(this);
                        
        // With a modal dialog this blocks until dispose() runs in actionPerformed or the window is
        // hidden by closing it.
        show();
    }

    public void actionPerformed(ActionEvent e) {
        // The radio buttons share this listener. Their action commands are the kind strings, which
        // match none of the ACTION_ constants, so only this loop reacts to them.
        for (int i=0; i < kind.length; i++) {
            if( kind[i].equals(e.getActionCommand()) ) {
                kindOfServer = e.getActionCommand();
            }
        }
        
        if (e.getActionCommand().equals(ACTION_PROXY)) {
            // Proxy settings are edited in a nested confirm dialog and saved unless Cancel is
            // chosen; the login dialog stays open either way.
            OptionsDlg.ProxySettings settings = new OptionsDlg.ProxySettings();

            settings.loadSettings();

            int result = JOptionPane.showConfirmDialog(this, settings, "Proxy Settings", JOptionPane.OK_CANCEL_OPTION);

            if (result == JOptionPane.CANCEL_OPTION) {
                return;
            }

            settings.saveSettings();
        } else if (e.getActionCommand().equals(ACTION_LOGIN)) {
            Properties props = GUB.getDefaultUserInfoProps();
            String username = getUserName();

            // Fields are checked in the order username, real name, password, and the first empty
            // one shows a message and returns with the dialog still open. Values are trimmed, so
            // blanks count as empty, and email is not required.
            if (username.length() == 0) {
                JOptionPane.showMessageDialog(usernameField, "Please enter your callsign", "Missing Field", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            String realname = getRealName();
        
            if (realname.length() == 0) {
                JOptionPane.showMessageDialog(usernameField, "Please enter your real name", "Missing Field", JOptionPane.ERROR_MESSAGE);
                return;
            }
                    
            String password = getPassword();
        
            if ( password.length() == 0) {
                JOptionPane.showMessageDialog(usernameField, "Please enter your password", "Missing Field", JOptionPane.ERROR_MESSAGE);
                return;
            }
                    
            props.put("username", username);            
            props.put("realname", getRealName());
            // The password is kept only when Save Password is ticked; otherwise an empty string is
            // stored, which leaves the box unticked next time.
            props.put("password", savePassword.isSelected() ? getPassword() : "" );
            props.put("email", getEmail());
            // The value -1 tells the next init to read the index from loginModeSelected.
            props.put("loginTypeSelected", "-1");            
            props.put("loginModeSelected", "" + mode.getSelectedIndex());
            props.put("kindOfServer", getKindOfServer());
            
            // Writes the stored user info before dispose, so a later dialog starts from these
            // values.
            GUB.saveDefaultUserInfo();            
            // Ends the modal show() with cancelled false.
            cancelled = false;
            dispose();
        } else if (e.getActionCommand().equals(ACTION_CANCEL)) {
            cancelled = true;
            dispose();
        }
    }
}
