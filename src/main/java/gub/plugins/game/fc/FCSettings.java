/*
 * Game plugin settings for the FC plugin, with "FC" as the default plugin ID; init defers to the
 * base class.
 */
package gub.plugins.game.fc;

import gub.plugins.game.DefaultGamePluginSettings;

public class FCSettings extends DefaultGamePluginSettings {
    
    public FCSettings() { this("FC"); }
    public FCSettings(String pluginId) { super(pluginId); }
    
    protected void init(String pluginId) {
        super.init(pluginId);
    }
}
