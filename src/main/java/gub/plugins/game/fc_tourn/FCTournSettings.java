/*
 * Settings for the tournament plugin; the no-argument constructor keys them by
 * FCTournPlugin.PLUGIN_ID.
 */
package gub.plugins.game.fc_tourn;

import gub.plugins.game.fc.FCSettings;

/**
 * Plugin settings for FCTournament.
 *
 *
 */
public class FCTournSettings extends FCSettings
{

	public FCTournSettings()
	{
		this(FCTournPlugin.PLUGIN_ID);
	}

	public FCTournSettings(String pluginId)
	{
		super(pluginId);
	}
}
