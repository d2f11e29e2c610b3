/*
 * Records one weapon box fired at a target and turns that record into log text or summary data.
 * The target is kept only as an id and is looked up through the board controller each time, so a
 * piece no longer found reads as "?" in the order text.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePiece;

import java.io.Serializable;

/**
 * One weapon box fired at a target: the box, the kind it fired as, its mode and the target's id.
 */
public class WeaponsFire implements Serializable
{
  static final long serialVersionUID = -3416612640913320671L;
  SystemBoxStatus box;
  int firedAs;
  String mode;
  /**
   * Id of the target piece, resolved through the controller whenever an order or summary is built.
   */
  String targetId;

  public WeaponsFire(SystemBoxStatus box, int firedAs, String mode, String targetId)
  {
    this.box = box;
    this.firedAs = firedAs;
    this.mode = mode;
    this.targetId = targetId;
  }

  public SystemBoxStatus getBox()
  {
    return box;
  }

  public int getFiredAs()
  {
    return firedAs;
  }

  public String getMode()
  {
    return mode;
  }

  public String getTargetId()
  {
    return targetId;
  }

  /**
   * "Phaser-1 A (mode) at Target"; for the others' log the box of a weapon whose use is hidden
   * shows only as its kind.
   */
  public String getOrder(GamePiece gp, SFBGameBoardController gc, boolean privateLog)
  {
    StringBuilder buf = new StringBuilder();
    // firedAs is kept apart from the box's own kind, so the hidden case names the kind the shot
    // was made as rather than the box.
    if (!privateLog && SSD.isAllFireInfoHidden(box.getKind()))
      buf.append(SSD.getKindName(firedAs));
    else
      buf.append(box.getLabel());
    // A null or empty mode adds nothing, giving e.g. "Phaser-1 A at Target".
    if (mode != null && mode.length() > 0)
      buf.append(" (").append(mode).append(")");
    // Looked up at call time, so the label shown is the target's current label.
    GamePiece target = gc.getGamePiece(targetId);
    buf.append(" at ").append(target == null ? "?" : target.getLabel());
    return buf.toString();
  }

  public SummaryInfo getSummaryInfo(GamePiece gp, SFBGameBoardController gc, boolean privateLog)
  {
    // Unlike getOrder, the weapon type here is always the fired-as kind name, for either log;
    // target is null when the id no longer resolves.
    return new SummaryInfo(mode, gc.getGamePiece(targetId), SSD.getKindName(firedAs));
  }

  public static class SummaryInfo
  {
    String mode;
    GamePiece target;
    String weaponType;

    public SummaryInfo(String mode, GamePiece target, String weaponType)
    {
      this.mode = mode;
      this.target = target;
      this.weaponType = weaponType;
    }

    public String getMode()
    {
      return mode;
    }

    public GamePiece getTarget()
    {
      return target;
    }

    public String getWeaponType()
    {
      return weaponType;
    }
  }
}
