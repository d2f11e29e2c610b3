/*
 * Keeps one tab per ship piece, each holding a ShipCardImagePanel in a scroll pane, plus a list of
 * the card panels in the same order as the tabs. Pieces are matched by ID through indexOf, so
 * selectPiece and updatePiece add a card the first time a piece is seen. Attributes that are not
 * StarmadaShipGamePieceAttributes are ignored.
 */
package gub.plugins.game.starmada_nova;

import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;
import gub.plugins.game.starmada_nova.shipcard.ShipCardImagePanel;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * The ship cards of one owner, a tab per ship titled with its label.
 */
public class MultiShipCardPanel extends JPanel implements MultiPiecePanel
{
    JTabbedPane tabs = new JTabbedPane();
    /** parallel to the tabs by index */
    ArrayList cards = new ArrayList();

    public MultiShipCardPanel(StarmadaGamePlugin plugin, boolean local)
    {
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
    }

    public int getNumOfPieces()
    {
        // Tabs and cards are kept in step, so the tab count is the number of pieces.
        return tabs.getTabCount();
    }

    /**
     * The index of the piece's card by piece id, or -1.
     */
    protected int indexOf(GamePieceAttributes attribs)
    {
        for (int i = 0; i < cards.size(); i++)
        {
            GamePieceAttributes card = ((ShipCardImagePanel)cards.get(i)).getAttrs();
            // Matches by ID, not label, so a relabelled piece is still found.
            if (card.getID().equals(attribs.getID()))
                return i;
        }
        return -1;
    }

    /**
     * The card is drawn once it is in the tabs, where it can make images.
     */
    protected void addPiece(StarmadaShipGamePieceAttributes attribs)
    {
        ShipCardImagePanel card = new ShipCardImagePanel(attribs);
        // Appended to both lists, so the new card's index in cards equals its tab index.
        cards.add(card);
        tabs.addTab(attribs.getLabel(), new JScrollPane(card));
        card.setAttrs(attribs);
    }

    public void selectPiece(GamePieceAttributes attribs)
    {
        if (!(attribs instanceof StarmadaShipGamePieceAttributes))
            return;
        // A new piece gets its card first, so the lookup below finds it; the first piece becomes
        // tab 0 and is selected.
        if (indexOf(attribs) < 0)
            addPiece((StarmadaShipGamePieceAttributes)attribs);
        tabs.setSelectedIndex(indexOf(attribs));
    }

    /**
     * Redraws the piece's card from its attributes, adding it when new; true when added.
     */
    public boolean updatePiece(GamePieceAttributes attribs)
    {
        if (!(attribs instanceof StarmadaShipGamePieceAttributes))
            return false;
        int i = indexOf(attribs);
        if (i < 0)
        {
            addPiece((StarmadaShipGamePieceAttributes)attribs);
            return true;
        }
        ((ShipCardImagePanel)cards.get(i)).setAttrs((StarmadaShipGamePieceAttributes)attribs);
        // The title follows the label, so a label change shows on the tab.
        tabs.setTitleAt(i, attribs.getLabel());
        return false;
    }

    public void renamePiece(String fromName, String toName)
    {
        if (fromName == null || toName == null)
            return;
        // Found by tab title, so fromName must equal the title set from the label; an unknown name
        // changes nothing.
        int i = tabs.indexOfTab(fromName);
        if (i >= 0)
            tabs.setTitleAt(i, toName);
    }

    public void removePiece(GamePieceAttributes attribs)
    {
        if (attribs == null)
            return;
        int i = indexOf(attribs);
        if (i >= 0)
        {
            // Both removals use the same index, keeping tabs and cards parallel.
            tabs.removeTabAt(i);
            cards.remove(i);
        }
    }
}
