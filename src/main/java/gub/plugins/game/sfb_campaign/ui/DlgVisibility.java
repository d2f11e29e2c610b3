/*
 * Opens the modal Visibility dialog with two tabs, ship-type visibility ranges and per-ship
 * visibility, both built on the game controller.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.GameController;

import java.awt.Frame;

/**
 * The visibility ranges of ship types and of single units.
 */
public class DlgVisibility extends ModifierRangeDlg {

    public DlgVisibility(Frame frame, GameController gc) {
        super(frame, "Visibility", new ModifierRangeUI[] {new ShipTypeVisibilityPanel(gc), new ShipVisibilityPanel(gc)});
    }
}
