/*
 * SFB settings stored under the tournament plugin id by default, or under another id passed in.
 */
package gub.plugins.game.sfb_tourn;

import gub.plugins.game.sfb.SFBSettings;

public class SFBTournSettings extends SFBSettings
{
    /**
     * Defaults to the tournament plugin id.
     */
    public SFBTournSettings()
    {
        this(SFBTournPlugin.PLUGIN_ID);
    }

    public SFBTournSettings(String pluginId)
    {
        super(pluginId);
    }
}
