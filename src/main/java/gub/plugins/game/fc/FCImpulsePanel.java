/*
 * Builds a Swing panel that shows the current turn, impulse, pulse and phase, the board location
 * under the mouse, and a speed chart, with Prev and Next buttons that forward clicks to the
 * plugin. The constructor calls init() before it registers a mouse-motion listener on the board,
 * because that listener writes to a label that init creates. Each setter stores one value and then
 * rebuilds the status text from all three stored fields, so the setters can be called in any
 * order. Button clicks return through actionPerformed, which dispatches on the action command
 * string.
 */
package gub.plugins.game.fc;

import gub.board.GameBoard;
import gub.plugins.game.fc.ui.SpeedChartTable;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.map.BoardLocation;

public class FCImpulsePanel extends JPanel implements ActionListener {
    public static final String ACTION_NEXT_IMPULSE="ACTION_NEXT_IMPULSE";
    public static final String ACTION_PREV_IMPULSE="ACTION_PREV_IMPULSE";
    FCPlugin plugin;
    FCGameBoard board;
    SpeedChartTable impulseChart;
    JLabel turnImpLabel;
    JLabel boardLocLabel;
    JButton prevBtn;
    JButton nextBtn;
    /**
     * Stored as a 0-based pulse count; updateTurnImpulseText splits it into impulse and pulse at
     * four pulses per impulse.
     */
    int currentImpulse=-1;
    int currentTurn=-1;
    /**
     * Used as an index into FCGameBoardAttributes.phases, so it must stay within that array's
     * range.
     */
    int currentPhase=0;
    MouseMotionAdapter mouseMotionListener;
    boolean autoFocusCmdLine;

    public FCImpulsePanel(FCPlugin plugin, FCGameBoard board, boolean autoFocus) {
        super();
        this.plugin=plugin;
        this.board = board;
        this.autoFocusCmdLine=autoFocus;
        // Must run before the listener below is registered, since mouseMoved reads boardLocLabel.
        this.init();

        //Register for mouse motion events on the game board
        mouseMotionListener = new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                // Skips the board-coordinate lookup entirely while the location label is hidden.
                if(boardLocLabel.isVisible()) {
                    BoardLocation loc = FCImpulsePanel.this.getBoard().calcBoardLocation(e.getX(),e.getY());
                    // A null location from calcBoardLocation is shown as Unknown instead of being
                    // passed to formatBoardLocation.
                    if(loc==null) boardLocLabel.setText("Loc. : (Unknown)  ");
                    else boardLocLabel.setText("Loc. : "+FCImpulsePanel.this.getBoard().getMap().formatBoardLocation(loc)+"  ");
                }
                super.mouseMoved(e);
            }
        };
        // The listener is attached to the board rather than to this panel, so it reports pointer
        // moves over the map itself.
        board.addMouseMotionListener(mouseMotionListener);
	}

    public GameBoard getBoard() {
    	return board;
    }

    /**
     * The list goes straight to the chart, so SpeedChartTable decides what its elements must be.
     */
    public void setCurrentSpeeds(List speeds) {
        this.impulseChart.setSpeeds(speeds);
    }

    public void setCurrentPhase(int phase) {
        currentPhase=phase;
        this.updateTurnImpulseText();
    }
    public void setCurrentImpulse(int impulse) {
        currentImpulse=impulse;
        this.updateTurnImpulseText();
    }
    public void setCurrentTurn(int turn) {
        currentTurn=turn;
        this.updateTurnImpulseText();
    }
    protected void updateTurnImpulseText() {
        // Example: currentImpulse 9 gives 9/4 = 2 and 9%4 = 1, which the increments below display
        // as impulse 3, pulse 2. The label is 1-based while the stored count is 0-based.
        int viewImpulse = currentImpulse/4;
        int viewPulse = currentImpulse%4;
        viewImpulse++; viewPulse++;
        // phases[currentPhase] throws ArrayIndexOutOfBoundsException if the phase lies outside the
        // array.
        turnImpLabel.setText("Turn.Imp : "+currentTurn+"."+viewImpulse+" (Pulse "+viewPulse+", "+FCGameBoardAttributes.phases[currentPhase]+" Phase)" );
    }
    public void actionPerformed(ActionEvent ae) {
        // Commands are matched against the constants set on the buttons in init, and any other
        // command is ignored.
        if(ae.getActionCommand().equals(ACTION_NEXT_IMPULSE)) {
            plugin.nextImpulse();
        } else if(ae.getActionCommand().equals(ACTION_PREV_IMPULSE)) {
            plugin.previousImpulse();
        }
    }
    protected void init() {
        JButton btn;
        JPanel panel = new JPanel();
        JPanel wrapPanel = new JPanel();
        JPanel wrapPanel2 = new JPanel();
        wrapPanel.setLayout(new BoxLayout(wrapPanel,BoxLayout.X_AXIS));
        wrapPanel2.setLayout(new BoxLayout(wrapPanel2,BoxLayout.X_AXIS));

        panel.setLayout(new BorderLayout());
        this.setLayout(new BorderLayout());

        // Sends ACTION_PREV_IMPULSE. It sits in wrapPanel, which ends up on the west side of the
        // status row.
        btn = new JButton("Prev Phase"); 
        btn.setMargin(new Insets(1,1,1,1));
        wrapPanel.add(btn); 
        btn.setActionCommand(ACTION_PREV_IMPULSE);
        btn.setMnemonic('P');
        btn.addActionListener(this);
        // A button that cannot take focus leaves keyboard focus where it was when clicked; its
        // mnemonic still triggers it.
        btn.setFocusable(false);
        btn.setToolTipText("Go to Previous Phase");
        prevBtn=btn;

        btn = new JButton("Next Phase"); 
        btn.setMargin(new Insets(1,1,1,1));
        btn.setActionCommand(ACTION_NEXT_IMPULSE);
        btn.addActionListener(this);
        btn.setMnemonic('N');
        btn.setToolTipText("Go to Next Phase");
        btn.setFocusable(false);
        // nextBtn is added to wrapPanel2 only at the end of init, on the east side of the status
        // row.
        nextBtn=btn;

        impulseChart = new SpeedChartTable();
        Toolkit tk = Toolkit.getDefaultToolkit();
        // On screens narrower than 800 pixels, the chart uses an 8-point monospaced font so that
        // it fits.
        if(tk.getScreenSize().width < 800) impulseChart.setFont(new Font("Monospaced",Font.PLAIN,8));
        JScrollPane chartScroll = new JScrollPane(impulseChart);
        // Sizing the viewport to the table's preferred size lets the scroll pane show the whole
        // chart when there is room.
        impulseChart.setPreferredScrollableViewportSize(impulseChart.getPreferredSize());

        panel.add(chartScroll,BorderLayout.CENTER);
        // The chart goes south. The variable panel is then reused for a new status row that goes
        // north.
        this.add(panel,BorderLayout.SOUTH);

        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JPanel statusPanel = new JPanel();
        // Placeholder text, replaced on the first call to a turn, impulse or phase setter.
        turnImpLabel = new JLabel("Turn.Imp : 0.0 (Sub Pulse 0)");
        boardLocLabel = new JLabel("Loc. : 0000");
        statusPanel.setLayout(new BorderLayout());
        statusPanel.add(turnImpLabel,BorderLayout.WEST);
        statusPanel.add(boardLocLabel,BorderLayout.EAST);
        panel.add(statusPanel,BorderLayout.CENTER);
        panel.add(wrapPanel,BorderLayout.WEST);
        panel.add(wrapPanel2,BorderLayout.EAST);
        wrapPanel2.add(nextBtn);
        this.add(panel,BorderLayout.NORTH);
    }
}
