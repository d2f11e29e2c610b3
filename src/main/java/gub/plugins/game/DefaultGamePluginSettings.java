/*
 * A minimal settings panel for a game plugin: it sets a border layout, accepts every value and
 * loads and saves nothing. Subclasses extend it by overriding init and the settings methods.
 */
package gub.plugins.game;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import pd.sgbeal.ui.PathSelector;

/**
 * Default settings panel for a game plugin.
 */
public
class DefaultGamePluginSettings
extends JPanel
implements GamePluginSettings {

    String pluginId;
    protected PathSelector libPath;

    public DefaultGamePluginSettings(String pluginId) {
        this.pluginId = pluginId;
        init(pluginId);
    }

    /**
     * Called from the constructor, so a subclass override runs before that subclass's own field
     * initializers.
     */
    protected void init(String pluginId) {

        this.setLayout(new BorderLayout());

    }

    /**
     * Validates the settings; this default accepts everything.
     */
    public boolean validateSettings() {
        return true;
    }

    /**
     * Loads the saved settings into the UI; nothing to load here.
     */
    public void loadSettings() {
    }

    /**
     * Saves the values in the UI; nothing to save here.
     */
    public void saveSettings() {
    }

}
