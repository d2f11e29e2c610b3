/*
 * Opens the modal Modifiers dialog with two tabs, terrain modifiers and per-hex visibility
 * modifiers, both built on the game controller.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.GameController;

import java.awt.Frame;

/**
 * The visibility modifiers of terrain and of single hexes.
 */
public class DlgModifiers extends ModifierRangeDlg {

    public DlgModifiers(Frame frame, GameController gc) {
        super(frame, "Modifiers", new ModifierRangeUI[] {new TerrainModifierPanel(gc), new HexVisibilityModifierPanel(gc)});
    }
}
