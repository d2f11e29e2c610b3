/*
 * Adds game-specific controls to the shared control panel: a +1 speed button, Cancel Move, EM and
 * ED buttons, and a dice row with a roll-count selector. createSideButtonPanel builds these
 * buttons and registers this panel as their listener. actionPerformed first lets the superclass
 * handle the event, then dispatches on the action command string, applies the change to the
 * currently selected pieces, and asks the game board to refresh speeds when any piece changed.
 * setEnabledActionButtons switches all these buttons together, so it expects createSideButtonPanel
 * to have assigned the button fields first.
 */
package gub.plugins.game.fc;

import gub.ChatFrame;
import gub.GameController;
import gub.Util;
import gub.board.GameControlPanel;
import gub.plugins.game.fc.gp.FCMovingGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This is the control panel that is used to manage the Federation Commander
 * specific sections of the UI. <br>
 * <br>
 * This allows the user to modify the ships speeds, check emergency decelerations
 * cancel moves, and roll dice.
 *
 */
public class FCGameControlPanel extends GameControlPanel {
    
    /**
     * Used internally to identify the increase speed actions
     */
    static final String ACTION_INCREASE_SPEED = "ACTION_INCREASE_SPEED_";
    
    /**
     * Used internally to identify the erratic maneuvers actions
     */
    static final String ACTION_EM = "ACTION_EM";
    
    /**
     * Used internally to identify the emergency deceleration actions
     */
    static final String ACTION_ED = "ACTION_ED";
    
    /**
     * Used internally to identify the cancel move actions
     */
    static final String ACTION_CANCEL_MOVE = "ACTION_CANCEL_MOVE";
    
    /**
     * Used internally to identify actions that roll 1 dice
     */
    public static final String ROLL_1DICE = "ROLL_1DICE";
    
    /**
     * Used internally to identify actions that roll 2 dice
     */
    public static final String ROLL_2DICE = "ROLL_2DICE";
    
    /**
     * Offers the strings "1" to "10"; the selected string is parsed back into the number of rolls
     * made per dice button press.
     */
    JComboBox numOfDice;
    
    JButton cancelSpeed;
    
    JButton erraticMovement;
    
    JButton emergencyDecel;
    
    JButton increaseSpeed;
    
    JButton dice1;
    
    JButton dice2;
    
    public FCGameControlPanel(GameController gc, ChatFrame frame) {
        super(gc, frame);
    }
    
    @Override
    public void setEnabledActionButtons(boolean enabled) {
        // The superclass buttons are toggled first, then each button this panel adds, so the whole
        // panel follows one enabled state.
        super.setEnabledActionButtons(enabled);
        cancelSpeed.setEnabled(enabled);
        erraticMovement.setEnabled(enabled);
        emergencyDecel.setEnabled(enabled);
        increaseSpeed.setEnabled(enabled);
        dice1.setEnabled(enabled);
        dice2.setEnabled(enabled);
        
    }
    
    /**
     * Create panel to set the speed, cancel moves, and emergency decelerations
     */
    @Override
    protected JPanel createSideButtonPanel() {
        JPanel panel = super.createSideButtonPanel();
        
        // The command becomes "ACTION_INCREASE_SPEED_1", and actionPerformed parses the text after
        // the prefix as the move count, so this button adds one move.
        increaseSpeed = insertButton(panel, 3, "+1", ' ', ACTION_INCREASE_SPEED
                                                          + 1);
        cancelSpeed = insertButton(panel, 4, "Cancel Move", 'C',
                                   ACTION_CANCEL_MOVE);
        erraticMovement = insertButton(panel, 3, "EM", 'M', ACTION_EM);
        emergencyDecel = insertButton(panel, 3, "ED", 'D', ACTION_ED);
        
        // Both dice buttons and the roll-count selector sit side by side in one horizontal row,
        // which is added under the other buttons.
        JPanel dicePanel = new JPanel();
        dicePanel.setLayout(new javax.swing.BoxLayout(dicePanel,
                                                      javax.swing.BoxLayout.X_AXIS));
        
        try {
            ImageIcon img = Util.loadImage("toolbar/Dice1.jpg", true);
            // The icon is rescaled to 20 by 12 pixels with smooth scaling so it fits the compact
            // zero-margin button.
            img = new ImageIcon(img.getImage().getScaledInstance(20, 12,
                                                                 java.awt.Image.SCALE_SMOOTH));
            JButton btn;
            btn = new JButton(img);
            btn.setMargin(new Insets(0, 0, 0, 0));
            btn.setActionCommand(ROLL_1DICE);
            btn.addActionListener(this);
            // Non-focusable buttons leave keyboard focus where it was when clicked.
            btn.setFocusable(false);
            dicePanel.add(btn);
            dice1 = btn;
            
            img = Util.loadImage("toolbar/Dice.jpg", true);
            img = new ImageIcon(img.getImage().getScaledInstance(20, 12,
                                                                 java.awt.Image.SCALE_SMOOTH));
            btn = new JButton(img);
            btn.setMargin(new Insets(0, 0, 0, 0));
            btn.setActionCommand(ROLL_2DICE);
            btn.addActionListener(this);
            btn.setFocusable(false);
            dicePanel.add(btn);
            dice2 = btn;
            
            java.util.Vector numOfRolls = new java.util.Vector();
            // Builds entries numbered 1 to 10; they are stored as strings because actionPerformed
            // converts the selection with Integer.valueOf.
            for (int i = 0; i < 10; i++) {
                numOfRolls.addElement("" + (i + 1));
                
            }
            numOfDice = new JComboBox(numOfRolls);
            numOfDice.setFocusable(false);
            dicePanel.add(numOfDice);
            
            panel.add(dicePanel);
        } catch (java.io.FileNotFoundException e) {
            // If an icon file is missing, the trace is printed, the dice row is not added, and the
            // panel is still returned with the other buttons.
            e.printStackTrace();
        }
        
        return panel;
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        // The superclass handles its own commands first; commands matched by neither the
        // superclass nor the branches below are ignored.
        super.actionPerformed(ae); // Handle super actions
        
        if (ae.getActionCommand().equals(ROLL_1DICE)
            || ae.getActionCommand().equals(ROLL_2DICE)) {
            // num is the number of dice per roll: 1 by default, or 2 for the two-dice button. For
            // example, ROLL_2DICE with "3" selected calls rollDice(3, 2, 6).
            int num = 1;
            
            if (ae.getActionCommand().equals(ROLL_2DICE)) {
                num = 2;
            }
            if (numOfDice != null) {
                int numOfRolls = Integer.valueOf((String) numOfDice.getSelectedItem());
                gc.getGamePlugin().rollDice(numOfRolls, num, 6);
            }
        } else if (ae.getActionCommand().startsWith(ACTION_INCREASE_SPEED)) {
            
            java.util.List pieces = getSelectedGamePieces();
            FCPlugin plugin = (FCPlugin) gc.getGamePlugin();
            // The move count is the command text after the prefix: "ACTION_INCREASE_SPEED_1" gives
            // 1.
            int numOfMoves = Integer.valueOf(ae.getActionCommand().substring(ACTION_INCREASE_SPEED.length()));
            
            boolean updateSpeeds = false;
            
            // With no selection the handler returns without changing anything or refreshing the
            // board.
            if (pieces == null) { return; }
            
            for (int i = 0; i < pieces.size(); i++) {
                try {
                    // Pieces that are not moving pieces are skipped. A rejected addMoves shows its
                    // own error dialog, and the loop goes on to the remaining pieces.
                    if (pieces.get(i) instanceof FCMovingGamePiece) {
                        ((FCMovingGamePiece) pieces.get(i)).addMoves(plugin.getCurrentImpulse(),
                                                                     numOfMoves);
                        updateSpeeds = true;
                    }
                } catch (IllegalArgumentException e) {
                    JOptionPane.showMessageDialog(this,
                                                  "Problem with adding moves :"
                                                          + e.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
            // The board speed display is refreshed only if at least one piece accepted the change.
            if (updateSpeeds) {
                ((FCGameBoard) gc.getGameBoard()).updateSpeeds();
            }
        } else if (ae.getActionCommand().equals(ACTION_CANCEL_MOVE)) {
            
            java.util.List pieces = getSelectedGamePieces();
            FCPlugin plugin = (FCPlugin) gc.getGamePlugin();
            boolean updateSpeeds = false;
            if (pieces == null) { return; }
            
            for (int i = 0; i < pieces.size(); i++) {
                // Cancels the move each selected moving piece made in the current impulse. As with
                // adding moves, each failure gets its own dialog without stopping the loop.
                if (pieces.get(i) instanceof FCMovingGamePiece) {
                    try {
                        ((FCMovingGamePiece) pieces.get(i)).cancelMove(plugin.getCurrentImpulse());
                        updateSpeeds = true;
                    } catch (IllegalArgumentException e) {
                        JOptionPane.showMessageDialog(this,
                                                      "Problem with cancelling move :"
                                                              + e.getMessage(),
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            if (updateSpeeds) {
                ((FCGameBoard) gc.getGameBoard()).updateSpeeds();
            }
            
        } else if (ae.getActionCommand().equals(ACTION_EM)) {
            java.util.List pieces = getSelectedGamePieces();
            FCPlugin plugin = (FCPlugin) gc.getGamePlugin();
            boolean updateSpeeds = false;
            if (pieces == null) { return; }
            
            for (int i = 0; i < pieces.size(); i++) {
                // Only ship pieces are affected, and each one's EM flag is inverted, so pressing
                // twice restores the original state.
                if (pieces.get(i) instanceof FCShipGamePiece) {
                    ((FCMovingGamePiece) pieces.get(i)).setEvasiveManuevers(!((FCMovingGamePiece) pieces.get(i)).isEvasiveManuevers());
                    updateSpeeds = true;
                }
            }
            if (updateSpeeds) {
                ((FCGameBoard) gc.getGameBoard()).updateSpeeds();
            }
            
        } else if (ae.getActionCommand().equals(ACTION_ED)) {
            java.util.List pieces = getSelectedGamePieces();
            FCPlugin plugin = (FCPlugin) gc.getGamePlugin();
            boolean updateSpeeds = false;
            if (pieces == null) { return; }
            
            // Any answer other than Yes, including closing the dialog, aborts before any ship is
            // changed.
            int result = JOptionPane.showConfirmDialog(null,
                                                       "Are you sure you want to ED?",
                                                       "Emergency Decleration",
                                                       JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION) { return; }
            
            FCGameBoardAttributes.TurnImpulse ti = plugin.getCurrentTurnImpulse();
            // 32 impulses per turn
            int impLeft = 32 - ti.getViewImpulse();
            double ratioLeft = impLeft / 32.0;
            
            for (int i = 0; i < pieces.size(); i++) {
                if (pieces.get(i) instanceof FCShipGamePiece) {
                    FCShipGamePiece shipPiece = (FCShipGamePiece) pieces.get(i);
                    // The energy is movement cost times base speed times the remaining share. For
                    // example, cost 1, speed 20 and ratio 0.75 give 15, which is halved to 7.5.
                    double energy = shipPiece.getMovementCost()
                                    * shipPiece.getBaseSpeed() * ratioLeft;
                    // Halved
                    energy = energy / (double) 2;
                    // Not more than the number of matching boxes
                    SSD.Box[] boxes = shipPiece.getSSD().findBoxByKind(18,
                                                                       true);
                    if (boxes != null) {
                        energy = Math.min(energy, boxes.length);
                    } else {
                        energy = 0;
                    }
                    
                    // Math.floor returns a double, so the announcement shows values such as "7.0".
                    // The announcement goes out before the speed is zeroed.
                    plugin.sendMessage(shipPiece.getLabel() + " has "
                                               + Math.floor(energy)
                                               + " Shield Reinforcement available from Emergency Deceleration",
                                       "Speed Announcements", true);
                    // The deceleration sets the base speed to 0 only after the energy has been
                    // computed from the old speed.
                    shipPiece.setBaseSpeed(0);
                    updateSpeeds = true;
                }
            }
            if (updateSpeeds) {
                ((FCGameBoard) gc.getGameBoard()).updateSpeeds();
            }
        } // END ACTION_ED
    }
    
}
