/*
 * Splits the view into a units tab panel on the left and an action tabs panel on the right, and
 * keeps the units list in step with the game controller. During construction it registers itself
 * as a board and piece listener, then turns board messages (piece added, re-added, removed, board
 * loaded) and piece updates into add, remove, rename and update calls on the units panel. Speed,
 * turn, impulse and phase setters pass straight through to the actions panel, and the
 * MultiPiecePanel methods are thin delegates to the units panel.
 */
package gub.plugins.game.fc;

import gub.GameController;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.fc.ui.ActionTabsPanel;
import gub.plugins.game.fc.ui.UnitsTabPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class FCMainPanel extends JPanel implements MultiPiecePanel, BoardListener, PieceListener {
    GameController gameController;
    JSplitPane splitter;
    UnitsTabPanel units;
    ActionTabsPanel actions;

    public FCMainPanel(GameController gc) {
        super();
        init(gc);
    }
    protected void init(GameController gc) {
        this.units=new UnitsTabPanel(gc);
        this.actions=new ActionTabsPanel(gc);
        // The controller is stored before the listeners are registered, because the event handlers
        // fetch pieces through getGameController.
        this.gameController=gc;
        gc.addBoardListener(this);
        gc.addPieceListener(this);
        splitter=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,units,actions);
        setLayout(new BorderLayout());
        add(splitter,BorderLayout.CENTER);
        splitter.setOneTouchExpandable(true);
        // A proportional divider location takes effect only once the split pane is realized and
        // has a size, so it is set in a later event-queue pass instead of during construction.
        SwingUtilities.invokeLater(new Runnable() { 
                public void run() { splitter.setDividerLocation(0.5); }
            });
    }

    public UnitsTabPanel getUnitsPanel() { return units; }
    public ActionTabsPanel getActionPanel() { return actions; }

    public void loadPieces(GameController gc) { this.units.loadPieces(gc);  }
    public int getNumOfPieces() { return this.units.getNumOfPieces(); }
    public void addPiece(GamePieceAttributes attribs) {this.units.addPiece(attribs); }
    public void selectPiece(GamePieceAttributes attribs) { units.selectPiece(attribs); }
    public void renamePiece(String fromName, String toName) { this.units.renamePiece(fromName,toName); } 
    public boolean updatePiece(GamePieceAttributes attribs)	{ return units.updatePiece(attribs); }
    public void removePiece(GamePieceAttributes attribs) { units.removePiece(attribs); }

    public void setCurrentSpeeds(List speeds) { this.actions.setCurrentSpeeds(speeds); }
    public void setCurrentPhase(int phase) { this.actions.setCurrentPhase(phase); }
    public void setCurrentImpulse(int impulse) { this.actions.setCurrentImpulse(impulse); }
    public void setCurrentTurn(int turn) { this.actions.setCurrentTurn(turn); }

    public void boardEvent(BoardEvent e) {
        // Putting the constant strings first avoids a NullPointerException when getType returns
        // null.
        if ("MsgBoardPcAdded".equals(e.getType())) {
			GamePieceAttributes attribs=(GamePieceAttributes)e.getObject();
			// The piece is looked up by ID, and the controller's own attribute object is added
			// instead of the one in the event. If the controller has no such piece, the event is
			// dropped.
			GamePiece gp=getGameController().getGamePiece(attribs.getID());
			if(gp==null) return;
			this.addPiece(gp.getAttributeObject());
		} else if ("MsgBoardPcReAdded".equals(e.getType())) {
			// Only non-local re-add events are handled; local ones change nothing here.
			if(!e.isLocal()) {
				GamePieceAttributes attribs = (GamePieceAttributes)e.getObject();
				GamePiece gp=getGameController().getGamePiece(attribs.getID());
				if(gp==null) return;
                this.addPiece(gp.getAttributeObject());
			}
		} else if("MsgBoardPcRemoved".equals(e.getType())) {
			GamePieceAttributes attribs=(GamePieceAttributes)e.getObject();
			// Removal uses the attributes carried by the event directly, with no controller
			// lookup.
			this.removePiece(attribs);
		} else if("MsgBoardLoaded".equals(e.getType())) {
			// A board load rebuilds the whole units list, but only when the event is local.
			if(e.isLocal()) {
				this.loadPieces(getGameController());
			}
		}
	}

    public void pieceEvent(PieceEvent pe) {
		if(PieceEvent.PIECE_UPDATE_ALL.equals(pe.getType())) {
			GameController gc = getGameController();
			GamePiece gp = gc.getGamePiece(pe.getId());
			if(gp==null) return;
			GamePieceAttributes attribs = gp.getAttributeObject();
			// Removing and then re-adding refreshes the whole entry. The owner branch below uses
			// the same sequence.
			this.removePiece(attribs);
			this.addPiece(attribs);
		} else if(PieceEvent.PIECE_UPDATE.equals(pe.getType()) || PieceEvent.PIECE_CHANGE.equals(pe.getType())) {
			GameController gc = getGameController();
			GamePiece gp = gc.getGamePiece(pe.getId());
			if(gp==null) return;
			if("owner".equals(pe.getAttribute())) {
				GamePieceAttributes attribs = gp.getAttributeObject();
				this.removePiece(attribs);
				this.addPiece(attribs);
			} else if("Label".equals(pe.getAttribute())) {
				GamePieceAttributes attribs = gp.getAttributeObject();
				// The rename uses the event's old and new values, which must be Strings or the
				// casts throw.
				this.renamePiece((String)pe.getOldValue(),(String)pe.getNewValue());
			} else if("SSD".equals(pe.getAttribute())) {
				// SSD changes update the entry in place and the returned flag is ignored.
				// Attributes other than owner, Label and SSD cause no change.
				this.updatePiece(gp.getAttributeObject());
			}
		}
	}

    private GameController getGameController() { return gameController; }

}
