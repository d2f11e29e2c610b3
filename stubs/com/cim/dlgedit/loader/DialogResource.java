// Stand-in for the outside com.cim.dlgedit.loader.DialogResource library class, written from its
// callers. Finds a component of a loaded form by the name the form gave it.
package com.cim.dlgedit.loader;

import java.awt.Component;
import java.awt.Container;

public class DialogResource {
	/**
	 * Searches the container and its descendants depth-first; returns null if no component has
	 * the name.
	 */
	public static Component getComponentByName(Container parent, String name) {
		Component[] children = parent.getComponents();
		for(int i=0;i<children.length;i++) {
			if(name.equals(children[i].getName())) return children[i];
			if(children[i] instanceof Container) {
				Component found = getComponentByName((Container)children[i],name);
				if(found!=null) return found;
			}
		}
		return null;
	}
}
