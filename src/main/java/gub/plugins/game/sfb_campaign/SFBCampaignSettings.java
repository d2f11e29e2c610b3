package gub.plugins.game.sfb_campaign;

import gub.plugins.game.DefaultGamePluginSettings;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Displays the settings for the SFB campaign plugin, including
 * whether pieces are limited to the library.
 */
public class SFBCampaignSettings extends DefaultGamePluginSettings
{
  /**
   * Mirrors the stored limit-to-library preference. It is read in init() and loadSettings() and
   * written in saveSettings().
   */
  JCheckBox
    limitToLibrary;

  public SFBCampaignSettings()
  { super(SFBCampaignGamePlugin.PLUGIN_ID); }

  /**
   * Adds the limit to library checkbox.
   */
  protected void init(String pluginId)
  {
    super.init(pluginId);

    // use border layout
    JPanel
      panel = new JPanel(new BorderLayout());

    // limit to library
    limitToLibrary = new JCheckBox("Limit Pieces to Library Only");
    ((JToggleButton.ToggleButtonModel)limitToLibrary.getModel()).setSelected(SFBCampaignGamePlugin.isLimitedToLibrary());

    panel.add(limitToLibrary, BorderLayout.NORTH);
    add(panel, BorderLayout.CENTER);
  }

  /**
   * Loads the limit to library
   */
  public void loadSettings()
  {
    // Re-reads the preference so the checkbox matches the stored value when the settings are
    // reloaded.
    super.loadSettings();
    ((JToggleButton.ToggleButtonModel)limitToLibrary.getModel()).setSelected(SFBCampaignGamePlugin.isLimitedToLibrary());
  }

  /**
   * Saves the limit to library setting.
   */
  public void saveSettings()
  {
    super.saveSettings();
    // Takes effect the next time loadGamePieces() checks isLimitedToLibrary().
    SFBCampaignGamePlugin.setLimitedToLibrary(((JToggleButton.ToggleButtonModel)limitToLibrary.getModel()).isSelected());
  }
}
