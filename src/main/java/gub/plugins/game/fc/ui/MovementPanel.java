/*
 * Gives the movement tab: a table of on-board pieces, buttons for speed, evasive manoeuvres,
 * emergency deceleration, cancelling, removing and recovering, a HET checkbox, a
 * MovementButtonPanel and an impulse display. Each button command is routed through
 * actionPerformed, which acts on the pieces selected in the table. Table selection is pushed to
 * the board in valueChanged, and board selection events are mirrored back into the table. The
 * updateSelection flag blocks the echo between the two. Piece and board events keep the table rows
 * in step with the pieces on the board.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.board.GameBoard;
import gub.board.MovementButtonPanel;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.MultiGamePieceEditableTable;
import gub.plugins.game.fc.FCGameBoard;
import gub.plugins.game.fc.FCGameBoardAttributes;
import gub.plugins.game.fc.FCImpulsePanel;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.gp.FCMovingGamePiece;
import gub.plugins.game.fc.gp.FCMovingGamePieceAttributes;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
/* Deal with Movement for pieces.
**/
public class MovementPanel 
    extends JPanel
    implements TabPanel,
               ActionListener,
               PieceListener,
               BoardListener,
               ListSelectionListener
{
   protected GameController gc;

   /**
    * Holds the attribute objects of the on-board pieces; its row indices map straight onto its
    * getGamePieces array.
    */
   protected MultiGamePieceEditableTable onBoard;
   protected MovementButtonPanel movementPanel;
   /**
    * Is false while a board event is being mirrored into the table, so valueChanged does not send
    * that same selection back to the board.
    */
   boolean updateSelection;
   /**
    * Collects the speed buttons built in init: the "+n" buttons and "EM".
    */
   protected ArrayList incSpeedBtns;
   /**
    * Despite its name, this field holds the "Cancel Move" button, which sends ACTION_CANCEL_MOVE.
    */
   protected JButton btnDecreaseSpeed;
   protected JCheckBox het;
   private FCImpulsePanel impPanel;

   /**
    * Lists the attribute keys the piece table shows as columns, in display order.
    */
   static final
   String[] columns = {"Label","full_location","speed_status","num_of_moves", "movement_status", "is_cloaked"};

   /**
    * ACTION_INCREASE_SPEED is a prefix with the number of moves appended, so "+1" sends
    * "ACTION_INCREASE_SPEED_1".
    */
   static final
   String ACTION_SIMUL = "ACTION_SIMUL",
          ACTION_RECOVER = "ACTION_RECOVER",
          ACTION_REMOVE = "ACTION_REMOVE",
          ACTION_INCREASE_SPEED = "ACTION_INCREASE_SPEED_",
          ACTION_EM = "ACTION_EM", ACTION_ED = "ACTION_ED",
          ACTION_CANCEL_MOVE = "ACTION_CANCEL_MOVE";

   public MovementPanel(GameController gc_)
   {
      gc = gc_;
      init();
   }

   protected void init()
   {
      // The table rows are the attribute objects of the pieces returned by getGamePieces(true),
      // not the pieces themselves.
      Vector pieces = gc.getGamePieces(true);
      Vector piecesList = new Vector();

      for (int i = 0; i < pieces.size(); i++)
      {
         piecesList.add(((GamePiece) pieces.elementAt(i)).getAttributeObject());
      }

      setLayout(new BorderLayout());
      setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

      JPanel wrapper = new JPanel(new BorderLayout());
      JPanel middle = new JPanel(new BorderLayout());
      JLabel label = new JLabel("Pieces",JLabel.CENTER);
      JPanel btnPanel = new JPanel(new BorderLayout());
      JPanel incSpeedPanel = new JPanel(new GridLayout(1,4));
      JPanel decSpeedPanel = new JPanel(new GridLayout(1,4));

      incSpeedBtns = new ArrayList();
      // This loop runs once and makes only "+1"; raising the upper bound adds "+2", "+3" and so
      // on, each carrying its count in the command.
      for (int i = 1; i <= 1; i++)
      {
         JButton btnSpeed = new JButton("+" +i);
         btnSpeed.setActionCommand(ACTION_INCREASE_SPEED+i);
         btnSpeed.addActionListener(this);
         incSpeedBtns.add(btnSpeed);
         incSpeedPanel.add(btnSpeed);
      }

      JButton btnSpeed = new JButton("EM");
      btnSpeed.setActionCommand(ACTION_EM);
      btnSpeed.addActionListener(this);
      incSpeedBtns.add(btnSpeed);
      incSpeedPanel.add(btnSpeed);
      
      btnPanel.add(incSpeedPanel, BorderLayout.EAST);

      btnDecreaseSpeed = new JButton("Cancel Move");
      btnDecreaseSpeed.setActionCommand(ACTION_CANCEL_MOVE);
      btnDecreaseSpeed.addActionListener(this);
      decSpeedPanel.add(btnDecreaseSpeed);
      
      btnSpeed = new JButton("ED");
      btnSpeed.setActionCommand(ACTION_ED);
      btnSpeed.addActionListener(this);
      decSpeedPanel.add(btnSpeed);
      btnPanel.add(decSpeedPanel, BorderLayout.WEST);

      btnPanel.add(label, BorderLayout.CENTER);
      middle.add(btnPanel,BorderLayout.NORTH);
      
      onBoard = new MultiGamePieceEditableTable(gc,piecesList,columns,true, null);
      middle.add(new JScrollPane(onBoard), BorderLayout.CENTER);

      wrapper.add(middle, BorderLayout.CENTER);
      add(wrapper, BorderLayout.CENTER);
      
      JPanel btnRemovePanel =new JPanel();
      btnRemovePanel.setLayout(new GridLayout(1,2));
      JButton btn = new JButton("Remove");
      btn.setActionCommand(ACTION_REMOVE);
      btn.addActionListener(this);
      btnRemovePanel.add(btn);
      
      btn = new JButton("Recover from Discard");
      btn.setActionCommand(ACTION_RECOVER);
      btn.addActionListener(this);
      btnRemovePanel.add(btn);
      
      middle.add(btnRemovePanel, BorderLayout.SOUTH);

      btn = new JButton("Simultaneous Decision");
      btn.setActionCommand(ACTION_SIMUL);
      btn.addActionListener(this);
      wrapper.add(btn, BorderLayout.SOUTH);
      

      het = new JCheckBox("HET");                  
      // This panel is passed to the MovementButtonPanel, so button actions from it also arrive in
      // actionPerformed.
      movementPanel = new MovementButtonPanel(false, this);
      
      JPanel topPanel = new JPanel();
      topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
      topPanel.add(movementPanel);
      topPanel.add(het);    
      JPanel top = new JPanel(new FlowLayout(FlowLayout.CENTER));
      top.add(topPanel);
      add(top, BorderLayout.NORTH);   
      
      FCPlugin plugin = (FCPlugin) gc.getGamePlugin();
      // The impulse panel reads the plugin and board cast to their FC types, so this panel works
      // only with that plugin and board.
      impPanel = new FCImpulsePanel(plugin, (FCGameBoard) gc.getGameBoard(), false);
      
      add(impPanel, BorderLayout.SOUTH);
      

      // The viewport is sized to the table's preferred size when it is built, so later row changes
      // do not resize it.
      onBoard.setPreferredScrollableViewportSize(onBoard.getPreferredSize());
      // Listeners are attached only after every component exists, and mirroring is turned on last.
      addListeners();
      updateSelection = true;
   }

   /**
    * The four setters below only forward turn, phase, impulse and speed data to the impulse panel.
    */
   public void setCurrentSpeeds(List speeds)
   {
      impPanel.setCurrentSpeeds(speeds);
   }
   
   public void setCurrentPhase(int phase)
   {
      impPanel.setCurrentPhase(phase);
   }
   
   public void setCurrentImpulse(int impulse)
   {
      impPanel.setCurrentImpulse(impulse);
   }
   
   public void setCurrentTurn(int turn)
   {
      impPanel.setCurrentTurn(turn);
   }
   
   
   public void actionPerformed(ActionEvent ae)
   {
      // Commands are matched in order, so the exact "ACTION_MOVE_4" test must come before the
      // general "ACTION_MOVE_" prefix or it would be parsed as four moves.
      if (ae.getActionCommand().equals(ACTION_SIMUL))
      {
         FCPlugin plugin = (FCPlugin) gc.getGamePlugin();        
         plugin.simultaneousDecision();
         return;
      }
      else if (ae.getActionCommand().equals(ACTION_RECOVER))
      {
         // Only discarded pieces owned locally are offered; a cancelled dialog returns null and
         // nothing is moved.
         Vector pieces = gc.getDiscardedGamePieces(true);
         List result = new ArrayList();
         for (int i = 0; i < pieces.size(); i++)
         {
            GamePiece gp = (GamePiece) pieces.get(i);
            if (gp.isLocalOwner())
               result.add(gp);
         }
         GamePiece select = (GamePiece) JOptionPane.showInputDialog(this,
                                                                "Select Unit:",
                                                                "Recover Unit",
                                                                JOptionPane.PLAIN_MESSAGE,
                                                                null,                                                                                                                                  
                                                                result.toArray(),
                                                                null);            
         if (select != null)
         {
           gc.movePieceTo(select, 2);
         }
      }      
      else if (ae.getActionCommand().equals("ACTION_MOVE_4"))
      {
         Vector pieces = getSelectedPieces();

         // getSelectedPieces returns null rather than an empty vector when no row is selected.
         if (pieces == null || pieces.size() == 0)
            return;

         gc.getGamePanel().getFrame().requestFocus();

         // hand focus to the board and make the first selected piece current
         gc.getGameBoard().requestFocus();
         // Only the first selected row becomes the current piece, looked up by its ID.
         gc.getGameBoard().setCurrentGamePiece(gc.getGamePiece(((GamePieceAttributes) pieces.elementAt(0)).getID()),
                                               true);
      }
      else if (ae.getActionCommand().startsWith("ACTION_MOVE_")
            || ae.getActionCommand().startsWith("ACTION_TAKE_BACK_MOVE"))
      {
         int val;
         // A take-back moves by -1; otherwise the count comes from the suffix, so "ACTION_MOVE_3"
         // gives 3.
         if (ae.getActionCommand().startsWith("ACTION_TAKE_BACK_MOVE"))
            val = -1;
         else
            val = Integer.valueOf(ae.getActionCommand().substring("ACTION_MOVE_".length()));

         Vector pieces = getSelectedPieces();
         if (pieces == null)
            return;

         // The checkbox is read once before the loop, so every selected moving piece is HETted
         // even though the box is cleared after the first success.
         if (het.isSelected())
         {
            for (int i = 0; i < pieces.size(); i++)
            {
               try
               {
                  if (pieces.get(i) instanceof FCMovingGamePieceAttributes)
                     ((FCMovingGamePieceAttributes) pieces.get(i)).allocateMoves(5);
                  het.setSelected(false);
               }
               catch (IllegalArgumentException ex)
               {
                  // A failed allocation shows an error for that piece and leaves the box checked,
                  // but the loop and the move below still go on.
                  JOptionPane.showMessageDialog(this,"Problem with HETting :" + ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
               }
            }
         }         
         GameBoard.movePieces(gc,val,pieces);
      }
      else if (ae.getActionCommand().startsWith(ACTION_INCREASE_SPEED))
      {
         List pieces = getSelectedGamePieces();
         FCPlugin plugin = ((FCPlugin) gc.getGamePlugin());
         // The move count comes from the command suffix, e.g. "ACTION_INCREASE_SPEED_1" gives 1.
         int numOfMoves = Integer.valueOf(ae.getActionCommand().substring(ACTION_INCREASE_SPEED.length()));
         boolean updateSpeeds = false;
         
         if (pieces == null)
            return;

         for (int i = 0; i < pieces.size(); i++)
         {
            try
            {
               if (pieces.get(i) instanceof FCMovingGamePiece)
               {
                  ((FCMovingGamePiece) pieces.get(i)).addMoves(plugin.getCurrentImpulse(), numOfMoves);
                  // The flag is set only after addMoves returns, so a piece that throws does not
                  // by itself trigger the speed refresh.
                  updateSpeeds = true;
               }
            }
            catch (IllegalArgumentException ex)
            {
               JOptionPane.showMessageDialog(this, 
                                             "Problem with adding moves :" + ex.getMessage(),
                                             "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
         // Speeds are refreshed once after the whole loop, and only if at least one piece changed.
         if (updateSpeeds)
         {
            ((FCGameBoard) gc.getGameBoard()).updateSpeeds();
         }
      }
      else if (ae.getActionCommand().equals(ACTION_CANCEL_MOVE))
      {
         List pieces = getSelectedGamePieces();
         FCPlugin plugin = ((FCPlugin) gc.getGamePlugin());
         boolean updateSpeeds = false;

         if (pieces == null)
            return;

         for (int i = 0; i < pieces.size(); i++)
         {
            // Each moving piece cancels its move at the current impulse; a refusal shows an error
            // and the loop moves to the next piece.
            if (pieces.get(i) instanceof FCMovingGamePiece)
            {
               try
               {
                  ((FCMovingGamePiece) pieces.get(i)).cancelMove(plugin.getCurrentImpulse());
                  updateSpeeds = true;
               }
               catch (IllegalArgumentException ex)
               {
                  JOptionPane.showMessageDialog(this, 
                                                "Problem with cancelling move :" + ex.getMessage(),
                                                "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
         if (updateSpeeds)
         {
            ((FCGameBoard) gc.getGameBoard()).updateSpeeds();
         }
      }
      else if (ae.getActionCommand().equals(ACTION_EM))
      {
         List pieces = getSelectedGamePieces();
         FCPlugin plugin = ((FCPlugin) gc.getGamePlugin());
         boolean updateSpeeds = false;

         if (pieces == null)
            return;

         for (int i = 0; i < pieces.size(); i++)
         {
            // Each selected ship has its evasive manoeuvres flipped, so one click turns mixed
            // selections both ways.
            if (pieces.get(i) instanceof FCShipGamePiece)
            {
               ((FCMovingGamePiece) pieces.get(i)).setEvasiveManuevers(!((FCMovingGamePiece) pieces.get(i)).isEvasiveManuevers());
               updateSpeeds = true;
            }
         }
         if (updateSpeeds)
         {
            ((FCGameBoard) gc.getGameBoard()).updateSpeeds();
         }
      }
      else if (ae.getActionCommand().equals(ACTION_ED))
      {
         List pieces = getSelectedGamePieces();
         FCPlugin plugin = ((FCPlugin) gc.getGamePlugin());
         boolean updateSpeeds = false;

         if (pieces == null)
            return;

         // Emergency deceleration cannot be undone here, so it needs a yes; any other answer
         // leaves every piece unchanged.
         int result = JOptionPane.showConfirmDialog(null, "Are you sure you want to ED?", "Emergency Decleration", JOptionPane.YES_NO_OPTION);
         if (result != JOptionPane.YES_OPTION)
            return;
         
         FCGameBoardAttributes.TurnImpulse ti = plugin.getCurrentTurnImpulse();
         // The ratio is the share of 32 left after the view impulse: at view impulse 8, 24 is left
         // and the ratio is 0.75.
         int impLeft = 32 - ti.getViewImpulse();
         double ratioLeft = impLeft / 32.0;
         
         for (int i = 0; i < pieces.size(); i++)
         {
            double energy;
            if (pieces.get(i) instanceof FCShipGamePiece)
            {
               FCShipGamePiece shipPiece = (FCShipGamePiece) pieces.get(i);
               // Energy is movement cost times base speed times the ratio, halved, then capped by
               // the number of kind-18 boxes found; cost 1, speed 20 and ratio 0.75 give 15,
               // halved to 7.5, capped at 4 when four boxes exist.
               energy = shipPiece.getMovementCost() * shipPiece.getBaseSpeed() * ratioLeft;
               energy = (double) energy / 2; // 1/2 energy for shield reinforcement
               SSD.Box[] boxes = shipPiece.getSSD().findBoxByKind(18,true);
               if (boxes != null)
                  energy = Math.min(energy, boxes.length);
               else
                  energy = 0;
               // Announce for the player
               plugin.sendMessage(shipPiece.getLabel() + " has " + Math.floor(energy) + " Shield Reinforcement available from Emergency Deceleration", "Speed Announcements", true);
               // The base speed is set to zero only after the energy is worked out from the old
               // speed.
               shipPiece.setBaseSpeed(0);
               updateSpeeds = true;
            }
         }
         if (updateSpeeds)
         {
            ((FCGameBoard) gc.getGameBoard()).updateSpeeds();
         }
      }
      else if (ae.getActionCommand().equals(ACTION_REMOVE))
      {
         List pieces = getSelectedGamePieces();

         if (pieces == null)
            return;

         try
         {
            // The parent component is locked for the whole batch of removals, and the finally
            // block unlocks it even if a removal throws.
            gc.getGameBoard().lockParentComp();
            for (int i = 0; i < pieces.size(); i++)
            {
               GamePiece gp = (GamePiece) pieces.get(i);
               if (gp != null)
                  gp.removePiece(this);
            }
         }
         finally
         {
            gc.getGameBoard().unlockParentComp();
         }
      }      
   }

   protected Vector getSelectedPieces()
   {
      // Maps each selected table row to its attribute object through the table's piece array; no
      // selection yields null.
      int[] rows = onBoard.getSelectedRows();
      Vector vec = new Vector();
      if (rows == null || rows.length == 0)
        return null;
      
      for (int i=0;i<rows.length;i++)
      {
        GamePieceAttributes gpa = onBoard.getGamePieces()[rows[i]];
        vec.addElement(gpa);
      }

      return vec;
   }

   protected List getSelectedGamePieces()
   {
      int[] rows = onBoard.getSelectedRows();
      ArrayList vec = new ArrayList();
      // Works like getSelectedPieces but resolves each row to its live GamePiece by ID and skips
      // IDs the controller no longer knows, so the list may be empty but not null once a row is
      // selected.
      if (rows == null || rows.length == 0)
        return null;

      for (int i = 0; i < rows.length; i++)
      {
         GamePieceAttributes gpa = onBoard.getGamePieces()[rows[i]];
         GamePiece gp = gc.getGamePiece(gpa.getID());
         if (gp != null)
         {
            vec.add(gp);
         }
      }

      return vec;
   }

   /**
    /* A change has happened, so handle it.
    **/
    public void pieceEvent(PieceEvent pe)
    {
      // Only update and change events refresh a row, and only once the controller can resolve the
      // piece.
      if (PieceEvent.PIECE_UPDATE.equals(pe.getType()) ||
          PieceEvent.PIECE_CHANGE.equals(pe.getType()))
      {
         GamePiece gp = gc.getGamePiece(pe.getId());
         if (gp == null) // wait for the piece to be set before changing this.
         {
            return;
         }
         updatePiece(gp.getAttributeObject());
      }
    }

    public void boardEvent(BoardEvent e)
    {
      // Added and re-added pieces go through updateList, which adds rows only for pieces on the
      // board and not yet in the table.
      if ("MsgBoardPcAdded".equals(e.getType()))
      {
         GamePieceAttributes attribs = (GamePieceAttributes) e.getObject();
         if (attribs != null)
            updateList(attribs.getID());
         
      }
      else if ("MsgBoardPcReAdded".equals(e.getType()))
      {
         GamePieceAttributes attribs = (GamePieceAttributes) e.getObject();
         if (attribs != null)
            updateList(attribs.getID());
      }
      else if ("MsgBoardPcRemoved".equals(e.getType()))
      {
         // The old value says whether the removal was a discard; the row is removed first, and a
         // discard then triggers a list check.
         Boolean isDiscarded = (Boolean) e.getOldValue();
         GamePieceAttributes attribs = (GamePieceAttributes) e.getObject();
         removePiece(attribs.getID());
         // refresh the list when the piece was discarded
         if (isDiscarded != null && isDiscarded.booleanValue())
            updateList(attribs.getID());
      }
      else if ("MsgBoardAddPiecSelect".equals(e.getType()))
      {
         try
         {
            // Each selection event clears updateSelection before touching the table and restores
            // it in finally, so the mirrored change is not sent back to the board even when the
            // table throws.
            updateSelection = false;
            onBoard.selectPiece((String) e.getOldValue());
         } 
         finally
         {
            updateSelection = true;
         }
      }
      else if ("MsgBoardRemovePiecSelect".equals(e.getType()))
      {
         try
         {
            updateSelection = false;
            onBoard.unselectPiece((String) e.getOldValue());
         } 
         finally
         {
            updateSelection = true;
         }
      }
      else if ("MsgBoardClearPiecSelection".equals(e.getType()))
      {
         try
         {
            updateSelection = false;
            onBoard.clearSelection();
         }
         finally
         {
            updateSelection = true;
         }
      }
      else if ("MsgBoardSetPiecSelection".equals(e.getType()))
      {
         try
         {
            updateSelection = false;
            onBoard.clearSelection();
            // Setting a selection replaces the old one: the table is cleared before the given
            // pieces are selected.
            onBoard.selectPieces((Vector) e.getOldValue());
         }
         finally
         {
            updateSelection = true;
         }
      }
      else if ("MsgBoardLoaded".equals(e.getType()))
      {
         try
         {
            updateSelection = false;
            // A loaded board replaces the whole table with the attributes of every on-board piece.
            onBoard.setPieceList(GamePiece.getGamePieceAttributes(gc.getGamePieces(true)));
         }
         finally
         {
            updateSelection = true;
         }
      }
   }

   /**
   /* Changed selected pieces in the gameboard by observing the
   /* list selection change in this table.
   **/
   public void valueChanged(ListSelectionEvent e)
   {
      // Table selection reaches the board only while updateSelection is true, i.e. when the change
      // did not come from the board.
      if (!updateSelection)
      {
         return;
      }
      gc.getGameBoard().setSelectedGamePiece(getSelectedGamePieces());
   }


    /**
     * Selecting or leaving this tab needs no work; the listeners stay attached throughout.
     */
    public void selectPanel() { }
    public void unselectPanel() { }

   protected void removePiece(String id)
   {
      onBoard.removePiece(id);
   }

   protected void updatePiece(GamePieceAttributes gpa)
   {
      String id = gpa.getID();
      // Updates for pieces not on the board are dropped, so discarded pieces never get a row
      // refreshed.
      if (gc.isOnBoard(id))
      {
         onBoard.updatePiece(gpa);
      }
   }

   protected void updateList(String id)
   {
      Vector list = null;
      if (gc == null)
         return;
      if (gc.isOnBoard(id))
      {
         list = GamePiece.getGamePieceAttributes(gc.getGamePieces(true));
         // The whole list is rebuilt only when the piece is on the board and has no row yet, so
         // repeated add events for one piece rebuild once.
         if (onBoard.findPiece(id) < 0)
            onBoard.setPieceList(list,true);
      }
   }


   protected void addListeners()
   {
      // These three registrations are the ones removeListeners undoes; both must stay in step.
      gc.addPieceListener(this);
      gc.addBoardListener(this);
      onBoard.getSelectionModel().addListSelectionListener(this);
   }

   /**
    * Undoes addListeners: detaches from the same piece, board and table selection events.
    */
   protected void removeListeners()
   {
      gc.removePieceListener(this);
      gc.removeBoardListener(this);
      onBoard.getSelectionModel().removeListSelectionListener(this);
   }
}
