/*
 * Settings object for the game plugin; both constructors hand the plugin id to
 * DefaultGamePluginSettings, and the no-argument one uses "SFB".
 */
package gub.plugins.game.sfb;

import gub.plugins.game.DefaultGamePluginSettings;

/**
 * Game plugin settings stored under the plugin id, which defaults to "SFB".
 */
public class SFBSettings extends DefaultGamePluginSettings {

    public SFBSettings() { this("SFB"); }
    public SFBSettings(String pluginId) { super(pluginId); }
}
