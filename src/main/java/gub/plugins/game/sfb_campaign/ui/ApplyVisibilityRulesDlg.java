/*
 * Runs as a modal dialog that computes its rows once, in the constructor, so the table shows the
 * board as it was when the dialog opened. compute gathers the players of the on-board units, then
 * calls getRangeBand for every pairing of unit and player. getRangeBand combines map distance with
 * getRanges (type ranges overridden by the unit's own) and getHexModifier (terrain plus hex
 * modifiers); getAction then maps the resulting band to the board's action. Apply rebuilds each
 * unit's visible_to from the rows, and either button closes the dialog.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb_campaign.HexVisbilityModifer;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoardAttributes;
import gub.plugins.game.sfb_campaign.ShipTypeVisibility;
import gub.plugins.game.sfb_campaign.TerrainVisibility;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;

/**
 * Works out, for each unit on the board and each player, the range band the player's nearest unit
 * sees it in and so the band's action; Apply stores them in the units' visible_to lists.
 *
 * A unit is seen in band i when the distance, plus the hex modifiers of the target, the viewer or
 * both (the terrain modifier option), is at most its i-th range. The ranges are those of its ship
 * type, replaced by the unit's own where it has them. The unit's own player always sees it normally.
 */
public class ApplyVisibilityRulesDlg extends JDialog implements ActionListener {
    static final String[] columns = {"Unit", "Player", "Range", "Action"};

    GameController gc;
    /** rows: unit, player, band, action */
    List rows = new ArrayList();

    public ApplyVisibilityRulesDlg(Frame frame, GameController gc) {
        super(frame, "Apply Visibility Rules", true);
        this.gc = gc;
        // The rows must exist before the table model reads them. setVisible(true) on a modal
        // dialog blocks, so the constructor returns only after Apply or Cancel disposes it.
        compute();
        JTable table = new JTable(new AbstractTableModel() {
            public int getRowCount() {
                return rows.size();
            }

            public int getColumnCount() {
                return columns.length;
            }

            public String getColumnName(int col) {
                return columns[col];
            }

            public Object getValueAt(int row, int col) {
                Object[] r = (Object[]) rows.get(row);
                if (col == 0) {
                    return ((UnitGamePiece) r[0]).getLabel();
                } else if (col == 1) {
                    return r[1];
                }
                // Columns 2 and 3 hold Integers, and a negative value in either shows as "Unseen".
                int value = ((Integer) r[col]).intValue();
                if (value < 0) {
                    return "Unseen";
                }
                // The band is shown 1-based, so band 0 appears as "Range #1". The action indexes
                // rangeActions.
                return col == 2 ? "Range #" + (value + 1) : SFBCampaignGameBoardAttributes.rangeActions[value];
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        String[] names = {"Apply", "Cancel"};
        for (int i = 0; i < names.length; i++) {
            JButton button = new JButton(names[i]);
            // A JButton's action command defaults to its text, which actionPerformed compares with
            // "Apply".
            button.addActionListener(this);
            buttons.add(button);
        }
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(frame);
        setVisible(true);
    }

    /** The units on the board that have a location. */
    static List getUnits(GameController gc) {
        List units = new ArrayList();
        Vector pieces = gc.getGamePieces(false);
        for (int i = 0; i < pieces.size(); i++) {
            // Off-board pieces and units without a location are left out, because distance needs a
            // location.
            if (pieces.elementAt(i) instanceof UnitGamePiece && ((UnitGamePiece) pieces.elementAt(i)).getBoardLocation() != null) {
                units.add(pieces.elementAt(i));
            }
        }
        return units;
    }

    protected void compute() {
        List units = getUnits(gc);
        List players = new ArrayList();
        for (int i = 0; i < units.size(); i++) {
            String player = ((UnitGamePiece) units.get(i)).getUnitAttributes().getPlayer();
            // Null players are skipped, and each player is listed once, in the order first met.
            if (player != null && !players.contains(player)) {
                players.add(player);
            }
        }
        for (int i = 0; i < units.size(); i++) {
            for (int j = 0; j < players.size(); j++) {
                UnitGamePiece target = (UnitGamePiece) units.get(i);
                String player = (String) players.get(j);
                int band = getRangeBand(gc, target, player);
                // The unit's own player gets RANGE_ACTION_NORMAL whatever band is returned.
                int action = player.equals(target.getUnitAttributes().getPlayer())
                    ? SFBCampaignGameBoardAttributes.RANGE_ACTION_NORMAL : getAction(gc, band);
                rows.add(new Object[] {target, player, new Integer(band), new Integer(action)});
            }
        }
    }

    /**
     * The nearest band any unit of the player sees the target in; 0 for the target's own player,
     * -1 when unseen.
     */
    public static int getRangeBand(GameController gc, UnitGamePiece target, String player) {
        // The own player returns at once, before any distance is worked out.
        if (player.equals(target.getUnitAttributes().getPlayer())) {
            return 0;
        }
        SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();
        int[] ranges = getRanges(board, target);
        int best = -1;
        List units = getUnits(gc);
        for (int i = 0; i < units.size(); i++) {
            UnitGamePiece viewer = (UnitGamePiece) units.get(i);
            if (!player.equals(viewer.getUnitAttributes().getPlayer())) {
                continue;
            }
            // Distance is worked out separately for each of the player's units, and the smallest
            // band across them is kept.
            int distance = board.getMap().range(viewer.getBoardLocation(), target.getBoardLocation());
            int option = board.getTerrainModOption();
            // Any option other than TERRAIN_MOD_VIEWER adds the target hex's modifier, and any
            // option other than TERRAIN_MOD_TARGET adds the viewer hex's, so a third value adds
            // both. For example, distance 3 with a target hex at +2 and a viewer hex at +1 gives
            // 6.
            if (option != SFBCampaignGameBoardAttributes.TERRAIN_MOD_VIEWER) {
                distance += getHexModifier(board, target.getBoardLocation());
            }
            if (option != SFBCampaignGameBoardAttributes.TERRAIN_MOD_TARGET) {
                distance += getHexModifier(board, viewer.getBoardLocation());
            }
            // Bands are tried in order and the first that covers the distance is taken: with
            // ranges {4,8,12}, a distance of 6 falls in band 1. A distance beyond every range
            // leaves best unchanged.
            for (int band = 0; band < ranges.length; band++) {
                if (distance <= ranges[band]) {
                    if (best < 0 || band < best) {
                        best = band;
                    }
                    break;
                }
            }
        }
        return best;
    }

    /** The action of the band; RANGE_ACTION_UNSEEN for -1. */
    static int getAction(GameController gc, int band) {
        int[] actions = ((SFBCampaignGameBoard) gc.getGameBoard()).getActions();
        // A band of -1, a missing action list, or a band past its end all give
        // RANGE_ACTION_UNSEEN.
        if (band < 0 || actions == null || band >= actions.length) {
            return SFBCampaignGameBoardAttributes.RANGE_ACTION_UNSEEN;
        }
        return actions[band];
    }

    /** The ranges of the target's ship type, replaced by the unit's own where defined. */
    static int[] getRanges(SFBCampaignGameBoard board, UnitGamePiece target) {
        int[] ranges = new int[board.getNumOfRanges()];
        ShipTypeVisibility type = ShipTypeVisibility.find(board.getShipTypeVisibility(),
            target.getUnitAttributes().getRace(), target.getUnitAttributes().getUnitType());
        int[] own = target.getVisibility();
        for (int i = 0; i < ranges.length; i++) {
            // Without a matching type row every band starts at 0, so only a modified distance of 0
            // or less is seen unless the unit has its own ranges.
            ranges[i] = type == null ? 0 : type.getRange(i);
            // Own values of -1 keep the type's value: type {4,8,12} with own {-1,10} gives
            // {4,10,12}.
            if (own != null && i < own.length && own[i] >= 0) {
                ranges[i] = own[i];
            }
        }
        return ranges;
    }

    /** The modifier of the hex's terrain plus that of the hex itself. */
    static int getHexModifier(SFBCampaignGameBoard board, BoardLocation loc) {
        int modifier = 0;
        MapOverlay overlay = board.getMapOverlay();
        // Without an overlay, or without a legend entry for the hex, no terrain modifier is added.
        MapOverlay.LegendEntry legend = overlay == null ? null : overlay.findLegendEntry(loc);
        TerrainVisibility terrain = legend == null ? null : TerrainVisibility.find(board.getTerrainVisibility(), legend.getName());
        if (terrain != null) {
            modifier += terrain.getModifier();
        }
        List hexes = board.getHexVisibility();
        for (int i = 0; hexes != null && i < hexes.size(); i++) {
            HexVisbilityModifer hex = (HexVisbilityModifer) hexes.get(i);
            // Every hex entry at the location is added, so duplicate entries sum.
            if (loc.equals(hex.getLocation())) {
                modifier += hex.getModifier();
            }
        }
        return modifier;
    }

    /**
     * Apply gives each unit the actions of the players that see it.
     */
    public void actionPerformed(ActionEvent e) {
        if ("Apply".equals(e.getActionCommand())) {
            List units = getUnits(gc);
            for (int i = 0; i < units.size(); i++) {
                UnitGamePiece unit = (UnitGamePiece) units.get(i);
                Vector visibleTo = new Vector();
                // Rows are matched to the unit by identity, and rows with a negative action are
                // skipped. As a result, visible_to lists only the players whose action is not
                // negative.
                for (int j = 0; j < rows.size(); j++) {
                    Object[] r = (Object[]) rows.get(j);
                    int action = ((Integer) r[3]).intValue();
                    if (r[0] == unit && action >= 0) {
                        visibleTo.addElement(new GamePieceAttributes.UserAction((String) r[1], action));
                    }
                }
                // The whole list is replaced. Cancel skips this step and leaves visible_to
                // unchanged.
                unit.getUnitAttributes().setVisibleTo(visibleTo);
            }
        }
        // Either button closes the dialog.
        dispose();
    }
}
