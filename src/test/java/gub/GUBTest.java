/*
 * Drives the whole client through its Swing windows. start() points gub.home at a fresh temporary
 * directory, starts a RegistrationServer, writes its port into the registration.server property
 * and then calls GUB.main, waiting for the launcher. The tests run in name order and share the one
 * running client, so each leaves the login state the next expects. a_ leaves the login dialog
 * open, b_ ends logged out, c_ ends logged in as a registered user, and d_ logs out before closing
 * a new dialog. Demo mode is checked on the FC plug-in for both an unregistered and a registered
 * account.
 */
package gub;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.RegistrationServer;

/**
 * The program as its main starts it: main window, launcher, Single Player login and logout.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GUBTest
{
    static RegistrationServer registration;
    static Window launcher;

    @BeforeClass
    public static void start() throws Exception
    {
        System.setProperty("gub.home", Files.createTempDirectory("gubhome").toString());
        registration = new RegistrationServer(0);
        GUB.initializeClient().getProperties().setProperty("registration.server",
            "http://127.0.0.1:" + registration.getPort());
        GUB.main(new String[0]);
        launcher = waitForWindow("Games");
    }

    @AfterClass
    public static void stop()
    {
        registration.stop();
    }

    /**
     * Fills the callsign, password, name and mode combo by field position, then queues the Login
     * click. It returns the dialog without waiting, so callers wait for the outcome themselves.
     */
    static Window fillLogin(String callsign) throws Exception
    {
        Window dlg = waitForWindow("Login Dialog");
        onEdt(() -> {
            find(dlg, JTextField.class, 0).setText(callsign);
            find(dlg, JTextField.class, 1).setText("secret");
            find(dlg, JTextField.class, 2).setText("Pat Smith");
            find(dlg, JComboBox.class, 0).setSelectedItem("Single Player Mode");
            return null;
        });
        click(button(dlg, "Login"));
        return dlg;
    }

    @Test
    public void a_emptyCallsignIsRefused() throws Exception
    {
        // An empty callsign must bring up the Missing Field message while the login dialog stays
        // open for the next test.
        Window dlg = fillLogin("");
        Window msg = waitForWindow("Missing Field");
        assertEquals("Please enter your callsign", onEdt(() -> find(msg, JOptionPane.class, 0).getMessage()));
        click(button(msg, "OK"));
        waitFor(() -> !msg.isShowing());
        assertTrue(dlg.isShowing());
    }

    @Test
    public void b_singlePlayerLoginAndLogout() throws Exception
    {
        // Reuses the login dialog that a_ left showing, found again by its title.
        Window dlg = fillLogin("Kirk");
        AbstractButton loginBtn = button(launcher, "ACTION_LOGIN_LOGOUT");
        waitFor(() -> !dlg.isShowing() && "Logout".equals(loginBtn.getText()));
        assertEquals("Kirk", GUB.getGUB().getUserName());
        assertEquals("Kirk", GUB.getUserInfoProp("username", null));
        assertTrue(new File(GUB.getHomeDir(), GUB.USER_INFO_FILE).exists());
        // A new plug-in from the FC definition must report demo mode for this unregistered
        // single-player account.
        assertTrue(GUB.getGamePluginDefUsingId("FC").createPlugin().isDemoMode());

        click(loginBtn);
        waitFor(() -> "Login".equals(loginBtn.getText()));
    }

    @Test
    public void c_registeredAccountLeavesDemoMode() throws Exception
    {
        // The callsign is registered on the server before logging in, which is what the non-demo
        // assertion depends on.
        registration.registerUser("Spock", "secret");
        AbstractButton loginBtn = button(launcher, "ACTION_LOGIN_LOGOUT");
        click(loginBtn);
        Window dlg = fillLogin("Spock");
        waitFor(() -> !dlg.isShowing() && "Logout".equals(loginBtn.getText()));
        assertFalse(GUB.getGamePluginDefUsingId("FC").createPlugin().isDemoMode());
    }

    @Test
    public void d_closingTheLoginWindowDoesNotLogIn() throws Exception
    {
        AbstractButton loginBtn = button(launcher, "ACTION_LOGIN_LOGOUT");
        click(loginBtn);
        waitFor(() -> "Login".equals(loginBtn.getText()));
        click(loginBtn);
        Window dlg = waitForWindow("Login Dialog");
        // Sending WINDOW_CLOSING on the event thread acts as the user closing the dialog; the
        // launcher button must then still read Login and be enabled.
        onEdt(() -> { dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING)); return null; });
        waitFor(() -> !dlg.isShowing());
        assertEquals("Login", onEdt(() -> loginBtn.getText()));
        assertTrue(onEdt(() -> loginBtn.isEnabled()));
    }
}
