/*
 * Lets JUnit tests on the main thread drive the Swing client. Component lookups walk the window
 * tree, and reads and writes of component state go through onEdt. Clicks and calls that open modal
 * dialogs are queued with invokeLater, so the test thread keeps running. waitFor and waitForWindow
 * poll every 50 ms for up to 10 seconds. startAndLogin, login and relogin chain these into the
 * client's start and login sequence, while newGame, piece, menu and mouse serve the game-window
 * tests.
 */
package gub;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gub.board.GameBoard;
import gub.gp.GamePiece;
import gub.plugins.game.GamePluginDefinition;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;

/**
 * Finds and works the windows the program shows, from the test thread.
 */
public class SwingHelper
{
    public static <T> T onEdt(Callable<T> call) throws Exception
    {
        // When already on the event thread, the callable runs directly, since invokeAndWait cannot
        // be called from that thread.
        if(SwingUtilities.isEventDispatchThread())
            return call.call();
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        // An Exception from the callable is kept and rethrown on the calling thread as is, instead
        // of arriving wrapped by invokeAndWait.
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
            Window w = showing(title);
            if(w != null)
                return w;
            Thread.sleep(50);
        }
        // Failing with an AssertionError that names the title makes a missing window fail the
        // calling test after about 10 seconds.
        throw new AssertionError("no window " + title);
    }

    /**
     * The showing window with the title, or null.
     */
    public static Window showing(String title)
    {
        for(Window w : Window.getWindows())
        {
            // Only JDialog and JFrame titles count: any other window gets a null title and never
            // matches, and a hidden window with the title is skipped.
            String t = w instanceof JDialog ? ((JDialog) w).getTitle()
                : w instanceof JFrame ? ((JFrame) w).getTitle() : null;
            if(w.isShowing() && title.equals(t))
                return w;
        }
        return null;
    }

    public static <T extends Component> T find(Container root, Class<T> type, int index)
    {
        // The index rides in a one-element array shared by the whole recursion, so it counts
        // matches across the tree in depth-first order. With index 1, the first match is passed
        // over and the second returned, even if it sits in another panel.
        int[] count = { index };
        return type.cast(find(root, type, count));
    }

    private static Component find(Container root, Class type, int[] count)
    {
        for(Component c : root.getComponents())
        {
            // The post-decrement spends one count per match and returns when the count was 0; a
            // matching container that is passed over is still searched below.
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
        // Walks the buttons by rising index, each step restarting the tree walk. The action
        // command lets a button whose text changes, such as the launcher's ACTION_LOGIN_LOGOUT
        // button, be found either way.
        for(int i = 0;; i++)
        {
            AbstractButton b = find(root, AbstractButton.class, i);
            if(b == null)
                throw new AssertionError("no button " + text);
            if(text.equals(b.getText()) || text.equals(b.getActionCommand()))
                return b;
        }
    }

    /** The first label under root whose text starts with the prefix. */
    public static javax.swing.JLabel label(Container root, String prefix) throws Exception
    {
        // Runs on the event thread; labels with null text are skipped, and null is returned when
        // no text has the prefix.
        return onEdt(() -> {
            javax.swing.JLabel l;
            for(int i = 0; (l = find(root, javax.swing.JLabel.class, i)) != null; i++)
                if(l.getText() != null && l.getText().startsWith(prefix))
                    return l;
            return null;
        });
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
        return startAndLogin(callsign, new standin.RegistrationServer(0));
    }

    /**
     * The same with the given stand-in, which also serves as the download server.
     */
    public static Window startAndLogin(String callsign, standin.RegistrationServer registration) throws Exception
    {
        // gub.home points at a new temporary directory on each call, and both server properties
        // point at the same local port before GUB.main starts the client.
        System.setProperty("gub.home", java.nio.file.Files.createTempDirectory("gubhome").toString());
        java.util.Properties props = GUB.initializeClient().getProperties();
        props.setProperty("registration.server", "http://127.0.0.1:" + registration.getPort());
        props.setProperty("download.server", "http://127.0.0.1:" + registration.getPort());
        GUB.main(new String[0]);
        // The launcher titled Games must show first; login then waits for the Login Dialog.
        Window launcher = waitForWindow("Games");
        login(launcher, callsign);
        return launcher;
    }

    /**
     * Fills the showing login dialog for Single Player Mode and waits for the login.
     */
    public static void login(Window launcher, String callsign) throws Exception
    {
        login(launcher, callsign, "secret");
    }

    /**
     * The same with the password.
     */
    public static void login(Window launcher, String callsign, String password) throws Exception
    {
        Window dlg = waitForWindow("Login Dialog");
        onEdt(() -> {
            // The dialog's text fields are filled by position: callsign, password, then a name;
            // the first combo picks the mode.
            find(dlg, JTextField.class, 0).setText(callsign);
            find(dlg, JTextField.class, 1).setText(password);
            find(dlg, JTextField.class, 2).setText("Pat Smith");
            find(dlg, javax.swing.JComboBox.class, 0).setSelectedItem("Single Player Mode");
            return null;
        });
        click(button(dlg, "Login"));
        AbstractButton loginBtn = button(launcher, "ACTION_LOGIN_LOGOUT");
        // Login counts as done once the launcher button reads Logout; a failed login ends in
        // waitFor's timeout.
        waitFor(() -> "Logout".equals(loginBtn.getText()));
    }

    /**
     * Logs out and logs in again to Single Player Mode with the callsign.
     */
    public static void relogin(Window launcher, String callsign) throws Exception
    {
        relogin(launcher, callsign, "secret");
    }

    /**
     * The same with the password.
     */
    public static void relogin(Window launcher, String callsign, String password) throws Exception
    {
        AbstractButton loginBtn = button(launcher, "ACTION_LOGIN_LOGOUT");
        // The first click logs out; the second, made once the button reads Login again, opens the
        // dialog that login fills.
        click(loginBtn);
        waitFor(() -> "Login".equals(loginBtn.getText()));
        click(loginBtn);
        login(launcher, callsign, password);
    }

    /**
     * Answers the file dialog with the title with the file.
     */
    public static void chooseFile(String title, File file) throws Exception
    {
        Window dlg = waitForWindow(title);
        onEdt(() -> {
            // The file is set first, and approveSelection then closes the chooser as if its
            // approve button had been pressed.
            JFileChooser fc = find(dlg, JFileChooser.class, 0);
            fc.setSelectedFile(file);
            fc.approveSelection();
            return null;
        });
    }

    /**
     * Renames the piece in the pieces window's table by editing its Label cell.
     */
    public static void renameInTable(String piecesWindow, String label, String newLabel) throws Exception
    {
        JTable table = find(waitForWindow(piecesWindow), JTable.class, 0);
        onEdt(() -> {
            // Every row whose first column equals the label is edited. editCellAt must start an
            // editor, and stopCellEditing commits the typed text to the model.
            for(int r = 0; r < table.getRowCount(); r++)
                if(label.equals(table.getValueAt(r, 0)))
                {
                    assertTrue(table.editCellAt(r, 0));
                    ((JTextField) table.getEditorComponent()).setText(newLabel);
                    table.getCellEditor().stopCellEditing();
                }
            return null;
        });
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        // The condition is evaluated on the event thread each round. The deadline is checked only
        // after a false result, so a true result at the deadline still passes.
        while(!onEdt(condition))
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("condition not met");
            Thread.sleep(50);
        }
    }

    /**
     * Answers the launcher's "New Game" input for a game of the plug-in with the name.
     */
    public static void createGame(String pluginId, String name) throws Exception
    {
        GamePluginDefinition def = GUB.getGamePluginDefUsingId(pluginId);
        // createGameRoom is queued because it shows the modal New Game input, which this method
        // then answers; the definition is looked up on the test thread.
        SwingUtilities.invokeLater(() -> GUB.getGUB().getUI().getLauncher().createGameRoom(GUB.getGUB().getUI(), def));
        Window input = waitForWindow("New Game");
        onEdt(() -> { find(input, JTextField.class, 0).setText(name); return null; });
        click(button(input, "OK"));
    }

    /**
     * Creates the game and returns its window, titled with the room.
     */
    public static GameFrame newGame(String pluginId, String name, String room) throws Exception
    {
        createGame(pluginId, name);
        return gameFrame(room);
    }

    public static GameFrame gameFrame(String room) throws Exception
    {
        // Waits in two steps: first the UI must know the room, then a window with that title must
        // be showing.
        waitFor(() -> GUB.getGUB().getUI().doesWindowExist(room));
        return (GameFrame) waitForWindow(room);
    }

    public static GamePiece piece(GameController gc, String label) throws Exception
    {
        return onEdt(() -> {
            // Reads the controller's list on the event thread and returns the first piece with the
            // label, or null.
            for(Object o : gc.getGamePieces(false))
                if(label.equals(((GamePiece) o).getLabel()))
                    return (GamePiece) o;
            return null;
        });
    }

    public static String chat(Window w) throws Exception
    {
        // The first text pane in the window is taken as the chat.
        return onEdt(() -> find(w, JTextPane.class, 0).getText());
    }

    public static JMenuItem findItem(MenuElement root, String label)
    {
        // Searches depth first through menus and submenus and returns the first item whose text
        // equals the label.
        for(MenuElement e : root.getSubElements())
        {
            if(e instanceof JMenuItem && label.equals(((JMenuItem) e).getText()))
                return (JMenuItem) e;
            JMenuItem found = findItem(e, label);
            if(found != null)
                return found;
        }
        return null;
    }

    /**
     * Clicks the item with the label, which must be there.
     */
    public static void menu(MenuElement root, String label)
    {
        JMenuItem item = findItem(root, label);
        assertNotNull(label, item);
        click(item);
    }

    /**
     * Sends the board a mouse event at the centre of the hex.
     */
    public static void mouse(GameBoard board, int id, BoardLocation loc, int button, boolean popup) throws Exception
    {
        Point p = board.getMap().getCenter(loc);
        // Any button other than BUTTON1 gets the third-button mask, so openPopup's BUTTON3 press
        // carries BUTTON3_DOWN_MASK. The event has a click count of 1 and is dispatched
        // synchronously on the event thread.
        int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        onEdt(() -> {
            board.dispatchEvent(new MouseEvent(board, id, System.currentTimeMillis(), mask, p.x, p.y, 1, popup, button));
            return null;
        });
    }

    /**
     * Opens the board's popup at the hex.
     */
    public static void openPopup(GameBoard board, BoardLocation loc) throws Exception
    {
        // Only a right-button press with popupTrigger set is sent.
        mouse(board, MouseEvent.MOUSE_PRESSED, loc, MouseEvent.BUTTON3, true);
    }
}
