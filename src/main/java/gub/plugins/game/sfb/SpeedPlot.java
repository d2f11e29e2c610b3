/*
 * Holds a ship's speed plot as an ordered list of speed breaks, each a speed that applies from its
 * starting impulse until the next break begins, or through impulse 32 for the last one. Breaks
 * come either from text like "1-10=12,11-32=(8)", where a parenthesized speed is negative, or from
 * add, which drops later breaks before appending. getSpeed resolves the speed at any impulse, and
 * isLegal, numOfMoves and costOfChanges all read speeds through it. toString writes the same text
 * form back, so well-formed ascending text survives a parse and print.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.exceptions.InvalidSpeedChangeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;

public class SpeedPlot
{
   /**
    * Plot type codes passed as the type argument of isLegal; NORMAL_SHIP, like any code not listed
    * there, keeps the default limits.
    */
   public static final int  NORMAL_SHIP = 0;
   public static final int  X_SHIP = 1;
   public static final int  NIMBLE_SHIP = 2;
   public static final int  FREIGHTER = 3;
   public static final int  WYN_AUX   = 4;


    /**
     * Speed breaks as SpeedImpulse objects in ascending startingImpulse order; getSpeed,
     * numOfMoves and toString rely on that order. setSpeedPlot replaces the list rather than
     * clearing it, so a list fetched earlier through getSpeedBreaks stops reflecting the plot.
     */
    ArrayList vec = new ArrayList();


    /**
     * Create an empty speed plot.
     */
    public SpeedPlot() {}


    /**
     * Create a new speed plot based on the provided string
     *
     * @param text
     */
    public SpeedPlot(String text)
    {
        processString(text);
    }


    /**
     * Get the currently set speed breaks.
     *
     * @return a list with the elements being SpeedPlot.SpeedImpulse.
     */
    public List getSpeedBreaks()
    {
       // Returns the live list, not a copy, so changes made through it alter this plot.
       return vec;
    }


    public void setSpeedPlot(String text)
    {
        // A fresh list is needed because processString only appends.
        vec = new ArrayList();
        processString(text);
    }


    /**
     * Plots speed from startingImpulse onward: every break starting at or after that impulse is
     * removed, then a new break is appended unless the last remaining one already has the same
     * speed. Example: with breaks 1:10, 9:12, 17:8, add(15, 9) leaves 1:10, 9:15, while add(10, 9)
     * leaves only 1:10 because the removal happens before the equality check.
     */
    public void add(int speed, int startingImpulse)
    {
        // make sure this is a breaking point. if it is not, erase to this point
        if (vec.size() == 0)
           startingImpulse = 1;

        // Earlier-starting breaks are skipped; the first break at or after startingImpulse and all
        // breaks after it are removed in place.
        int i = 0;
        while (i < vec.size())
        {
            SpeedImpulse si = (SpeedImpulse)vec.get(i);
            if (si.startingImpulse < startingImpulse)
            {
               i++;
               continue;
            }

            while (vec.size() != i)
               vec.remove(i);
            break;
        }

        if (vec.size() > 0)
        {
            SpeedImpulse si = (SpeedImpulse)vec.get(vec.size()-1);
            if (si.speed == speed)
               return;
        }
        vec.add(new SpeedImpulse(speed, startingImpulse));
    }


    /**
     * Only checks whether any break exists; the impulse argument is not consulted.
     */
    public boolean isSpeedSet(int impulse)
    {
       // if nothing has ever been plotted, this is false
       if (vec.size() == 0)
          return false;
       return true;
    }




    /**
     * Maps an isLegal result code to display text; an unknown code gives an empty string.
     */
    public static String resultCodeToString(int result)
    {
        switch (result) {
            case  LEGAL_PLOT  :
                return "Legal Speed Plot";
            case  TOO_MANY_CHANGES  :
                return "Illegal Speed Plot: Too Many Changes";
            case  TOO_MUCH_DECEL  :
                return "Illegal Speed Plot: Too Much Decleration";
            case  TOO_MUCH_ACCEL  :
                return "Illegal Speed Plot: Too Much Acceleration";
            case  TOO_EARLY  :
                return "Illegal Speed Plot: Speed Change before Impulse 4";
            case  TOO_LATE  :
                return "Illegal Speed Plot: Speed Change after Impulse 28";
            case  TOO_QUICKLY  :
                return "Illegal Speed Plot: Change too quickly";
            case  EXCEED_MAX_ACCEL  :
                return "Illegal Speed Plot: Exceeded the maximum acceleration";
            default :
                return "";
        }
    }


    public static final int  LEGAL_PLOT  = 0;
    public static final int  TOO_MANY_CHANGES  = 1;
    public static final int  TOO_MUCH_DECEL  = 2;
    public static final int  TOO_MUCH_ACCEL  = 3;
    public static final int  TOO_EARLY  = 4;
    public static final int  TOO_LATE  = 5;
    public static final int  TOO_QUICKLY  = 6;
    public static final int  EXCEED_MAX_ACCEL = 7;

    /**
     * Checks each speed change between consecutive impulses from startImpulse to endImpulse and
     * returns the first rule broken, or after the loop TOO_MANY_CHANGES if more than four changes
     * were seen. Defaults allow acceleration up to max(2 × speed, speed + 10) and changes at least
     * 8 impulses apart; X_SHIP widens these to 3 × or + 15 and 6 impulses, NIMBLE_SHIP only
     * shortens the gap to 6, and FREIGHTER and WYN_AUX cap each change at 5 and 10. Speeds are
     * compared by magnitude.
     */
    public int isLegal(int startImpulse, int endImpulse, int type)
    {
        int  maxNumOfChanges = 4;
        int  minImpulse = 8;
        int  maxMultiplier = 2;
        int  maxSpeedChange = -1;
        int   numOfChanges = 0;
        int   minSpeedChange = 10;
        int   lastSpeedChange = -1;

        // no changes to the speed plot is a legal move
        if (!isSpeedSet(startImpulse))
            return 0;

        switch (type)
        {
            case SpeedPlot.X_SHIP :
               // 15 additions to speed like for postitive
                minSpeedChange = 15;
                // or you can triple the speed
                maxMultiplier = 3;
                minImpulse = 6;
                break;
            case SpeedPlot.NIMBLE_SHIP :
                minImpulse = 6;
                break;
            case SpeedPlot.WYN_AUX :
                // no more than 10 spaces change in speed
                maxSpeedChange = 10;
                break;
            case SpeedPlot.FREIGHTER :
                // no more than 5 spaces change in speed
                maxSpeedChange = 5;
                break;
        }

        for (int  i = startImpulse; i < endImpulse; i++) {
            int  speed = getSpeed(i);
            int  nextSpeed = getSpeed(i + 1);
            // A change is attributed to impulse i, the last impulse at the old speed, so the early
            // and late bounds test i rather than i + 1.
            if (speed != nextSpeed) {
                if (i < 3)
                    return TOO_EARLY;
                else if (i >= 28)
                    return TOO_LATE;

                // The first change is exempt because lastSpeedChange starts at -1; with minImpulse
                // 8, changes at impulses 4 and 11 fail since 11 - 4 = 7.
                if (lastSpeedChange >= 0 && i - lastSpeedChange < minImpulse)
                    return TOO_QUICKLY;

                numOfChanges += 1;
                lastSpeedChange = i;

                // limited change in speed for freighters and auxiliaries
                if (maxSpeedChange > 0 && Math.abs(nextSpeed - speed) > maxSpeedChange)
                    return EXCEED_MAX_ACCEL;

                if (Math.abs(nextSpeed) > Math.abs(speed))
                {
                    // Example with default limits: from 8 the cap is max(16, 18) = 18, so 20
                    // fails; from 12 it is max(24, 22) = 24.
                    int compareSpeed = Math.abs(speed) * maxMultiplier;
                    if (compareSpeed < Math.abs(speed) + minSpeedChange)
                        compareSpeed = Math.abs(speed) + minSpeedChange;
                    if (Math.abs(nextSpeed) > compareSpeed)
                        return TOO_MUCH_ACCEL;
                }
                else {
                    // We fail if :
                    // half of the current speed rounded down is > than next speed
                    int compareSpeed = Math.abs(speed) / 2;
                    // Speeds up to 4 may drop to 0, speeds 5 to 7 may drop by at most 4, and from
                    // 8 up the floor is half rounded down, e.g. 15 may go to 7 but not 6, and 6
                    // may go to 2.
                    if (Math.abs(speed) <= 4)
                        compareSpeed = 0;
                    else if (Math.abs(speed) < 8)
                        compareSpeed = Math.abs(speed) - 4;
                    if (Math.abs(nextSpeed) < compareSpeed)
                        return TOO_MUCH_DECEL;
                }
            }
        }

        // This is reached only when no per-change rule failed, so any such failure is reported
        // instead of the change count.
        if (numOfChanges > maxNumOfChanges) {
            return TOO_MANY_CHANGES;
        }
        return LEGAL_PLOT;
    }


    /**
     * Returns the speed of the last break starting at or before impulse, 0 if impulse precedes the
     * first break, and Integer.MIN_VALUE when no breaks exist. Example: breaks 1:10 and 9:12 give
     * 10 for impulse 8 and 12 for impulse 30.
     */
    public int getSpeed(int impulse)
    {
        int speed = 0;

        // Only sane values are allowed by this class when setting
        // speed breaks, so we are just assuming that this is done right
        // the vector below is in starting impulse order
        // no expensive search code is needed
        if (vec.size() == 0)
            return Integer.MIN_VALUE;

        for (int  i = 0; i < vec.size(); i++)
        {
            SpeedImpulse si = (SpeedImpulse)vec.get(i);
            if (si.startingImpulse > impulse)
                return speed;
            speed = si.speed;
        }
        return speed;
    }


    /**
     * Sums SFBPlugin.getMovementCountThisImpulse over every impulse of each break's span, which
     * ends one before the next break's start or at 32 for the last break; impulses before the
     * first break add nothing.
     */
    public int numOfMoves()
    {
       int numOfMoves = 0;
       for (int  i = 0; i < vec.size(); i++)
       {
           SpeedImpulse si = (SpeedImpulse)vec.get(i);

           int end = 32; // last impulse
           if (i + 1 < vec.size())
              end = ((SpeedImpulse)vec.get(i+1)).startingImpulse - 1;

           for (int imp = si.startingImpulse; imp <= end; imp++)
              numOfMoves += SFBPlugin.getMovementCountThisImpulse(si.speed, imp, 32);
       }
       return numOfMoves;
    }


    /**
     * This method starts at the impulse specified and
     * computes the number of moves made at the given speed
     * through the last impulse
     */
    public int numOfMovesForSpeed(int startingAt, int speed)
    {
       // The stored breaks are not read; only the given speed is used.
       int end = 32; // last impulse

        int numOfMoves = 0;
        for (int imp = startingAt; imp <= end; imp++)
            numOfMoves += SFBPlugin.getMovementCountThisImpulse(speed, imp, 32);
        return numOfMoves;
    }


    /**
     * Compares this plot with changeTo from startingAt through impulse 32 and returns the charge
     * for switching: twice the extra moves changeTo makes, at least 1, but no more than the moves
     * a running maximum of changeTo's speed would add over this plot. Example: 10 moves here, 14
     * in changeTo and 16 at the running maximum give cost 8 and limit 6, so 6 is returned; a limit
     * of 0 or less returns 1.
     */
    public int costOfChanges(SpeedPlot changeTo, int startingAt)
        throws InvalidSpeedChangeException
    {
        int maxSpeed=0;
        int numOfMovesFrom = 0;
        int numOfMovesTo = 0;

        if (startingAt < 3)
           throw new InvalidSpeedChangeException("No speed changes before impulse 4");
        else if (startingAt >= 28)
           throw new InvalidSpeedChangeException("No speed changes after impulse 28");

        // makesure we don't go from allocated movement to unallocated
        int maxSpeedCost = 0;
        for (int imp = startingAt; imp <= 32; imp++) {
           // Any impulse where changeTo is slower in magnitude than this plot rejects the whole
           // change.
           if (Math.abs(getSpeed(imp)) > Math.abs(changeTo.getSpeed(imp)))
              throw new InvalidSpeedChangeException("Un-plotted speed decerlarions are illegal");
           numOfMovesFrom += SFBPlugin.getMovementCountThisImpulse(getSpeed(imp), imp, 32);
           numOfMovesTo += SFBPlugin.getMovementCountThisImpulse(changeTo.getSpeed(imp), imp, 32);
           // maxSpeed only grows, so maxSpeedCost counts moves as if the highest new speed reached
           // so far were kept to impulse 32.
           maxSpeed = Math.max(maxSpeed, Math.abs(changeTo.getSpeed(imp)));
           maxSpeedCost += SFBPlugin.getMovementCountThisImpulse(maxSpeed, imp, 32);
        }

        int cost = (numOfMovesTo - numOfMovesFrom) * 2;
        int limit = maxSpeedCost - numOfMovesFrom;

        if (cost <= 0)
            cost = 1;

        if (limit <= 0)
            return 1;
        else if (limit < cost)
            return limit;
        return cost;
    }


    /**
     * Appends one break per comma-separated piece, in text order, without sorting or clearing; a
     * piece that fails to parse still adds an entry with speed 0 and start 0.
     */
    protected void processString(String text)
    {
        if (text == null)
            return;

        Vector parts = StringSplitter.splitString(text, ",");
        for (int i = 0; i < parts.size(); i++)
            vec.add(new SpeedImpulse((String)parts.elementAt(i)));
    }


    @Override
    public String toString()
    {
        // Writes each break as start-end=speed, with end taken from the next break's start minus
        // one or 32, and a negative speed in parentheses; e.g. breaks 1:10 and 11:-8 give
        // "1-10=10,11-32=(8)".
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < vec.size(); i++)
        {
            SpeedImpulse si = (SpeedImpulse)vec.get(i);

            int end = 32; // last impulse
            if (i+1 < vec.size())
               end = ((SpeedImpulse)vec.get(i+1)).startingImpulse - 1;
            buf.append(si.startingImpulse);
            buf.append("-");
            buf.append(end);
            buf.append("=");
            if (si.speed < 0)
               buf.append("(");
            buf.append(Math.abs(si.speed));
            if (si.speed < 0)
                buf.append(")");

            if (i + 1 < vec.size())
               buf.append(",");
        }
        return buf.toString();
    }


    /**
     * One speed break: a speed, negative for reverse, that applies from startingImpulse.
     */
    public static class SpeedImpulse
    {
       public int speed;
       public int startingImpulse;

       public SpeedImpulse(int sp, int imp)
       {
          speed = sp;
          startingImpulse = imp;
       }

       public SpeedImpulse(String text)
       {
          processString(text);
       }

       /**
        * Parses "start-end=speed": the speed follows '=', a leading '(' strips the first and last
        * characters and negates it, and the start is the text before the first '-', which must not
        * be at position 0. Both fields are set only when both numbers parse, otherwise they keep
        * their values; the end number is ignored.
        */
       public void processString(String text)
       {
          if (text == null)
            return;

          int index = text.indexOf('=');
          if (index == -1)
            return;

          int speed;
          try
          {
             String strSpeed = text.substring(index+1);
             int negative = 1;
             if (strSpeed.startsWith("("))
             {
                 strSpeed = strSpeed.substring(1, strSpeed.length()-1);
                 negative = -1;
             }
             speed = Integer.valueOf(strSpeed).intValue() * negative;
          }
          catch (Throwable t)
          {
             return;
          }

          index = text.indexOf('-');
          if (index <= 0)
             return;
          int imp;
          try
          {
              imp = Integer.valueOf(text.substring(0, index)).intValue();
          }
          catch (Throwable t)
          {
             return;
          }

          this.speed = speed;
          this.startingImpulse = imp;
       }

    }
}
