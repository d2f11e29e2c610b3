// Stand-in for the outside com.cim.util.swing.DlgKeyHandler library class, written from its
// callers.
package com.cim.util.swing;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class DlgKeyHandler {
	/**
	 * Enter clicks ok and Escape clicks cancel anywhere in the dialog.
	 */
	public static void addDefaultKeysHandler(JDialog dlg, JButton ok, JButton cancel) {
		bind(dlg,KeyEvent.VK_ENTER,ok);
		bind(dlg,KeyEvent.VK_ESCAPE,cancel);
	}

	private static void bind(JDialog dlg, int key, final JButton button) {
		String id = "DlgKeyHandler."+key;
		dlg.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key,0),id);
		dlg.getRootPane().getActionMap().put(id,new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				button.doClick();
			}
		});
	}
}
