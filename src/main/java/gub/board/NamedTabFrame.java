/*
 * Wraps one component in a frame that acts as a TabWindow. When the frame has a name, its bounds
 * are restored at creation and saved again on close or removal. Closing only hides the frame, so
 * makeVisible or bringToFront can show it again; remove detaches the component and disposes the
 * frame for good. A null window name turns off both saving and restoring.
 */
package gub.board;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import pd.pfranz.ui.tabwin.TabWindow;

/**
 * The window form of a TabWindow: a frame holding one component, whose bounds are kept in the
 * user info under its name. Closing only hides it.
 */
public class NamedTabFrame extends JFrame implements TabWindow {
    protected Component comp;
    protected String windowName;

    public NamedTabFrame(String title, Component comp, String windowName) {
        super(title);
        this.comp = comp;
        this.windowName = windowName;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(comp, BorderLayout.CENTER);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        // pack gives a default size first; restored bounds then override it whenever a name is
        // given.
        pack();
        if (windowName != null) {
            Util.restoreWindowBounds(this, windowName);
        }
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Bounds are saved when the user closes the window, just before it is hidden.
                saveBounds();
            }
        });
    }

    public String getWindowName() {
        return windowName;
    }

    public void saveBounds() {
        if (windowName != null) {
            Util.saveWindowBounds(this, windowName);
        }
    }

    public Component getComponent() {
        return comp;
    }

    public void makeVisible() {
        if (!isVisible()) {
            setVisible(true);
        }
    }

    public void bringToFront() {
        makeVisible();
        toFront();
    }

    /** Takes the component out and closes the window for good. */
    public void remove() {
        saveBounds();
        // The component is taken out before dispose so it can be placed in another container
        // afterwards.
        getContentPane().remove(comp);
        dispose();
    }
}
