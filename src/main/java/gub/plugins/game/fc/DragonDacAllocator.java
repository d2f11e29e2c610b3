/*
 * Allocates damage on an SSD from a damage allocation chart whose rows are indexed by a dice roll,
 * each row holding an ordered list of hit types with per-type hit limits. loadDAC fills sfb_boxes
 * and the dice offset, and resetDAC must then be called to size currentPos and clear counters
 * before any hit is allocated. Each allocateHit first tries to destroy an undesignated armor box,
 * then walks the selected row from the position kept in currentPos until an SFBDacBox accepts the
 * hit. Accepted hits mark an SSD box destroyed and are reported to damage listeners; a cancelled
 * selection dialog blocks that hit type until the next reset.
 */
package gub.plugins.game.fc;

import gub.GUB;
import gub.plugins.game.fc.event.DamageEvent;
import gub.plugins.game.fc.event.DamageListener;

import java.awt.Component;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * DAC implementation that allocates hits along the DAC row selected by
 * the roll, after first trying to hit armor.
 */
public class DragonDacAllocator extends DACAllocator
{
    /**
     * One row per roll value after subtracting offset, so the first chart row after the dice count
     * becomes index 0; every row's width is taken from that first chart row.
     */
    SFBDacBox[][] sfb_boxes;
    /**
     * Per row, the index of the box that gets the next hit; it only moves forward, so boxes a row
     * has passed over stay skipped until resetDAC.
     */
    int[] currentPos;

    public DragonDacAllocator( String filename, SSD ssd, String label )
    {
        super( filename, ssd, label, 0 );
    }

    public DragonDacAllocator( String filename, Vector ssds, Hashtable shipNames )
    {
        super( filename, ssds, shipNames, 0 );
    }
    
    /**
     * Needs sfb_boxes loaded, since currentPos is sized from its row count on the first call and
     * kept afterwards; clears each row position, each box's hit count, the internal hit counter
     * and the cancelled hit types.
     */
    public void resetDAC()
    {
        if ( currentPos == null )
        {
            currentPos = new int[sfb_boxes.length];
        }
        for ( int i = 0 ; i < currentPos.length ; ++i )
        {
            currentPos[i] = 0;
        }
        for ( int i = 0 ; i < sfb_boxes.length ; ++i )
        {
            for ( int l = 0 ; l < sfb_boxes[i].length ; ++l )
            {
                sfb_boxes[i][l].resetHits();
            }
        }
        numOfInternals = 0;
        cancelledHits = new Vector();
    }

    /**
     * Row 0 holds the number of dice, which also becomes offset so that a roll equal to the dice
     * count maps to the first chart row; later rows hold comma-separated pairs of hit type and
     * maximum hits, so a row of 3,2,24,-1 gives a type 3 box limited to two hits followed by a
     * type 24 box limited only by boxes left on the SSD. A malformed dice count is logged and the
     * rows are still read; a missing file is logged and leaves the chart unchanged.
     */
    public void loadDAC( String filename )
    {
        try
        {
            DelimitedFile file = new DelimitedFile( filename, ",", false,
                                                   GUB.loadFilesAsResource() );
            file.readFile();
            if ( file.getRowCount() > 0 )
            {
                DelimitedLine line = file.getRow( 0 );
                try
                {
                    numOfDice = Integer.valueOf( line.toString() ).intValue();
                    offset = numOfDice;
                }
                catch( Throwable t )
                {
                    System.err.println( "Bad DAC file " + filename );
                    t.printStackTrace();
                }
            }
            if ( file.getRowCount() > 1 )
            {
                DelimitedLine line = file.getRow( 1 );
                // Width is half the field count of the first chart row, since each box takes two
                // fields.
                sfb_boxes = new SFBDacBox[file.getRowCount()-1][line.size()/2];
            }
            else
            {
                sfb_boxes = null;
            }
            for ( int i = 1 ; i < file.getRowCount() ; ++i )
            {
                DelimitedLine line = file.getRow( i );
                // The j+1 bound drops a trailing unpaired field.
                for ( int j = 0 ; j+1 < line.size() ; j += 2 )
                {
                    int hitType = Integer.valueOf( line.getElementAt(j) ).
                        intValue();
                    int maxHits = Integer.valueOf( line.getElementAt(j+1) ).
                        intValue();
                    sfb_boxes[i-1][j/2] = new SFBDacBox( hitType, maxHits );
                }
            }
        }
        catch( FileNotFoundException e )
        {
            System.err.println( "Couldn't find DAC file " + filename );
            e.printStackTrace();
        }
    }

    /**
     * Counts every allocated internal hit even with no listener registered, since the count feeds
     * the hit number shown in selection dialogs. Non-negative rolls are row indices and get offset
     * added back, so with two dice row 5 is reported as roll 7; negative values, used for armor,
     * pass unchanged.
     */
    protected void fireDamageListeners(int roll, int hit_type, SSD.Box box )
    {
        ++numOfInternals;
        if ( vecListeners.size() == 0 )
        {
            return;
        }
        DamageEvent e;
        if (roll < 0) {
            e = new DamageEvent( roll, hit_type, box );
        } else {
            e = new DamageEvent( roll + offset, hit_type, box );
        }
        for ( int i = 0 ; i < vecListeners.size() ; ++i )
        {
            DamageListener listener = (DamageListener)vecListeners.elementAt(i);
            listener.hitAllocated( e );
        }
    }

    /**
     * Places exactly one hit for the roll and returns how many landed, 1 or 0; num_of_hits and
     * ignoreArmor do not change the outcome.
     */
    public int applyDamage(int roll, int num_of_hits, boolean ignoreArmor) {
        if ( allocateHit( roll ) )
        {
            return 1;
        }
        return 0;
    }

    public boolean allocateHit( int roll )
    {
        // Turns the roll into a row index; with two dice a roll of 2 selects row 0.
        roll -= offset;
        // Armor absorbs the hit before the chart row is consulted.
        if ( allocateArmorHit() )
        {
            return true;
        }
        // Boxes that refuse the hit are passed over for good in this row; the accepting box keeps
        // the position, so it is tried first for the next hit with the same roll.
        while (currentPos[roll] < sfb_boxes[roll].length &&
               !sfb_boxes[roll][currentPos[roll]].allocateHit(roll)) {
            currentPos[roll]++;
        }
        // Running off the end of the row means no box in it could take the hit.
        if (currentPos[roll] < sfb_boxes[roll].length) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hit type 30 is handled as armor here; the first returned box without a designation is
     * destroyed and reported with roll -offset, for example -2 with two dice.
     */
    public boolean allocateArmorHit()
    {
        SSD.Box[] result = findBoxesToHit(30);
        if (result != null && result.length != 0) {
            // Only boxes without a designation are taken
            SSD.Box selected = null;
            for ( int i = 0 ; i < result.length ; ++i )
            {
                if ( result[i].getDesignation() == null ||
                     result[i].getDesignation().length() == 0 )
                {
                    selected = result[i];
                    break;
                }
            }
            if ( selected == null )
            {
                return false;
            }
            fireDamageListeners(-1 * offset, 30, selected );
            selected.markDestroyed();
            return true;
        } else {
            return false;
        }
    }

    /**
     * One entry of a chart row: a hit type, its hit limit (-1 means bounded only by boxes
     * remaining on the SSD) and the hits taken since the last reset.
     */
    class SFBDacBox
    {
        int hitType;
        int maxHits;
        int numHits;

        public SFBDacBox( int hitType, int maxHits )
        {
            this.hitType = hitType;
            this.maxHits = maxHits;
            this.numHits = 0;
        }

        public void resetHits()
        {
            this.numHits = 0;
        }

        /**
         * Order matters: a cancelled type is refused first, and an unlimited entry skips both the
         * hit limit and the single-box rule below.
         */
        public boolean canBeHit()
        {
            if ( cancelledHits.contains( new Integer(hitType) ) )
            {
                return false;
            }
            if ( maxHits == -1 )
            {
                return boxAvailableOnSSD();
            }
            if ( numHits >= maxHits )
            {
                return false;
            }
            SSD.Box[] result = findBoxesToHit( hitType );
            if ( result == null || result.length == 0 )
            {
                return false;
            }
            if ( result.length == 1 )
            {
                // Hit types 24, 3 and 4 are not taken on a single remaining box
                if (hitType == 24 || hitType == 3 || hitType == 4) {
                    return false;
                } else {
                    return true;
                }
            }
            // multiple boxes that need to be selected from
            return true;
		}

		protected boolean boxAvailableOnSSD() {
			SSD.Box[] result = findBoxesToHit( hitType );
			if ( result == null || result.length == 0 ) {
				return false;
			} else {
				return true;
			}
		}

        /**
         * The roll passed in is already a row index, and fireDamageListeners adds offset back.
         * numHits grows only when a box is destroyed, so a cancelled dialog does not use up the
         * entry's limit.
         */
        public boolean allocateHit( int roll )
        {
          if (canBeHit() == false) {
            return false;
          }

          // canBeHit has just seen at least one box for this type, so result[0] is read without a
          // length check.
          SSD.Box[] result = findBoxesToHit( hitType );

          if ( result.length == 1 )
          {
              int markHitOn;
              // A phaser box (unless hit type 23) is confirmed through
              // the selection dialog

              SSD.BoxDefinition boxDef = SSD.getBoxDefinition( result[0].getKind() );
              if ( boxDef != null && boxDef.isPhaser() &&
                   hitType != 23)
              {
                markHitOn = HitSelectDialog.showHitSelection( frame, result,
                    shipNames, hitType, numOfInternals + 1 );
                // A negative choice means the dialog was cancelled; the type is recorded once in
                // cancelledHits, so canBeHit refuses it for every later hit until resetDAC.
                if ( markHitOn < 0 )
                {
                    Integer hit = new Integer( hitType );
                    if ( !cancelledHits.contains( hit ) )
                        cancelledHits.addElement( hit );
                    return false;
                }
                else
                {
                    fireDamageListeners(roll, hitType, result[markHitOn] );
                    result[markHitOn].markDestroyed();
                }
              }
              else
              {
                int decision = 0;
                markHitOn = decision;
                fireDamageListeners(roll, hitType, result[markHitOn] );
                result[markHitOn].markDestroyed();

                // When the only remaining box of a heavy weapon is destroyed the player is told by
                // a message dialog, placed on the frame's first child if it has one.
                if (SSD.isHeavyWeapon( result[0].getKind() ))
                {
                  Component comp = (frame.getComponentCount() > 0)
                    ? frame.getComponent(0) : null;
                  JOptionPane.showMessageDialog(comp ,
                      "Last " + SSD.getKindName( result[0].getKind() ) +
                      " has been hit!!","Last " +
                      SSD.getHitTypeName(hitType) + " Hit",
                      JOptionPane.INFORMATION_MESSAGE);
                }
              }
          } else {
            // multiple boxes that need to be autoselected from
            int markHitOn = autoSelectHit( result );
            // -1 means no box could be picked automatically, so the choice may fall to the player.
            if ( markHitOn < 0 )
            {
              // Check to see if all hits are the same type and display
              // a dialog only if different.
              String desig = SSD.getLabel( result[0].getKind(),
                  result[0].getDesignation(),
                  result[0].getFiringArc() );
              for ( int i = 0 ; i < result.length ; ++i )
              {
                String current = SSD.getLabel( result[i].getKind(),
                    result[i].getDesignation(),
                    result[i].getFiringArc() );
                if ( !desig.equals( current ) )
                {
                  markHitOn = HitSelectDialog.showHitSelection(
                      frame, result, shipNames,
                      hitType, numOfInternals + 1 );
                  if ( markHitOn < 0 )
                  {
                    Integer hit = new Integer( hitType );
                    if ( !cancelledHits.contains( hit ) )
                    {
                      cancelledHits.addElement( hit );
                    }
                    return false;
                  }
                  else
                  {
                    fireDamageListeners(roll, hitType, result[markHitOn] );
                    result[markHitOn].markDestroyed();
                    break;
                  }
                }
              }
              if ( markHitOn < 0 )  // wasn't set...
              {
                // All boxes share one label, so the first is taken without asking.
                fireDamageListeners(roll, hitType, result[0] );
                result[0].markDestroyed();
              }
            }
            else
            {
              fireDamageListeners(roll, hitType, result[markHitOn] );
              result[markHitOn].markDestroyed();
            }
          }
          ++numHits;
          return true;
		}

		/**
		 * Given a list of boxes from the current SSD, this routine
		 * will determine which box should be automatically selected.
		 * If no suitable box can be auto-selected, it should return -1.
		 */
		protected int autoSelectHit( SSD.Box[] boxes )
		{
			if ( boxes == null || boxes.length == 0 )
			{
				return -1;
			}
			int[] hits = boxes[0].getPossibleHits();
			if ( hits == null || hits.length == 0 )
			{
				return -1;
			}
			// Collect the candidate boxes depending on the first possible hit
			Vector sameHits = new Vector();
			boolean processed = false;
			// Kinds 11 and 5 are interchangeable here: any box of either kind is a candidate; if
			// there is none, the generic rule below is used.
			if ( hits[0] == 11 || hits[0] == 5 )
			{
				for ( int i = 0 ; i < boxes.length ; ++i )
				{
					if ( boxes[i].getKind() == 11 || boxes[i].getKind() == 5 )
					{
						sameHits.addElement( boxes[i] );
					}
				}
				if ( sameHits.size() > 0 )
				{
					processed = true;
				}
			} else if ( hits[0] == 6 ||
					hits[0] == 17 ||
					hits[0] == 12 ) {
					// Nothing is collected for these types, so sameHits is empty and they always
					// fall through to the generic rule.
					if ( sameHits.size() > 0 ) {
							processed = true;
					}
			} else if ( hits[0] == 24 ||
					hits[0] == 3 ||
					hits[0] == 4 )
			{
				// Every box must have firing arc 0 or nothing is auto-selected. Boxes are grouped
				// by designation: type 3 keeps the group with the lowest designation in string
				// order, 24 and 4 the highest, so designations B, A, C give C for type 4 and A for
				// type 3.
				SSD.Box currentHit = boxes[0];
				if ( boxes[0].getFiringArc() != 0 )
				{
					return -1;
				}
				sameHits.addElement( currentHit );
				for ( int f = 1 ; f < boxes.length ; ++f )
				{
					int compare = currentHit.getDesignation().compareTo(
							boxes[f].getDesignation() );
					if ( boxes[f].getFiringArc() != 0 )
						return -1;
					if ( compare == 0 )
					{
						sameHits.addElement( boxes[f] );
					}
					else if ( compare < 0 )
					{
						if ( hits[0] != 3 )
						{
							sameHits = new Vector();
							currentHit = boxes[f];
							sameHits.addElement( currentHit );
						}
					} else {
						if ( hits[0] == 3 )
						{
							sameHits = new Vector();
							currentHit = boxes[f];
							sameHits.addElement( currentHit );
						}
					}
				}
				processed = true;
			}
			if ( !processed )
			{
				// Generic rule: every box must share the first box's kind and designation,
				// otherwise the choice is left to the caller.
				int kind = boxes[0].getKind();
				String desig = boxes[0].getDesignation();
				for ( int i = 0 ; i < boxes.length ; ++i )
				{
					if ( kind == boxes[i].getKind() &&
							desig.equals( boxes[i].getDesignation() ) )
					{
						sameHits.addElement( boxes[i] );
					}
					else
					{
						return -1;
					}
				}
			}
			SSD.Box currentHit = null;
			// Only the first SSD in ssds that owns a candidate is searched; positions on later
			// SSDs are never compared.
			for ( int i = 0 ; i < ssds.size() ; ++i )
			{
				SSD ssd = (SSD)ssds.elementAt(i);
				for ( int j = 0 ; j < sameHits.size() ; ++j )
				{
					SSD.Box box = (SSD.Box)sameHits.elementAt(j);
					if ( box.getSSD() == ssd )
					{
						// The first candidate seeds the choice; with the choice at (5,3), a box at
						// (2,3) or (9,1) replaces it while one at (2,4) does not.
						if ( currentHit == null )
						{
							currentHit = box;
						}
						// Prefer the topmost row first, then the leftmost
						// box within that row.
						if ( (box.getX() < currentHit.getX() &&
									box.getY() <= currentHit.getY() ) ||
								(box.getY() < currentHit.getY()) )
						{
							currentHit = box;
						}
					}
				}
				if ( currentHit != null )
				{
					break;
				}
			}
			// Maps the chosen box back to its index in the caller's array; gives -1 if no
			// candidate belongs to any SSD in ssds.
			for ( int i = 0 ; i < boxes.length ; ++i )
			{
				if ( boxes[i] == currentHit )
				{
					return i;
				}
			}
			return -1;
		}
	}
}
