package gub.plugins.game.sfb_campaign;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GamePanel;
import gub.board.GameBoardAttributes;
import gub.event.BaseGUBEvent;
import gub.event.BoardEvent;
import gub.event.PieceEvent;
import gub.gp.GamePieceAttributes;
import gub.net.GUBNetMessage;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb_campaign.gp.UnitGamePieceAttributes;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Game panel of the campaign: the campaign board and the piece announcements. Online, the units
 * the other players send are kept as they came, and the board is loaded again from them after
 * each change, so it shows them as the visibility rules say.
 */
public class SFBCampaignGamePanel extends GamePanel {
    /** the others' units as received, by id */
    Hashtable received = new Hashtable();
    /** set while the board is loaded again, which announces nothing */
    boolean reloading;

    public SFBCampaignGamePanel(ChatFrame container, GamePanel.Configuration conf) {
        super(container, conf);
    }

    public void initGameBoardController(GamePlugin plugin) {
        controller = new SFBCampaignGameBoardController(null, GUB.getGUB().getProperties(), plugin);
        controller.addPieceListener(this);
        controller.addBoardListener(this);
    }

    public void objectRecieved(GUBNetMessage msg) {
        super.objectRecieved(msg);
        if (!(msg.getObject() instanceof BaseGUBEvent)) {
            return;
        }
        final BaseGUBEvent e = (BaseGUBEvent) msg.getObject();
        // after the event itself, which super hands to the Swing thread too
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                reloadUnits(e);
            }
        });
    }

    /**
     * Records the unit change of another player; then the board gets the received units again, in
     * place of their earlier copies and contact counters, and is loaded, which applies the
     * visibility rules.
     */
    protected void reloadUnits(BaseGUBEvent e) {
        if (e instanceof PieceEvent) {
            PieceEvent pe = (PieceEvent) e;
            if (PieceEvent.PIECE_ADD.equals(pe.getType()) && pe.getObject() instanceof UnitGamePieceAttributes) {
                received.put(pe.getId(), pe.getObject());
            } else if (PieceEvent.PIECE_UPDATE.equals(pe.getType()) && received.containsKey(pe.getId())) {
                ((GamePieceAttributes) received.get(pe.getId())).setAttribute(pe.getAttribute(), pe.getNewValue(), false);
            } else if (PieceEvent.PIECE_REMOVE.equals(pe.getType()) && received.remove(pe.getId()) != null) {
                // removed below with the others' pieces
            } else {
                return;
            }
        } else if (!(e instanceof BoardEvent) || !"MsgBoardSetAttribute".equals(((BoardEvent) e).getType())) {
            return;
        }
        if (received.isEmpty()) {
            return;
        }
        GameBoardAttributes attrs = getGameBoard().getBoardAttributeObject();
        Vector[] piles = {attrs.onBoardPieces, attrs.offBoardPieces, attrs.discardedPieces};
        String user = GUB.getGUB().getUserName();
        for (int i = 0; i < piles.length; i++) {
            for (int j = piles[i].size() - 1; j >= 0; j--) {
                GamePieceAttributes pa = (GamePieceAttributes) piles[i].elementAt(j);
                // the received units come again below, and so do the contact counters made of them
                if (!user.equals(pa.getOwner())
                    && (received.containsKey(pa.getID()) || pa.getID().startsWith("nobody:"))) {
                    piles[i].removeElementAt(j);
                }
            }
        }
        for (Enumeration en = received.elements(); en.hasMoreElements();) {
            GamePieceAttributes unit = (GamePieceAttributes) en.nextElement();
            UnitGamePieceAttributes copy = new UnitGamePieceAttributes();
            for (Iterator it = unit.getAttributes().keySet().iterator(); it.hasNext();) {
                String name = (String) it.next();
                copy.setAttribute(name, unit.getAttribute(name), false);
            }
            int pile = unit.getBoardPile();
            (pile == GameController.OFF_BOARD_PILE ? attrs.offBoardPieces
                : pile == GameController.DISCARD_PILE ? attrs.discardedPieces : attrs.onBoardPieces).addElement(copy);
        }
        reloading = true;
        try {
            controller.loadGame(attrs, false);
        } finally {
            reloading = false;
        }
    }

    /**
     * Announces no reload, and no unit of another player that this player does not see normally.
     */
    public void boardEvent(BoardEvent e) {
        if (reloading) {
            return;
        }
        // a change made here (e.g. handing back Game Master) applies the rules as one received
        if (e.isLocal() && "MsgBoardSetAttribute".equals(e.getType())) {
            reloadUnits(e);
        }
        if (e.getObject() instanceof UnitGamePieceAttributes && !((UnitGamePieceAttributes) e.getObject()).isLocal()) {
            String user = GUB.getGUB().getUserName();
            SFBCampaignGameBoardAttributes attrs = (SFBCampaignGameBoardAttributes) getGameBoard().getBoardAttributeObject();
            if (!attrs.isGameOwner(user) && attrs.getNumOfRanges() > 0
                && ((UnitGamePieceAttributes) e.getObject()).getVisibilityAction(user) != SFBCampaignGameBoardAttributes.RANGE_ACTION_NORMAL) {
                return;
            }
        }
        super.boardEvent(e);
    }
}
