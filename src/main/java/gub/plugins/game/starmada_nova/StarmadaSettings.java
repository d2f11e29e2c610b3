/*
 * Binds the default plug-in settings to StarmadaGamePlugin.PLUGIN_ID, so the settings and the
 * plug-in share one id.
 */
package gub.plugins.game.starmada_nova;

import gub.plugins.game.DefaultGamePluginSettings;

/**
 * Settings panel of the plug-in, stored under its id "Starmada".
 */
public class StarmadaSettings extends DefaultGamePluginSettings
{
    public StarmadaSettings()
    {
        super(StarmadaGamePlugin.PLUGIN_ID);
    }
}
