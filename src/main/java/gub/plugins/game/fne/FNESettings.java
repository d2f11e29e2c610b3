/*
 * Game plugin settings registered under the name "FNE".
 */
package gub.plugins.game.fne;

import gub.plugins.game.DefaultGamePluginSettings;

public class FNESettings extends DefaultGamePluginSettings {
    public FNESettings() {
        super("FNE");
    }
}
