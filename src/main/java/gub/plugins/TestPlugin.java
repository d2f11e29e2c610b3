/*
 * A diagnostic plugin that registers for piece events when plugged into a GameController. It
 * appends one line per event, type then id, to a scrolling text area.
 */
package gub.plugins;

import gub.GameController;
import gub.event.PieceEvent;

import javax.swing.JScrollPane;

import pd.sgbeal.ui.BonusJTextArea;

/**
 * A plugin for testing the receiving of messages; it shows the piece
 * events it receives in a text area.
 *
 */
public class TestPlugin extends BasePlugin
	{
	BonusJTextArea jtaMessages;
	JScrollPane scroller;

	public TestPlugin()
		{
		setName("Test Plugin");
		setVersion("0.1");
		setTabName("TestPlugin");
		setAboutText("For testing receiving of messages for plugins.");

		jtaMessages = new BonusJTextArea();
		scroller = new JScrollPane(jtaMessages);
		// Uses the string-constraint form of add, which places the scroller in the Center region
		// when the panel has a BorderLayout.
		add("Center", scroller);
		}

	/**
	 * Appends the type and id of the piece event to the message area.
	 * @param pe
	 */
	@Override
	public void pieceEvent(PieceEvent pe)
		{
		// Spit events at GUI - used for debugging / diagnosis
		jtaMessages.append(pe.getType() + ": " + pe.getId() + "\n");
		}

	/**
	 * Called when controller is setup and plugged.
	 *
	 * @param gc - the controller which may have messages.
	 * @see GameController
	 */
	@Override
	public void plugin(GameController gc)
		{
		super.plugin(gc);
		// Registration happens here rather than in the constructor, so no events are recorded
		// before the controller is plugged in.
		gc.addPieceListener(this);
		}
	}
