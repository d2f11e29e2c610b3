/*
 * Groups every UnitGamePiece that has a board location by that location, then writes a line for
 * each location whose units belong to more than one player. The report is shown in a read-only
 * text area inside a frame that sizes itself and becomes visible as soon as it is built.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameController;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import pd.pfranz.map.BoardLocation;

/**
 * Lists the hexes where units of more than one player meet, with the units there.
 */
public class ConflictReportFrame extends JFrame {

    public ConflictReportFrame(String title, GameController gc) {
        super(title);
        // The area asks for 15 rows by 40 columns, and pack sizes the frame to fit it.
        JTextArea text = new JTextArea(createReport(gc), 15, 40);
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        pack();
        setVisible(true);
    }

    /**
     * One line per conflict hex: "hex: unit (player), ...", or a line saying there is none.
     */
    static String createReport(GameController gc) {
        // Units are grouped under equal BoardLocation keys; the separate hexes list keeps the
        // order in which locations are first met, because Hashtable gives no defined order.
        Hashtable byHex = new Hashtable();
        List hexes = new ArrayList();
        Vector pieces = gc.getGamePieces(false);
        for (int i = 0; i < pieces.size(); i++) {
            if (!(pieces.elementAt(i) instanceof UnitGamePiece)) {
                continue;
            }
            UnitGamePiece unit = (UnitGamePiece) pieces.elementAt(i);
            BoardLocation loc = unit.getBoardLocation();
            // Units with no location are off the map and take part in no conflict.
            if (loc == null) {
                continue;
            }
            if (!byHex.containsKey(loc)) {
                byHex.put(loc, new ArrayList());
                hexes.add(loc);
            }
            ((List) byHex.get(loc)).add(unit);
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < hexes.size(); i++) {
            List units = (List) byHex.get(hexes.get(i));
            // Collects each distinct player once; its size decides whether the hex is reported.
            List players = new ArrayList();
            StringBuffer line = new StringBuffer(gc.getGameBoard().formatBoardLocation((BoardLocation) hexes.get(i)) + ":");
            for (int j = 0; j < units.size(); j++) {
                UnitGamePiece unit = (UnitGamePiece) units.get(j);
                String player = unit.getUnitAttributes().getPlayer();
                if (!players.contains(player)) {
                    players.add(player);
                }
                // For two units the line reads "hex: Alpha (Red), Beta (Blue)".
                line.append(j == 0 ? " " : ", ").append(unit.getLabel()).append(" (").append(player).append(")");
            }
            // A line is built for every hex but kept only when two or more distinct players are
            // there, so a stack of one player's units is dropped.
            if (players.size() > 1) {
                buf.append(line).append('\n');
            }
        }
        return buf.length() == 0 ? "No conflicts\n" : buf.toString();
    }
}
