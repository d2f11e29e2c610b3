/*
 * Modal dialog asking how a battle in a hex is resolved: which side to play, if any, and in which
 * system it takes place, if any. Each radio button and the OK and Cancel buttons carry an action
 * command, and actionPerformed turns those commands into the playSide and system strings and the
 * dialogOK flag. The caller reads getSide, getSystem and dialogOK after the modal dialog closes.
 */
package gub.plugins.game.fne.dlg;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ResolveBattleDialog extends JDialog implements ActionListener
{
	JRadioButton[] playSideButtons = null;
	JRadioButton observerButton = null;
	JRadioButton[] systemButtons = null;
	JRadioButton openSpaceButton = null;
	
	/**
	 * Action-command strings; the two prefixes are followed by a side or system name from the
	 * constructor arguments.
	 */
	static String PLAY_OBSERVE = "PLAY_OBSERVER";
	static String PLAY_SIDE_PREFIX = "PLAY_SIDE_";
	static String SYSTEM_OPENSPACE = "SYSTEM_OPENSPACE";
	static String SYSTEM_PREFIX = "SYSTEM_CHOOSE_";
	static String OK_BUTTON = "OK_BUTTON";
	static String CANCEL_BUTTON = "CANCEL_BUTTON";
	
	
	/**
	 * Empty means open space, the default when no system is chosen or none are offered.
	 */
	private String system = "";
	
	public String getSystem()
	{
		return system;
	}
	
	/**
	 * Empty means observing, the default when no side is chosen or none are offered.
	 */
	private String playSide = "";
	
	public String getSide()
	{
		return playSide;
	}
	
	/**
	 * Stays false unless OK is pressed, so closing the window counts as a cancel.
	 */
	private boolean dialogOK = false;
	
	public boolean dialogOK()
	{
		return dialogOK;
	}
	
	
	public ResolveBattleDialog(Frame owner, String hex, String[] playableSides, String[] systems )
	{
		super( owner, "Resolve Battle in Hex " + hex, true);
		
		// Three rows, one each for sides, systems and the OK and Cancel buttons.
		this.setLayout( new GridLayout( 3, 1));
		
		JPanel sidePanel = new JPanel( new GridLayout( 1, 0));
		
		// With no sides offered, only a label is shown and playSide stays empty.
		if( playableSides == null || playableSides.length == 0)
		{
			JLabel noChoiceNecessary = new JLabel( "You may only observe this battle.");
			sidePanel.add( noChoiceNecessary);
		}
		else
		{
			// The buttons share a group, so only one side can be selected; Observe starts
			// selected, matching the empty default of playSide.
			ButtonGroup group = new ButtonGroup();
			observerButton = new JRadioButton( "Observe Battle");
			observerButton.setActionCommand(PLAY_OBSERVE);
			observerButton.setSelected( true);
			observerButton.addActionListener(this);
			group.add( observerButton);
			sidePanel.add( observerButton);
			playSideButtons = new JRadioButton[playableSides.length];
			for( int i=0; i<playableSides.length; i++)
			{
				playSideButtons[i] = new JRadioButton("Play " + playableSides[i]);
				playSideButtons[i].setActionCommand( PLAY_SIDE_PREFIX + playableSides[i]);
				playSideButtons[i].setSelected(false);
				playSideButtons[i].addActionListener(this);
				group.add(playSideButtons[i]);
				sidePanel.add( playSideButtons[i]);
			}
		}
		
		this.add( sidePanel);
		
		JPanel systemPanel = new JPanel( new GridLayout( 1, 0));
		// With no systems offered, only a label is shown and system stays empty.
		if( systems == null || systems.length == 0)
		{
			JLabel noChoiceNecessary = new JLabel( "This battle will take place in open space.");
			systemPanel.add( noChoiceNecessary);
		}
		else
		{
			ButtonGroup group = new ButtonGroup();
			openSpaceButton = new JRadioButton( "Open Space");
			openSpaceButton.setActionCommand(SYSTEM_OPENSPACE);
			openSpaceButton.setSelected(true);
			openSpaceButton.addActionListener(this);
			group.add( openSpaceButton);
			systemPanel.add( openSpaceButton);
			systemButtons = new JRadioButton[systems.length];
			for( int i=0; i<systems.length; i++)
			{
				systemButtons[i] = new JRadioButton( systems[i] + " System");
				systemButtons[i].setActionCommand(SYSTEM_PREFIX + systems[i]);
				systemButtons[i].setSelected(false);
				systemButtons[i].addActionListener(this);
				group.add(systemButtons[i]);
				systemPanel.add( systemButtons[i]);
			}
		}
		
		this.add( systemPanel);
		
		JPanel buttonPanel = new JPanel( new FlowLayout());
		JButton okButton = new JButton("OK");
		okButton.setActionCommand(OK_BUTTON);
		okButton.addActionListener(this);
		buttonPanel.add( okButton);
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand(CANCEL_BUTTON);
		cancelButton.addActionListener(this);
		buttonPanel.add( cancelButton);
		
		this.add( buttonPanel);

		this.pack();

		this.getRootPane().setDefaultButton(okButton);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	
	
	/**
	 * Commands are checked one after another rather than as exclusive cases; each command fits
	 * exactly one test. A prefix command yields the name after it, so "PLAY_SIDE_Red" sets
	 * playSide to "Red". OK and Cancel both close the dialog, and only OK sets dialogOK to true.
	 */
	public void actionPerformed( ActionEvent e)
	{
		if( e.getActionCommand().equals(PLAY_OBSERVE))
		{
			playSide = "";
		}
		if( e.getActionCommand().startsWith(PLAY_SIDE_PREFIX))
		{
			playSide = e.getActionCommand().substring( PLAY_SIDE_PREFIX.length());
		}
		if( e.getActionCommand().equals(SYSTEM_OPENSPACE))
		{
			system = "";
		}
		if( e.getActionCommand().startsWith(SYSTEM_PREFIX))
		{
			system = e.getActionCommand().substring(SYSTEM_PREFIX.length());
		}
		if( e.getActionCommand().equals(OK_BUTTON))
		{
			dialogOK  = true;
			dispose();
		}
		if( e.getActionCommand().equals(CANCEL_BUTTON))
		{
			dialogOK  = false;
			dispose();
		}
	}
}
