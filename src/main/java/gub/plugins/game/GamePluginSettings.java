/*
 * Three hooks a plug-in's settings page implements: check, load and save its values.
 */
package gub.plugins.game;

/**
 * A plug-in's page of settings.
 */
public interface GamePluginSettings
{
    public boolean validateSettings();
    public void loadSettings();
    public void saveSettings();
}
