/*
 * Lays out five movement buttons in a single column or row and sends their clicks, by action
 * command, to a listener that the caller supplies.
 */
package gub.board;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Buttons that move the selected pieces: forward 1, 2 or 3 hexes ("ACTION_MOVE_n"), move with
 * the board's keys ("ACTION_MOVE_4") and take back the last move ("ACTION_TAKE_BACK_MOVE").
 */
public class MovementButtonPanel extends JPanel {
    /**
     * The move commands are this prefix followed by 1 to 4, for example "ACTION_MOVE_2" for "Move
     * 2", so the listener must compare the full string.
     */
    public static final String ACTION_MOVE = "ACTION_MOVE_";
    public static final String ACTION_TAKE_BACK_MOVE = "ACTION_TAKE_BACK_MOVE";

    public MovementButtonPanel(boolean vertical, ActionListener listener) {
        // GridLayout(0, 1) makes one column when vertical and GridLayout(1, 0) makes one row
        // otherwise, each sized to the number of buttons.
        super(vertical ? new GridLayout(0, 1) : new GridLayout(1, 0));
        addButton("Move 1", ACTION_MOVE + 1, listener);
        addButton("Move 2", ACTION_MOVE + 2, listener);
        addButton("Move 3", ACTION_MOVE + 3, listener);
        addButton("Move On Board", ACTION_MOVE + 4, listener);
        addButton("Take Back", ACTION_TAKE_BACK_MOVE, listener);
    }

    /**
     * Returns the button so a subclass can adjust it after adding it.
     */
    protected JButton addButton(String text, String action, ActionListener listener) {
        JButton btn = new JButton(text);
        btn.setActionCommand(action);
        btn.addActionListener(listener);
        add(btn);
        return btn;
    }
}
