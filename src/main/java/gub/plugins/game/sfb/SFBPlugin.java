package gub.plugins.game.sfb;

import gub.Util;
import gub.plugins.game.sfb.expendable.DroneDefLibrary;

import java.io.IOException;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

/**
 * The movement rules of the SFB family that other plug-ins share.
 */
public class SFBPlugin
{
  /**
   * A side-slip is a move of one hex that is neither straight ahead nor straight back for the
   * given facing (0-5). A missing location is no side-slip.
   */
  public static boolean isSideSlip(BoardLocation from, BoardLocation to, int facing)
  {
    if (from == null || to == null)
      return false;
    if (HexMapUtil.range(from, to) != 1)
      return false;
    BoardLocation front = HexMapUtil.moveOne(from, facing);
    BoardLocation back = HexMapUtil.moveOne(from, (facing + 3) % 6);
    if (front.x == to.x && front.y == to.y)
      return false;
    if (back.x == to.x && back.y == to.y)
      return false;
    return true;
  }

  /**
   * Whether a unit at the speed moves in the impulse (1 to numOfImpulses) of the impulse chart:
   * its moves are spread evenly over the turn, the k-th in impulse ceil(k*numOfImpulses/speed).
   * Speed 5 of 32 moves in 7, 13, 20, 26 and 32. Negative speeds move like positive ones.
   */
  public static boolean doesSpeedMoveThisImpulse(int speed, int impulse, int numOfImpulses)
  {
    return getMovementCountThisImpulse(speed, impulse, numOfImpulses) > 0;
  }

  /**
   * How many hexes a unit at the speed moves in the impulse: 0 or 1, more only for speeds above
   * the number of impulses.
   */
  public static int getMovementCountThisImpulse(int speed, int impulse, int numOfImpulses)
  {
    speed = Math.abs(speed);
    if (impulse < 1 || impulse > numOfImpulses)
      return 0;
    return (impulse * speed) / numOfImpulses - ((impulse - 1) * speed) / numOfImpulses;
  }

  /**
   * The library of the expendables that racks of the type may hold: "Tourn" + type + ".lib" in
   * the plug-in's data directory (e.g. TournDrone.lib, TournAlphaPlasmaRack.lib).
   */
  public DroneDefLibrary loadDroneLibrary(String type) throws IOException
  {
    DroneDefLibrary lib = new DroneDefLibrary();
    lib.load(Util.getFullPath("data/sfbol", "Tourn" + type + ".lib", true), true);
    return lib;
  }
}
