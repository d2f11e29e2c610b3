package gub;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Finds and works the windows the program shows, from the test thread.
 */
public class SwingHelper
{
    public static <T> T onEdt(Callable<T> call) throws Exception
    {
        if(SwingUtilities.isEventDispatchThread())
            return call.call();
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                result.set(call.call());
            } catch(Exception e)
            {
                error.set(e);
            }
        });
        if(error.get() != null)
            throw error.get();
        return result.get();
    }

    /**
     * Waits for a showing window with the title.
     */
    public static Window waitForWindow(String title) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while(System.currentTimeMillis() < end)
        {
            for(Window w : Window.getWindows())
            {
                String t = w instanceof JDialog ? ((JDialog) w).getTitle()
                    : w instanceof JFrame ? ((JFrame) w).getTitle() : null;
                if(w.isShowing() && title.equals(t))
                    return w;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window " + title);
    }

    public static <T extends Component> T find(Container root, Class<T> type, int index)
    {
        int[] count = { index };
        return type.cast(find(root, type, count));
    }

    private static Component find(Container root, Class type, int[] count)
    {
        for(Component c : root.getComponents())
        {
            if(type.isInstance(c) && count[0]-- == 0)
                return c;
            if(c instanceof Container)
            {
                Component found = find((Container) c, type, count);
                if(found != null)
                    return found;
            }
        }
        return null;
    }

    public static AbstractButton button(Container root, String text)
    {
        for(int i = 0;; i++)
        {
            AbstractButton b = find(root, AbstractButton.class, i);
            if(b == null)
                throw new AssertionError("no button " + text);
            if(text.equals(b.getText()) || text.equals(b.getActionCommand()))
                return b;
        }
    }

    /**
     * Clicks later on the event thread, so a modal dialog it opens does not block the test.
     */
    public static void click(AbstractButton b)
    {
        SwingUtilities.invokeLater(() -> b.doClick());
    }

    /**
     * Starts the program as its main does, with a registration stand-in, and logs in to Single Player Mode.
     */
    public static Window startAndLogin(String callsign) throws Exception
    {
        System.setProperty("gub.home", java.nio.file.Files.createTempDirectory("gubhome").toString());
        standin.RegistrationServer registration = new standin.RegistrationServer(0);
        GUB.initializeClient().getProperties().setProperty("registration.server",
            "http://127.0.0.1:" + registration.getPort());
        GUB.main(new String[0]);
        Window launcher = waitForWindow("Games");
        Window dlg = waitForWindow("Login Dialog");
        onEdt(() -> {
            find(dlg, javax.swing.JTextField.class, 0).setText(callsign);
            find(dlg, javax.swing.JTextField.class, 1).setText("secret");
            find(dlg, javax.swing.JTextField.class, 2).setText("Pat Smith");
            find(dlg, javax.swing.JComboBox.class, 0).setSelectedItem("Single Player Mode");
            return null;
        });
        click(button(dlg, "Login"));
        AbstractButton loginBtn = button(launcher, "ACTION_LOGIN_LOGOUT");
        waitFor(() -> "Logout".equals(loginBtn.getText()));
        return launcher;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while(!onEdt(condition))
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("condition not met");
            Thread.sleep(50);
        }
    }
}
