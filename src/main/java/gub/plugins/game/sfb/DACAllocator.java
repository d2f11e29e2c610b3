/*
 * Loads a damage allocation chart into rows indexed by roll minus getOffset(), then places hits
 * one roll at a time. allocateHit walks a row and skips used once-per-volley entries and refused
 * hit types. It finds boxes through findBoxesToHit and asks the player through HitSelectDialog
 * when the boxes are of different systems. It then notifies the listeners and marks the box. The
 * volley state (usedOnce, cancelledHits, numOfInternals) carries over between calls until
 * resetDAC.
 */
package gub.plugins.game.sfb;

import gub.GUB;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.StringSplitter;

/**
 * The damage allocation chart of one ship or of several (a flotilla). Each roll of two dice (2-12)
 * has a row of hit types; a hit goes to the first of them, in row order, that still has a box to
 * destroy, falling through to the next one otherwise. Entries marked once (a '*' after the hit
 * type in the file) take one hit per volley. Where boxes of different labels can take the hit the
 * player picks one (HitSelectDialog); declining refuses that hit type for the rest of the volley.
 */
public class DACAllocator
{
  /**
   * Told of every hit before its box is marked: roll, hit type, position of the box (-1 the
   * first one left) and the box.
   */
  public interface DamageListener
  {
    public void hitAllocated(int roll, int hit, int offset, SSD.Box box);
  }

  Vector ssds;
  /**
   * Maps each SSD to its ship name for the hit-selection dialog.
   */
  Hashtable shipNames;
  Frame frame;
  Vector listeners = new Vector();
  /** Rows of the chart from roll getOffset() on; each entry {hit type, 1 when once per volley}. */
  int[][][] rows = new int[0][][];
  /**
   * Keys "roll:column" of the once-per-volley entries already used this volley.
   */
  Vector usedOnce = new Vector();
  /**
   * Hit types the player declined this volley, as Integer.
   */
  Vector cancelledHits = new Vector();
  /**
   * Hits placed so far; the player is shown this count plus one as the number of the current
   * internal.
   */
  int numOfInternals;

  public DACAllocator(String file, SSD ssd, String ship)
  {
    ssds = new Vector();
    ssds.addElement(ssd);
    shipNames = new Hashtable();
    shipNames.put(ssd, ship);
    loadDAC(file);
  }

  public DACAllocator(String file, Vector ssds, Hashtable names)
  {
    this.ssds = ssds;
    this.shipNames = names;
    loadDAC(file);
  }

  /**
   * Lines "roll=hit,hit*,..." in roll order from 2; '#' starts a comment. A null file leaves the
   * chart empty (allocators that place hits their own way).
   */
  protected void loadDAC(String file)
  {
    if (file == null)
      return;
    Vector list = new Vector();
    try {
      BufferedReader in = new BufferedReader(ReaderUtil.getReader(file, GUB.loadFilesAsResource()));
      String line;
      while ((line = in.readLine()) != null) {
        line = line.trim();
        // The roll before '=' is never read, so rows must be listed in roll order from 2 with no
        // gap.
        if (line.length() == 0 || line.startsWith("#") || line.indexOf('=') < 0)
          continue;
        Vector parts = StringSplitter.splitString(line.substring(line.indexOf('=') + 1), ",");
        int[][] row = new int[parts.size()][2];
        for (int i = 0; i < parts.size(); i++) {
          String str = ((String)parts.elementAt(i)).trim();
          // Example: "12*" gives {12, 1} and "7" gives {7, 0}.
          if (str.endsWith("*")) {
            row[i][1] = 1;
            str = str.substring(0, str.length() - 1);
          }
          row[i][0] = Integer.parseInt(str);
        }
        list.addElement(row);
      }
      in.close();
    }
    catch (IOException e) {
      System.err.println("Couldn't read DAC file " + file);
      e.printStackTrace();
    }
    // If reading fails partway, the rows read before the error are kept.
    rows = new int[list.size()][][];
    list.copyInto(rows);
  }

  /** The lowest roll of the chart. */
  public int getOffset()
  {
    return 2;
  }

  public void setFrame(Frame frame)
  {
    this.frame = frame;
  }

  public void addDamageListener(DamageListener l)
  {
    if (!listeners.contains(l))
      listeners.addElement(l);
  }

  /** A new volley: once-per-volley entries and refused hit types are free again. */
  public void resetDAC()
  {
    usedOnce.clear();
    cancelledHits.clear();
    numOfInternals = 0;
  }

  /**
   * Places one internal of the roll; false when no entry of its row has a box left.
   */
  public boolean allocateHit(int roll)
  {
    // Example: roll 7 reads row 5. A roll outside the chart, and every roll when the chart is
    // empty, places nothing.
    int r = roll - getOffset();
    if (r < 0 || r >= rows.length)
      return false;
    for (int col = 0; col < rows[r].length; col++) {
      int hit = rows[r][col][0];
      String key = roll + ":" + col;
      if (rows[r][col][1] == 1 && usedOnce.contains(key))
        continue;
      if (cancelledHits.contains(new Integer(hit)))
        continue;
      SSD.Box[] boxes = findBoxesToHit(hit);
      if (boxes == null || boxes.length == 0)
        continue;
      int box = 0;
      int offset = -1;
      // Boxes of one system need no choice: the first box is hit at offset -1, meaning its first
      // box left.
      if (!sameLabels(boxes)) {
        HitSelectDialog.HitResult result = HitSelectDialog.showHitSelection(frame, boxes, shipNames, hit, numOfInternals + 1);
        if (result.isCancelled()) {
          // Declining moves on to the next entry of this row and bars the hit type until resetDAC.
          cancelledHits.addElement(new Integer(hit));
          continue;
        }
        box = result.getHitBox();
        offset = result.getHitOffset();
      }
      // Listeners are told before markDestroyed, so they see the box as it was before the hit.
      fireDamageListeners(roll, hit, offset, boxes[box]);
      boxes[box].markDestroyed(offset);
      if (rows[r][col][1] == 1)
        usedOnce.addElement(key);
      return true;
    }
    return false;
  }

  /** Whether the boxes are one system, so there is nothing to pick. */
  static boolean sameLabels(SSD.Box[] boxes)
  {
    // An empty array counts as the same labels, but allocateHit never passes one.
    for (int i = 0; i < boxes.length; i++) {
      if (boxes[i].getSSD() != boxes[0].getSSD() || !boxes[i].getLabel().equals(boxes[0].getLabel()))
        return false;
    }
    return true;
  }

  /** The boxes of all the SSDs the hit type can still destroy. */
  protected SSD.Box[] findBoxesToHit(int hit)
  {
    return MultiSSD.findBoxByHit(ssds, hit, true, true);
  }

  protected void fireDamageListeners(int roll, int hit, int offset, SSD.Box box)
  {
    numOfInternals++;
    for (int i = 0; i < listeners.size(); i++)
      ((DamageListener)listeners.elementAt(i)).hitAllocated(roll, hit, offset, box);
  }
}
