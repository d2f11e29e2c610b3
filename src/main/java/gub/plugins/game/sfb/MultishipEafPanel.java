/*
 * Keeps one tab per ship piece, each holding the ship's EAF in a table, and runs the turn cycle
 * over all of them at once. updatePiece adds a tab or refreshes one; the Start Turn and Submit
 * EAFs buttons act on every listed EAF together. Three sequences share indexes: attribs, eafs and
 * the tabs. Every add or remove must therefore touch all three at the same position, or the
 * labels, tables and tabs would pair up wrongly. Pieces are matched by label through indexOf.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * One tab per ship with the ship's EAF as a table. attribs and eafs are kept in the same order.
 * Only the owner's panel can start a new turn on the EAFs.
 */
public class MultishipEafPanel extends JPanel implements MultiPiecePanel, ActionListener
{
    /**
     * Action commands that tell the two buttons apart in actionPerformed.
     */
    public static final String ACTION_START_TURN = "ACTION_START_TURN";
    public static final String ACTION_SUBMIT = "ACTION_SUBMIT";

    protected SFBPlugin plugin;
    protected boolean ownShips;
    protected List attribs = new ArrayList();
    protected List eafs = new ArrayList();
    protected JTabbedPane tabs = new JTabbedPane();
    protected JButton button;

    public MultishipEafPanel(SFBPlugin plugin, boolean ownShips)
    {
        super(new BorderLayout());
        this.plugin = plugin;
        this.ownShips = ownShips;
        add(tabs, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton start = new JButton("Start Turn");
        start.setActionCommand(ACTION_START_TURN);
        start.addActionListener(this);
        // The buttons only work on the owner's panel; on any other panel they stay disabled.
        start.setEnabled(ownShips);
        buttons.add(start);
        // Overriding createMiddleButton can add a third button between the other two. When it
        // returns null the row keeps only two buttons, and any button it returns gets the same
        // ownShips enabling.
        JButton middle = createMiddleButton();
        if (middle != null)
        {
            middle.setEnabled(ownShips);
            buttons.add(middle);
        }
        button = new JButton("Submit EAFs");
        button.setActionCommand(ACTION_SUBMIT);
        button.addActionListener(this);
        // The submit button's enabled state is later switched by actionPerformed: it is on after
        // Start Turn and off after Submit.
        button.setEnabled(ownShips);
        buttons.add(button);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * A button between the turn button and the end of the row; none here.
     */
    protected JButton createMiddleButton()
    {
        return null;
    }

    public int getNumOfPieces()
    {
        // Counts tabs, which always stays equal to the sizes of attribs and eafs because they
        // change together.
        return tabs.getTabCount();
    }

    protected int indexOf(String label)
    {
        // Returns the first piece with that label, or -1; selectPiece, updatePiece, removePiece
        // and renamePiece all look pieces up this way.
        for (int i = 0; i < attribs.size(); i++)
        {
            if (((GamePieceAttributes)attribs.get(i)).getLabel().equals(label))
                return i;
        }
        return -1;
    }

    public void selectPiece(GamePieceAttributes attrib)
    {
        int i = indexOf(attrib.getLabel());
        if (i >= 0)
            tabs.setSelectedIndex(i);
    }

    /**
     * Adds a tab for a ship with an EAF, or takes the newer attributes of a listed one.
     */
    public boolean updatePiece(GamePieceAttributes attrib)
    {
        // A piece that is not a ship, or a ship with no EAF, is refused with false and gets no
        // tab.
        if (!(attrib instanceof SFBShipGamePieceAttributes) || ((SFBShipGamePieceAttributes)attrib).getEaf() == null)
            return false;
        int i = indexOf(attrib.getLabel());
        if (i >= 0)
        {
            attribs.set(i, attrib);
            JTable table = (JTable)eafs.get(i);
            // A new model is built only when the piece carries a different EAF object; the same
            // object keeps its model and the table is just repainted.
            if (((EafTableModel)table.getModel()).getEaf() != ((SFBShipGamePieceAttributes)attrib).getEaf())
                table.setModel(new EafTableModel(((SFBShipGamePieceAttributes)attrib).getEaf()));
            table.repaint();
            return true;
        }
        JTable table = new JTable(new EafTableModel(((SFBShipGamePieceAttributes)attrib).getEaf()));
        // A disabled table blocks cell editing on other players' ships.
        table.setEnabled(ownShips);
        attribs.add(attrib);
        eafs.add(table);
        // The new tab is appended last, matching the positions just added to attribs and eafs.
        tabs.addTab(attrib.getLabel(), new JScrollPane(table));
        return true;
    }

    public void removePiece(GamePieceAttributes attrib)
    {
        int i = indexOf(attrib.getLabel());
        if (i >= 0)
        {
            // The same index is removed from all three sequences so they stay aligned.
            attribs.remove(i);
            eafs.remove(i);
            tabs.removeTabAt(i);
        }
    }

    public void renamePiece(String oldName, String newName)
    {
        int i = indexOf(oldName);
        if (i >= 0)
            tabs.setTitleAt(i, newName);
    }

    /**
     * Start Turn opens a new turn on every EAF; Submit EAFs closes the allocation (then only the
     * lines that may change during the turn can) and tells the other players.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Any other command is ignored.
        boolean start = ACTION_START_TURN.equals(e.getActionCommand());
        if (!start && !ACTION_SUBMIT.equals(e.getActionCommand()))
            return;
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < attribs.size(); i++)
        {
            JTable table = (JTable)eafs.get(i);
            // A cell still being edited is committed first. Otherwise the typed value would not
            // reach the model before the turn starts or the EAFs are submitted.
            if (table.isEditing())
                table.getCellEditor().stopCellEditing();
            EafTableModel model = (EafTableModel)table.getModel();
            // Start Turn calls startTurn and then setDuringTurn(false). Submit calls only
            // setDuringTurn(true), which leaves the allocation closed for the turn.
            if (start)
                model.startTurn();
            model.setDuringTurn(!start);
            ((SFBShipGamePieceAttributes)attribs.get(i)).fireEafChange();
            // Builds the list of ship labels for the announcement, for example "Alpha, Beta".
            names.append(i == 0 ? "" : ", ").append(((GamePieceAttributes)attribs.get(i)).getLabel());
        }
        // Only one submit is allowed per turn: Submit disables its own button, and only Start Turn
        // enables it again.
        button.setEnabled(start);
        if (!start)
            plugin.sendMessage("EAFs submitted for " + names, SFBPlugin.EAF_ANNOUNCE_STYLE);
    }
}
