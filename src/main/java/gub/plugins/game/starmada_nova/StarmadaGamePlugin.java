/*
 * Plugs Starmada Nova into the game framework. The constructor installs its
 * StarmadaGameDefinition, and createGamePanel hands the chat frame and configuration to a
 * StarmadaGamePanel. The other overrides extend the base class's lists: getGamePieceDefBreakdown
 * adds Race and then Unit Type to the inherited breakdown. getInternalColumns appends the ship
 * columns after the inherited ones, keyed by the attribute names the piece attributes use, such as
 * race, unit_type and current_speed. The pieces file is found in the definition's directory.
 */
package gub.plugins.game.starmada_nova;

import gub.ChatFrame;
import gub.GamePanel;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;

import java.util.Vector;

/**
 * The Starmada Nova plug-in: a fixed 43x30 hex board, ship pieces with their ship cards.
 */
public class StarmadaGamePlugin extends GamePlugin
{
    public static final String PLUGIN_ID = "Starmada";

    public StarmadaGamePlugin()
    {
        setGameDefinition(new StarmadaGameDefinition());
    }

    public String getVersion()
    {
        return "0.1.0";
    }

    public String getShownEventKey()
    {
        return "1";
    }

    public String getLockEventKey()
    {
        return "";
    }

    public void plugin()
    {
    }

    public GamePanel createGamePanel(ChatFrame container, GamePanel.Configuration conf)
    {
        return new StarmadaGamePanel(container, conf);
    }

    public Vector getGamePieceDefBreakdown()
    {
        // The inherited vector is extended in place and returned, so the new entries come after
        // the base ones.
        Vector vec = super.getGamePieceDefBreakdown();
        vec.addElement("Race");
        vec.addElement("Unit Type");
        return vec;
    }

    protected void getInternalColumns(ColumnDescriptionList list)
    {
        super.getInternalColumns(list);
        list.addColumn(new ColumnDescription("race", "Race", String.class));
        list.addColumn(new ColumnDescription("unit_type", "Unit Type", String.class));
        list.addColumn(new ColumnDescription("current_speed", "Speed", Integer.class, true, true));
        list.addColumn(new ColumnDescription("special_traits", "Specials", String.class));
        list.addColumn(new ColumnDescription("tracking_traits", "Tracking Traits", String.class));
        list.addColumn(new ColumnDescription("shipDefFile", "Ship File", String.class));
    }

    /**
     * Null while the plug-in is in no definition.
     */
    protected String getPiecesFilename()
    {
        GamePluginDefinition def = getGamePluginDefinition();
        if (def == null)
            return null;
        return def.getDir() + "/starmada.pieces";
    }
}
