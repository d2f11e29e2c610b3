/*
 * Runs an Eaf through two turns from a main method, setting the same named entries each turn with
 * new values. It then prints the Prev_Total and TorpA values read back after the second turn's
 * values are set.
 */
package gub.plugins.game.sfb.test;

import gub.plugins.game.sfb.Eaf;

public class TestEAF 
{
  public static void main(String argv[])
  {
    Eaf eaf = new Eaf("test.eaf", ".", false);
    eaf.startTurn();
    eaf.setValue("Warp", "24H");
    eaf.setValue("Impulse", "2RD");
    eaf.setValue("APR", "-2");
    eaf.setValue("TorpA", "2");
    eaf.setValue("TorpB", "2");
    eaf.setValue("TorpC", "2");
    eaf.setValue("TorpD", "2");

    eaf.startTurn();
    eaf.setValue("Warp", "23H");
    eaf.setValue("Impulse", "5RD");
    eaf.setValue("APR", "0");
    eaf.setValue("TorpA", "2");
    eaf.setValue("TorpB", "2");
    eaf.setValue("TorpC", "2");
    eaf.setValue("TorpD", "2");

    System.out.println("Total = " + eaf.getValue("Prev_Total"));
    System.out.println("TorpA = " + eaf.getValue("TorpA"));
    }
}
