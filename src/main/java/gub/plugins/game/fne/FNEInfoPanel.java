/*
 * Shows a one-row status strip for the game board. The strip has Prev Phase and Next Phase
 * buttons, a turn/phase label and a location label that follows the mouse over the board. The
 * constructor builds the widgets in init and then hooks a mouse-motion listener onto the board.
 * Button presses come back to actionPerformed, which may move focus to the command line and then
 * asks the plugin to step the phase. The plugin pushes the new phase back through
 * setCurrentTurnPhase, which redraws the label.
 */
package gub.plugins.game.fne;

import gub.board.GameBoard;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pd.pfranz.map.BoardLocation;

public class FNEInfoPanel extends JPanel implements ActionListener {
	public static final String ACTION_NEXT_PHASE = "ACTION_NEXT_PHASE";
	public static final String ACTION_PREV_PHASE = "ACTION_PREV_PHASE";

	FNEGamePlugin plugin;
	GameBoard board;
	JLabel turnImpLabel;
	JLabel boardLocLabel;
	JButton prevBtn;
	JButton nextBtn;
	TurnPhase currentTurnPhase;
	MouseMotionAdapter mouseMotionListener;
	
	boolean autoFocusCmdLine;
	
	public FNEInfoPanel(FNEGamePlugin plugin, GameBoard board, boolean autoFocus) {
		this.plugin = plugin;
		this.board = board;
		autoFocusCmdLine = autoFocus;
		// init has to run before the listener is added, because mouseMoved writes to
		// boardLocLabel, which init creates.
		init();
		mouseMotionListener = new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				// Update board location text.
				if (boardLocLabel.isVisible()) {
					BoardLocation loc = getBoard().calcBoardLocation(
							e.getX(), e.getY());
					// A null location means the pointer is over no board location, so the label
					// shows "(Not Defined)" instead of a formatted location.
					if (loc == null)
						boardLocLabel.setText("Location : (Not Defined)  ");
					else
						boardLocLabel.setText("Location : "
								+ getBoard().getMap().formatBoardLocation(loc)
								+ "  ");
				}

				super.mouseMoved(e);
			}

		};
		board.addMouseMotionListener(mouseMotionListener);
	}

	public GameBoard getBoard() {
		return board;
	}
	
	public boolean isAutoFocusCmdLine() { 
		// Auto-focus applies only when the game panel and the board share a frame; otherwise this
		// returns false whatever the constructor flag was.
		if (!getBoard().getGamePanel().sameFrame(getBoard()))
			return false;
		return autoFocusCmdLine;
	}

	public void setCurrentTurnPhase(TurnPhase turnPhase) {
		currentTurnPhase = turnPhase;
		updateTurnPhase();
	}

	public void disableNextPrevButtons() {
		prevBtn.setEnabled(false);
		nextBtn.setEnabled(false);
	}

	public void enableNextPrevButtons() {
		prevBtn.setEnabled(true);
		nextBtn.setEnabled(true);
	}

	final protected void updateTurnPhase() {
		// currentTurnPhase is set by setCurrentTurnPhase just before this is called.
		turnImpLabel.setText("Turn/Phase : " + currentTurnPhase.toUserString());
	}

	public void actionPerformed(ActionEvent ae) {
		// Focus moves before the phase action runs, for either button.
		if (isAutoFocusCmdLine()) {
			getBoard().getGameFrame().getGamePanel().requestFocusForCommandLine();
		}

		// Process the phase navigation actions.
		if (ae.getActionCommand().equals(ACTION_NEXT_PHASE)) {
			plugin.nextPhase();
		} else if (ae.getActionCommand().equals(ACTION_PREV_PHASE)) {
			plugin.previousPhase();
		}
	}

	protected void init() {
		JPanel panel = new JPanel();
		JPanel wrapPanel = new JPanel();
		JPanel wrapPanel2 = new JPanel();
		wrapPanel.setLayout(new BoxLayout(wrapPanel, BoxLayout.X_AXIS));
		wrapPanel2.setLayout(new BoxLayout(wrapPanel2, BoxLayout.X_AXIS));

		this.setLayout(new BorderLayout());

		JButton btn = new JButton("Prev Phase");
		btn.setMargin(new Insets(1, 1, 1, 1));
		wrapPanel.add(btn);
		btn.setActionCommand(ACTION_PREV_PHASE);
		btn.setMnemonic('P');
		btn.addActionListener(this);
		btn.setToolTipText("Go to Previous Phase");
		prevBtn = btn;

		btn = new JButton("Next Phase");
		btn.setMargin(new Insets(1, 1, 1, 1));
		wrapPanel2.add(btn);
		btn.setActionCommand(ACTION_NEXT_PHASE);
		btn.addActionListener(this);
		btn.setMnemonic('N');
		btn.setToolTipText("Go to Next Phase");
		nextBtn = btn;

		panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JPanel statusPanel = new JPanel();

		// Construct turn/phase label
		turnImpLabel = new JLabel("Turn/Phase : 0 ()");

		// Construct location label
		boardLocLabel = new JLabel("Location : 0000");

		// Set up status panel.
		statusPanel.setLayout(new BorderLayout());
		statusPanel.add(turnImpLabel, BorderLayout.WEST);
		statusPanel.add(boardLocLabel, BorderLayout.EAST);

		// The status labels fill the center, with Prev on the left and Next on the right.
		panel.add(statusPanel, BorderLayout.CENTER);
		panel.add(wrapPanel, BorderLayout.WEST);
		panel.add(wrapPanel2, BorderLayout.EAST);

		this.add(panel, BorderLayout.NORTH);
	}
}
