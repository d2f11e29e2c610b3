/*
 * Builds a panel with a JTree of plugin categories and titles read from a comma-delimited file,
 * plus two text fields for typing a title and a class name by hand. Pressing Enter in the title
 * field moves focus to the class-name field. Pressing Enter there checks the name and fires a
 * PluginEvent asking the plugin system to create that class. The tree shows one "Root" node
 * holding the table read from the file, or an empty table if the file could not be read.
 */
package gub.plugins;

import gub.GUB;
import gub.event.PluginEvent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;

import pd.sgbeal.file.DelimitedFile;

/**
 * This Plugin allows the selection of plugins from a non-modal form.
 * It requests the plugin-system to create a plugin of a chosen class
 * via a PluginEvent.<br><br>
 *
 * The plugins file contains plugin-categories, titles and class names,
 * which are shown in a JTree.
 *
 */
public class PluginLauncher extends BasePlugin implements ActionListener
	{
	/**
	 * These strings are action commands that actionPerformed compares against. The buttons carry
	 * them through setActionCommand.
	 */
	static final String ACTION_LAUNCH                     = "ACTION_LAUNCH";
	static final String ACTION_SELECT_FILE                = "ACTION_SELECT_FILE";
	static final String ACTION_KILL_EVERY_MOTHERFUCKIN_ONE = "ACTION_KILL_EVERY_MOTHERFUCKIN_ONE";

	// GUI fields
	DefaultListModel dlmClassList;
	JTree jtree;

	JButton jbtnLaunch;
	JButton jbtnClearAll;

	JTextField jtfClassName; // Optional, meant for experts
	JTextField jtfTitle;

	JPanel pnlControls;
	JPanel pnlText;

	MouseHandler mouseHandler;

	// The tree for storing plugins
	Hashtable hashPlugins = new Hashtable();

	/**
	 * Create an instance of this, reading the plugins from this file.
	 */
	public PluginLauncher(String pluginFile)
		{
		// Setup default values
		setName("Activity Launcher");
		setTabName("Activity Launcher");
		setVersion("");
		setAboutText("Launches Game Plugins and starts Chat sessions.\nby Sam Porter");

		Hashtable hash = new Hashtable();
		// Overwrites the field's initial empty table. readPluginsFile may return null, which is
		// why the next line substitutes an empty table.
		hashPlugins = readPluginsFile(pluginFile);
		// A JTree built from a Hashtable shows each key as a child of a hidden root. Wrapping the
		// table under the single "Root" key therefore gives the tree one visible top node.
		hash.put("Root", hashPlugins == null ? new Hashtable() : hashPlugins);

		mouseHandler = new MouseHandler();
		setBorder(new EtchedBorder());
		setLayout(new BorderLayout());

		dlmClassList = new DefaultListModel();

		// The initial text is a prompt, not a class name. Pressing Enter without replacing it
		// fails the space check in chooseClass.
		jtfClassName = new JTextField("Type plugin name or select from below.", 20);
		// Enter in either field reaches actionPerformed, which tells the two fields apart by event
		// source.
		jtfClassName.addActionListener(this);
		jtfClassName.setToolTipText("Type in class name and hit ENTER");

		jtfTitle = new JTextField("Title", 10);
		jtfTitle.addActionListener(this);
		jtfTitle.setToolTipText("Type in title and hit ENTER");

		pnlControls = new JPanel();
		pnlControls.setLayout(new BorderLayout());

		// Add labels and text-controls next to each other.
		pnlText = new JPanel();
		pnlText.setLayout(new GridLayout(1,2));
		pnlText.add(jtfTitle);
		pnlText.add(jtfClassName);
		JLabel lbl = new JLabel("Or type in your own:");
		lbl.setToolTipText("Type in a plugin's class name and tap ENTER");
		pnlControls.add(lbl,BorderLayout.NORTH);
		pnlControls.add(pnlText,BorderLayout.CENTER);
		add(pnlControls,BorderLayout.SOUTH);

		JPanel pnlButtons = new JPanel();
		pnlButtons.setLayout(new FlowLayout(FlowLayout.CENTER));

		jbtnLaunch = new JButton("Plug In");
		jbtnLaunch.setToolTipText("Click to plug in selected plugin");
		jbtnLaunch.setActionCommand(ACTION_LAUNCH);
		jbtnLaunch.addActionListener(this);

		pnlButtons.add(getAboutButton());

		jbtnClearAll = new JButton("Unplug All");
		jbtnClearAll.setToolTipText("Click to unplug ALL plugins");
		jbtnClearAll.setActionCommand(ACTION_KILL_EVERY_MOTHERFUCKIN_ONE);
		jbtnClearAll.addActionListener(this);

		pnlControls.add(pnlButtons,BorderLayout.SOUTH);


		// Add the List of Components
		jtree = new JTree(hash);
		jtree.addMouseListener(mouseHandler);
		jtree.setFont(new java.awt.Font("Monospaced", Font.PLAIN, 12));
		add(new JScrollPane(jtree),BorderLayout.CENTER);

		// Add Label above the List
		lbl = new JLabel("Double-click to launch:");
		lbl.setToolTipText("Double-click a plugin's name to launch it");
		add(lbl,BorderLayout.NORTH);

		}

	/**
	 * Read in the plugins file and return the tree.
	 * The file should be comma delimited.
	 */
	private Hashtable readPluginsFile(String fileName)
		{
		Hashtable hash = null;
		DelimitedFile file = new DelimitedFile(fileName,",",true,GUB.loadFilesAsResource());

		// A null file name returns null, and the constructor then shows an empty tree.
		if (fileName == null)
			{
			return hash;
			}

		try
			{
			hash = file.loadIntoHash();
			}
		catch (FileNotFoundException e)
			{
			// A missing file also gives null rather than an exception.
			return null;
			}

		return hash;
		}

	/**
	 * Tell the plugin-system to create a plugin of this class.
	 */
	void requestForm(String title, String classname)
		{
		firePluginEvent(new PluginEvent(this,"MsgPluginRequestPlugin", title, classname));
		}

	// Special version - Ideally should be mapped to the title, but that needs to be done at creation-time.
	void requestForm(String classname)
		{
		// Sends the event with a null title, so only the class name is set.
		firePluginEvent(new PluginEvent(this,"MsgPluginRequestPlugin", null, classname));
		}

	void chooseClass()
		{
		String name = jtfTitle.getText();
		String cl   = jtfClassName.getText();
		// Clears any selection first, so that the caret move below points at the offending space.
		jtfClassName.select(0,0);
		// Any space rejects the name. For example, for "my.Plugin x" the caret moves to index 9,
		// and an error event is fired instead of a plugin request.
		if (cl.indexOf(" ") > -1)
			{
			jtfClassName.setCaretPosition(cl.indexOf(" "));
			firePluginEvent(new PluginEvent(this, "MsgPluginGenericError", "The name '" + cl + "' is not a valid class name. It has spaces.", null));
			return;
			}
		// Get and use the title, if there was one given, otherwise
		// chop off the beginning of the name
		if (name.length() < 1)
			{
			// Catch any errors here
			try
				{
				// An empty title falls back to the text after the last dot:
				// "gub.plugins.TestPlugin" gives "TestPlugin". A name without dots stays whole,
				// because lastIndexOf returns -1 and substring(0) is used.
				name = cl.substring(cl.lastIndexOf(".") + 1);
				}
			catch(Exception e)
				{
				// Revert to using the whole name
				name = cl;
				}
			}
		requestForm(name,cl);
		}

	/**
	 * Event-Handling
	 */
	@Override
	public void actionPerformed(ActionEvent e)
		{
		if (e.getActionCommand().equals(ACTION_KILL_EVERY_MOTHERFUCKIN_ONE))
			{
			return;
			}
		if (e.getActionCommand().equals(ACTION_LAUNCH))
			{
			return;
			}
		if (e.getSource() == jtfClassName)
			{
			chooseClass();
			return;
			}
		if (e.getSource() == jtfTitle)
			{
			// Enter in the title field only moves on to the class-name field and selects its text
			// so it can be typed over.
			jtfClassName.requestFocus();
			jtfClassName.selectAll();
			}
		}

	/**
	 * REQUIRED by plugin
	 */
	@Override
	public String getName()
		{
		// Overrides the name set in the constructor, so getName returns "Plugin Launcher", not
		// "Activity Launcher".
		return "Plugin Launcher";
		}

	/**
	 * As an inner class it reaches jtree and actionPerformed of the enclosing launcher.
	 */
	class MouseHandler extends MouseAdapter implements Serializable
		{
		public MouseHandler()
			{
			super();
			}

		@Override
		public void mouseClicked(MouseEvent me)
			{
			if (me.getSource() == jtree)
				{
				// Any click count above one counts as a double-click. It becomes a synthetic
				// ACTION_LAUNCH event whose source is this handler, not the tree.
				if (me.getClickCount() > 1)
					{
					actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,ACTION_LAUNCH));
					return;
					}
				}
			}
		}
	}
