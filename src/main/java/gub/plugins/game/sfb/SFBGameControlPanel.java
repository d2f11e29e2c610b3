/*
 * Extends the generic game control panel with Star Fleet Battles buttons for speed change, launch,
 * tractor and electronic warfare, plus a dice roller with a roll-count selector.
 * createSideButtonPanel builds these controls and wires them to this panel as action listener, and
 * setEnabledActionButtons toggles them along with the inherited ones. actionPerformed first lets
 * the superclass handle the event, then dispatches on the action command string. Each piece action
 * reads the current selection, checks ownership and piece type, asks for choices through option
 * dialogs, and then writes piece attributes or calls plugin and piece methods.
 */
package gub.plugins.game.sfb;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GameChatPanel;
import gub.GameController;
import gub.Util;
import gub.board.GameControlPanel;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBBaseGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;
import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;
import gub.plugins.game.sfb.ui.ChangeSpeedImpulseTablePanel;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *
 * <p>Title: SFBGameControlPanel This is a specialized game control panel for Star Fleet Battles.</p> <p>Description: This specialization
 * adds the specific buttons for SFB</p>
 */
public class SFBGameControlPanel
 extends GameControlPanel {
  /**
   * These strings are the action commands set on the buttons and compared in actionPerformed to
   * choose a branch.
   */
  public static final String ACTION_CHANGE_SPEED = "ACTION_CHANGE_SPEED";
  public static final String ACTION_LAUNCH = "ACTION_LAUNCH";
  public static final String ROLL_1DICE = "ROLL_1DICE";
  public static final String ROLL_2DICE = "ROLL_2DICE";
  public static final String ACTION_TRACTOR = "ACTION_TRACTOR";
  public static final String ACTION_EW = "ACTION_EW";

  /**
   * Holds the roll counts "1" to "10"; it stays null if a dice image fails to load, which
   * actionPerformed checks before rolling.
   */
  JComboBox numOfDice;
  JButton changeSpeed;
  JButton tractor;
  JButton ew;
  JButton launch;
  JButton dice1;
  JButton dice2;

  public SFBGameControlPanel(GameController gc, ChatFrame frame) {
    super(gc, frame);
  }

  /**
   * Supplying the SFB chat panel is what makes the /fire and /activity commands available in this
   * panel's chat.
   */
  protected GameChatPanel createChatPanel(ChatFrame frame) {
    return (new SFBGameChatPanel(frame, new ChatPanel.Configuration(true, false, true)));
  }



  /**
   * The dice count combo box is not toggled here, only the buttons.
   */
  public void setEnabledActionButtons(boolean enabled) {
    super.setEnabledActionButtons(enabled);

    changeSpeed.setEnabled(enabled);
    tractor.setEnabled(enabled);
    ew.setEnabled(enabled);
    launch.setEnabled(enabled);

    dice1.setEnabled(enabled);
    dice2.setEnabled(enabled);
  }

  /**
   * Extends the inherited side button panel with the SFB action buttons and the dice controls.
   *
   * @return JPanel a panel containing the side button components
   */
  protected JPanel createSideButtonPanel() {
    // The inherited panel is built first so the SFB buttons can be inserted into it at the given
    // positions.
    JPanel panel = super.createSideButtonPanel();

    changeSpeed = insertButton(panel, 3, "Chg Speed", 'S', ACTION_CHANGE_SPEED);
    launch = insertButton(panel, 4, "Launch", 'L', ACTION_LAUNCH);
    tractor = insertButton(panel, 5, "Tractor", 'T', ACTION_TRACTOR);
    ew = insertButton(panel, 6, "EW", 'E', ACTION_EW);
    JPanel dicePanel = new JPanel();
    dicePanel.setLayout(new BoxLayout(dicePanel, BoxLayout.X_AXIS));
    // If either dice image is missing, the rest of this block is skipped, so the dice panel is
    // never added and the unassigned dice fields and numOfDice stay null.
    try {
      ImageIcon img = Util.loadImage("toolbar/Dice1.jpg", true);
      // Icons are scaled to 20 by 12 pixels and margins are zeroed so that two buttons and the
      // combo box fit in one row.
      img = new ImageIcon(img.getImage().getScaledInstance(20, 12, java.awt.Image.SCALE_SMOOTH));
      JButton btn = new JButton(img);
      btn.setMargin(new Insets(0,0,0,0));
      btn.setActionCommand(ROLL_1DICE);
      btn.addActionListener(this);
      btn.setFocusable(false);
      dicePanel.add(btn);
      dice1 = btn;
      img = Util.loadImage("toolbar/Dice.jpg", true);
      img = new ImageIcon(img.getImage().getScaledInstance(20, 12, java.awt.Image.SCALE_SMOOTH));
      btn = new JButton(img);
      btn.setMargin(new Insets(0,0,0,0));
      btn.setActionCommand(ROLL_2DICE);
      btn.addActionListener(this);
      btn.setFocusable(false);
      dicePanel.add(btn);
      dice2 = btn;

      // The entries are strings; actionPerformed parses the selected one back to an int.
      Vector numOfRolls = new Vector();
      for (int i=0; i<10; i++) {
        numOfRolls.addElement(""+(i+1));
      }
      numOfDice = new JComboBox(numOfRolls);
      numOfDice.setFocusable(false);
      dicePanel.add(numOfDice);
      panel.add(dicePanel);
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    }

    return(panel);
  }

  @Override
public void actionPerformed(ActionEvent ae) {
    // Inherited handling runs for every event before the SFB-specific branches are checked.
    super.actionPerformed(ae);

    if (ae.getActionCommand().equals(ROLL_1DICE) || ae.getActionCommand().equals(ROLL_2DICE)) {
      // num is the dice count per roll: picking "3" and pressing the two-dice button calls
      // rollDice(3, 2, 6).
      int num = 1;
     
      if (ae.getActionCommand().equals(ROLL_2DICE)) {
        num = 2;
      }

      if (numOfDice != null) {
        int numOfRolls = Integer.valueOf((String)numOfDice.getSelectedItem()).intValue();

        gc.getGamePlugin().rollDice(numOfRolls, num, 6);
      }
    }
    else if (ae.getActionCommand().equals(ACTION_CHANGE_SPEED)) {
      // Every selected piece is validated before the dialog opens, so one foreign or speedless
      // piece aborts the whole change and no piece is modified.
      List<GamePieceAttributes> pieces = getSelectedPieces();
      if ((pieces == null) || (pieces.size() == 0)) {
        return;
      }

      for (int i=0; i<pieces.size(); i++) {
        GamePieceAttributes attribs = pieces.get(i);
        if (!attribs.isLocal()) {
          JOptionPane.showMessageDialog(tab, "Sorry but only the owner of \"" + attribs.getLabel() + "\" can change the speed of this piece. Change Speed cancelled.");
          return;
        }
        if (!(attribs instanceof SFBMovingGamePieceAttributes)) {
          JOptionPane.showMessageDialog(tab, "Sorry but you can not set the speed for piece \"" + attribs.getLabel() + "\" since it has no speed. Change Speed cancelled.");
          return;
        }
      }

      // Only a single selection seeds the dialog with its current speed; with several pieces it
      // starts at 0, and on OK the chosen speed is written to all of them.
      int currentSpeed = 0;
      if (pieces.size() == 1) {
        SFBMovingGamePieceAttributes attribs = (SFBMovingGamePieceAttributes)pieces.get(0);
        currentSpeed = attribs.getActualSpeed();
      }
      ChangeSpeedImpulseTablePanel panel = new ChangeSpeedImpulseTablePanel((SFBPlugin)gc.getGamePlugin(), currentSpeed);
      int result = JOptionPane.showConfirmDialog(this, panel, "New Speed", JOptionPane.OK_CANCEL_OPTION);
      if (result == JOptionPane.OK_OPTION) {
        currentSpeed = panel.getSpeed();

        for (int i=0; i<pieces.size(); i++) {
          SFBMovingGamePieceAttributes attribs = (SFBMovingGamePieceAttributes)pieces.get(i);
          attribs.setActualSpeed(currentSpeed);
        }
      }
    }
    else if (ae.getActionCommand().equals(ACTION_EW)) {
      // Only ownership is checked here; the later loops cast every piece to
      // SFBBaseGamePieceAttributes.
      List<GamePieceAttributes> pieces = getSelectedPieces();
      if ((pieces == null) || (pieces.size() == 0)) {
        return;
      }
      for (int i=0; i<pieces.size(); i++) {
        GamePieceAttributes attribs = (GamePieceAttributes)pieces.get(i);
        if (!attribs.isLocal()) {
          JOptionPane.showMessageDialog(tab, "Sorry but only the owner of \"" + attribs.getLabel() + "\" can change the EW of this piece. EW cancelled.");
          return;
        }
      }

      String[] ewChange = new String[] { "ECM/ECCM", "Loaned ECM/ECCM"};
      // result is 0 for ECM/ECCM, 1 for loaned ECM/ECCM, and negative when the dialog is closed
      // without a choice.
      int result = JOptionPane.showOptionDialog(tab, "Change: ", "EW Status/Loaned EW Status", -1, JOptionPane.WARNING_MESSAGE, null, ewChange, ewChange[0]);
      if (result < 0) {
        return;
      }

      // With several pieces the input box starts empty; a null answer means cancel and leaves
      // every piece unchanged, while any other text, including empty, is applied to all.
      String currentEW = "";
      if (pieces.size() == 1) {
        SFBBaseGamePieceAttributes attribs = (SFBBaseGamePieceAttributes)pieces.get(0);
        currentEW = (result == 0 ? attribs.getEWStatus() : attribs.getLoanedEWStatus());
      }
      String newEW = (String)JOptionPane.showInputDialog(this, "ECM/ECCM", (result == 0 ? "Change the EW Status" : "Change the Loaned EW Status"), -1, null, null, currentEW);
      if (newEW != null) {
        for (int i=0; i<pieces.size(); i++) {
          SFBBaseGamePieceAttributes attribs = (SFBBaseGamePieceAttributes)pieces.get(i);
          if (result == 0) {
            attribs.setEWStatus(newEW);
          }
          else {
            attribs.setLoanedEWStatus(newEW);
          }
        }
      }
    }
    else if (ae.getActionCommand().equals(ACTION_TRACTOR)) {
      List<GamePieceAttributes> pieces = getSelectedPieces();
      if ((pieces == null) || (pieces.size() == 0)) {
        return;
      }

      // The action is chosen before the pieces are checked, and checks run interleaved with the
      // plugin calls, so pieces before a failing one have already been tractored or released.
      String[] tractorRelease = new String[] { "Attach Tractor", "Release Tractor"};
      int result = JOptionPane.showOptionDialog(tab, "Select Action: ", "Tractor/Release Selection", -1, JOptionPane.WARNING_MESSAGE, null, tractorRelease, tractorRelease[0]);
      if (result < 0) {
        return;
      }

      for (int i=0; i<pieces.size(); i++) {
        GamePieceAttributes attribs = pieces.get(i);
        if (!attribs.isLocal()) {
          JOptionPane.showMessageDialog(tab, "Sorry but only the owner of \"" + attribs.getLabel() + "\" can change the speed of this piece. Change Speed cancelled.");
          return;
        }
        if (!(attribs instanceof SFBShipGamePieceAttributes)) {
          JOptionPane.showMessageDialog(tab, "Sorry but you can not tractor from a piece \"" + attribs.getLabel() + "\" that has no tractor. Tractor cancelled.");
          return;
        }
        // The attributes only carry an ID; the live piece is looked up on the controller, and may
        // be gone if it was removed meanwhile.
        SFBShipGamePiece gp = (SFBShipGamePiece)gc.getGamePiece(attribs.getID());
        if (gp == null) {
          JOptionPane.showMessageDialog(tab, "Sorry but the piece \"" + attribs.getLabel() + "\" no longer exists. Tractor cancelled.");
          return;
        }

        // Index 0 of the option array attaches the tractor and index 1 releases it.
        if (result == 0) {
          ((SFBPlugin)gc.getGamePlugin()).tractor(Util.getFirstFrame(this), gp);
        }
        else {
          ((SFBPlugin)gc.getGamePlugin()).releaseTractor(Util.getFirstFrame(this), gp);
        }
      }
    }
    else if (ae.getActionCommand().equals(ACTION_LAUNCH)) {
      List<GamePieceAttributes> pieces = getSelectedPieces();
      if ((pieces == null) || (pieces.size() == 0)) {
        return;
      }

      // The board's parent component stays locked for the whole launch; the finally block unlocks
      // it on every return path, including each early cancel below.
      try {
        gc.getGameBoard().lockParentComp();

        // A shuttle counts as a scatter pack only while every earlier piece was one too
        // (numOfShuttles == i): [SP, SP] gives 2 and 0, [ship, SP] gives 0 and 2, and [SP, ship]
        // gives 1 and 1, which is rejected below as mixed.
        int numOfShuttles = 0;
        int numOfNonShuttles = 0;
        for (int i=0; i<pieces.size(); i++) {
          GamePieceAttributes attribs = pieces.get(i);
          if (!attribs.isLocal()) {
            JOptionPane.showMessageDialog(tab, "Sorry but only the owner of \"" + attribs.getLabel() + "\" can launch from this piece. Launch cancelled.");
            return;
          }
          if (attribs instanceof SFBShuttleGamePieceAttributes) {
            if ((numOfShuttles == i) && "Scatter Pack".equals(((SFBShuttleGamePieceAttributes)attribs).getMission())) {
              numOfShuttles++;
            }
            else {
              numOfNonShuttles++;
            }
          }
          else if (attribs instanceof SFBShipGamePieceAttributes) {
            numOfNonShuttles++;
          }
          else {
            JOptionPane.showMessageDialog(tab, "Sorry but you can not launch from \"" + attribs.getLabel() + "\" since it is not a ship. Launch cancelled.");
            return;
          }
        }
        if ((numOfShuttles > 0) && (numOfNonShuttles > 0)) {
          JOptionPane.showMessageDialog(tab, "Sorry but not all pieces are of the same type. Some are ships and some are shuttles. Launch cancelled.");
          return;
        }

        // Scatter pack selections bloom each pack in order; a false from blossomSP stops the
        // remaining packs.
        if (numOfShuttles > 0) {
          for (int i=0; i<pieces.size(); i++) {
            SFBShuttleGamePieceAttributes attribs = (SFBShuttleGamePieceAttributes)pieces.get(i);
            SFBShuttleGamePiece gp = (SFBShuttleGamePiece)gc.getGamePiece(attribs.getID());
            if (gp == null) {
              JOptionPane.showMessageDialog(tab, "Sorry but the piece \"" + attribs.getLabel() + "\" no longer exists. Launch cancelled.");
              return;
            }

            if (!gp.blossomSP()) {
              return;
            }
          }
          return;
        }

        // types becomes the intersection of expendable kinds over all selected pieces, kept in the
        // first piece's order: {A, B, C} then {C, A} leaves {A, C}.
        Vector types = new Vector();
        boolean first = true;
        for (int i=0; i<pieces.size(); i++) {
          SFBMovingGamePieceAttributes attribs = (SFBMovingGamePieceAttributes)pieces.get(i);
          SFBMovingGamePiece gp = (SFBMovingGamePiece)gc.getGamePiece(attribs.getID());
          if (gp == null) {
            JOptionPane.showMessageDialog(tab, "Sorry but the piece no longer exists. Launch cancelled.");
            return;
          }
          String[] expendables = gp.getKindOfExpendables();
          if (expendables.length == 0) {
            JOptionPane.showMessageDialog(tab, "Sorry but the piece \"" + gp.getLabel() + "\" has nothing to launch piece will be skipped.");
          }

          if (first) {
            first = false;
            for (int j=0; j<expendables.length; j++) {
              types.addElement(expendables[j]);
            }
          }
          else {
            // After a removal j is stepped back so the element shifted into slot j is still
            // compared.
            for (int j=0; j<types.size(); j++) {
              int k = 0;
              for (; (k<expendables.length) && (!expendables[k].equals(types.elementAt(j))); k++) {
                // Do nothing
              }
              if (k >= expendables.length) {
                types.removeElementAt(j);
                j--;
              }
            }
          }
        }

        String selectedType = null;
        // No common kind cancels, a single kind is used without asking, and several kinds are
        // offered for choice.
        if (types.size() == 0) {
          JOptionPane.showMessageDialog(tab, "Sorry but there are no common expendable types between the selected pieces. Launch cancelled.");
          return;
        }
        else if (types.size() == 1) {
          selectedType = (String)types.elementAt(0);
        }
        else {
          String[] expendables = new String[types.size()];
          types.copyInto(expendables);
          int result = JOptionPane.showOptionDialog(tab, "Select Type to Launch: ", "Type Selection", -1, JOptionPane.WARNING_MESSAGE, null, expendables, expendables[0]);
          if (result < 0) {
            return;
          }
          selectedType = expendables[result];
        }

        // Each piece is fetched again by ID, and a false from promptForLaunchExpendables stops the
        // launch for the remaining pieces.
        for (int i=0; i<pieces.size(); i++) {
          SFBMovingGamePieceAttributes attribs = (SFBMovingGamePieceAttributes)pieces.get(i);

          SFBMovingGamePiece gp = (SFBMovingGamePiece)gc.getGamePiece(attribs.getID());
          if (gp == null) {
            JOptionPane.showMessageDialog(tab, "Sorry but the piece no longer exists. Launch cancelled.");
            return;
          }
          if (!gp.promptForLaunchExpendables(selectedType)) {
            return;
          }
        }
      }
      finally {
        gc.getGameBoard().unlockParentComp();
      }
    }
  }
}
