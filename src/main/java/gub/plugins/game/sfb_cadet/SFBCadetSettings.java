/*
 * Settings for the cadet plugin, keyed by its plugin ID unless another ID is given.
 */
package gub.plugins.game.sfb_cadet;

import gub.plugins.game.sfb.SFBSettings;

public class SFBCadetSettings extends SFBSettings
{
    public SFBCadetSettings()
    {
        this(SFBCadetPlugin.PLUGIN_ID);
    }

    public SFBCadetSettings(String pluginId)
    {
        super(pluginId);
    }
}
