// Stand-in for the outside com.cim.util.swing.DlgUtils library class, written from its callers.
package com.cim.util.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

public class DlgUtils {
	/**
	 * Calls the public no-argument method on<name>() of handler, where name is the name of the
	 * component that fired the event (set by the form loader). Errors are printed.
	 */
	public static void invokeHandler(Object handler, ActionEvent e) {
		String name = ((Component)e.getSource()).getName();
		try {
			handler.getClass().getMethod("on"+name).invoke(handler);
		} catch (InvocationTargetException ex) {
			ex.getCause().printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
