/*
 * Registers the Star Fleet Marines game. The constructor installs its game definition and loads
 * the marines chart file from the plugin directory. That load runs at most once, because the
 * static load method and its flag share the class lock. Charts loaded under MARINES_CHART then
 * back getTerrainChart, and a default unit counter image is loaded on first request and cached.
 * The plugin also supplies its game panel, adds the unit type to the piece breakdown, declares
 * extra piece columns and names the pieces file inside its definition's directory.
 */
package gub.plugins.game.sfm;

import gub.ChatFrame;
import gub.GUB;
import gub.GamePanel;
import gub.Util;
import gub.charts.Chart;
import gub.charts.Charts;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;

import java.awt.Image;
import java.util.Vector;

public class StarFleetMarinesGamePlugin extends GamePlugin {
  public static final String PLUGIN_ID = "StarFleetMarines";
  public static final String GAME_PIECE_STYLE = "Game Piece Announcements";

  public static final String MARINES_CHART = "SFM:marines";
  
  private static boolean loaded = false;

  /**
   * Stays null if loading fails, so the next call to getDefaultUnitCounterImage tries again.
   */
  protected static Image defaultUnitImage = null;

  /**
   * Loads the image on first use; any Throwable from loading is printed and swallowed, and null is
   * returned.
   */
  public static Image getDefaultUnitCounterImage() {
    if( defaultUnitImage == null ) {
      try {        
        defaultUnitImage = Util.loadImage("data/sfm/counters/genunit.gif", true).getImage();
      } catch(Throwable t) {
        t.printStackTrace();
      }
    }
    
    return defaultUnitImage;
  }
  
  private static synchronized boolean isLoaded() {
    return loaded;
  }
  
  /**
   * isLoaded takes the same class lock, which Java lets the holding thread enter again. The check
   * and the flag update therefore happen under one lock, and a second plugin instance skips the
   * chart load.
   */
  private static synchronized void load(String baseDir) {
    if( isLoaded() ) {
      return;
    }
    
    Charts.loadCharts(MARINES_CHART, Util.getFullPath(baseDir, "marines.chart", GUB.loadFilesAsResource()));
    
    loaded = true;
  }

  public static Chart getTerrainChart() {
    return Charts.getChart(MARINES_CHART, "TerrainTable");
  }
  
  public StarFleetMarinesGamePlugin() {
    setGameDefinition(new StarFleetMarinesGameDefinition());    
    
    load(getPluginDir());    
  }  
  
  public String getShownEventKey() {
    return "1";
  }

  public String getLockEventKey() {
    return "";
  }

  public String getVersion() {
    return "0.5.6";
  }

  public void plugin() {
  }
  
  public GamePanel createGamePanel(ChatFrame container, GamePanel.Configuration conf) {
      return new StarFleetMarinesGamePanel(container, conf);
  }
  
  /**
   * Extends the superclass breakdown with one more entry, Unit Type, at the end.
   */
  public Vector getGamePieceDefBreakdown() {
    Vector vec = super.getGamePieceDefBreakdown();
    
    vec.addElement("Unit Type");
    
    return vec;
  }

  protected void getInternalColumns(ColumnDescriptionList list) {
      super.getInternalColumns(list);

      list.addColumn(new ColumnDescription("flipped_orientation", "Is Flipped", Boolean.class));
      list.addColumn(new ColumnDescription("hit_points", "Hit Points", Integer.class, true, true));
      list.addColumn(new ColumnDescription("max_hit_points", "Max Hit Points", Integer.class));
      list.addColumn(new ColumnDescription("race", "Empire", String.class));
      list.addColumn(new ColumnDescription("unit_type", "Unit Test", String.class));      
  }

  protected String getPiecesFilename() {
      GamePluginDefinition def = getGamePluginDefinition();

      // Without a definition there is no directory to name, so null is returned.
      if( def == null ) {
          return null;
      }

      return def.getDir() + "/marines.pieces";      
  }
}
