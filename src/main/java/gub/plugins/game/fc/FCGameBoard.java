/*
 * Drives the board for a turn- and impulse-based game on top of the generic GameBoard. Turn,
 * impulse, phase, display preferences and hide flags all live in the shared attribute object
 * `attribs`, which every accessor casts to FCGameBoardAttributes. Local turn changes
 * (setCurrentTurnImpulse, nextImpulse, previousImpulse) fire a "current_turn_impulse" event and
 * then call updateTurnImpulse; remote changes arrive through updateSharedAttribute.
 * updateTurnImpulse refreshes the impulse panels and the game panel and recomputes piece speeds.
 * Movement helpers scan the board's moving pieces for speeds and unmoved units, takeSnapshot saves
 * the board as a GIF, and Ctrl+Shift digit keys toggle the hide flags.
 */
package gub.plugins.game.fc;

import gub.GameController;
import gub.Util;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.GameBoardPopupMenu;
import gub.gp.GamePiece;
import gub.plugins.game.fc.FCGameBoardAttributes.TurnImpulse;
import gub.plugins.game.fc.gp.FCMovingGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.ui.DlgEndOfTurn;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import pd.adoppelt.GIFEncoder;

public class FCGameBoard extends GameBoard
{
  /**
   * Action commands bound to Ctrl+Shift digit keys in addKeyStrokeBindings; actionPerformed
   * toggles the matching hide flag for each one.
   */
  public static final String ACTION_HIDE_POINT = "ACTION_HIDE_POINT";
  public static final String ACTION_HIDE_MISC  = "ACTION_HIDE_MISC";
  public static final String ACTION_HIDE_SW    = "ACTION_HIDE_SW";
  public static final String ACTION_HIDE_SHUTTLE = "ACTION_HIDE_SHUTTLE";
  public static final String ACTION_HIDE_SHIP  = "ACTION_HIDE_SHIP";
  public static final String ACTION_HIDE_WEB   = "ACTION_HIDE_WEB";

    /**
     * Values for the nimbleTest argument of getCurrentSpeeds: keep only nimble pieces, keep only
     * non-nimble pieces, or apply no nimble filter.
     */
    public static final int NIMBLE_ONLY =1;
  public static final int NON_NIMBLE_ONLY =2;
  public static final int IGNORE_NIMBLE_ONLY =3;
  
  /**
   * Path prefix with the ".gif" extension removed. It is chosen on the first takeSnapshot and
   * reused for every later snapshot from this board.
   */
  String snapshotFilename;
  
  public FCGameBoard (GameController gc)
  {
    super (gc);
  }

  public GameBoardAttributes createAttributes ()
  {
    return new FCGameBoardAttributes (getGamePlugin ().getGamePluginDefinition ().getId ());
  }

  public void setBoardAttributeObject (GameBoardAttributes obj)
  { 
    super.setBoardAttributeObject (obj);
    // Refreshes the panels and speeds so they show the turn and impulse held by the new attribute
    // object.
    updateTurnImpulse ();
  }
  
  public GameBoardPopupMenu createPopupMenu ()
  {
    return new FCGameBoardPopupMenu (this);
  }


  public JComponent createActionBar (boolean onPiecesDlg)
  {
    // The new panel starts with the current turn, impulse and phase; later refreshes go through
    // updateTurnImpulse(FCImpulsePanel).
    FCImpulsePanel impPanel = new FCImpulsePanel ((FCPlugin) getGamePlugin (), this, !onPiecesDlg);
    impPanel.setCurrentTurn (getCurrentTurn ());
    impPanel.setCurrentImpulse (getCurrentImpulse ());
    impPanel.setCurrentPhase (getCurrentPhase ());
    return impPanel;
  }
  
  public Point getImageSize ()
  {
    Point pt = super.getImageSize ();
    // Each piece image is drawn at 3/2 of the base size, using integer division; a 40x40 base
    // becomes 60x60.
    return new Point ((pt.x * 3) / 2, (pt.y * 3) / 2);
  }


  public Point getImageLocationFromBoardLocation (int x, int y)
  {
    Point origPt = super.getImageLocationFromBoardLocation (x, y);
    Point origSize = super.getImageSize ();
    Point newSize =  getImageSize ();
    
    // Moves the enlarged image up and left by half the growth so it stays centred on the same
    // spot. With 40 growing to 60, the corner shifts by (60-40)/2 = 10 pixels.
    return new Point (origPt.x - (newSize.x - origSize.x)/2,
                      origPt.y - (newSize.y - origSize.y)/2);
  }

  public int getOpponentEafNumber (String name)
  {
    // These opponent lookups pass the name straight to the shared attributes and add no logic of
    // their own.
    return ((FCGameBoardAttributes) attribs).getOpponentEafNumber (name);
  }
                                                                                                                                                
                                                                                                                                                
  public int getOpponentSsdNumber (String name)
  {
    return ((FCGameBoardAttributes) attribs). getOpponentSsdNumber (name);
  }


  public int getOpponentExpNumber (String name)
  {
    return ((FCGameBoardAttributes) attribs).getOpponentExpNumber (name);
  }


  public int getOpponentSquadronNumber (String name)
  {
    return ((FCGameBoardAttributes) attribs).getOpponentSquadronNumber (name);
  }


  public int getCurrentPhase ()
  {
    return ((FCGameBoardAttributes) attribs).getCurrentPhase ();
  }
  
  public int getCurrentImpulse ()
  {
    return ((FCGameBoardAttributes) attribs).getCurrentImpulse ();
  }

  public int getCurrentTurn ()
  {
    return ((FCGameBoardAttributes) attribs).getCurrentTurn ();
  }
  
  
  public TurnImpulse getCurrentTurnImpulse ()
  {
    return ((FCGameBoardAttributes) attribs).getCurrentTurnImpulse ();
  }


  public void setCurrentTurnImpulse (TurnImpulse ti)
  {
    // A null value, or a value equal to the current one, returns early: no event fires, nothing
    // refreshes and the end-of-turn prompt does not repeat.
    if (ti == null)
      return;
    if (ti.equals (((FCGameBoardAttributes) attribs).getCurrentTurnImpulse ()))
      return;
    
    // The previous value is read before the set so the event can carry both the old and the new
    // turn impulse.
    TurnImpulse prev = getCurrentTurnImpulse ();
      ((FCGameBoardAttributes) attribs).setCurrentTurnImpulse (ti);
      fireBoardSetAttributeEvent ("current_turn_impulse", prev, ti);

    
    updateTurnImpulse ();
    
      // The phase number indexes the phases name table. The prompt only opens a dialog if one of
      // the local player's ships has a multi-turn arming weapon.
      if ("End Of Turn".equals (FCGameBoardAttributes.phases[ti.getPhase ()]))
      {
        promptForEndOfTurn ();
      }
    
  }

  /**
   * Handles a change made elsewhere to a shared attribute. After the base class applies it, a
   * turn-impulse change is echoed and the displays refreshed. No event is re-fired here and no
   * end-of-turn prompt is shown.
   */
  protected void updateSharedAttribute (String name, Object value)
  {
    super.updateSharedAttribute (name, value);
    
    if ("current_turn_impulse".equals (name))
    {
      ((FCPlugin) getGamePlugin ()).echoImpulse ();
      updateTurnImpulse ();
    }
  }
  
  public List getCurrentSpeeds ()
  {
    return getCurrentSpeeds (false);
  }

  public List getCurrentSpeeds (boolean movingThisImpulseOnly)
  {
    return getCurrentSpeeds (movingThisImpulseOnly, null, IGNORE_NIMBLE_ONLY);
  }
  
  /**
   * Returns the distinct speeds as strings in ascending string order. Outside the Movement phase,
   * or when there are no pieces, it returns null. unitType narrows the pieces by type, nimbleTest
   * filters by nimbleness, and movingThisImpulseOnly keeps only pieces that move in the current
   * impulse and reports their impulse speed.
   */
  public List getCurrentSpeeds (boolean movingThisImpulseOnly, String unitType, int nimbleTest)
  {
    ArrayList vecSpeeds = new ArrayList ();
    
    Vector vecGamePieces = getGamePieces (true);
    NumberFormat format =  NumberFormat.getIntegerInstance ();
    // Pads to two digits so that string order matches number order for speeds 0 to 99; for example
    // 4, 12 and 8 become "04", "12" and "08".
    format.setMinimumIntegerDigits (2);
    
    if (vecGamePieces == null)
      return null;
    
    // Speeds are only offered in the Movement phase; in any other phase callers get null, the same
    // as when there are no pieces.
    if (getCurrentPhase() != FCGameBoardAttributes.MOVEMENT_PHASE)
      return null;
    
    for (int i=0; i<vecGamePieces.size (); i++)
    {
      if (vecGamePieces.elementAt (i) instanceof FCMovingGamePiece)
      {
        FCMovingGamePiece gp = (FCMovingGamePiece) vecGamePieces.elementAt (i);
        if (unitType != null)
        {
          boolean match = false;
          // Two names stand for groups: "Seeking Weapon" matches Drone and Plasma pieces, and
          // "Shuttle" matches Shuttle and Fighter pieces. Any other name must equal the piece's
          // unit type exactly.
          if ("Seeking Weapon".equals (unitType))
          {
            if ("Drone".equals (gp.getUnitType ()) ||
                "Plasma".equals (gp.getUnitType ()))
              match = true;
          }
          else if ("Shuttle".equals (unitType))
          {
            if ("Shuttle".equals (gp.getUnitType ()) ||
                "Fighter".equals (gp.getUnitType ()))
              match = true;
          }
          else
          {
            if (unitType.equals (gp.getUnitType ()))
              match = true;
          }
          if (!match)
            continue;
        }

        if (nimbleTest == FCGameBoard.NIMBLE_ONLY)
        {
          if (!gp.isNimble ())
            continue;
        }
        else if (nimbleTest == FCGameBoard.NON_NIMBLE_ONLY)
        {
          if (gp.isNimble ())
            continue;
        }

        String speed;
        
        // In this mode the speed string comes from getImpulseSpeed as it is, without the two-digit
        // padding used for current speeds.
        if (movingThisImpulseOnly)
        {
          if (!gp.movesImpulse (getCurrentImpulse ()))
            continue;
          speed = gp.getImpulseSpeed (getCurrentImpulse ());
        }
        else
        {
          speed = format.format (gp.getCurrentSpeed ());
        }
        
        // indexOf compares with equals, so each speed string appears only once.
        if (vecSpeeds.indexOf (speed) < 0)
          vecSpeeds.add (speed);
      }
      
    }
    // Insertion sort: each string goes before the first entry it compares less than, otherwise it
    // goes at the end. For "12", "04", "08" the steps give [12], then [04,12], then [04,08,12].
    if (vecSpeeds.size () > 0)
    {
      ArrayList vec = new ArrayList ();
      vec.add (vecSpeeds.get (0));
      
      for (int i=1; i<vecSpeeds.size (); i++)
      {
        String num = (String) vecSpeeds.get (i);
        int j;
        for (j=0; j<vec.size (); j++)
        {
          String num2 = (String) vec.get (j);
          if (num.compareTo (num2) < 0)
            break;
        }
        if (j >= vec.size ())
          vec.add (num);
        else
          vec.add (j, num);
      }
      
      vecSpeeds = vec;
    }
    
    return vecSpeeds;
  }
  
  /**
   * These window and echo preferences are read from and written to the shared attributes without
   * extra logic.
   */
  public boolean isSuppressMovementEcho ()
  {
    return ((FCGameBoardAttributes) attribs).isSuppressMovementEcho ();
  }


  public boolean isSuppressWaiting ()
  {
    return ((FCGameBoardAttributes) attribs).isSuppressWaiting ();
  }

  public boolean isSsdWindowPopup ()
  {
    return ((FCGameBoardAttributes) attribs).isSsdWindowPopup ();
  }

  public boolean isEafWindowPopup ()
  {
    return ((FCGameBoardAttributes) attribs).isEafWindowPopup ();
  }

  public boolean isExpendableWindowPopup ()
  {
    return ((FCGameBoardAttributes) attribs).isExpendableWindowPopup ();
  }


  public boolean isSquadronWindowPopup ()
  {
    return ((FCGameBoardAttributes) attribs).isSquadronWindowPopup ();
  }


  public boolean isImpChartWindowPopup ()
  {
    return ((FCGameBoardAttributes) attribs).isImpChartWindowPopup ();
  }

  public boolean isWeaponStatusWindowPopup ()
  {
    return ((FCGameBoardAttributes) attribs).isWeaponStatusWindowPopup ();
  }

  public void setSuppressWaiting (boolean b)
  {
    ((FCGameBoardAttributes) attribs).setSuppressWaiting (b);
  }


  public void setSuppressMovementEcho (boolean b)
  {
    ((FCGameBoardAttributes) attribs).setSuppressMovementEcho (b);
  }

  public void setImpChartWindowPopup (boolean b)
  {
    ((FCGameBoardAttributes) attribs).setImpChartWindowPopup (b);
  }


  /**
   * After storing the flag, the game panel moves the weapon status view into or out of its own
   * window. The units and action panel setters below follow the same pattern.
   */
  public void setWeaponStatusWindowPopup (boolean b)
  { 
    ((FCGameBoardAttributes) attribs).setWeaponStatusWindowPopup (b);
    
    FCGamePanel panel = (FCGamePanel) getGamePanel ();
    
    panel.convertWeaponStatus (b);
    
  }

  public void setUnitsPanelWindowPopup (boolean b)
  {
    ((FCGameBoardAttributes) attribs).setUnitsPanelWindowPopup (b);
    
    FCGamePanel panel = (FCGamePanel) getGamePanel ();
    
    panel.convertUnitsPanel (b);
    
  }

  public boolean isUnitsPanelWindowPopup ()
  {
    return ((FCGameBoardAttributes) attribs).isUnitsPanelWindowPopup ();
  }

  
  public void setEaPanelWindowPopup (boolean b)
  {
    ((FCGameBoardAttributes) attribs).setEaPanelWindowPopup (b);
    
    FCGamePanel panel = (FCGamePanel) getGamePanel ();
    
    panel.convertActionPanel(b);
    
  }

  public boolean isEaPanelWindowPopup ()
  {
    return ((FCGameBoardAttributes) attribs).isEaPanelWindowPopup ();
  }

  /**
   * Each moving piece's current speed is reset first to its speed for the current impulse. The
   * speed lists shown on the main action bar and on the pieces dialog's bar are rebuilt
   * afterwards, so they reflect the new values.
   */
  public void updateSpeeds ()
  {
    Vector vecGamePieces = getGamePieces (true);
    
    if (vecGamePieces != null)
    {
      for (int i=0; i<vecGamePieces.size (); i++)
      {
        if (vecGamePieces.elementAt (i) instanceof FCMovingGamePiece)
        {
          FCMovingGamePiece gp = (FCMovingGamePiece) vecGamePieces.elementAt (i);
          gp.setCurrentSpeed (gp.getSpeed (getCurrentImpulse ()));
        }
      }
    }
    
    updateSpeeds ((FCImpulsePanel) getActionBar ());
    
    if (getPieceDlg () != null)
      updateSpeeds ((FCImpulsePanel) getPieceDlg ().getActionBar ());
  }
  
  /**
   * Each turn or impulse change passes through here, so the main bar, the pieces dialog bar, the
   * game panel and every piece speed are refreshed together.
   */
  protected void updateTurnImpulse ()
  {
    updateTurnImpulse ((FCImpulsePanel) getActionBar ());
    
    if (getPieceDlg () != null)
      updateTurnImpulse ((FCImpulsePanel) getPieceDlg ().getActionBar ());

    FCGamePanel frame = (FCGamePanel) getGamePanel ();
    frame.updateImpulseTurn ();
    updateSpeeds ();
  }
  
  protected void updateTurnImpulse (FCImpulsePanel impPanel)
  {
    // turn internally is zero based, user is not.
    impPanel.setCurrentTurn (getCurrentTurn ()+1);
    // The impulse is passed as stored, unlike the turn, which gets +1.
    impPanel.setCurrentImpulse (getCurrentImpulse ());
    impPanel.setCurrentPhase (getCurrentPhase ());
    // Also points the personal log at the plugin's lock event key each time the turn display
    // refreshes.
    getGameController().getPersonalLog().setLockKey(getGamePlugin().getLockEventKey());
  }
  
  protected void updateSpeeds (FCImpulsePanel impPanel)
  {
    // Shows only the speeds of pieces that move in the current impulse. Outside the Movement phase
    // the panel receives null.
    List speeds = getCurrentSpeeds (true);
    impPanel.setCurrentSpeeds (speeds);
  }
  

  /**
   * Saves the board image as prefix_turn_impulse.gif, with turn and impulse counted from 1. If
   * that file exists, it adds _1, _2 and so on. Cancelling the chooser leaves no prefix set, so
   * the next call asks again.
   */
  public void takeSnapshot()
  {
    if (snapshotFilename == null)
    {
      JFileChooser fileDlg = new JFileChooser ();
      fileDlg.setDialogTitle ("Select Directory/File Prefix");
      int nRet = fileDlg.showSaveDialog (getFrame ());
      if (nRet != JFileChooser.APPROVE_OPTION)
        return;
      
      File file = fileDlg.getSelectedFile ();
      file = Util.enforceExtension (file, ".gif");
      String path = file.getPath ();
      // A chosen path no longer than ".gif" would leave an empty prefix, so the snapshot is
      // abandoned.
      if (path.length () <=".gif".length ())
        return;
      
      snapshotFilename = path.substring (0, path.length ()-".gif".length ());
    }
    if (snapshotFilename != null)
    {
      int index =0;
      // Example: prefix "/tmp/board", stored turn 0 and impulse 3 give "/tmp/board_1_4.gif". If
      // that exists, the next try is "/tmp/board_1_4_1.gif".
      int turn = ((FCGameBoardAttributes) attribs).getCurrentTurnImpulse ().turn + 1;
      int impulse = ((FCGameBoardAttributes) attribs).getCurrentTurnImpulse ().impulse + 1;
      File file = new File (snapshotFilename + "_" + turn + "_" + impulse + ".gif");
      while (file.exists ())
      {
        index ++;
        file = new File (snapshotFilename + "_" + turn + "_" + impulse + "_" + index + ".gif");
      }
      
      BufferedOutputStream buf=null;
      // Any Throwable from capturing, encoding or writing is printed and shown in an error dialog.
      // The finally block closes the stream only if it was opened and ignores failures on close.
      try
      {
        Image img = captureBoard ();
        GIFEncoder encoder = new GIFEncoder(img);
        buf = new BufferedOutputStream(new FileOutputStream(file));
        encoder.Write(buf);
      }
      catch (Throwable t)
      {
        t.printStackTrace();
        JOptionPane.showMessageDialog (
            this,
            "Problem saving the image (" + t + ")",
            "Save Error",
            JOptionPane.ERROR_MESSAGE);
      }
      finally
      {
        if (buf != null)
        {
          try {buf.close();} catch (IOException e2) {}
        }
      }
    }      
  }

  /**
   * A piece still has to move if it moves in the current impulse, has not moved this turn, and
   * either has a positive movement cost or is not tractor-attached. A tractor-attached piece with
   * zero cost therefore never holds up the impulse. No pieces means true.
   */
  public boolean haveAllUnitsMoved()
  {
    Vector vecGamePieces = getGamePieces (true);
    
    if (vecGamePieces == null)
      return true;
    for (int i=0; i<vecGamePieces.size (); i++)
    {
      if (vecGamePieces.elementAt (i) instanceof FCMovingGamePiece)
      {
        FCMovingGamePiece gp = (FCMovingGamePiece) vecGamePieces.elementAt (i);
        if (gp.movesImpulse (getCurrentImpulse ()))
        {
          if (!gp.getMovedThisTurn ())
          {
            if ((gp.getMovementCost () > 0) ||
                (!gp.isTractorAttached ()))
              return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Applies the same pending-move test as haveAllUnitsMoved but collects the matching pieces. It
   * returns an empty Vector rather than null when the board has no pieces.
   */
  public Vector getUnmovedUnits()
  {
    ArrayList list = new ArrayList ();
    
    Vector vecGamePieces = getGamePieces (true);
    
    if (vecGamePieces == null)
      return new Vector ();
    for (int i=0; i<vecGamePieces.size (); i++)
    {
      if (vecGamePieces.elementAt (i) instanceof FCMovingGamePiece)
      {
        FCMovingGamePiece gp = (FCMovingGamePiece) vecGamePieces.elementAt (i);
        if (gp.movesImpulse (getCurrentImpulse ()))
        {
          if (!gp.getMovedThisTurn ())
          {
            if ((gp.getMovementCost () > 0) ||
                (!gp.isTractorAttached ()))
              list.add (gp);
          }
        }
      }
    }
    
    Vector vec = new Vector ();
    vec.addAll (list);
    return vec;
  }

  
  /**
   * Clears the moved flag on every moving piece and resets its movement status. A piece that does
   * not move this impulse, or that is tractor-attached with zero cost, gets "". Any other piece
   * gets "S" when its side-slip mode is not satisfied, otherwise "N".
   */
  public void clearMovedFlag ()
  {
    Vector vecMVO = new Vector ();
    Vector vecGamePieces = getGamePieces (true);
    
    if (vecGamePieces == null)
      return;
    for (int i=0; i<vecGamePieces.size (); i++)
    {
      if (vecGamePieces.elementAt (i) instanceof FCMovingGamePiece)
      {
        FCMovingGamePiece gp = (FCMovingGamePiece) vecGamePieces.elementAt (i);
        gp.setMovedThisTurn (false);
        if (gp.movesImpulse (getCurrentImpulse ()))
        {
          if ((gp.getMovementCost () > 0) ||
              (!gp.isTractorAttached ()))
          {
            if (!gp.isSideSlipModeSatisfied ())
            {
              gp.setMovementStatus ("S");
            }
            else
            {
              gp.setMovementStatus ("N");
            }
          }
          else
          {
            gp.setMovementStatus ("");
          }
        }
        else
        {
          gp.setMovementStatus ("");
        }
      }
    }
  }

  public TurnImpulse getNextImpulse ()
  {
    return ((FCGameBoardAttributes) attribs).getNextImpulse ();
  }
  
  
  /**
   * The attributes work out the next impulse. The event and the refresh follow, and the
   * end-of-turn prompt runs if the new phase is End Of Turn.
   */
  public void nextImpulse ()
  {
    TurnImpulse prev = getCurrentTurnImpulse ();
      ((FCGameBoardAttributes) attribs).nextImpulse ();
      TurnImpulse curr = getCurrentTurnImpulse ();
      fireBoardSetAttributeEvent ("current_turn_impulse", prev, curr);

    updateTurnImpulse ();
    
    if ("End Of Turn".equals (FCGameBoardAttributes.phases[((FCGameBoardAttributes) attribs).getCurrentPhase ()]))
    {
      promptForEndOfTurn ();
    }
  }  
  /**
   * Steps back through the attributes the same way as nextImpulse, but never runs the end-of-turn
   * prompt.
   */
  public void previousImpulse ()
  {
    TurnImpulse prev = getCurrentTurnImpulse ();
      ((FCGameBoardAttributes) attribs).previousImpulse ();
      TurnImpulse curr = getCurrentTurnImpulse ();
      fireBoardSetAttributeEvent ("current_turn_impulse", prev, curr);

    updateTurnImpulse ();
  }

  /**
   * Looks only at the local player's pieces and opens the end-of-turn dialog only if at least one
   * ship has a multi-turn arming weapon. The dialog then receives the attribute objects of all
   * those pieces, not just the ships, and uses the frame that owns the energy allocation panel.
   */
  public void promptForEndOfTurn ()
  {
    Vector pieces = getGameController ().getMyGamePieces (true);

    boolean multiTurn = false;

System.out.println ("prompt For End Of Turn");

    for (int i=0; i<pieces.size ();i++)
    { 
      if (pieces.get (i) instanceof FCShipGamePiece)
      {
        if (((FCShipGamePiece) pieces.get (i)).hasMultiTurnArmingWeapon ())
        {
          multiTurn = true;
          break;
        }
      }
    }

    if (!multiTurn)
      return;

    List mine = new ArrayList ();

    for (int i=0; i<pieces.size ();i++)
    {
      GamePiece gp = (GamePiece) pieces.get (i);
      mine.add (gp.getAttributeObject ());
    }

    Frame frame = Util.getFirstFrame (((FCGamePanel) getGamePanel ()).getEnergyAllocationPanel ());
    JDialog dlg= new DlgEndOfTurn (frame, mine, getGamePlugin ());
    dlg.setVisible (true);

  }

  protected void addKeyStrokeBindings() 
  {
    super.addKeyStrokeBindings ();
    // The final true argument makes each binding fire when the key is released rather than when it
    // is pressed. Mines have a hide flag but no key binding.
    addKeyStrokeBinding (ACTION_HIDE_POINT,     KeyStroke.getKeyStroke (KeyEvent.VK_1, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
    addKeyStrokeBinding (ACTION_HIDE_SW,        KeyStroke.getKeyStroke (KeyEvent.VK_2, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
    addKeyStrokeBinding (ACTION_HIDE_SHUTTLE,   KeyStroke.getKeyStroke (KeyEvent.VK_3, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
    addKeyStrokeBinding (ACTION_HIDE_SHIP,      KeyStroke.getKeyStroke (KeyEvent.VK_4, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
    addKeyStrokeBinding (ACTION_HIDE_WEB,       KeyStroke.getKeyStroke (KeyEvent.VK_5, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
    addKeyStrokeBinding (ACTION_HIDE_MISC,      KeyStroke.getKeyStroke (KeyEvent.VK_0, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
  }
  
  public void actionPerformed (ActionEvent ae, String actionCommand)
  {
    // Each known command flips its hide flag and repaints, because the setters do not repaint. Any
    // other command is passed to the base class, and a null command is ignored.
    if (actionCommand == null)
      return;
    
    if (actionCommand.equals (ACTION_HIDE_POINT))
    {
      setHidePointCounters (!isHidePointCounters ());
      repaint ();
    }
    else if (actionCommand.equals (ACTION_HIDE_SW))
    {
      setHideSeekingWeapons (!isHideSeekingWeapons ());
      repaint ();
    }
    else if (actionCommand.equals (ACTION_HIDE_SHUTTLE))
    {
      setHideShuttles(!isHideShuttles ());
      repaint ();
    }
    else if (actionCommand.equals (ACTION_HIDE_SHIP))
    {
      setHideShips(!isHideShips ());
      repaint ();
    }
    else if (actionCommand.equals (ACTION_HIDE_WEB))
    {
      setHideWeb(!isHideWeb ());
      repaint ();
    }
    else if (actionCommand.equals (ACTION_HIDE_MISC))
    {
      setHideMiscCounters (!isHideMiscCounters ());
      repaint ();
    }
    else
    {
      super.actionPerformed (ae, actionCommand);
    }
  }


  public boolean isHidePointCounters()
  {
    // Hide flags are kept in the shared attributes, so they change along with the attribute
    // object.
    return ((FCGameBoardAttributes) attribs).isHidePointCounters();
  }
  
  public void setHidePointCounters(boolean hidePointCounters)
  {
    ((FCGameBoardAttributes) attribs).setHidePointCounters(hidePointCounters);
  }

  public boolean isHideMiscCounters()
  {
    return ((FCGameBoardAttributes) attribs).isHideMiscCounters();
  }
  
  public void setHideMiscCounters(boolean hideMiscCounters)
  {
    ((FCGameBoardAttributes) attribs).setHideMiscCounters(hideMiscCounters);
  }

  public boolean isHideSeekingWeapons()
  {
    return ((FCGameBoardAttributes) attribs).isHideSeekingWeapons();
  }
  
  public void setHideSeekingWeapons(boolean hideSeekingWeapons)
  {
    ((FCGameBoardAttributes) attribs).setHideSeekingWeapons(hideSeekingWeapons);
  }

  public boolean isHideShips()
  {
    return ((FCGameBoardAttributes) attribs).isHideShips();
  }

  public void setHideShips(boolean hideShips)
  {
    ((FCGameBoardAttributes) attribs).setHideShips(hideShips);
  }

  public boolean isHideMines()
  {
    return ((FCGameBoardAttributes) attribs).isHideMines();
  }

  public void setHideMines(boolean hideMines)
  {
    ((FCGameBoardAttributes) attribs).setHideMines(hideMines);
  }

  public boolean isHideWeb()
  {
    return ((FCGameBoardAttributes) attribs).isHideWeb();
  }
  
  public void setHideWeb(boolean hideWeb)
  {
    ((FCGameBoardAttributes) attribs).setHideWeb(hideWeb);
  }

  public boolean isHideShuttles()
  {
    return ((FCGameBoardAttributes) attribs).isHideShuttles();
  }
  
  public void setHideShuttles(boolean hideShuttles)
  {
    ((FCGameBoardAttributes) attribs).setHideShuttles(hideShuttles);
  }
  

  /**
   * Shows the pieces window of the game.
   */
  public void showPiecesList() {
    // The instanceof test is also false for null, so nothing happens when there is no pieces
    // dialog.
    if (getPieceDlg() instanceof java.awt.Window)
      ((java.awt.Window)getPieceDlg()).setVisible(true);
  }
}
