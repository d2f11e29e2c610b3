/*
 * Shows a TabPanel in its own frame and selects it when the frame opens. When the frame is
 * disposed on close, it unselects the panel and re-enables the command button on the units tab
 * panel.
 */
package gub.plugins.game.fc.ui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class TabPanelWindows extends JFrame {

    TabPanel panel;
    UnitsTabPanel controlPanel;

    public TabPanelWindows(UnitsTabPanel cPanel, TabPanel p,
	    String title) {
	super(title);
	init(p);
	controlPanel = cPanel;
    }

    final private void init(TabPanel p) {
	panel = p;
	getContentPane().setLayout(new BorderLayout());
	// The panel must be a JComponent, or this cast throws.
	getContentPane().add((JComponent) panel, BorderLayout.CENTER);
	pack();
	setVisible(true);
	panel.selectPanel();
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	addWindowListener(new CloseWindow());
    }

    public class CloseWindow extends WindowAdapter {

	public void windowClosed(WindowEvent e) {
	    controlPanel.setEnabledCommandButton(true);
	    panel.unselectPanel();
	}
    }
}
