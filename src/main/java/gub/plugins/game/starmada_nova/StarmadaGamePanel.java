/*
 * Keeps one ship-card container per piece owner in the shipCards map and keeps it current as board
 * and piece events arrive. Added, re-added, selected and loaded pieces go through showShipCard,
 * which filters to shown Starmada ship pieces and then calls showPanel. Removals and owner or
 * label changes go through removeTab and renameTab. showPanel creates an owner's container lazily
 * through a PanelAction callback that supplies the title, content, container and map, so tab and
 * window variants share one path. A container is dropped once its last piece is removed.
 */
package gub.plugins.game.starmada_nova;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GamePanel;
import gub.Util;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.starmada_nova.gp.StarmadaMovingGamePieceAttributes;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.awt.Image;
import java.awt.Window;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;

import pd.pfranz.ui.tabwin.TabWindow;

public class StarmadaGamePanel extends GamePanel
    implements PieceListener, BoardListener
{
    /**
     * Maps owner name to its container, with the empty string as the key when there is no owner.
     * Each value is used both as a TabWindow and as a MultiPiecePanel.
     */
    HashMap shipCards = new HashMap();
    static Image shipImage;

    static
    {
        try
        {
            // If loading fails, the error is swallowed and shipImage stays null, so windows and
            // converted popups are then given a null icon.
            shipImage = Util.loadImage("data/starmada/icons/shipicon.gif", true).getImage();
        }
        catch(Throwable e)
        {
        }
    }

    public StarmadaGamePanel(ChatFrame container, GamePanel.Configuration conf)
    {
        super(container, conf);
    }

    public void initGameBoardController(GamePlugin plugin)
    {
        // Registering for piece and board events below is what drives every ship-card update in
        // this class.
        controller = new StarmadaGameBoardController(null, GUB.getGUB().getProperties(), plugin);

        controller.addPieceListener(this);
        controller.addBoardListener(this);
    }

    public void pieceEvent(PieceEvent pe)
    {
        // On a full update, the old attributes carry the previous owner, so the card is taken out
        // of that owner's container before it is shown under the current owner.
        if (PieceEvent.PIECE_UPDATE_ALL.equals(pe.getType()))
        {
            GameController gc = getGameController();
            GamePiece gp = gc.getGamePiece(pe.getId());
            if (gp == null)
                return;

            GamePieceAttributes attribs = gp.getAttributeObject();
            GamePieceAttributes oldAttr = (GamePieceAttributes)pe.getOldValue();
            String owner = oldAttr.getOwner();

            removeShipCard(attribs, owner);
            showShipCard(attribs, false, false);

            attribs = null;
            oldAttr = null;
        }
        else if (PieceEvent.PIECE_UPDATE.equals(pe.getType()) ||
                 PieceEvent.PIECE_CHANGE.equals(pe.getType()))
        {
            GameController gc = getGameController();
            GamePiece gp = gc.getGamePiece(pe.getId());
            if (gp == null)
                return;

            // For an owner change, the old value is the previous owner's name, so the card moves
            // from that owner's container to the new owner's.
            if ("owner".equals(pe.getAttribute()))
            {
                GamePieceAttributes attribs = gp.getAttributeObject();
                removeShipCard(attribs, (String)pe.getOldValue());
                showShipCard(attribs, false, false);

                attribs = null;
            }
            else if ("Label".equals(pe.getAttribute()))
            {
                // For a label change, the card is renamed from the old label to the new one inside
                // the current owner's container.
                GamePieceAttributes attribs = gp.getAttributeObject();
                renameShipCard(attribs, (String)pe.getOldValue(), (String)pe.getNewValue());
            }
        }
    }

    public void boardEvent(BoardEvent e)
    {
        if ("MsgBoardAuxilaryPieceSelect".equals(e.getType()))
        {
            String id = (String)e.getObject();
            GamePiece gp = getGameController().getGamePiece(id);
            if (gp == null)
                return;
            GamePieceAttributes attribs = gp.getAttributeObject();
            // Selects the card in its container without bringing it to the front.
            if (attribs instanceof StarmadaShipGamePieceAttributes)
                showShipCard(attribs, true, false);
        }
        else if ("MsgBoardPcAdded".equals(e.getType()))
        {
            GamePieceAttributes attribs = (GamePieceAttributes)e.getObject();
            // showShipCard ignores null, unlabelled, hidden and non-ship attributes, so every
            // added piece can be passed straight in.
            showShipCard(attribs, false, false);
            if (attribs != null && attribs.isShown())
            {
                // Moving pieces also report facing and current speed in the announcement; other
                // shown pieces report only label, type and location.
                if (attribs instanceof StarmadaMovingGamePieceAttributes)
                {
                    StarmadaMovingGamePieceAttributes moving = ((StarmadaMovingGamePieceAttributes)attribs);
                    StringBuffer buf = new StringBuffer(attribs.getLabel());
                    buf.append(" (Type:");
                    buf.append(attribs.getPieceName());
                    buf.append(") has been added at ");
                    buf.append(attribs.getFormattedAttribute("boardLocation"));
                    buf.append(", direction ");
                    buf.append(FacingGamePieceAttributes.getFacingString(moving.getFacing()));
                    buf.append(", speed ");
                    buf.append(moving.getCurrentSpeed());
                    message(1, buf.toString(), "Game Piece Announcements");
                }
                else
                    message(1, attribs.getLabel() + " (Type:" + attribs.getPieceName() + ") has been added at " + attribs.getFormattedAttribute("boardLocation"), "Game Piece Announcements");
            }
        }
        else if ("MsgBoardPcReAdded".equals(e.getType()) &&
                 !e.isLocal())
        {
            // Re-adds are shown only when the event did not originate locally.
            GamePieceAttributes attribs = (GamePieceAttributes)e.getObject();
            showShipCard(attribs, false, false);
        }
        else if ("MsgBoardPcRemoved".equals(e.getType()))
        {
            GamePieceAttributes attribs = (GamePieceAttributes)e.getObject();
            removeShipCard(attribs);
            if (attribs != null && attribs.isShown())
            {
                // A true Boolean old value marks the piece as discarded rather than removed in the
                // announcement.
                if (e.getOldValue() != null &&
                    ((Boolean)e.getOldValue()).booleanValue())
                    message(1, attribs.getLabel() + " has been discarded", "Game Piece Announcements");
                else
                    message(1, attribs.getLabel() + " has been removed", "Game Piece Announcements");
            }
        }
        else if ("MsgBoardLoaded".equals(e.getType()) &&
                 e.isLocal())
        {
            // After a local load, cards are rebuilt for both on-board and off-board pieces; the
            // filters in showShipCard decide which ones appear.
            Vector vec = controller.getGamePieces(true);
            if (vec != null)
            {
                for(int i = 0; i < vec.size(); i++)
                {
                    GamePiece pc = (GamePiece)vec.elementAt(i);
                    showShipCard(pc.getAttributeObject(), false, false);
                }
            }
            vec = controller.getOffBoardGamePieces(true);
            if (vec != null)
            {
                for(int i = 0; i < vec.size(); i++)
                {
                    GamePiece pc = (GamePiece)vec.elementAt(i);
                    showShipCard(pc.getAttributeObject(), false, false);
                }
            }
        }
    }

    public void showShipCard(GamePieceAttributes attribs)
    {
        // Shorthand that both refreshes the card and brings it to the front.
        showShipCard(attribs, false, true);
    }

    public void showShipCard(GamePieceAttributes attribs, boolean selectOnly,
        boolean bringToFront)
    {
        GameController gc = getGameController();
        if (attribs == null || attribs.getLabel() == null || !attribs.isShown())
            return;

        // A piece that is off the board is shown only if it is local, so another owner's off-board
        // ships get no card.
        if (gc != null)
            if (gc.isOffBoard(attribs.getID()))
                if (!attribs.isLocal())
                    return;

        if (!(attribs instanceof StarmadaShipGamePieceAttributes))
            return;

        showShipCardTab(attribs, selectOnly, bringToFront);
    }

    /**
     * Tab variant: a new owner's container is a MultiPieceJPanel placed in getTabsMain, and the
     * PanelAction is given no window name.
     */
    protected void showShipCardTab(final GamePieceAttributes attribs,
        final boolean _selectOnly, final boolean _bringToFront)
    {
        showPanel(attribs, _selectOnly, _bringToFront,
            new PanelAction(null)
            {
                public String getTitle(String owner)
                {
                    // The title depends on whether the owner is the current user's name.
                    if (owner.equals(GUB.getGUB().getUserName()))
                        return "My Ship Cards (" + owner + ")";
                    return "Opponent Ship Cards (" + owner + ")";
                }

                public JComponent createComponent(GamePlugin plugin, boolean local)
                {
                    return new MultiShipCardPanel((StarmadaGamePlugin)plugin, local);
                }

                public TabWindow createContainer(String title, JComponent comp)
                {
                    return new MultiPieceJPanel(getTabsMain(), title, comp);
                }

                public HashMap getHash()
                {
                    return shipCards;
                }
            });
    }

    protected void showShipCardDialog(final GamePieceAttributes attribs,
        final boolean _selectOnly, final boolean _bringToFront)
    {
        String windowName;

        // Window names are "MyShipCard" for local pieces and "OppShipCard" plus the board's number
        // for other owners; for example, the second distinct owner looked up gives "OppShipCard1".
        if (attribs.isLocal())
            windowName = "MyShipCard";
        else
            windowName = "OppShipCard" + ((StarmadaGameBoard)getGameBoard()).getOpponentShipCardNumber(attribs.getOwner());

        showPanel(attribs, _selectOnly, _bringToFront,
            new PanelAction(windowName)
            {
                public String getTitle(String owner)
                {
                    if (owner.equals(GUB.getGUB().getUserName()))
                        return "My Ship Cards (" + owner + ") - " + getChannelName();
                    return "Opponent My Ship Cards (" + owner + ") - " + getChannelName();
                }

                public JComponent createComponent(GamePlugin plugin, boolean local)
                {
                    return new MultiShipCardPanel((StarmadaGamePlugin)plugin, local);
                }

                public TabWindow createContainer(String title, JComponent comp)
                {
                    MultiPiecePanelFrame win = new MultiPiecePanelFrame(title, comp, name);
                    win.setIconImage(shipImage);
                    return win;
                }

                public HashMap getHash()
                {
                    return shipCards;
                }
            });
    }

    public void removeShipCard(GamePieceAttributes attribs, String owner)
    {
        // The explicit owner is used in place of the attributes' owner, because the piece may
        // already carry its new owner.
        removeTab(attribs, shipCards, owner);
    }

    public void removeShipCard(GamePieceAttributes attribs)
    {
        removeTab(attribs, shipCards);
    }

    public void renameShipCard(GamePieceAttributes attribs, String fromName, String toName, String owner)
    {
        renameTab(attribs, shipCards, fromName, toName, owner);
    }

    public void renameShipCard(GamePieceAttributes attribs, String fromName, String toName)
    {
        renameTab(attribs, shipCards, fromName, toName);
    }

    protected void showPanel(GamePieceAttributes attribs, boolean selectOnly,
        boolean bringToFront, PanelAction action)
    {
        int i = 0;
        // makeVisible starts as bringToFront and is forced to true when a new container is
        // created.
        boolean makeVisible = bringToFront;

        if (attribs == null)
            return;

        String owner = attribs.getOwner();
        String shipName = attribs.getLabel();

        if (shipName == null)
            return;

        // A null owner becomes the empty-string key, the same key that removeTab and renameTab
        // fall back to.
        if (owner == null)
            owner = "";

        TabWindow panel = null;

        try
        {
            // If the lookup or cast throws, the stack trace is printed and the card is skipped.
            panel = (TabWindow)action.getHash().get(owner);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            return;
        }

        if (panel == null)
        {
            String title = action.getTitle(owner);
            boolean local;

            // The component is built as local only when the owner matches the current user's name.
            if (owner.equals(GUB.getGUB().getUserName()))
                local = true;
            else
                local = false;

            panel = action.createContainer(title, action.createComponent(
                (StarmadaGamePlugin)getGamePlugin(), local));

            // Only containers that are Windows are registered as floating windows.
            if (panel instanceof Window)
                addFloatingWindow((Window)panel);

            // Stores the container under its owner so later cards for that owner reuse it.
            action.getHash().put(owner, panel);

            makeVisible = true;
        }

        if (makeVisible)
            panel.makeVisible();

        ((MultiPiecePanel)panel).updatePiece(attribs);

        // bringToFront selects the card and raises its container, selectOnly only selects it, and
        // with neither flag the piece data is just refreshed.
        if (bringToFront)
        {
            ((MultiPiecePanel)panel).selectPiece(attribs);
            panel.bringToFront();
        }
        else if (selectOnly)
            ((MultiPiecePanel)panel).selectPiece(attribs);

        // Invalidate and repaint make the refreshed card visible on screen.
        panel.getComponent().invalidate();
        panel.getComponent().repaint();
    }

    public void removeTab(GamePieceAttributes attribs, HashMap hash)
    {
        removeTab(attribs, hash, null);
    }

    public void removeTab(GamePieceAttributes attribs, HashMap hash,
        String owner)
    {
        if (attribs == null)
            return;

        // An explicit owner takes precedence; otherwise the piece's current owner is used, and a
        // missing owner falls back to the empty-string key.
        if (owner == null)
            owner = attribs.getOwner();

        String shipName = attribs.getLabel();
        if (shipName == null)
            return;

        if (owner == null)
            owner = "";

        MultiPiecePanel panel = (MultiPiecePanel)hash.get(owner);

        if (panel != null)
        {
            panel.removePiece(attribs);

            // When the last piece leaves, the container is removed and its map entry is dropped,
            // so the next card for that owner builds a fresh container in showPanel.
            if (panel.getNumOfPieces() == 0)
            {
                if (panel instanceof MultiPiecePanelFrame)
                    ((MultiPiecePanelFrame)panel).remove();
                if (panel instanceof MultiPieceJPanel)
                    ((MultiPieceJPanel)panel).remove();
                hash.remove(owner);
            }
        }
    }

    public void renameTab(GamePieceAttributes attribs, HashMap hash,
        String fromName, String toName)
    {
        renameTab(attribs, hash, fromName, toName, null);
    }

    public void renameTab(GamePieceAttributes attribs, HashMap hash,
        String fromName, String toName, String owner)
    {
        if (attribs == null)
            return;

        if (owner == null)
            owner = attribs.getOwner();

        String shipName = attribs.getLabel();
        if (shipName == null)
            return;

        if (owner == null)
            owner = "";

        // If that owner has no container, the rename does nothing.
        MultiPiecePanel panel = (MultiPiecePanel)hash.get(owner);

        if (panel != null)
            panel.renamePiece(fromName, toName);
    }

    public void convertShipCards(boolean toPopup)
    {
        // Switches every ship-card container between tabs and popups through convertPopup; titles
        // gain or lose the channel suffix.
        convertPopup(toPopup, shipCards, new ConvertMultiPiecePanel()
            {
                public String convertTitle(String oldTitle, boolean toPopup)
                {
                    if (toPopup)
                        return oldTitle + " - " + getChannelName();
                    else
                    {
                        // Example: "My Ship Cards (amy) - main" has its first '-' at index 20, so
                        // substring(0, 19) returns "My Ship Cards (amy)" and also drops the space
                        // before the dash.
                        int index = oldTitle.indexOf("-");
                        if (index < 0)
                            return oldTitle;
                        return oldTitle.substring(0, index - 1);
                    }
                }

                public Image getIconImage()
                {
                    return shipImage;
                }
            }, new StarmadaWindowNameResolver(1));
    }

    /**
     * Names every owner's window "OppShipCard" plus the board's number for that owner, the same
     * form that showShipCardDialog builds for non-local pieces.
     */
    class StarmadaWindowNameResolver
        implements WindowNameResolver
    {
        int which;

        public StarmadaWindowNameResolver(int which)
        {
            this.which = which;
        }

        public String getName(String owner)
        {
            return "OppShipCard" + ((StarmadaGameBoard)getGameBoard()).getOpponentShipCardNumber(owner);
        }
    }
}
