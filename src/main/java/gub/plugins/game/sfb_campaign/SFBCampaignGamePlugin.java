package gub.plugins.game.sfb_campaign;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.plugins.game.GamePieceSelectorDlg;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginLibrary;
import gub.plugins.game.sfb.MasterShipChart;

import java.awt.Frame;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

/**
 * Game plugin for SFB campaigns. It builds unit and fleet piece definitions from the master ship
 * chart and the plugin library.
 */
public class SFBCampaignGamePlugin extends GamePlugin
{
  /** The ID of this plugin. */
  public static final String
    PLUGIN_ID = "SFBCampaign";

  static Image
    defaultImage;

  /**
   * Each load has its own try block, so a failed ship chart load does not stop the default image
   * load. If the image fails, defaultImage stays null.
   */
  static
  {
    try
    {
      MasterShipChart.loadMasterShipChart(
        "master_ship.chart",
        "data/sfbol",
        true);
    }
    catch (Throwable t) { t.printStackTrace(); }

    try
    {
      defaultImage = Util.loadImage("data/sfb_campaign/default.gif", true).getImage();
    }
    catch (Throwable t) { t.printStackTrace(); }
  }

  /**
   * May return null when the default image failed to load in the static block.
   */
  public static Image getDefaultCounterImage()
  { return defaultImage; }

  public SFBCampaignGamePlugin()
  {
    super();
    setGameDefinition(new SFBCampaignGameDefinition());
  }

  /**
   * This method is called to allow each plugin to create it's own
   * <kbd>GamePanel</kbd> as overridden by the derived class.
   */
  public GamePanel createGamePanel(ChatFrame container, GamePanel.Configuration conf)
  {
    return new SFBCampaignGamePanel(container, conf);
  }

  /**
   * Called to get the <kbd>String</kbd> representing the key
   * in user info that determines on movement whether to show
   * the dice roll event, or auto-lock the piece.  Just use
   * this key in a <kbd>getUserInfoBool(s, false)</kbd> to
   * determine.
   */
  public String getShownEventKey()
  { return "1"; }

  /**
   * Called to get the <kbd>String</kbd> representing the key
   * in user info that determines on movement whether to show
   * the dice roll event, or auto-lock the piece.  Just use
   * this key in a <kbd>getUserInfoBool(s, false)</kbd> to
   * determine.
   */
  public String getLockEventKey()
  { return ""; }

  public String getVersion()
  { return "4.0.23"; }

  /**
   * Does nothing.
   */
  public void plugin()
  {
    // nothing
  }

  /**
   * Returns <kbd>null</kbd>; the pieces are built in <kbd>loadGamePieces()</kbd>.
   */
  protected String getPiecesFilename()
  {
    return null;
  }

  /**
   * Builds the game piece definitions.  If pieces are limited to the library,
   * a piece is created for every entry of the master ship chart.  Pieces from
   * the plugin library are then inserted in order, and a fleet piece is added
   * for every race that doesn't have one yet.
   */
  protected GamePlugin.GamePieceDefinition[] loadGamePieces()
  {
    // load master ship chart
    MasterShipChart
      msc = MasterShipChart.getMasterShipChart();

    // get entries
    List
      entries = msc.getAllEntries();

    // sort entries
    SortUtil.bubbleSort(entries, MasterShipChart.getSorting());

    // create resultant game piece things...
    List<GamePieceDefinition>
      defs = new ArrayList<GamePieceDefinition>(entries.size());

    // races that already have a fleet piece
    ArrayList
      fleetsCreated = new ArrayList();

    // limit to library?
    if (isLimitedToLibrary())
    {
      // A fleet piece goes in the first time a race is seen, so it comes just before that race's
      // first ship in the sorted entries.
      for (int i = 0; i < entries.size(); i ++)
      {
        MasterShipChart.Entry
          entry = (MasterShipChart.Entry)entries.get(i);

        // ensure ship type...
        if (entry.getValue("ship_type") == null)
          continue;

        // get bpv, race, ship_type
        String
          bpv = entry.getValue("bpv"),
          race = entry.getRace().trim(),
          shipType = entry.getValue("ship_type").trim();

        // create fleet if not created
        if (!fleetsCreated.contains(race))
        {
          // The race is trimmed for the breakdown and the file name. The display name uses the
          // untrimmed race.
          GamePieceDefinition
            def = new GamePieceDefinition(
              this,
              entry.getRace() + " Fleet",
              "gub.plugins.game.sfb_campaign.gp.UnitGamePiece",
              race + "/" + "Fleet",
              race + "/" + "Fleet" + ".gif",
              getFleetString(race));

          defs.add(def);

          // add race
          fleetsCreated.add(race);
        }

        // format bpv to have both bpv and epv
        StringBuffer
          buf = new StringBuffer("||");

        String
          epv;

        // EPV?
        if (bpv.indexOf('/') >= 0)
        {
          epv = bpv.substring(bpv.indexOf('/') + 1);
          // bpv must be cut after epv is taken, because epv is read from the full string.
          bpv = bpv.substring(0, bpv.indexOf('/'));
        }
        else
          epv = bpv;

        // check bpv
        try { Integer.valueOf(epv).intValue(); }
        catch (Throwable t) { epv = "-1"; }

        // Any value that does not parse as an integer is stored as "-1".
        try { Integer.valueOf(bpv).intValue(); }
        catch (Throwable t) { bpv = "-1"; }


        // create designation
        // replace all +'s with plus: BRP(F52a+) --> BRP(F52aplus)
        String
          fileType = Util.replaceString(shipType, "+", "plus");

        // Parentheses become an underscore and are then dropped. For example, "CA(Y)" gives the
        // file name "CA_Y". A lone ")" is left unchanged.
        if (fileType.contains("("))
        {
          fileType = Util.replaceString(fileType, "(", "_");
          fileType = Util.replaceString(fileType, ")", "");
        }

        // buffer: file, display defaults, race, ship type, bpv, epv
        buf.append(race);
        buf.append('/');
        buf.append(fileType);
        buf.append(".gif");
        // Same field layout as the library pieces and getFleetString(): "||" file, display
        // defaults, race, ship type, bpv, epv. Keep all three in step so fields sit at the same
        // positions.
        buf.append("|local:32|White|Black|Blue|Black|false|false|true|true|0");

        buf.append('|');
        buf.append(race);
        buf.append('|');
        buf.append(shipType);
        buf.append('|');
        buf.append(bpv);
        buf.append('|');
        buf.append(epv);

        // create
        GamePieceDefinition
          def = new GamePieceDefinition(
            this,
            entry.getRace() + " - " + shipType,
            "gub.plugins.game.sfb_campaign.gp.UnitGamePiece",
            race + "/" + shipType,
            race + "/" + fileType + ".gif",
            buf.toString());

        // add
        defs.add(def);

        // bye
        def = null;
        entry = null;
      }
    }

    // now go through the library entries
    GamePluginLibrary
      lib = GUB.getGamePluginDefUsingId(getPluginId()).getPluginLibrary();

    if (lib != null)
    {
      GamePluginLibrary.LibraryEntry[]
        libEntries = lib.getLibraryEntries();

      if (libEntries != null)
      {
        for (int i = 0; i < libEntries.length; i ++)
        {
          // A failure on one library entry is printed and that entry is skipped, so the remaining
          // entries still load.
          try
          {
            // see if there's kind
            if (libEntries[i].getValue("Kind Of File") == null)
              continue;

            // get values
            String
              bpv = "0",
              epv = "0",

              race = libEntries[i].getValue("Race");

            libEntries[i].getValue("Description");

            String
              shipType = libEntries[i].getValue("Ship Type"),
              file = libEntries[i].getValue("path");

            // see if fleet
            GamePieceDefinition
              def;

            if (shipType.equals("Fleet"))
            {
              def = new GamePieceDefinition(
                this,
                race + " Fleet",
                "gub.plugins.game.sfb_campaign.gp.UnitGamePiece",
                race + "/" + "Fleet",
                race + "/" + "Fleet" + ".gif",
                getFleetString(race));

              // add race
              fleetsCreated.add(race);
            }
            else
            {
              // format bpv to have both bpv and epv
              StringBuffer
                buf = new StringBuffer("||");

              // EPV?
              if (bpv.indexOf('/') >= 0)
              {
                epv = bpv.substring(bpv.indexOf('/') + 1);
                bpv = bpv.substring(0, bpv.indexOf('/'));
              }
              else
                epv = bpv;

              // check bpv
              try { Integer.valueOf(epv).intValue(); }
              catch (Throwable t) { epv = "-1"; }

              try { Integer.valueOf(bpv).intValue(); }
              catch (Throwable t) { bpv = "-1"; }

              // Reverses the file-name form for display. "CA_Y" becomes "CA(Y)", matching master
              // chart names like the one built at line 199.
              if (shipType.contains("_Y"))
              {
                shipType = Util.replaceString(shipType, "_Y", "(Y");
                shipType += ")";
              }

              // buffer: file, display defaults, race, ship type, bpv, epv
              buf.append(file);
              buf.append("|local:32|White|Black|Blue|Black|false|false|true|true|0");

              buf.append('|');
              buf.append(race);
              buf.append('|');
              buf.append(shipType);
              buf.append('|');
              buf.append(bpv);
              buf.append('|');
              buf.append(epv);

              // create
              def = new GamePieceDefinition(
                this,
                race + " - " + shipType,
                "gub.plugins.game.sfb_campaign.gp.UnitGamePiece",
                race + "/" + shipType,
                file,
                buf.toString());
            }

            // add and make sure it's in order
            if (!defs.contains(def))
            {
              // make sure it's in order
              int
                compare,
                z;

              // Inserts before the first existing piece that sorts after the new one. A new fleet
              // is compared by race name alone. "Fed/CA".compareTo("Fed") > 0, so the fleet lands
              // before every "Fed/..." piece. An existing fleet is also compared by its race, so a
              // new "Fed/CA" sorts after "Fed/Fleet".
              for (z = 0; z < defs.size(); z ++)
              {
                compare = defs.get(z).getTotalBreakdown().compareTo(def.getTotalBreakdown());

                // if shipType = /Fleet, then compare against race name
                if (def.getBreakdownPart(1).equals("Fleet"))
                  compare = defs.get(z).getTotalBreakdown().compareTo(def.getBreakdownPart(0));
                else
                {
                  // if existing piece is a Fleet, then compare existing against new piece
                  if (defs.get(z).getBreakdownPart(1).equals("Fleet"))
                    compare = defs.get(z).getBreakdownPart(0).compareTo(def.getTotalBreakdown());
                }

                // if compare > 0, then add at this z index
                if (compare > 0)
                {
                  defs.add(z, def);
                  break;
                }
              }

              // check
              if (z >= defs.size())
                defs.add(def);
            }
          }
          catch (Throwable t) { t.printStackTrace(); }
        }
      }
    }

    // now add in missing fleets before the first piece of each race
    int
      i;

    // Inserting at i moves that race's first piece to i+1, so the fleet comes first. The race is
    // now recorded, so later pieces of that race add no further fleet.
    for (i = 0; i < defs.size(); i ++)
    {
      String
        race = defs.get(i).getBreakdownPart(0);

      if (!fleetsCreated.contains(race))
      {
        GamePieceDefinition
          def = new GamePieceDefinition(
            this,
            race + " Fleet",
            "gub.plugins.game.sfb_campaign.gp.UnitGamePiece",
            race + "/" + "Fleet",
            race + "/" + "Fleet" + ".gif",
            getFleetString(race));

        // add race
        fleetsCreated.add(race);

        defs.add(i, def);
      }
    }

    // create resultants
    GamePieceDefinition[]
      pcs = new GamePieceDefinition[defs.size()];

    // create
    pcs = defs.toArray(pcs);
    return pcs;
  }

  /**
   * Fleet descriptor in the same layout as ship pieces, with bpv and epv both 0.
   */
  protected static String getFleetString(String race)
  {
    // buffer: file, display defaults, race, ship type, bpv, epv
    StringBuffer
      buf = new StringBuffer("||");

    buf.append(race);
    buf.append('/');
    buf.append("Fleet");
    buf.append(".gif");
    buf.append("|local:32|White|Black|Blue|Black|false|false|true|true|0");

    buf.append('|');
    buf.append(race);
    buf.append('|');
    buf.append("Fleet");
    buf.append('|');
    buf.append(0);
    buf.append('|');
    buf.append(0);

    return buf.toString();
  }

  /**
   * Adds the unit columns to the internal columns.
   */
  protected void getInternalColumns(ColumnDescriptionList list)
  {
    super.getInternalColumns(list);

    // add these columns
    list.addColumn(new ColumnDescription("bpv", "BPV", Integer.class));
    list.addColumn(new ColumnDescription("epv", "EPV", Integer.class));
    list.addColumn(new ColumnDescription("unit_type", "Unit Type", String.class, true));
    list.addColumn(new ColumnDescription("race", "Race", String.class, true));
    list.addColumn(new ColumnDescription("condition", "Condition", Integer.class, true, true));
    list.addColumn(new ColumnDescription("status", "Status", String.class, true, true));
    list.addColumn(new ColumnDescription("crew", "Crew", String.class, true, true));
    list.addColumn(new ColumnDescription("refit", "Refit", String.class, false, true));
    list.addColumn(new ColumnDescription("fighters_pfs", "Fighters/PFs", String.class, false, true));
    list.addColumn(new ColumnDescription("max_speed", "Max Speed", Integer.class, false, true));
    list.addColumn(new ColumnDescription("player", "Player", String.class, true));
    list.addColumn(new ColumnDescription("visible_to", "Visible To", String.class));
  }

  public Vector getGamePieceDefBreakdown()
  {
    Vector
      vec = super.getGamePieceDefBreakdown();

    vec.addElement("Race");
    vec.addElement("Ship Type");

    return vec;
  }

  /**
   * Allows for player assignment.
   */
  public Vector getMassiveAddFields()
  {
    Vector
      vec = super.getMassiveAddFields();

    vec.addElement("refit");
    vec.addElement("bpv");
    vec.addElement("player");

    return vec;
  }

  /**
   * Adds the piece types whose breakdown ends with <kbd>/Fleet</kbd>
   * to the stack types.
   */
  public List getMassiveAddStackTypes()
  {
    List
      list = super.getMassiveAddStackTypes();
    GamePlugin.GamePieceDefinition[]
      types = getGamePieceDefs();
    String
      strFleetDesig = "/Fleet";

    for (int i = 0; i < types.length; i ++)
    {
      // Fleet pieces are found by their breakdown ending, race + "/Fleet", which every fleet
      // definition in this class uses.
      if (types[i].getTotalBreakdown().endsWith(strFleetDesig))
        list.add(types[i]);
    }

    return list;
  }

  /**
   * Returns the stack type name for this particular game, used
   * for labeling dialog titles.
   */
  public String getMassiveAddStackTypeName()
  { return "Fleet"; }

  /**
   * Returns the name of the game piece class used to create new pieces.
   */
  public String getMassiveAddClass()
  { return "gub.plugins.game.sfb_campaign.gp.UnitGamePiece"; }

  /**
   * The first call only creates the dialog, and returns early if no game frame exists yet. Later
   * calls re-show the existing dialog and point it at the board's pending add location, if there
   * is one.
   */
  public void selectPiece(Frame parent)
  {
    GameFrame
      gf = GUB.getGUB().getUI().getGameFrame(this);

    if (selectorDlg != null)
    {
      selectorDlg.setVisible(true);

      if ((getGameBoard().getAddPieceLocation() != null))
        selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
    }
    else
    {
      if (gf == null)
        return;

      GameController
        gc = gf.getGamePanel().getGameController();

      // create
      selectorDlg = new GamePieceSelectorDlg(parent, gc, false, true);
    }
  }

  /**
   * Returns whether pieces are limited to the library; defaults to <kbd>true</kbd>.
   */
  public static boolean isLimitedToLibrary()
  { return GUB.getUserInfoPropBoolean("SFBCampaign.limitToLibrary", true); }

  public static void setLimitedToLibrary(boolean b)
  { GUB.setUserInfoProp("SFBCampaign.limitToLibrary", b); }
}
