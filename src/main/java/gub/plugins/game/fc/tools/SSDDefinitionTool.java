/*
 * A Swing editor for building a ship definition on top of a scanned SSD image. The user loads an
 * image or an existing definition, clicks inside bordered boxes to add grids of SSD boxes, edits,
 * selects, moves, copies or deletes them, and saves the definition, optionally rescaled. Every
 * menu item and button sends its action-command string to actionPerformed, while mouse events on
 * the image component go to MouseClicked. MouseClicked divides screen coordinates by
 * sizeMultiplier to get image coordinates and then finds box edges through the Pixelator pixel
 * lookup. The frame, the image component and the mouse handler all share def, the mode flags, the
 * grid gap and the undo stack. Mouse editing stays inert until an image has been loaded and the
 * lookup built. main also offers command-line conversion and summary modes.
 */
package gub.plugins.game.fc.tools;

import gub.GUB;
import gub.GUBUI;
import gub.Util;
import gub.exceptions.SaveFailedException;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.ShipDefinition;
import gub.plugins.game.fc.StackSummaryTableModel;
import gub.plugins.game.sfb.tools.GridSettingsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pd.pfranz.ui.Base64EncodedImage;
import pd.pfranz.ui.HashTableModel;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.StreamUtil;

/**
 * The frame listens to its own menus and buttons and to row selection in the box-summary table, so
 * all commands funnel through actionPerformed and valueChanged.
 */
public class SSDDefinitionTool extends JFrame implements ActionListener, ListSelectionListener {
    /**
     * File command strings, matched with equals in actionPerformed.
     */
    public static final String ACTION_LOAD_IMAGE        = "LI";
    public static final String ACTION_LOAD_SHIP         = "LS";
    public static final String ACTION_SAVE_SHIP         = "SOS";
    public static final String ACTION_SAVE_SCALED_SHIP  = "SOS_SCALED";
    public static final String ACTION_EXIT              = "EXIT";
    public static final String ACTION_SELECT_PROPS      = "SELECT_PROPS";

    /**
     * Mode commands; each handler sets the three mode flags together and checks only its own item
     * in the modes group.
     */
    public static final String ACTION_ALIGNMENT_MODE    = "ACTION_ALIGNMENT_MODE";
    public static final String ACTION_AUTO_INC_MODE     = "ACTION_AUTO_INC_MODE";
    public static final String ACTION_NORMAL_MODE       = "ACTION_NORMAL_MODE";
    public static final String ACTION_OVERLAY_MODE      = "ACTION_OVERLAY_MODE";
    public static final String ACTION_OVERLAY_AUTO_INC_MODE = "ACTION_OVERLAY_AUTO_INC_MODE";

    public static final String ACTION_SELECT_ALL        = "ACTION_SELECT_ALL";
    public static final String ACTION_UNSELECT_ALL      = "ACTION_UNSELECT_ALL";
    public static final String ACTION_UNDO_LAST_ADD     = "ACTION_UNDO_LAST_ADD";
    public static final String ACTION_DELETE            = "ACTION_DELETE";
    public static final String ACTION_COPY              = "ACTION_COPY";
    public static final String ACTION_PASTE             = "ACTION_PASTE";
    public static final String ACTION_EDIT              = "ACTION_EDIT";
    public static final String ACTION_PANEL_GROUPS      = "ACTION_PANEL_GROUPS";
    /**
     * Used as a prefix: the scale items append a signed integer suffix, so this command is matched
     * with startsWith rather than equals.
     */
    public static final String ACTION_SCALE	            = "ACTION_SCALE";
    public static final String ACTION_SET_GRID          = "ACTION_SET_GRID";
    public static final String ACTION_SHOW_SUMMARY      = "ACTION_SHOW_SUMMARY";
    public static final String ACTION_SUMMARY_REFRESH   = "ACTION_SUMMARY_REFRESH";

    /**
     * Nudge commands move by 1 or 16 image pixels and only act while selection (alignment) mode is
     * on.
     */
    public static final String ACTION_LEFT_ONE          = "ACTION_LEFT_ONE";
    public static final String ACTION_RIGHT_ONE         = "ACTION_RIGHT_ONE";
    public static final String ACTION_UP_ONE            = "ACTION_UP_ONE";
    public static final String ACTION_DOWN_ONE          = "ACTION_DOWN_ONE";
    public static final String ACTION_LEFT_16           = "ACTION_LEFT_16";
    public static final String ACTION_RIGHT_16          = "ACTION_RIGHT_16";
    public static final String ACTION_UP_16             = "ACTION_UP_16";
    public static final String ACTION_DOWN_16           = "ACTION_DOWN_16";

    /**
     * Largest per-channel difference, on the 0 to 255 scale, for a pixel to count as black; with
     * 20, (15,18,20) is black but (25,0,0) is not.
     */
    public static final int    TOLERANCE                = 20;

    /**
     * File last loaded or successfully saved; used as the dialog default and shown in the title.
     */
    File             loadedDef;
    /**
     * Definition being edited; its SSD object is the same one the image component paints.
     */
    ShipDefinition   def = new ShipDefinition(true, false);
    JTable           propTable;
    SSDImage         ssdImage;
    /**
     * Only alive while pixels are being grabbed during a load; reset to null right after.
     */
    PixelGrabber     pg;
    /**
     * Colour lookup over the loaded image; while null, mouse clicks neither add nor select boxes.
     */
    Pixelator        lookup;
    /**
     * Row-major RGB array filled by the grabber and shared by reference with lookup.
     */
    int[]            pixels;
    JTabbedPane      tab;
    JScrollPane      scroller;
    JLabel           mouseLocation;
    JPanel           summaryPanel;
    JTable           summaryTable;
    JPanel           ssdPanel;
    JMenuItem        summaryMenu;
    /**
     * Chooses between System.exit and dispose on close, and whether the menu bar replaces the
     * host's bar.
     */
    boolean          startedFromMain;
    /**
     * When set, new boxes are placed at the click using the grid size instead of detecting the
     * bordered box in the image.
     */
    boolean          overlayMode;
    /**
     * Selection mode: mouse drags select boxes, and the move, copy, paste, delete and edit
     * commands are enabled.
     */
    boolean          alignmentMode;
    /**
     * Template mode: after the first add, clicks reuse lastBox with an advanced designator instead
     * of opening a dialog.
     */
    boolean          autoIncrement;
    /**
     * While true, addBoxes warns when the detected box size differs from the grid; it is cleared
     * for good once the user changes the grid settings.
     */
    boolean          checkSize    = true;
    /**
     * Host menu bar replaced by this tool's bar, restored on close.
     */
    JMenuBar         savedMenuBar;
    WindowListener   monitorFrame;
    /**
     * Undo stack of AddBoxes records, newest last; reset whenever a new image or ship is loaded.
     */
    Vector           adds         = new Vector();
    /**
     * Boxes from the last copy, pasted back with zero offset.
     */
    SSD.Box []       clipboard;
    /**
     * Parameters of the most recent add, replayed in template mode.
     */
    BoxTypeParams    lastBox      = new BoxTypeParams();
    /**
     * Display scale: screen pixel = image pixel times this. Mouse coordinates are divided by it
     * and repaint areas are multiplied by it.
     */
    double           sizeMultiplier = 1.0;
    ArrayList        scales         = new ArrayList(); // Menu Items
    ArrayList        modes          = new ArrayList(); // Menu Items

    /**
     * Gap between neighbouring boxes in image pixels, shared by grid settings and box placement;
     * distinct from the per-add search offsets passed to addBoxes.
     */
    int              offsetX        = 0, offsetY = 0;

	/**
	 * One add operation: top-left corner in image coordinates plus grid counts, which is what
	 * SSD.removeBoxes needs to undo it.
	 */
	static class AddBoxes {
    	public int x, y, numX, numY;

    	public AddBoxes(int x, int y, int numX, int numY ) {
    	  this.x = x;
    	  this.y = y;
    	  this.numX = numX;
    	  this.numY = numY;
    	}
    }

	/**
	 * Mirrors the summary table onto the SSD. The old selection is cleared first, so only the
	 * boxes of the chosen row are highlighted; with no row selected (index -1), nothing stays
	 * selected.
	 */
	public void valueChanged( ListSelectionEvent lse ) {
	  def.getSSD().clearSelectedBoxList();
	  if( summaryTable.getSelectedRow()>=0 ) {
  	    def.getSSD().select( ((StackSummaryTableModel)summaryTable.getModel()).getRow( summaryTable.getSelectedRow() ));
      }
	  ssdImage.repaint();
	}

  /**
   * initWindow runs before initMenu because the menu code installs its bar on a frame whose fields
   * the window code has already created.
   */
  public SSDDefinitionTool( boolean startedFromMain ) {
	this.startedFromMain = startedFromMain;
    initWindow();
    initMenu();
  }

  /**
   * Builds the "Ship" tab, which holds the scrolling image and a status line, and the "Properties"
   * tab, which is bound to def's property map. The summary panel is built here but only attached
   * by Show Box Summary. Closing is set to do nothing so that SSDDefToolFrameMonitor can ask for
   * confirmation first.
   */
  protected void initWindow() {
    JPanel panel;
    JPanel shipPanel;
    panel = shipPanel = new JPanel();
    ssdPanel = shipPanel;
    setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
    setTitle( "Fed Commander Definition Tool" );

    // The component starts without an image, which skips its sizing and pack, and shares def's
    // SSD.
    ssdImage = new SSDImage( null, def.getSSD() );
    scroller = new JScrollPane( ssdImage );
    tab = new JTabbedPane();
    panel.setLayout( new BorderLayout() );
    panel.add( scroller, BorderLayout.CENTER );
    mouseLocation = new JLabel( "Mouse : (-1,-1) Color: " );
    panel.add( mouseLocation, BorderLayout.SOUTH );

    // Summary panel
    JButton btn;
    summaryPanel = new JPanel();
    summaryPanel.setLayout( new BorderLayout() );
    btn = new JButton( "Refresh" );
    btn.setActionCommand( ACTION_SUMMARY_REFRESH );
    btn.addActionListener( this );
    summaryPanel.add( btn, BorderLayout.NORTH );
    // Selections in this table reach valueChanged through the listener registered below.
    summaryTable = new JTable( new StackSummaryTableModel() );
    JScrollPane scroll = new JScrollPane( summaryTable );
    summaryPanel.add( scroll, BorderLayout.CENTER );
    summaryTable.setPreferredScrollableViewportSize( summaryTable.getPreferredSize() );
	summaryTable.getSelectionModel().addListSelectionListener( this );

    // A single handler serves both press/release and motion events, so the drag anchor it keeps is
    // seen by both.
    MouseClicked listener = new MouseClicked();
    ssdImage.addMouseListener( listener );
    ssdImage.addMouseMotionListener( listener );
    getContentPane().setLayout( new BorderLayout() );
    getContentPane().add( tab, BorderLayout.CENTER );
    tab.addTab( "Ship", panel );

    // The model wraps def's property map; it is rebound after each ship load.
    propTable = new JTable( new HashTableModel( def.getProperties(), "Property", "Value" ) );
    propTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
    panel = new JPanel();
    panel.setLayout( new BorderLayout() );
    panel.add( new JScrollPane( propTable ), BorderLayout.CENTER );
    tab.addTab( "Properties", panel );

    monitorFrame = new SSDDefToolFrameMonitor();
    addWindowListener( monitorFrame );

    // Any failure to load the window icon is swallowed so the tool still opens.
    try { Image img = Util.loadImage( "data/sfbol/icons/shipdeficon.gif", true).getImage();
          setIconImage( img ); } catch (Throwable e ) { }
  }

  /**
   * Builds File, Edit (with a nested Move menu) and Tool menus. Scale and mode items are check-box
   * items collected in scales and modes, where setCheckBoxMenuGroup makes them behave as radio
   * groups.
   */
  protected void initMenu() {
    JMenuBar menuBar;
    JMenu    menu, editMenu;
    JMenuItem mi;

    menuBar = new JMenuBar();
    // Platform shortcut modifier, for example Command on macOS and Ctrl elsewhere.
    int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    menu = new JMenu( "File" );
    menu.setMnemonic( 'F' );
    menuBar.add( menu );

    mi = new JMenuItem( "Load Image" );
    mi.setMnemonic( 'I' );
    mi.setActionCommand( ACTION_LOAD_IMAGE );
    mi.addActionListener( this );
    // The File shortcuts use the three-argument KeyStroke with onKeyRelease true, so they fire on
    // key release; the Edit shortcuts fire on press.
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_I, mask, true) );
    menu.add( mi );

    mi = new JMenuItem( "Load Ship Definition" );
    mi.setMnemonic( 'L' );
    mi.setActionCommand( ACTION_LOAD_SHIP );
    mi.addActionListener( this );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_O, mask, true) );
    menu.add( mi );

    mi = new JMenuItem( "Save Ship Definition" );
    mi.setMnemonic( 'S' );
    mi.setActionCommand( ACTION_SAVE_SHIP );
    mi.addActionListener( this );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_S, mask, true) );
    menu.add( mi );

    mi = new JMenuItem( "Save Scaled Ship Definition" );
    mi.setMnemonic( 'S' );
    mi.setActionCommand( ACTION_SAVE_SCALED_SHIP );
    mi.addActionListener( this );
    menu.add( mi );

    mi = new JMenuItem( "Close" );
    mi.setMnemonic( 'X' );
    mi.setActionCommand( ACTION_EXIT );
    mi.addActionListener( this );
    // The close shortcut follows the platform: Cmd+W on macOS, Ctrl+X elsewhere.
    if( Util.isRunningOnMac() ) {
      mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_W, mask, true) );
    } else {
      mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_X, mask, true) );
    }
    menu.add( mi );


    menu = new JMenu( "Edit" );
    menu.setMnemonic( 'E' );
    menuBar.add( menu );

    mi = new JMenuItem( "Undo Last Add" );
    mi.setActionCommand( ACTION_UNDO_LAST_ADD );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask ) );
    mi.addActionListener( this );
    menu.add( mi );
    menu.add( new JSeparator() );


    mi = new JMenuItem( "Copy" );
    mi.setMnemonic( 'C' );
    mi.setActionCommand( ACTION_COPY );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_C, mask ) );
    mi.addActionListener( this );
    menu.add( mi );

    mi = new JMenuItem( "Paste" );
    mi.setMnemonic( 'P' );
    mi.setActionCommand( ACTION_PASTE );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_V, mask ) );
    mi.addActionListener( this );
    menu.add( mi );

    mi = new JMenuItem( "Delete" );
    mi.setMnemonic( 'D' );
    mi.setActionCommand( ACTION_DELETE );
    // Delete needs no modifier; the handler still asks for confirmation.
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0 ) );
    mi.addActionListener( this );
    menu.add( mi );
    menu.add( new JSeparator() );

    mi = new JMenuItem( "Select All" );
    mi.setMnemonic( 'S' );
    mi.setActionCommand( ACTION_SELECT_ALL );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_A, mask ) );
    mi.addActionListener( this );
    menu.add( mi );

    mi = new JMenuItem( "Un-select" );
    mi.setActionCommand( ACTION_UNSELECT_ALL );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_U, mask ) );
    mi.addActionListener( this );
    menu.add( mi );
    menu.add( new JSeparator() );

    mi = new JMenuItem( "Edit Box" );
    mi.setMnemonic( 'E' );
    mi.setActionCommand( ACTION_EDIT );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_E, mask ) );
    mi.addActionListener( this );
    menu.add( mi );
    menu.add( new JSeparator() );

    // Movement
    editMenu = menu;
    // Shift+arrow nudges by one pixel and Alt+arrow by sixteen.
    menu = new JMenu( "Move" );
    menu.setMnemonic( 'M' );

    editMenu.add( menu );

    mi = new JMenuItem( "Left One" );
    mi.setMnemonic( 'L' );
    mi.setActionCommand( ACTION_LEFT_ONE );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_MASK));
    mi.addActionListener( this );
    menu.add( mi );

    mi = new JMenuItem( "Right One" );
    mi.setMnemonic( 'R' );
    mi.setActionCommand( ACTION_RIGHT_ONE );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_MASK));
    mi.addActionListener( this );
    menu.add( mi );

    mi = new JMenuItem( "Up One" );
    mi.setMnemonic( 'U' );
    mi.setActionCommand( ACTION_UP_ONE );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_MASK));
    mi.addActionListener( this );
    menu.add( mi );

    mi = new JMenuItem( "Down One" );
    mi.setMnemonic( 'D' );
    mi.setActionCommand( ACTION_DOWN_ONE );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_MASK));
    mi.addActionListener( this );
    menu.add( mi );

    mi = new JMenuItem( "Left 16" );
    mi.setActionCommand( ACTION_LEFT_16 );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK));
    mi.addActionListener( this );
    menu.add( mi );

    mi = new JMenuItem( "Right 16" );
    mi.setActionCommand( ACTION_RIGHT_16 );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK));
    mi.addActionListener( this );
    menu.add( mi );

    mi = new JMenuItem( "Up 16" );
    mi.setActionCommand( ACTION_UP_16 );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.ALT_MASK));
    mi.addActionListener( this );
    menu.add( mi );

    mi = new JMenuItem( "Down 16" );
    mi.setActionCommand( ACTION_DOWN_16 );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.ALT_MASK));
    mi.addActionListener( this );
    menu.add( mi );



    menu = new JMenu( "Tool" );
    menu.setMnemonic( 'T' );
    menuBar.add( menu );


    // Scale
    JMenu menuScale = new JMenu("Scale");
    menuScale.setMnemonic('S');
    menu.add(menuScale);

    mi = new JCheckBoxMenuItem( "1:4" );
    mi.setActionCommand( ACTION_SCALE +"-4" );
    mi.addActionListener(this);
    menuScale.add( mi );
    scales.add( mi );

    mi = new JCheckBoxMenuItem( "1:3" );
    mi.setActionCommand( ACTION_SCALE + "-3" );
    mi.addActionListener(this);
    menuScale.add( mi );
    scales.add( mi );

    mi = new JCheckBoxMenuItem( "1:2" );
    mi.setActionCommand( ACTION_SCALE + "-2" );
    mi.addActionListener(this);
    menuScale.add( mi );
    scales.add( mi );

    mi = new JCheckBoxMenuItem( "2:3" );
    // "2:3" and "3:4" carry the suffixes -1 and 0, not their ratios.
    mi.setActionCommand( ACTION_SCALE + "-1" );
    mi.addActionListener(this);
    menuScale.add( mi );
    scales.add( mi );

    mi = new JCheckBoxMenuItem( "3:4" );
    mi.setActionCommand( ACTION_SCALE + "0" );
    mi.addActionListener(this);
    menuScale.add( mi );
    scales.add( mi );

    // Checked at start to match the initial sizeMultiplier of 1.0.
    mi = new JCheckBoxMenuItem( "1:1" );
    mi.setMnemonic('1');
    mi.setActionCommand( ACTION_SCALE + "1" );
    ((JCheckBoxMenuItem)mi).setState(true);
    mi.addActionListener(this);
    menuScale.add( mi );
    scales.add( mi );

    mi = new JCheckBoxMenuItem( "2:1" );
    mi.setMnemonic('2');
    mi.setActionCommand( ACTION_SCALE + "2" );
    mi.addActionListener(this);
    menuScale.add( mi );
    scales.add( mi );


    mi = new JCheckBoxMenuItem( "4:1" );
    mi.setMnemonic('4');
    mi.setActionCommand( ACTION_SCALE + "4" );
    mi.addActionListener(this);
    menuScale.add( mi );
    scales.add( mi );

    mi = new JMenuItem( "Specify Panel Groups" );
    mi.setMnemonic( 'P' );
    mi.setActionCommand( ACTION_PANEL_GROUPS );
    mi.addActionListener( this );
    menu.add( mi );

    mi = new JMenuItem( "Set Grid Size" );
    mi.setMnemonic( 'G' );
    mi.setActionCommand( ACTION_SET_GRID );
    mi.addActionListener( this );
    menu.add( mi );

    mi = new JMenuItem( "Show Box Summary" );
    mi.setActionCommand( ACTION_SHOW_SUMMARY );
    mi.addActionListener( this );
    menu.add( mi );
    // Kept so its text can switch between Show and Hide; that text is the only record of whether
    // the summary panel is attached.
    summaryMenu = mi;
    menu.add( new JSeparator() );

    // Normal mode is checked at start, matching all three mode flags being false.
    mi = new JCheckBoxMenuItem( "Normal Mode" );
    mi.setMnemonic( 'M' );
    mi.setActionCommand( ACTION_NORMAL_MODE );
    ((JCheckBoxMenuItem) mi).setState( true );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_L, mask ) );
    mi.addActionListener( this );
    menu.add( mi );
    modes.add( mi );

    mi = new JCheckBoxMenuItem( "Selection Mode" );
    mi.setMnemonic( 'M' );
    mi.setActionCommand( ACTION_ALIGNMENT_MODE );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_M, mask ) );
    mi.addActionListener( this );
    menu.add( mi );
    modes.add( mi );

    mi = new JCheckBoxMenuItem( "Template Mode" );
    mi.setMnemonic( 'M' );
    mi.setActionCommand( ACTION_AUTO_INC_MODE );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, mask ) );
    mi.addActionListener( this );
    menu.add( mi );
    modes.add( mi );

    mi = new JCheckBoxMenuItem( "Overlay Mode" );
    mi.setMnemonic( 'O' );
    mi.setActionCommand( ACTION_OVERLAY_MODE );
    mi.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, mask ) );
    mi.addActionListener( this );
    menu.add( mi );
    modes.add( mi );

    mi = new JCheckBoxMenuItem( "Overlay Mode - Auto Enc" );
    mi.setMnemonic( 'O' );
    mi.setActionCommand( ACTION_OVERLAY_AUTO_INC_MODE );
    mi.addActionListener( this );
    menu.add( mi );
    modes.add( mi );

    // When launched inside the host application and the host uses a shared menu bar, this tool's
    // bar is swapped into the host and the old bar is saved for restoring.
    if( !startedFromMain && GUBUI.globalMenu() ) {
      savedMenuBar = GUB.getGUB().getUI().getJMenuBar();
      GUB.getGUB().getUI().setJMenuBar( menuBar );
    } else
      setJMenuBar( menuBar );
  }

  /**
   * Drops references when the window closes; both close paths call it just before dispose.
   * ssdImage.nullify also nullifies def's SSD, so nothing may use def afterwards.
   */
  public void nullify() {
	  if( ssdImage!=null )
		  ssdImage.nullify();
	  loadedDef = null;
	  def = null;
	  propTable = null;
	  ssdImage = null;
	  pg = null;
	  lookup = null;
	  pixels = null;
	  tab = null;
	  scroller = null;
	  mouseLocation = null;
	  savedMenuBar = null;
	  monitorFrame = null;
  }

  /**
   * Hook run after a ship loads; it does nothing in this class.
   */
  protected void updatePanels() {
  }

  /**
   * Puts the full path of the current definition file in the title.
   */
  protected void updateTitle() {
    if( loadedDef!=null )
      setTitle( "Fed Commander Definition Tool ("+loadedDef.getPath()+")" );
    else
      setTitle( "Fed Commander Definition Tool" );
  }

  /**
   * Radio behaviour: checks the item that is the same object as selected and unchecks all the
   * others; if selected is not in the group, every item ends up unchecked. Every element must be a
   * JCheckBoxMenuItem.
   */
  static void setCheckBoxMenuGroup( Object selected, List group ) {
	  for( int i=0; i<group.size(); i++ ) {
		  JCheckBoxMenuItem scale = (JCheckBoxMenuItem)group.get(i);
		  scale.setState( scale==selected );
	  }
  }


  /**
   * Dispatches on the action-command string through one if/else chain. Scale items are matched by
   * prefix; every other command is matched exactly.
   */
  public void actionPerformed( ActionEvent e ) {
    // Recomputes the stacked summary from the current boxes.
    if( e.getActionCommand().equals( ACTION_SUMMARY_REFRESH ) ) {
      ((StackSummaryTableModel) summaryTable.getModel()).setStackedSummary((SSD.StackedSystemBoxSummary[]) def.getSSD().createBoxSummary(SSD.STACK_SUMMARY));
    } else if( e.getActionCommand().equals( ACTION_SHOW_SUMMARY ) ) {
      // The summary panel is attached on the east side of the ship panel or removed; validate
      // re-lays out the panel immediately.
      if( summaryMenu.getText().equals("Hide Box Summary"))
    	{ summaryMenu.setText("Show Box Summary"); ssdPanel.remove( summaryPanel ); ssdPanel.validate(); }
      else {
    	summaryMenu.setText("Hide Box Summary");
        ((StackSummaryTableModel) summaryTable.getModel()).setStackedSummary((SSD.StackedSystemBoxSummary[]) def.getSSD().createBoxSummary(SSD.STACK_SUMMARY));
    	ssdPanel.add( summaryPanel, "East" ); ssdPanel.validate();
      }
    } else if( e.getActionCommand().startsWith(ACTION_SCALE)) {
      try { // Try to get the multiplier
         // Takes the numeric suffix, for example "-2" gives 0.5 and "4" gives 4.0. A parse failure
         // is swallowed and leaves the scale unchanged.
         sizeMultiplier = (double)Integer.parseInt(e.getActionCommand().substring(ACTION_SCALE.length()));
         if(sizeMultiplier<=-4) sizeMultiplier = 0.25;
         else if(sizeMultiplier<=-3) sizeMultiplier = 0.333;
         else if(sizeMultiplier<=-2) sizeMultiplier = 0.5;
         else if(sizeMultiplier<=-1) sizeMultiplier = 0.667;
         else if(sizeMultiplier<=0) sizeMultiplier = 0.75;

         // Sizes are compared before and after resizing so the frame is packed only when the image
         // shrank in some dimension; growth is absorbed by the scroll pane.
         Dimension dim = ssdImage.getSize();
         ssdImage.resize();
         ssdImage.repaint();
         Dimension imgDim = ssdImage.getSize();
         if( imgDim.getHeight() < dim.getHeight() ||
             imgDim.getWidth() < dim.getWidth() )
         {
           pack();
         }
         // Stored in the definition so a later load can restore the scale and recheck the matching
         // menu item.
         def.setProperty( "scaling", sizeMultiplier+"");

         // Checks the chosen scale item, unchecking the others.
         setCheckBoxMenuGroup( e.getSource(), scales );

      } catch ( Throwable ex ) {}
    } else if( e.getActionCommand().equals( ACTION_LOAD_IMAGE ) ) {
      // The start directory is remembered under a user-info key and falls back to the SFB library
      // directory.
      JFileChooser     fileDlg = new JFileChooser( new File(".").getPath() );
      ExtensionFilter  ef = new ExtensionFilter( new String [] { "gif", "jpg" }, "Graphic Image" );
      fileDlg.setFileFilter( ef );
      fileDlg.setSelectedFile( new File( GUB.getUserInfoProp( "FC_SSDDefinionTool.imageDir",
                                                              GUB.getLibraryDir( "SFB" )) + "/." ) );
      fileDlg.setDialogTitle( "Select image file" );
      if( fileDlg.showOpenDialog( scroller ) == JFileChooser.APPROVE_OPTION) {
        if( fileDlg.getSelectedFile().exists() ) {
          ImageIcon img = new ImageIcon( fileDlg.getSelectedFile().getPath() );
          GUB.setUserInfoProp( "FC_SSDDefinionTool.imageDir", fileDlg.getSelectedFile().getParent() );
          try {
            // The image is embedded in the definition as a Base64 image, and the displayed icon is
            // rebuilt from that encoded copy. If encoding throws, the icon read straight from the
            // file is shown and def's embedded image is left as it was.
            Base64EncodedImage encodedImage = new Base64EncodedImage( fileDlg.getSelectedFile().getPath(), false );
            def.setEncodedImage( encodedImage );
            if( img.getImage()!=null )
            	img.getImage().flush();

            img = new ImageIcon( encodedImage.getImage() );
          } catch ( Throwable f ) {
            f.printStackTrace();
          }
          ssdImage.setImage( img );
          // The "none" image filename tells the load path that the image is embedded rather than
          // named.
          def.getSSD().setImageFilename( "none" );
          // Earlier adds are no longer undoable after a new image.
          adds = new Vector();

          // With scansize equal to the width, pixel (x,y) lands at index y*width+x, which is the
          // layout Pixelator reads.
          pixels = new int[img.getIconWidth() * img.getIconHeight()];
          pg = new PixelGrabber( img.getImage(), 0, 0, img.getIconWidth(),
                                 img.getIconHeight(), pixels, 0, img.getIconWidth() );

          // Load a new image - dispose of old resources
  	      if( lookup!=null ) { lookup.nullify(); lookup = null; }
          // The lookup is created before the grab but holds the same array, so it sees the pixels
          // once grabPixels fills them.
          lookup = new Pixelator( pixels, img.getIconWidth(), img.getIconHeight() );

          try {
              // grabPixels blocks until the pixels are delivered or the thread is interrupted.
              pg.grabPixels();
          } catch ( InterruptedException ex ) {
              System.out.println( "Pixel grab interrupted for some reason." );
          }
          pg = null;
        }
      }
    } else if( e.getActionCommand().equals( ACTION_LOAD_SHIP ) ) {
      JFileChooser     fileDlg = new JFileChooser( new File(".").getPath() );
      ExtensionFilter  ef = new ExtensionFilter( "def", "Ship Definition" );
      fileDlg.setFileFilter( ef );
      fileDlg.setDialogTitle( "Select ship definition file" );
      if( loadedDef!=null ) {
        fileDlg.setSelectedFile( loadedDef );
      } else
        fileDlg.setSelectedFile( new File( GUB.getUserInfoProp( "FC_SSDDefinionTool.definitionDir",
                                                              GUB.getLibraryDir( "SFB" )) + "/." ) );
      if( fileDlg.showOpenDialog( scroller ) == JFileChooser.APPROVE_OPTION ) {
        File file = fileDlg.getSelectedFile();
        GUB.setUserInfoProp( "FC_SSDDefinionTool.definitionDir", file.getParent() );
        loadedDef = file;
        // loadedDef, the title and the undo history change before the load is attempted, so they
        // stay changed even if loading fails.
        adds = new Vector();
        updateTitle();
        try {
          def.loadDefinition( file.getName(), file.getParent(), false );
          ssdImage.setSSD( def.getSSD() );

          // The scaling property defaults to "1.0". It is mapped back to a menu suffix: 0.25 gives
          // -4, 0.333 gives -3, anything else at or below 0.5 gives -2, and other values stay as
          // they are. So 0.667 or 0.75 match no item and leave every scale item unchecked.
          String scaling = def.getProperty("scaling", "1.0").trim();
          System.out.println("FCTool: scaling = "+scaling);
          try{ sizeMultiplier = Double.valueOf(scaling);  } catch (Throwable t) { t.printStackTrace(); }
          double mult = sizeMultiplier;
          if(mult==0.25) mult = -4;
          else if(mult==0.333) mult = -3;
          else if(mult<=0.5) mult = -2;

          // Checks only the item whose integer suffix equals the mapped value.
          for(int j=0;j<scales.size();j++) {
        	  JCheckBoxMenuItem ci = (JCheckBoxMenuItem)scales.get(j);
        	  double f = Integer.parseInt( ci.getActionCommand().substring(ACTION_SCALE.length()));
        	  ci.setSelected( f == mult );
          }



          // An image file the ship names loads from the plug-in's data, as the game's SSD tab has it.
          ImageIcon img = null;
          // The embedded image wins; otherwise the named image file is used unless the name is
          // "none". If neither applies, the previous image and lookup stay on screen.
          if( def.getEncodedImage()!=null )
              img = new ImageIcon( def.getEncodedImage().getImage() );
          else if( !"none".equals( def.getSSD().getImageFilename() ) )
              img = def.getImageFileDefinition( true ).getImage( null, false );
          ssdImage.repaint();
          if( img!=null ) {
              // setImage reads the sizeMultiplier just loaded, so the image appears at the saved
              // scale.
              ssdImage.setImage( img );

              pixels = new int[img.getIconWidth() * img.getIconHeight()];
              pg = new PixelGrabber( img.getImage(), 0, 0, img.getIconWidth(),
                                     img.getIconHeight(), pixels, 0, img.getIconWidth() );

              // Load a new image - dispose of old resources
      	      if( lookup!=null ) { lookup.nullify(); lookup = null; }
              lookup = new Pixelator( pixels, img.getIconWidth(), img.getIconHeight() );

              try {
                  pg.grabPixels();
              } catch ( InterruptedException ex ) {
                  System.out.println( "Pixel grab interrupted for some reason." );
              }
              pg = null;
          }



          ((HashTableModel)propTable.getModel()).setHashTable( def.getProperties() );
          updatePanels();
        } catch ( Throwable t ) {
          t.printStackTrace();
          // Any failure during load is reported with this single dialog.
          JOptionPane.showMessageDialog( scroller, "There was a problem with loading the ship" );
        }
      }
    } else if( e.getActionCommand().equals( ACTION_SAVE_SHIP ) ) {
      JFileChooser     fileDlg = new JFileChooser( new File(".").getPath() );
      ExtensionFilter  ef = new ExtensionFilter( "def", "Ship Definition" );
      fileDlg.setFileFilter( ef );
      fileDlg.setDialogTitle( "Save ship definition file" );
      if( loadedDef!=null )
        fileDlg.setSelectedFile( loadedDef );
      else
        fileDlg.setSelectedFile( new File( GUB.getUserInfoProp( "FC_SSDDefinionTool.definitionDir",
                                                              GUB.getLibraryDir( "SFB" )) + "/." ) );
      if( fileDlg.showSaveDialog( scroller ) == JFileChooser.APPROVE_OPTION ) {
        // Makes sure the chosen file ends in ".def".
        File file = Util.enforceExtension( fileDlg.getSelectedFile(), ".def" );
        try {
          def.saveDefinition( file.getName(), file.getParent() );
          // The remembered file changes only after a successful save.
          loadedDef = file;
        } catch ( SaveFailedException ex ) {
          JOptionPane.showMessageDialog( scroller, "There was a problem with saving the ship" );
        }
      }
    } else if( e.getActionCommand().equals( ACTION_SAVE_SCALED_SHIP ) ) {
        JFileChooser     fileDlg = new JFileChooser( new File(".").getPath() );
        ExtensionFilter  ef = new ExtensionFilter( "def", "Ship Definition" );
        fileDlg.setFileFilter( ef );
        fileDlg.setDialogTitle( "Save ship definition file" );
        if( loadedDef!=null )
          fileDlg.setSelectedFile( loadedDef );
        else
          fileDlg.setSelectedFile( new File( GUB.getUserInfoProp( "FC_SSDDefinionTool.definitionDir",
                                                                GUB.getLibraryDir( "SFB" )) + "/." ) );
        if( fileDlg.showSaveDialog( scroller ) == JFileChooser.APPROVE_OPTION ) {
          File file = Util.enforceExtension( fileDlg.getSelectedFile(), ".def" );
          // The deep copy made through serialization is scaled by the current multiplier on both
          // axes and then saved, so the on-screen definition keeps its original coordinates.
          ShipDefinition scaledDef = (ShipDefinition) StreamUtil.cloneViaSerialization( def );

          scaledDef.scale( sizeMultiplier, sizeMultiplier, (Graphics2D)getGraphics() );
          try {
            scaledDef.saveDefinition( file.getName(), file.getParent() );
            loadedDef = file;
          } catch ( SaveFailedException ex ) {
            JOptionPane.showMessageDialog( scroller, "There was a problem with saving the ship" );
          }
        }
    } else if( e.getActionCommand().equals( ACTION_EXIT ) ) {
        // Same confirmation and shutdown sequence as SSDDefToolFrameMonitor.windowClosing.
        int result = JOptionPane.showConfirmDialog( scroller, "Are you sure you want to exit?", "Confirmation", JOptionPane.OK_CANCEL_OPTION );
        if( result == JOptionPane.OK_OPTION ) {
          Util.saveWindowBounds( this, "FC_SSDDefinitionToolWin" );
          if( startedFromMain ) {
        	System.exit(0);
          } else {
        	if( GUBUI.globalMenu() ) GUB.getGUB().getUI().setJMenuBar( savedMenuBar );
        	removeWindowListener( monitorFrame );
        	nullify();
        	dispose();
          }
        }
    } else if( e.getActionCommand().equals( ACTION_LEFT_ONE ) ) {
      // Passes the delta in image pixels to SSD.increment, and only in selection mode.
      if( alignmentMode ) { // Move one left
         def.getSSD().increment( -1, 0 );
         ssdImage.repaint();
      }
    }  else if( e.getActionCommand().equals( ACTION_SET_GRID ) ) {
        // Lets the user edit the box size and the gap. Any change disables the size-mismatch
        // warning in addBoxes for the rest of the session.
        GridSettingsPanel panel = new GridSettingsPanel();
        panel.setGridX( def.getSSD().getBoxSizeX() );
        panel.setGridY( def.getSSD().getBoxSizeY() );
        panel.setOffsetX( offsetX );
        panel.setOffsetY( offsetY );
        int result = JOptionPane.showConfirmDialog( null, panel, "Grid Settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );
        if( result==JOptionPane.OK_OPTION ) {
          if( offsetX!=panel.getOffsetX() ||
              offsetY!=panel.getOffsetY() ||
              def.getSSD().getBoxSizeX()!=panel.getGridX() ||
              def.getSSD().getBoxSizeY()!=panel.getGridY() )
          {
            checkSize = false;
          }
          offsetX = panel.getOffsetX();
          offsetY = panel.getOffsetY();
          def.getSSD().setBoxSizeX( panel.getGridX() );
          def.getSSD().setBoxSizeY( panel.getGridY() );
        }
      } else if( e.getActionCommand().equals( ACTION_RIGHT_ONE ) ) {
      if( alignmentMode ) { // Move one right
         def.getSSD().increment( 1, 0 );
         ssdImage.repaint();
      }
    } else if( e.getActionCommand().equals( ACTION_UP_ONE ) ) {
      if( alignmentMode ) { // Move one up
         def.getSSD().increment( 0, -1 );
         ssdImage.repaint();
      }
    } else if( e.getActionCommand().equals( ACTION_DOWN_ONE ) ) {
      if( alignmentMode ) { // Move one down
         def.getSSD().increment( 0, 1 );
         ssdImage.repaint();
      }
    } else if( e.getActionCommand().equals( ACTION_LEFT_16 ) ) {
      if( alignmentMode ) { // Move 16 left
         def.getSSD().increment( -16, 0 );
         ssdImage.repaint();
      }
    } else if( e.getActionCommand().equals( ACTION_RIGHT_16 ) ) {
      if( alignmentMode )  { // Move 16 right
        def.getSSD().increment( 16, 0 );
        ssdImage.repaint();
      }
    } else if( e.getActionCommand().equals( ACTION_UP_16 ) ) {
      if( alignmentMode ) { // Move 16 up
         def.getSSD().increment( 0, -16 );
         ssdImage.repaint();
      }
    } else if( e.getActionCommand().equals( ACTION_DOWN_16 ) ) {
      if( alignmentMode ) { // Move 16 down
         def.getSSD().increment( 0, 16 );
         ssdImage.repaint();
      }
    } else if( e.getActionCommand().equals( ACTION_PANEL_GROUPS ) ) {
    	// The panel groups are stored as a string under "pa_panels"; a null result from the dialog
    	// leaves the property unchanged.
    	PanelDefDlg dlg = new PanelDefDlg( this, (String)def.getProperties().get( "pa_panels" ) );
    	if( dlg.getPanelGroups()!=null )
    		def.getProperties().put( "pa_panels", dlg.getPanelGroups() );
	} else if( e.getActionCommand().equals( ACTION_COPY ) ) {
    	// Copy, like the other selection commands, is ignored outside selection mode.
    	if( alignmentMode ) {
    		clipboard = def.getSSD().copySelection();
    	}
    } else if( e.getActionCommand().equals( ACTION_PASTE ) ) {
    	// The current selection is cleared before pasting the clipboard at zero offset.
    	if( alignmentMode && clipboard!=null ) {
    		def.getSSD().unSelectAll();
    		def.getSSD().pasteSelection( clipboard, 0, 0 );
    		ssdImage.repaint();
    	}
    } else if( e.getActionCommand().equals( ACTION_DELETE ) ) {
    	if( alignmentMode ) {
    		// Deletion requires an explicit Yes.
    		int result = JOptionPane.showConfirmDialog( ssdImage, "Are you sure?",
    			"Delete Selection Confirmation", JOptionPane.YES_NO_OPTION );
    		if( result!=JOptionPane.YES_OPTION )
    			return;
    		def.getSSD().removeSelectedBoxes();
    		ssdImage.repaint();
    	}
    } else if( e.getActionCommand().equals( ACTION_EDIT ) ) {
    	if( alignmentMode ) {
    		SSD.Box [] boxes = def.getSSD().getSelectedBoxes();
    		// With no selected boxes the edit dialog is not opened.
    		if( boxes.length==0 ) return;
    		new SSDBoxEditDlg( this, boxes );
    	}
    } else if( e.getActionCommand().equals( ACTION_UNDO_LAST_ADD ) ) {
        // Pops the newest add and removes that grid region. Only clicks that added boxes since the
        // last load are tracked; deletes and pastes cannot be undone here.
        if( adds.size() > 0 ) {
          AddBoxes add = (AddBoxes) adds.elementAt( adds.size() - 1 );
          adds.removeElementAt( adds.size() - 1 );
          def.getSSD().removeBoxes( add.x, add.y, add.numX, add.numY );
          ssdImage.repaint();
        }
    } else if( e.getActionCommand().equals( ACTION_NORMAL_MODE ) ) {
      // Leaving selection mode clears any selection so nothing stays highlighted; the same pattern
      // repeats in the overlay and template handlers.
      boolean orig = alignmentMode;
      autoIncrement = false;
      alignmentMode = false;
      overlayMode = false;
      setCheckBoxMenuGroup( e.getSource(), modes );
      if( orig ) {
        def.getSSD().unSelectAll(); // Just for precaution
        ssdImage.repaint();
      }
    } else if( e.getActionCommand().equals( ACTION_OVERLAY_MODE ) ) {
      boolean orig = alignmentMode;
      autoIncrement = false;
      alignmentMode = false;
      overlayMode = true;
      setCheckBoxMenuGroup( e.getSource(), modes );
      if( orig ) {
        def.getSSD().unSelectAll(); // Just for precaution
        ssdImage.repaint();
      }
    } else if( e.getActionCommand().equals( ACTION_OVERLAY_AUTO_INC_MODE ) ) {
      boolean orig = alignmentMode;
      autoIncrement = true;
      alignmentMode = false;
      overlayMode = true;
      setCheckBoxMenuGroup( e.getSource(), modes );
      if( orig ) {
        def.getSSD().unSelectAll(); // Just for precaution
        ssdImage.repaint();
      }
    } else if( e.getActionCommand().equals( ACTION_AUTO_INC_MODE ) ) {
      boolean orig = alignmentMode;
      autoIncrement = true;
      alignmentMode = false;
      overlayMode = false;
      setCheckBoxMenuGroup( e.getSource(), modes );
      if( orig ) {
        def.getSSD().unSelectAll(); // Just for precaution
        ssdImage.repaint();
      }
    } else if( e.getActionCommand().equals( ACTION_ALIGNMENT_MODE ) ) {
      // Entering selection mode keeps the current selection.
      alignmentMode = true;
      autoIncrement = false;
      overlayMode = false;
      setCheckBoxMenuGroup( e.getSource(), modes );
    } else if( e.getActionCommand().equals( ACTION_SELECT_ALL ) ) {
    	if( alignmentMode ) {
    		def.getSSD().selectAll();
    		ssdImage.repaint();
    	}
    } else if( e.getActionCommand().equals( ACTION_UNSELECT_ALL ) ) {
    	if( alignmentMode ) {
    		def.getSSD().unSelectAll();
    		ssdImage.repaint();
    	}
    }
  }
  /**
   * Two colours match when each of the red, green and blue channels differs by at most tolerance;
   * an exact equals, which also compares alpha, short-circuits. Against black with 20, (20,20,20)
   * matches and (21,0,0) does not.
   */
  public static boolean closeEnough( Color clr1, Color clr2, int tolerance ) {
    if( clr1.equals(clr2) )
      return true;
    int diff;
    diff = Math.abs( clr1.getRed() - clr2.getRed() );
    if( diff>tolerance ) return false;
    diff = Math.abs( clr1.getGreen() - clr2.getGreen() );
    if( diff>tolerance ) return false;
    diff = Math.abs( clr1.getBlue() - clr2.getBlue() );
    if( diff>tolerance ) return false;
    return true;
  }
  /**
   * Mouse handling for the image: a press starts a rubber band in selection mode, motion updates
   * it, and a release either finishes the selection or edits or adds boxes. processing blocks
   * re-entry while a modal dialog opened from a release is showing.
   */
  class MouseClicked extends MouseAdapter implements MouseMotionListener {
    protected boolean processing;
    Point             anchor;

    public void mouseReleased( MouseEvent e ) {
      SSD  ssd   = def.getSSD();
      // Screen to image coordinates; at scale 0.5 a click at (100,50) maps to (200,100).
      int  x     = (int)Math.round(e.getX() / sizeMultiplier);
      int  y     = (int)Math.round(e.getY() / sizeMultiplier);
      SSD.Box box = ssd.findBoxByLocation(x,y);

      // Releases do nothing until an image lookup exists.
      if( !processing && lookup!=null ) {
      // anchor is only set by presses in selection mode, so this branch covers placement and
      // editing in the other modes.
      if( anchor==null && !alignmentMode ) {
        processing = true;
        // A click on an existing box edits that box instead of adding a new one. On delete, only
        // the box's screen area is repainted.
        if( box!=null ) { // Edit Box
          SSD.Box [] boxes = new SSD.Box[1];
          boxes[0] = box;
          SSDBoxEditDlg dlg = new SSDBoxEditDlg( SSDDefinitionTool.this, boxes );
          processing = false;
          if( dlg.wasCancelled() ) return;
          if( dlg.wasDeleted() ) { // Remove the box and repaint its area
            ssd.removeBox( box );
            ssdImage.repaint( (int)Math.round(box.getX()*sizeMultiplier),
							  (int)Math.round(box.getY()*sizeMultiplier),
                              (int)Math.round((ssd.getBoxSizeX()+offsetX)*sizeMultiplier),
                              (int)Math.round((ssd.getBoxSizeY()+offsetY)*sizeMultiplier) );
          }
          return;
        }

        // Clicks on border or line pixels are ignored, because edge detection needs a point inside
        // a box.
        if( closeEnough( Color.black, lookup.getColor(x,y), TOLERANCE ) ) {
          processing = false;
          return;
        } else if( autoIncrement && lastBox.isInitialized() ) {
          lastBox.increment();
          addBoxes( x, y, lastBox.offsetX, lastBox.offsetY, lastBox.numX, lastBox.numY,
                    lastBox.desig, lastBox.firingArc, lastBox.boxType, lastBox.hitOn );
          processing = false;
          return;
        }

        SSDDefinitionDlg dlg = new SSDDefinitionDlg( SSDDefinitionTool.this );
        if( dlg.wasCancelled() ) {
          processing = false;
          return;
        }
        addBoxes( x, y, dlg.getOffsetX(), dlg.getOffsetY(), dlg.getNumX(), dlg.getNumY(),
                  dlg.getDesignator(), dlg.getFiringArc(), dlg.getBoxType(), dlg.getHitTypes() );
        processing = false;
      } else {
        // Finishes the rubber band. Without Ctrl or Shift the old selection is replaced rather
        // than extended.
        updateSelect( e );
        if( (e.getModifiers() & MouseEvent.CTRL_MASK) == 0 &&
            (e.getModifiers() & MouseEvent.SHIFT_MASK) == 0 )
        	{ def.getSSD().unSelectAll(); }

        Rectangle rect = ssdImage.getSelectionRect();
        // Converts the band to image coordinates with truncation; at scale 0.5 the rectangle
        // (10,10,40,20) becomes (20,20,80,40).
        rect.x = (int)(rect.x / sizeMultiplier);
        rect.y = (int)(rect.y / sizeMultiplier);
        rect.width = (int)(rect.width / sizeMultiplier);
        rect.height = (int)(rect.height / sizeMultiplier);

        def.getSSD().select(rect);
        // The band is cleared and the anchor reset so the next release is treated fresh.
        ssdImage.setSelectionRect( null );
        anchor = null;
      };
      }
    }

    /**
     * Detects the bordered box around the click and settles the grid size on first use. It then
     * clamps the start point and adds a numX by numY grid to the SSD. The offsetX and offsetY
     * parameters only shift the rows and columns scanned for the right and bottom edges; the gap
     * between boxes comes from the frame's fields.
     */
    protected void addBoxes( int x, int y, int offsetX, int offsetY, int numX, int numY,
                             String desig, int firingArc, int boxType, int [] hitOn ) {
      int  minX = x, maxX = x;
      int  minY = y, maxY = y;

      int  sizeX = 0, sizeY = 0;
      int  sepX = SSDDefinitionTool.this.offsetX;
      int  sepY = SSDDefinitionTool.this.offsetY;
      SSD  ssd  = def.getSSD();

      // Overlay placement uses the grid size as is, which is zero if no grid has been set yet.
      if( overlayMode ) {
        minX = x; minY = y;
        sizeX = ssd.getBoxSizeX();
        sizeY = ssd.getBoxSizeY();
      } else {
        while( !closeEnough( Color.black, lookup.getColor(minX,y), TOLERANCE ) ) minX--;
        while( !closeEnough( Color.black, lookup.getColor(x,minY), TOLERANCE ) ) minY--;

        int searchX = minX+offsetX;
        int searchY = minY+offsetY;
        while( !closeEnough( Color.black, lookup.getColor(maxX,searchY), TOLERANCE ) ) maxX++;
        // maxX stops on the right border and is stepped back onto the last interior pixel. For
        // borders at 10 and 21, minX=10 and maxX=20, so sizeX is 10, the interior width.
        maxX--;
        while( !closeEnough( Color.black, lookup.getColor(searchX,maxY), TOLERANCE ) ) maxY++;
        maxY--;

        sizeX = maxX - minX;
        sizeY = maxY - minY;
        System.out.println( "minX = "+minX+" maxX = "+maxX+" minY = "+minY+" maxY = "+maxY );
        // With no grid yet, the border thickness is measured as the gap. The scan starts at the
        // first border pixel after the box and walks while the pixels stay black; a border at 21
        // to 22 with white at 23 gives 2. The smaller of the horizontal and vertical readings is
        // used.
        if( ssd.getBoxSizeX()==0 || ssd.getBoxSizeY()==0 ) {
            int startX = ++maxX;
            int startY = ++maxY;
            while( closeEnough( Color.black, lookup.getColor(maxX,searchY), TOLERANCE ) ) maxX++;
            while( closeEnough( Color.black, lookup.getColor(searchX,maxY), TOLERANCE ) ) maxY++;

            System.out.println( "offset calc: startX = "+startX+" startY = "+startY+" ,maxX = "+maxX+" maxY = "+maxY );
            sepX = sepY = Math.min( maxX-startX, maxY-startY );
        }
      }

      // On first use the user confirms the detected size and gap (Yes), edits them (No), or aborts
      // the add (Cancel).
      if( ssd.getBoxSizeX()==0 || ssd.getBoxSizeY()==0 ) {
    	int result = JOptionPane.showConfirmDialog( scroller,
            "Is the box size of ("+sizeX+","+sizeY+") and the offset ("+sepX+","+sepY+") correct?",
        	"Right Size ?", JOptionPane.YES_NO_CANCEL_OPTION );
        if( result==JOptionPane.YES_OPTION ) {
          ssd.setBoxSizeX( sizeX );
          ssd.setBoxSizeY( sizeY );
          SSDDefinitionTool.this.offsetX = sepX;
          SSDDefinitionTool.this.offsetY = sepY;
        } else if( result==JOptionPane.NO_OPTION ) {
          GridSettingsPanel panel = new GridSettingsPanel();
          panel.setGridX( sizeX );
          panel.setGridY( sizeY );
          panel.setOffsetX( sepX );
          panel.setOffsetY( sepY );
          result = JOptionPane.showConfirmDialog( null, panel, "Grid Settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );
          if( result!=JOptionPane.OK_OPTION )
        	return;
          SSDDefinitionTool.this.offsetX = panel.getOffsetX();
          SSDDefinitionTool.this.offsetY = panel.getOffsetY();
          ssd.setBoxSizeX( panel.getGridX() );
          ssd.setBoxSizeY( panel.getGridY() );
        } else {
          return;
        }
      }

      // Keeps the start within half a box of the click; with box size 10 and x=50, minX is raised
      // to at least 45.
      if( minX<x-ssd.getBoxSizeX()/2 ) minX = x-ssd.getBoxSizeX()/2;
      if( minY<y-ssd.getBoxSizeY()/2 ) minY = y-ssd.getBoxSizeY()/2;

      // Steps past half the gap, for example a gap of 2 moves the start by 1.
      minX += SSDDefinitionTool.this.offsetX / 2;
      minY += SSDDefinitionTool.this.offsetY / 2;

      // A detected size that differs from the grid prompts the user, unless grid settings were
      // changed earlier; declining aborts the add.
      if( (ssd.getBoxSizeX()!=sizeX || ssd.getBoxSizeY()!= sizeY) && checkSize ) {
        int result = JOptionPane.showConfirmDialog( scroller,
    		"The SSD box size is ("+ssd.getBoxSizeX()+","+ssd.getBoxSizeY()+") and the box size \n"+
			"detected was ("+sizeX+","+sizeY+"). They do not match. \n"+
    		"Ignore ?", "Size confirmation", JOptionPane.YES_NO_OPTION );
    		if( result!= JOptionPane.YES_OPTION )
    		return;
      }

      // The grid is laid out from the adjusted corner using the frame's gap between boxes.
      ssd.addBoxes( minX, minY, numX, numY,
      				SSDDefinitionTool.this.offsetX, SSDDefinitionTool.this.offsetY,
      				desig, firingArc, boxType, hitOn );

      // Saved so template mode can repeat this add.
      lastBox.offsetX = offsetX;
      lastBox.offsetY = offsetY;
      lastBox.numX = numX;
      lastBox.numY = numY;
      lastBox.desig = desig;
      lastBox.firingArc = firingArc;
      lastBox.boxType = boxType;
      lastBox.hitOn = hitOn;

      // The undo record uses the same adjusted corner that was passed to ssd.addBoxes, so
      // removeBoxes targets the same region.
      adds.addElement( new AddBoxes( minX, minY, numX, numY ) );
      // Repaints only the new grid's area, converted to screen pixels.
      ssdImage.repaint( (int)Math.round(minX*sizeMultiplier),
                        (int)Math.round(minY*sizeMultiplier),
                        (int)Math.round(numX*(sizeX + SSDDefinitionTool.this.offsetX)*sizeMultiplier),
                        (int)Math.round(numY*(sizeY + SSDDefinitionTool.this.offsetY)*sizeMultiplier) );

    }

    /**
     * The anchor and the 1x1 starting band are in screen coordinates; the release converts the
     * band to image coordinates.
     */
    public void mousePressed(MouseEvent e) {
      if( alignmentMode ) { // Create selection rectangle
        anchor = new Point(e.getX(), e.getY());
        ssdImage.setSelectionRect( new Rectangle(e.getX(), e.getY(), 1, 1) );
      }
    }

    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}

    /**
     * Normalises the band so dragging left or up still gives a positive size; anchor (50,50) and
     * mouse (30,70) give (30,50,20,20).
     */
    protected void updateSelect( MouseEvent e ) {
        if( anchor!=null ) {
          int maxX = Math.max( e.getX(), anchor.x );
          int maxY = Math.max( e.getY(), anchor.y );
          int minX = Math.min( e.getX(), anchor.x );
          int minY = Math.min( e.getY(), anchor.y );
          ssdImage.updateSelectionRect( minX, minY, maxX-minX, maxY-minY );
        }
    }

    /**
     * Plain moves also update the band, which only matters while an anchor is set.
     */
    public void mouseMoved(MouseEvent e) {
      updateLocationInfo( e );
      updateSelect( e );
    }
    public void mouseDragged(MouseEvent e) {
      updateLocationInfo( e );
      updateSelect( e );
    }

    /**
     * Shows raw screen coordinates and the colour of the image pixel under the mouse, which is
     * black when the point is outside the image.
     */
    public void updateLocationInfo( MouseEvent e ) {
      String str = "Mouse : ("+e.getX()+","+e.getY()+") Color: ";
      if( lookup!=null ) {
        int x = (int)Math.round(e.getX() / sizeMultiplier);
        int y = (int)Math.round(e.getY() / sizeMultiplier);
        Color color = lookup.getColor( x, y );
        str += "r = "+color.getRed()+" , g = "+color.getGreen()+" , b ="+color.getBlue();
      }
      mouseLocation.setText( str );
    }
    public void mouseExited(MouseEvent e) {}
  }

  /**
   * Component that paints the image at sizeMultiplier, the SSD boxes over it and the selection
   * band. Its size is pinned to the scaled image size.
   */
  class SSDImage extends JComponent {
    ImageIcon       img;
    SSD             ssd;
    Rectangle       selectionRect;

    public SSDImage( ImageIcon img, SSD ssd ) {
      setImage( img );
      setSSD( ssd );
      // Double buffering follows the host UI's setting.
      setDoubleBuffered( GUB.getGUB().getUI().getDoubleBufferImages() );
    }
    /**
     * Also nullifies the SSD, which is the same object def holds.
     */
    public void nullify() {
      img = null;
      if( ssd!=null ) ssd.nullify();
    }
    public boolean hasSelectionRect() { return selectionRect != null; }
    /**
     * Repaints only when a different rectangle object is set; setting the same object again does
     * nothing visible.
     */
    public void setSelectionRect( Rectangle rect ) {
        boolean paint = selectionRect != rect;
        selectionRect = rect;
        if( paint ) repaint();
    }
    public Rectangle getSelectionRect() { return selectionRect; }
    /**
     * Edits the existing band in place and does nothing when no band is active.
     */
    public void updateSelectionRect( int x, int y, int width, int height ) {
        if( selectionRect==null ) return;
	    selectionRect.x = x;
    	selectionRect.y = y;
	    selectionRect.width = width;
    	selectionRect.height = height;
        repaint();
    }

    public SSD getSSD() { return ssd; }
    public ImageIcon getImage() { return img; }
    public void setSSD( SSD ssd ) { this.ssd = ssd; }

    /**
     * Flushes the old image's pixel data. Passing null just clears the image without resizing.
     */
    public void setImage( ImageIcon img ) {
      if( this.img != null )
    	  this.img.getImage().flush();
      this.img = img;
      System.gc();

      if( img==null ) return;
      Dimension dim = new Dimension();
      dim.width = (int)Math.round(img.getIconWidth() * sizeMultiplier);
      dim.height = (int)Math.round(img.getIconHeight() * sizeMultiplier);

      // Setting size, preferred, minimum and maximum to the same value pins the component so the
      // scroll pane shows it at exactly the scaled size.
      setSize( dim.width, dim.height );
      setPreferredSize( dim );
      setMinimumSize( dim );
      setMaximumSize( dim );

      // JComponent has no pack, so this calls the enclosing frame's pack.
      pack();
      invalidate();
      repaint();
    }

    /**
     * Resizes for a new scale without flushing or reloading the image; the caller repaints.
     */
    public void resize() {
        if( img!=null ) {
            Dimension dim = new Dimension();
            dim.width = (int)Math.round(img.getIconWidth() * sizeMultiplier);
            dim.height = (int)Math.round(img.getIconHeight() * sizeMultiplier);

            setSize( dim.width, dim.height );
            setPreferredSize( dim );
            setMinimumSize( dim );
            setMaximumSize( dim );
        }
    }

    /**
     * The SSD only paints boxes within the clip, limited to the component bounds. The band is
     * drawn as is in screen coordinates, without scaling.
     */
    public void paintComponent( Graphics g ) {
      super.paintComponent( g );
      if( img!=null )
          g.drawImage( img.getImage(), 0,0, (int)Math.round(img.getIconWidth()*sizeMultiplier), (int)Math.round(img.getIconHeight()*sizeMultiplier), null );
      if( ssd!=null ) {
        Rectangle clipRect = g.getClipBounds();
        Dimension dim = getSize();
        Rectangle bndRect = new Rectangle( 0, 0, dim.width, dim.height );
        clipRect = clipRect.intersection( bndRect );
        System.out.println( "SSDImage: bndRect = "+bndRect+" clipRect = "+clipRect );
        ssd.paintSelectedRefitBoxes( g, clipRect, sizeMultiplier,sizeMultiplier );

        if( selectionRect!=null ) {
            g.setColor( Color.cyan );
            g.drawRect( selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height );
        }
      }
    }
  }

  /**
   * Colour lookup over the grabbed pixels, indexed row-major as y*width+x.
   */
  class Pixelator {
    int[] pixels;
    int   width, height;

    public Pixelator( int [] pixels, int width, int height ) {
      this.pixels = pixels;
      this.width = width;
      this.height = height;
    }
    public void nullify() {
    	pixels = null;
    }
    /**
     * Out-of-range points read as black, which stops the edge scans in addBoxes at the image
     * boundary.
     */
    public Color getColor( int x, int y ) {
      if( x < 0 || x >= width ||
          y < 0 || y >= height ) {
        return Color.black;
      };
      // new Color(int) takes only the RGB bits, so alpha is always 255.
      Color clr = new Color( pixels[y*width+x] );
      System.out.println( "x,y = ("+x+","+y+") color = "+clr );
      return clr;
    }

    /**
     * True only if every pixel in the inclusive rectangle equals color; a null colour gives false.
     */
    public boolean sameColor( int minX, int maxX, int minY, int maxY, Color color ) {
      if( color == null ) return false;
      for( int x = minX; x <= maxX; x++ ) {
        for( int y = minY; y <= maxY; y++ ) {
          if( !color.equals( getColor(x,y) ) ) {
            System.out.println( "Found color = "+getColor(x,y) + " at ("+x+","+y+")" );
            return false;
          }
        }
      }
      return true;
    }
  }

  /**
   * Handles the window close button with the same confirmation and shutdown as the Close menu
   * item.
   */
  class SSDDefToolFrameMonitor extends WindowAdapter {
    public SSDDefToolFrameMonitor() {}
    public void windowClosing( WindowEvent e ) {
        int result = JOptionPane.showConfirmDialog( scroller, "Are you sure you want to exit?", "Confirmation", JOptionPane.OK_CANCEL_OPTION );
        if( result == JOptionPane.OK_OPTION ) {
          Util.saveWindowBounds( SSDDefinitionTool.this, "FC_SSDDefinitionToolWin" );
          if( startedFromMain ) {
            System.exit(0);
          } else {
        	if( GUBUI.globalMenu() ) GUB.getGUB().getUI().setJMenuBar( savedMenuBar );
        	// Unregisters itself before nullify and dispose, matching the menu path.
        	removeWindowListener( this );
        	nullify();
            dispose();
          }
        }
    }
  }
  /**
   * Entry point used inside the host application: the frame closes with dispose rather than exit.
   */
  public static void startTool() {
	createFrame( false );
  }
  /**
   * The static SSD name and definition tables are loaded after construction but before the window
   * is shown, so they exist before any ship can be loaded. The saved bounds are applied after pack
   * so they override the packed size.
   */
  public static void createFrame( boolean startedFromMain ) {
    // Create a new frame
    JFrame w = new SSDDefinitionTool( startedFromMain );

    loadNeededFiles();

    w.pack();
    Util.restoreWindowBounds( w, "FC_SSDDefinitionToolWin" );
    w.show();
  }
  /**
   * Fills SSD's static tables of hit-type names, box-kind names, box definitions and default hit
   * types from the fc data directory.
   */
  public static void loadNeededFiles() {
      SSD.loadHitTypeNames    ( "data/fc/hittypes.names" );
      SSD.loadKindNames       ( "data/fc/boxtypes.names" );
      SSD.loadBoxDefinitions  ( "data/fc/boxtype.defs" );
      SSD.loadDefaultHitTypes ( "data/fc/default.hittypes" );
  }

  /**
   * No arguments opens the tool as a standalone application that exits on close. Otherwise args[0]
   * picks a batch mode taking a directory in args[1] and a file name in args[2]: -convert rewrites
   * the file with compressed encoding, -extract writes the embedded image bytes to args[3], and
   * the two summary modes print "count,label" lines.
   */
  public static void main( String [] args ) {
	    if( args.length==0 ) {
	      GUB.loadDefaultUserInfo();
	      createFrame( true );
	    } else if( args[0].equals( "-convert" ) ) {
	      // -convert directoryname filename
	      ShipDefinition def = new ShipDefinition( true, false );
	      try {
	        // The file is read with compression off and then written back with compression on,
	        // both for the definition and for its embedded image.
	        def.setCompressed( false );
	        def.loadDefinition( args[2], args[1], false );
	        Base64EncodedImage img = def.getEncodedImage();

	        img.setCompressedEncoding( true );
	        def.setCompressed( true );
	        def.saveDefinition( args[2], args[1] );
	      } catch ( Throwable t ) {
	        t.printStackTrace();
	      }
	    } else if( args[0].equals( "-extract" ) ) {
	      // -extract indir filename outfile
	      ShipDefinition def = new ShipDefinition( true, false );
	      try {
	        def.setCompressed( false );
	        def.loadDefinition( args[2], args[1], false );
	        // Writes the raw bytes of the embedded image unchanged.
	        FileOutputStream out = new FileOutputStream( new File( args[3] ) );
	        out.write( def.getEncodedImage().getBytes() );
	        out.close();
	      } catch ( Throwable t ) {
	        t.printStackTrace();
	      }
	    } else if( args[0].equals( "-stack_summary" ) ) {
	      // -stack_summary dir file
	      loadNeededFiles();
	      ShipDefinition def = new ShipDefinition( true, false );
	      try {
	      	def.setCompressed( false );
	      	def.loadDefinition( args[2], args[1], false );
	        // Stacked summary: one line per stack with the box count and its label.
	        SSD.StackedSystemBoxSummary [] summaryBoxes = (SSD.StackedSystemBoxSummary [])def.getSSD().createBoxSummary(SSD.STACK_SUMMARY);
	        for( int i = 0; i < summaryBoxes.length; i++ ) {
	          System.out.print( summaryBoxes[i].getNumOfBoxes() );
	          System.out.print( "," );
	          System.out.print( summaryBoxes[i].getLabel() );
	          System.out.println();
	        }
	      } catch ( Throwable t ) {
	        t.printStackTrace();
	      }
	    } else if( args[0].equals( "-summary" ) ) {
	      // -summary dir file
	      loadNeededFiles();
	      ShipDefinition def = new ShipDefinition( true, false );
	      try {
	      	def.setCompressed( false );
	      	def.loadDefinition( args[2], args[1], false );
	        // Kind summary: one line per box kind with the count and the kind's name from the
	        // loaded tables.
	        SSD.SystemBoxSummary [] summaryBoxes = def.getSSD().createBoxSummary(SSD.KIND_SUMMARY);
	        for( int i = 0; i < summaryBoxes.length; i++ ) {
	          System.out.print( summaryBoxes[i].getNumOfBoxes() ); // int
	          System.out.print( "," );
	          System.out.print( SSD.getKindName(summaryBoxes[i].getKind()) ); // Type
	          System.out.println();
	        }
	      } catch ( Throwable t ) {
	        t.printStackTrace();
	      }
	    }
	  }

      /**
       * Letter sequence used when advancing non-numeric designators.
       */
      static String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	  /**
	   * Parameters of the last added group, replayed in template mode.
	   */
	  static class BoxTypeParams {
	    int numX, numY, offsetX, offsetY;
	    String desig;
	    int    firingArc;
        int    boxType;
	    int [] hitOn;

	    /**
	     * Counts of zero on both axes mean nothing has been added yet, so template mode still
	     * opens the dialog.
	     */
	    public boolean isInitialized() { return numX != 0 || numY != 0; }
	    /**
	     * Numeric designators count up ("9" becomes "10"). Otherwise the first letter moves to the
	     * next one, so "a" becomes "B" and "Bx" becomes "C". "Z", or anything that does not start
	     * with a letter, is left unchanged.
	     */
	    public void increment() {
	      if( desig==null || desig.trim().length() == 0 ) return;
	      int num;
	      String curDesig;
	      try {
	        num = Integer.valueOf( desig ).intValue();
	        num++;
	        desig = ""+num;
	      } catch (Throwable t ) {
	        // Not a number: advance to the next letter
	        curDesig = desig.substring(0,1).toUpperCase();
		    int index = letters.indexOf( curDesig );
	        if( index < 0 || (index+1) >= letters.length() )
	          return;
	        desig = letters.substring( index+1, index+2 );
	      }
	    }
	  }
}
