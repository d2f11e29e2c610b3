/*
 * A moving game piece for seeking weapons that keeps its launch, target, damage and loadout data
 * in an FCSeekingWeaponGamePieceAttributes map, reached through accessors that cast attribs or
 * read keys directly. When setID runs with a controller, a non-empty launch unit ID and a type def
 * line, the expendable definition is rebuilt from that line, made pseudo if the pseudo flag is
 * set, and passed to the launching moving piece's launchFrom. Acceleration and move cancelling are
 * refused by throwing. The popup menu drops those items and adds speed, damage and info items that
 * are enabled only for the local owner. Rendering is skipped when the board hides seeking weapons.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.gp.SinglePieceAttributeDlg;
import gub.plugins.game.fc.FCGameBoard;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;
import gub.plugins.game.fc.expendable.Plasma;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.MenuUtil;
import pd.pfranz.ui.UIUtil;

public class FCSeekingWeaponGamePiece extends FCMovingGamePiece {
  /**
   * Only a Plasma definition can be pseudo, so null and every other definition type give false.
   */
  public static boolean isPseudo(ExpendableTypeDef def) {
    if (def == null)
      return false;

    if (def instanceof Plasma)
      return ((Plasma) def).isPseudo();
    return false;
  }

  /**
   * Null and non-Plasma definitions come back unchanged; a Plasma is passed through
   * Plasma.convertToReal, the counterpart of addPseudo.
   */
  public static ExpendableTypeDef trimPseudo(ExpendableTypeDef oldDef) {
    if (oldDef == null)
      return oldDef;

    if (!(oldDef instanceof Plasma))
      return oldDef;

    return Plasma.convertToReal((Plasma) oldDef);
  }

  /**
   * Uses the same pass-through rules as trimPseudo, but a Plasma is converted with
   * Plasma.convertToPseudo.
   */
  public static ExpendableTypeDef addPseudo(ExpendableTypeDef oldDef) {
    if (oldDef == null)
      return oldDef;

    if (!(oldDef instanceof Plasma))
      return oldDef;

    return Plasma.convertToPseudo((Plasma) oldDef);
  }

  public FCSeekingWeaponGamePiece(String title, String description) {
    super(title, description);
  }

  public FCSeekingWeaponGamePiece(GamePieceAttributes ca) {
    super(ca);
  }

  public FCSeekingWeaponGamePiece() {
    super();
  }

  public void setID(String id) {
    super.setID(id);
    // The default launch unit ID "?.?" is non-empty and passes this test, so whether a launch is
    // replayed depends on the lookup returning an FCMovingGamePiece.
    if ((getLaunchUnitId() != null) && (getLaunchUnitId().length() > 0)
        && (getGameController() != null)) {
      GamePiece gp = getGameController().getGamePiece(getLaunchUnitId());
      if (gp instanceof FCMovingGamePiece) {
        FCMovingGamePiece ship = (FCMovingGamePiece) gp;
        if (getTypeDefLine() != null) {
          ExpendableTypeDef def = ExpendableTypeDef.createDefFromString(getTypeDefLine());
          // The pseudo flag is stored apart from the def line, so it must be re-applied to the
          // parsed definition before the launcher receives it.
          if (getPseudo()) {
            def = addPseudo(def);
          }
          ship.launchFrom(getLaunchedFrom(), def);
        }
      }
    }
  }

  public String getTypeDefLine() {
    return ((FCSeekingWeaponGamePieceAttributes) attribs).getTypeDefLine();
  }

  public void setTypeDefLine(String typeDefLine) {
    ((FCSeekingWeaponGamePieceAttributes) attribs).setTypeDefLine(typeDefLine);
  }

  public String getSeekingWeaponType() {
    return ((FCSeekingWeaponGamePieceAttributes) attribs).getSeekingWeaponType();
  }

  public void setSeekingWeaponType(String s) {
    ((FCSeekingWeaponGamePieceAttributes) attribs).setSeekingWeaponType(s);
  }

  public String getType() {
    return (String) attribs.getAttribute("type");
  }

  public void setType(String s) {
    attribs.setAttribute("type", s);
  }

  public String getCompleteLoadout() {
    return ((FCSeekingWeaponGamePieceAttributes) attribs).getCompleteLoadout();
  }

  public void setCompleteLoadout(String s) {
    ((FCSeekingWeaponGamePieceAttributes) attribs).setCompleteLoadout(s);
  }

  public String getImpulseLaunched() {
    return (String) attribs.getAttribute("impulse_launched");
  }

  public void setImpulseLaunched(String s) {
    attribs.setAttribute("impulse_launched", s);
  }
  
  public String getSpecialOrders() {
    return (String) attribs.getAttribute("special_orders");
  }

  public void setSpecialOrders(String s) {
    attribs.setAttribute("special_orders", s);
  }

  public String getTarget() {
    return ((FCSeekingWeaponGamePieceAttributes) attribs).getTarget();
  }

  public void setTarget(String s) {
    ((FCSeekingWeaponGamePieceAttributes) attribs).setTarget(s);
  }

  public String getLaunchUnitId() {
    return (String) attribs.getAttribute("launch_unit_id");
  }

  public void setLaunchUnitId(String s) {
    attribs.setAttribute("launch_unit_id", s);
  }

  public String getLaunchedFrom() {
    return (String) attribs.getAttribute("launched_from");
  }

  public void setLaunchedFrom(String s) {
    attribs.setAttribute("launched_from", s);
  }

  /**
   * An unset "pseudo" attribute reads as false, and
   * FCSeekingWeaponGamePieceAttributes.initAttributes seeds no value for it, so a piece counts as
   * real until setPseudo is called.
   */
  public boolean getPseudo() {
    if (attribs.getAttribute("pseudo") == null)
      return false;

    return ((Boolean) attribs.getAttribute("pseudo")).booleanValue();
  }

  public void setPseudo(boolean b) {
    attribs.setAttribute("pseudo", new Boolean(b));
  }

  public int getDamageTaken() {
    return ((FCSeekingWeaponGamePieceAttributes) attribs).getDamageTaken();
  }

  public void setDamageTaken(int dt) {
    ((FCSeekingWeaponGamePieceAttributes) attribs).setDamageTaken(dt);
  }

  public int getWarheadStrength() {
    return ((FCSeekingWeaponGamePieceAttributes) attribs).getWarheadStrength();
  }

  public void setWarheadStrength(int i) {
    ((FCSeekingWeaponGamePieceAttributes) attribs).setWarheadStrength(i);
  }

  /**
   * A turn of more than one facing, or any turn while a tractor is attached, never counts as going
   * straight; otherwise the parent's rule decides.
   */
  protected boolean goStraightOnTurn(int facingChange) {
    if ((facingChange > 1) || (isTractorAttached()))
      return false;

    return super.goStraightOnTurn(facingChange);
  }

  /**
   * Both movement changes throw instead of doing nothing, and the menu constructor removes their
   * items so users cannot reach them from the popup.
   */
  public void addMoves(int impToAdd, int numSpacesToAdd) {
    throw new IllegalArgumentException("Seeking Weapons can not accelerate.");
  }

  public void cancelMove(int impToStop) {
    throw new IllegalArgumentException("Seeking Weapons can not cancel moves.");
  }

  protected GamePiecePopupMenu createPopupMenu() {
    return new FCSeekingWeaponGamePieceMenu(attribs);
  }

  protected GamePieceAttributes createAttributes() {
    return new FCSeekingWeaponGamePieceAttributes(this);
  }

  /**
   * Extends the moving-piece menu with speed and damage items, then a separator and the info item,
   * and removes the ACCEL_MOVE and CANCEL_MOVE items to match the overrides that throw.
   */
  public class FCSeekingWeaponGamePieceMenu extends FCMovingGamePieceMenu {
    JMenuItem changeSpeed;
    JMenuItem changeDamage;
    JMenuItem viewSeekingInfo;

    public FCSeekingWeaponGamePieceMenu(GamePieceAttributes attr) {
      super(attr);

      JMenuItem mi = new JMenuItem("Change Speed...");
      mi.addActionListener(new FCSeekingWeaponGamePiece.ChangeSpeed());
      // The action commands set here are what SetState and the removal lookups search by, so they
      // must stay in step with those strings.
      mi.setActionCommand("CHANGE_SPEED");
      changeSpeed = mi;
      add(mi);

      mi = new JMenuItem("Change Damage Taken...");
      mi.addActionListener(new FCSeekingWeaponGamePiece.ChangeDamageTaken());
      mi.setActionCommand("CHANGE_DAMAGE_TAKEN");
      changeDamage = mi;
      add(mi);

      mi = new JMenuItem("View Seeking Weapon Info...");
      mi.addActionListener(new FCSeekingWeaponGamePiece.ViewType());
      viewSeekingInfo = mi;
      mi.setActionCommand("VIEW_SEEKING_INFO");
      add(new JSeparator());
      add(mi);
      
      mi = MenuUtil.findActionItem(this, "ACCEL_MOVE");
      if (mi != null)
        remove(mi);
      
      mi = MenuUtil.findActionItem(this, "CANCEL_MOVE");
      if (mi != null)
        remove(mi);
    }

    /**
     * Handles the form where the items sit in a JMenu rather than a popup, and enables the three
     * items on selection only for the local owner.
     */
    public class SetState extends FacingGamePiece.FacingGamePieceMenu.SetState {
      JMenuItem changeSpeed;
      JMenuItem changeDamage;
      JMenuItem viewSeekingInfo;

      public SetState(JMenu menu, GamePiece piece) {
        super(menu, piece);

        // If a command string differs from the one set in the menu constructor, the field stays
        // null and menuSelected fails when it enables that item.
        changeSpeed = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), "CHANGE_SPEED");

        changeDamage = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(),
            "CHANGE_DAMAGE_TAKEN");

        viewSeekingInfo = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(),
            "VIEW_SEEKING_INFO");
      }

      @Override
      public void menuSelected(MenuEvent e) {
        super.menuSelected(e);
        boolean isOwner = FCSeekingWeaponGamePieceMenu.this.getGamePiece().isLocalOwner();
        changeSpeed.setEnabled(isOwner);
        changeDamage.setEnabled(isOwner);
        viewSeekingInfo.setEnabled(isOwner);
      }
    }

    public MenuListener createMenuListener(JMenu menu) {
      return new SetState(menu, getGamePiece());
    }
    
    /**
     * Applies the same owner-only enabling to the popup form after the parent's show has run.
     */
    public void show(Component invoker, int x, int y) {
      super.show(invoker, x, y);
      boolean isOwner = getGamePiece().isLocalOwner();
      viewSeekingInfo.setEnabled(isOwner);
      changeSpeed.setEnabled(isOwner);
      changeDamage.setEnabled(isOwner);
    
    }
  }

  class ViewType implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      // The dialog is limited to the Label and target attributes.
      new SinglePieceAttributeDlg(getGameController(), getAttributeObject(), new String[] {
          "Label", "target" },
          "Seeking Weapon Info", true);
    }
  }

  /**
   * Prompts with the current damage as the default. Cancelling (a null result) or input that does
   * not parse leaves the damage unchanged.
   */
  class ChangeDamageTaken implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      if (!isLocalOwner()) {
        JOptionPane.showMessageDialog(notifyParentComponent(),
            "Sorry only the owner can change"
                + " the damage to this piece");
        return;
      }

      String speedStr = (String) JOptionPane
          .showInputDialog(notifyParentComponent(),
              "Enter the total damage taken: ", "Damage Taken",
              JOptionPane.PLAIN_MESSAGE, null, null,
              "" + getDamageTaken());

      if (speedStr == null)
        return;

      int newDamage = getDamageTaken();
      // For example, "abc" makes Integer.valueOf throw, which is caught, and the handler returns
      // without setting anything.
      try {
        newDamage = Integer.valueOf(speedStr);
      } catch (Throwable t) {
        return;

      }
      setDamageTaken(newDamage);
    }
  }

  /**
   * Works like ChangeDamageTaken, but it also limits the base speed to a fixed set of values.
   */
  class ChangeSpeed implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      if (!isLocalOwner()) {
        JOptionPane.showMessageDialog(notifyParentComponent(),
            "Sorry only the owner can change"
                + " the speed of this piece");
        return;
      }

      String speedStr = (String) JOptionPane
          .showInputDialog(notifyParentComponent(), "Enter the new speed: ", "Change Speed",
              JOptionPane.PLAIN_MESSAGE, null, null,
              "" + getBaseSpeed());

      if (speedStr == null)
        return;

      int newSpeed = getBaseSpeed();
      try {
        newSpeed = Integer.valueOf(speedStr);
      } catch (Throwable t) {
        return;
      }

      // Only 0, 8, 16, 24 and 32 are accepted. An entry of 12 parses but shows the error dialog,
      // and the speed stays at its old value, which is 32 by default from the attributes class.
      if ((newSpeed != 0) && (newSpeed != 8) && (newSpeed != 16) && (newSpeed != 24)
          && (newSpeed != 32)) {
        JOptionPane.showMessageDialog(notifyParentComponent(), "Speed " + newSpeed
            + " is not a valid speed", "Invalid Base Speed", JOptionPane.ERROR_MESSAGE);
        return;
      }

      setBaseSpeed(newSpeed);
    }
  }

  protected GamePiecePromptDlg getPromptDlg(Frame parent, GameController gc) {
    return new FCSeekingWeaponPromptDlg(parent, "Seeking Weapon Settings", gc, this);
  }

  /**
   * A null Graphics draws nothing. The board is cast to FCGameBoard without a check, so this piece
   * assumes it is only placed on that board type.
   */
  public void renderComponent(Graphics g, int sideToUse, int facingsfromMainFacing) {
    if (g == null)
      return;

    GameBoard gb = getGameBoard();
    if (gb != null) {
      FCGameBoard board = (FCGameBoard) gb;

      if (board.isHideSeekingWeapons())
        return;
    }
    super.renderComponent(g, sideToUse, facingsfromMainFacing);
  }
}
