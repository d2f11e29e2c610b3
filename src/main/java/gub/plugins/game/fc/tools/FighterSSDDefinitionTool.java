/*
 * Provides a Swing editor that places and removes the boxes of a fighter SSD (ship systems
 * display) on a scanned image, and loads and saves the result as a fighter definition file. The
 * frame's action handler runs the menu and button commands: it loads an image or definition,
 * copies its pixels into a Pixelator, and rescales the shared `SSDImage` view. The `MouseClicked`
 * listener turns clicks into box additions, removals and drags on `def.getSSD()`, using the
 * Pixelator's colours to find a box's black border. Every view coordinate is divided by
 * `sizeMultiplier` before it reaches the SSD or the pixel lookup, so the same image coordinates
 * hold at any scale. `main` either opens the tool standalone or re-saves a named definition with
 * compressed image encoding.
 */
package gub.plugins.game.fc.tools;

import gub.GUB;
import gub.GUBUI;
import gub.Util;
import gub.exceptions.SaveFailedException;
import gub.plugins.game.fc.FighterDefinition;
import gub.plugins.game.fc.FighterSSD;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.sfb.tools.GridSettingsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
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
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import pd.pfranz.ui.Base64EncodedImage;
import pd.pfranz.ui.HashTableModel;
import pd.pfranz.util.ExtensionFilter;

public class FighterSSDDefinitionTool extends JFrame implements ActionListener
{
  public static final String ACTION_LOAD_IMAGE = "LI";
  public static final String ACTION_LOAD_SHIP = "LS";
  public static final String ACTION_SAVE_SHIP = "SOS";
  public static final String ACTION_EXIT = "EXIT";
  public static final String ACTION_SCALE = "ACTION_SCALE";
  public static final String ACTION_SET_GRID = "ACTION_SET_GRID";
  public static final String ACTION_SELECT_PROPS = "SELECT_PROPS";

  /**
   * Pseudo box type placed first in the box type list; while it is selected, a left click on a box
   * removes it instead of adding or dragging one.
   */
  public static final String DELETE_BOX = "<Delete>";

  /**
   * Largest per-channel difference (0..255) at which `closeEnough` still treats a pixel as the
   * black box border.
   */
  public static final int TOLERANCE = 20;

  File loadedDef;
  /**
   * Single definition edited by the tool; loading replaces its contents in place, so the view,
   * property table and mouse handlers keep working on this same object.
   */
  FighterDefinition def = new FighterDefinition(true,false);
  JTable propTable;
  SSDImage ssdImage;
  PixelGrabber pg;
  /**
   * Colour lookup over the pixels of the current image; it stays null until an image is loaded,
   * which disables colour display and box detection.
   */
  Pixelator lookup;
  int[] pixels;
  JTabbedPane tab;
  JScrollPane scroller;
  JLabel mouseLocation;
  boolean startedFromMain;
  boolean alignmentMode;
  JMenuBar savedMenuBar;
  WindowListener monitorFrame;
  BoxTypeListDlg boxTypeList;

  // scale menu items and current scale
  ArrayList scales = new ArrayList();
  /**
   * Factor from image pixels to view pixels; mouse coordinates are divided by it and painting
   * multiplies by it, e.g. 0.5 for the 1:2 menu entry.
   */
  double sizeMultiplier = 1.0;
  /**
   * Grid offsets kept only for the grid settings dialog, which shows them and stores them back.
   */
  int offsetX = 0;
  int offsetY = 0;
  boolean checkSize = true;

  // ================================== Constructor =====================================

  public FighterSSDDefinitionTool(boolean startedFromMain)
  {
    this.startedFromMain = startedFromMain;
    initWindow();
    initMenu();
  }

  protected void initWindow()
  {
    JPanel panel = new JPanel();

    // Closing is left to SSDDefToolFrameMonitor, which asks for confirmation before closing or
    // exiting.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle("Fighter SSD Definition Tool");

    // The view starts without an image and shares the definition's SSD, so painting reflects every
    // box change made through `def`.
    ssdImage = new SSDImage(null,def.getSSD());

    scroller = new JScrollPane(ssdImage);

    tab = new JTabbedPane();

    panel.setLayout(new BorderLayout());
    panel.add(scroller,BorderLayout.CENTER);
    mouseLocation = new JLabel("Mouse : (-1,-1) Color: "); // init to something that doesn't get chopped off
    panel.add(mouseLocation,BorderLayout.SOUTH);

    // always call these two together, since they access shared variables
    MouseClicked listener = new MouseClicked();
    ssdImage.addMouseListener(listener);
    ssdImage.addMouseMotionListener(listener);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(tab,BorderLayout.CENTER);

    tab.addTab("Fighter",panel);

    propTable = new JTable(new HashTableModel(def.getProperties(),"Property","Value"));
    propTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(new JScrollPane(propTable),BorderLayout.CENTER);

    JButton btn = new JButton("Select fighter properties from Master Ship Chart");
    btn.setActionCommand(ACTION_SELECT_PROPS);
    btn.addActionListener(this);
    panel.add(btn,BorderLayout.SOUTH);

    tab.addTab("Properties",panel);

    monitorFrame = new SSDDefToolFrameMonitor();
    addWindowListener(monitorFrame);

    // Builds the box type choices for the dialog: the kind names of group 2 with DELETE_BOX
    // inserted at index 0. The names must already be loaded, which `createFrame` does before
    // constructing the frame.
    Vector vec = new Vector();
    vec.addAll(SSD.getKindNames((short) 2));
    vec.add(0,DELETE_BOX);
    String[] values = new String[vec.size()];
    vec.toArray(values);
    boxTypeList = new BoxTypeListDlg(this,values);
  }

  /**
   * Initialize the menu bar for the frame.
   */
  protected void initMenu()
  {
    JMenuBar menuBar = new JMenuBar();
    int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    JMenu menu = new JMenu("File");
    menu.setMnemonic('F');
    menuBar.add(menu);

    JMenuItem mi = new JMenuItem("Load Image");
    mi.setMnemonic('I');
    mi.setActionCommand(ACTION_LOAD_IMAGE);
    mi.addActionListener(this);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, mask,true));
    menu.add(mi);

    mi = new JMenuItem("Load Fighter Definition");
    mi.setMnemonic('L');
    mi.setActionCommand(ACTION_LOAD_SHIP);
    mi.addActionListener(this);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, mask,true));
    menu.add(mi);

    mi = new JMenuItem("Save Fighter Definition");
    mi.setMnemonic('S');
    mi.setActionCommand(ACTION_SAVE_SHIP);
    mi.addActionListener(this);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, mask,true));
    menu.add(mi);

    mi = new JMenuItem("Close");
    mi.setMnemonic('X');
    mi.setActionCommand(ACTION_EXIT);
    mi.addActionListener(this);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, mask,true));
    menu.add(mi);

    menu = new JMenu("Tool");
    menu.setMnemonic('T');
    menuBar.add(menu);

    JMenu menuScale = new JMenu("Scale");
    menuScale.setMnemonic('S');
    menu.add(menuScale);

    mi = new JCheckBoxMenuItem("1:4");
    mi.setActionCommand(ACTION_SCALE+"-4");
    mi.addActionListener(this);
    menuScale.add(mi);
    scales.add(mi);

    mi = new JCheckBoxMenuItem("1:3");
    mi.setActionCommand(ACTION_SCALE+"-3");
    mi.addActionListener(this);
    menuScale.add(mi);
    scales.add(mi);

    mi = new JCheckBoxMenuItem("1:2");
    mi.setActionCommand(ACTION_SCALE+"-2");
    mi.addActionListener(this);
    menuScale.add(mi);
    scales.add(mi);

    mi = new JCheckBoxMenuItem("1:1");
    mi.setMnemonic('1');
    mi.setActionCommand(ACTION_SCALE+"1");
    ((JCheckBoxMenuItem) mi).setState(true);
    mi.addActionListener(this);
    menuScale.add(mi);
    scales.add(mi);

    mi = new JCheckBoxMenuItem("2:1");
    mi.setMnemonic('2');
    mi.setActionCommand(ACTION_SCALE+"2");
    mi.addActionListener(this);
    menuScale.add(mi);
    scales.add(mi);

    mi = new JCheckBoxMenuItem("4:1");
    mi.setMnemonic('4');
    mi.setActionCommand(ACTION_SCALE+"4");
    mi.addActionListener(this);
    menuScale.add(mi);
    scales.add(mi);

    mi = new JMenuItem("Set Grid Size");
    mi.setMnemonic('G');
    mi.setActionCommand(ACTION_SET_GRID);
    mi.addActionListener(this);
    menu.add(mi);

    // A standalone tool, or a UI without a global menu, gets the menu on its own frame. Otherwise
    // the main UI's bar is swapped out and saved in `savedMenuBar` so closing can put it back.
    if (startedFromMain || false == GUBUI.globalMenu())
    {
      setJMenuBar(menuBar);
    }
    else
    {
      savedMenuBar = GUB.getGUB().getUI().getJMenuBar();
      GUB.getGUB().getUI().setJMenuBar(menuBar);
    }
  }

  public void nullify()
  { // remove listeners / object references
    if (ssdImage != null)
    {
      ssdImage.nullify();
    }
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
   * Update the title bar with the path of the loaded definition.
   */
  protected void updateTitle()
  {
    if (loadedDef != null)
    {
      setTitle("Fed Com Fighter SSD Definition Tool ("+loadedDef.getPath()+")");
    }
    else
    {
      setTitle("Fed Com Fighter SSD Definition Tool");
    }
  }

  /**
   * Makes a list of check box items act like radio buttons: only the item identical to `selected`
   * stays checked, and a null `selected` unchecks all.
   */
  static void setCheckBoxMenuGroup(Object selected,List group)
  {
    for (int i=0;i<group.size();i++)
    {
      JCheckBoxMenuItem scale = (JCheckBoxMenuItem) group.get(i);
      scale.setState(scale == selected);
    }
  }

  /**
   * Handles the menu and button commands of the tool.
   */
  public void actionPerformed(ActionEvent e)
  {
    if ( e.getActionCommand().startsWith(ACTION_SCALE) )
    { // set new scale
      try
      {
        // The text after the prefix is parsed as an integer: "4" gives 4.0 and "1" gives 1.0.
        // Negative values become fractions, so "-3" gives 0.333 and "-2" gives 0.5.
        sizeMultiplier = Integer.parseInt(e.getActionCommand().substring(ACTION_SCALE.length()));
        if (sizeMultiplier <= -4) sizeMultiplier = 0.25;
        else if (sizeMultiplier <= -3) sizeMultiplier = 0.333;
        else if (sizeMultiplier <= -2) sizeMultiplier = 0.5;

        // The old size is taken before `resize` so a smaller result can be detected; the frame is
        // packed only when the view shrank in either dimension.
        Dimension dim = ssdImage.getSize();
        ssdImage.resize();
        ssdImage.repaint();
        Dimension imgDim = ssdImage.getSize();
        if (imgDim.getHeight() < dim.getHeight() || imgDim.getWidth() < dim.getWidth())
          pack();    // pack to remove extra space under the smaller screen.

        // The chosen scale is stored as a definition property, so it is saved with the definition
        // file.
        def.setProperty("scaling",""+sizeMultiplier);

        // The event source is the clicked check box item, which becomes the only checked scale.
        setCheckBoxMenuGroup(e.getSource(),scales);
      } catch (Throwable t) {} // if invalid value was entered

    }
    else if (e.getActionCommand().equals(ACTION_LOAD_IMAGE))
    {
      JFileChooser fileDlg = new JFileChooser(new File(".").getPath());
      fileDlg.setFileFilter(new ExtensionFilter(new String[] {"gif","jpg"},"Graphic Image"));

      // Starts in the last image directory, or the SFB library directory on first use; the
      // trailing "/." selects the directory itself.
      fileDlg.setSelectedFile(new File(GUB.getUserInfoProp("FighterDefinionTool.imageDir",GUB.getLibraryDir("SFB"))+"/."));

      fileDlg.setDialogTitle("Select image file");
      if (fileDlg.showOpenDialog(scroller) == JFileChooser.APPROVE_OPTION &&
      fileDlg.getSelectedFile().exists() )
      {
        ImageIcon img = new ImageIcon(fileDlg.getSelectedFile().getPath());
        GUB.setUserInfoProp("FighterDefinionTool.imageDir",fileDlg.getSelectedFile().getParent());
        // Create an encoded image from this file and set it in the definition.
        try
        {  // uncompressed encoding
          // The image is embedded in the definition as uncompressed base64. If encoding fails, the
          // trace is printed and the icon loaded straight from the file is shown instead.
          Base64EncodedImage encodedImage = new Base64EncodedImage(fileDlg.getSelectedFile().getPath(),false);
          def.setEncodedImage(encodedImage);
          img = new ImageIcon(encodedImage.getImage());
        } catch (Throwable f) { f.printStackTrace(); }
        ssdImage.setImage(img);
        // "none" marks that no separate image file backs the SSD; loading a definition checks for
        // it before looking for a named image file.
        def.getSSD().setImageFilename("none");

        // Row-major buffer of one int per pixel, with the scan size equal to the image width, so a
        // pixel (x,y) sits at index y*width + x.
        pixels = new int[img.getIconWidth()*img.getIconHeight()];
        pg = new PixelGrabber(img.getImage(),0,0,img.getIconWidth(),img.getIconHeight(),pixels,0,img.getIconWidth());

        if (lookup != null)
        {
          lookup.nullify();
          lookup = null;
        }
        // The Pixelator gets the array before `grabPixels` fills it; because it keeps the same
        // array, it sees the grabbed values afterwards.
        lookup = new Pixelator(pixels,img.getIconWidth(),img.getIconHeight());
        try
        {
          pg.grabPixels();
        } catch (InterruptedException ex) { System.out.println("Pixel grab interrupted for some reason."); }
        // The grabber is dropped once the pixels are copied; only the Pixelator keeps using the
        // array.
        pg = null;
      }
    }
    else if (e.getActionCommand().equals(ACTION_LOAD_SHIP))
    {
      JFileChooser fileDlg = new JFileChooser(new File(".").getPath());
      fileDlg.setFileFilter(new ExtensionFilter("fighter_def","Fighter Definition"));
      fileDlg.setDialogTitle("Select Fighter definition file");
      // The chooser opens on the last loaded or saved file, or else in the remembered definition
      // directory.
      if (loadedDef != null)
      {
        fileDlg.setSelectedFile(loadedDef);
      }
      else
      {
        fileDlg.setSelectedFile(new File(GUB.getUserInfoProp("FighterDefinionTool.definitionDir",GUB.getLibraryDir("SFB"))+"/."));
      }

      if (fileDlg.showOpenDialog(scroller) == JFileChooser.APPROVE_OPTION)
      {
        File file = fileDlg.getSelectedFile();
        GUB.setUserInfoProp("FighterDefinionTool.definitionDir",file.getParent());
        // The file is recorded and shown in the title before loading, so they name the chosen file
        // even if loading then fails.
        loadedDef = file;
        updateTitle();
        try
        {
          // After loading, the view is pointed at the loaded SSD, and the image is taken from the
          // embedded encoding first, then from a named image file. The property table model is
          // then rebound to `def.getProperties()` so it shows the loaded values.
          def.loadDefinition(file.getName(),file.getParent(),false);
          ssdImage.setSSD(def.getSSD());
          // An image file the fighter names loads from the plug-in's data, as the game has it.
          ImageIcon img = null;
          if (def.getEncodedImage() != null)
            img = new ImageIcon(def.getEncodedImage().getImage());
          else if (!"none".equals(def.getSSD().getImageFilename()))
            img = def.getImageFileDefinition(true).getImage(null,false);
          ssdImage.repaint();
          // A definition without an image leaves the previous image and pixel lookup in place.
          if (img != null)
          {
            ssdImage.setImage(img);

            pixels = new int[img.getIconWidth()*img.getIconHeight()];
            pg = new PixelGrabber(img.getImage(),0,0,img.getIconWidth(),img.getIconHeight(),pixels,0,img.getIconWidth());

            if (lookup != null)
            {
              lookup.nullify();
              lookup = null;
            }
            lookup = new Pixelator(pixels,img.getIconWidth(),img.getIconHeight());
            try
            {
              pg.grabPixels();
            } catch (InterruptedException ex) { System.out.println("Pixel grab interrupted for some reason."); }
            pg = null;
          }
          ((HashTableModel) propTable.getModel()).setHashTable(def.getProperties());
        }
        catch (Throwable t)
        {
          t.printStackTrace();
          JOptionPane.showMessageDialog(scroller,"There was a problem with loading the ship");
        }
      }
    }
    else if (e.getActionCommand().equals(ACTION_SAVE_SHIP))
    {
      JFileChooser fileDlg = new JFileChooser(new File(".").getPath());
      fileDlg.setFileFilter(new ExtensionFilter("fighter_def","Fighter Definition"));
      fileDlg.setDialogTitle("Save Fighter definition file");
      if (loadedDef != null)
      {
        fileDlg.setSelectedFile(loadedDef);
      }
      else
      {
        fileDlg.setSelectedFile(new File(GUB.getUserInfoProp("FighterDefinionTool.definitionDir",GUB.getLibraryDir("SFB"))+"/."));
      }

      if (fileDlg.showSaveDialog(scroller) == JFileChooser.APPROVE_OPTION)
      {
        // The ".fighter_def" extension is applied to the chosen file before saving.
        File file = Util.enforceExtension(fileDlg.getSelectedFile(),".fighter_def");
        try
        {
          def.saveDefinition(file.getName(),file.getParent());
          // Set only after a successful save, so later open and save dialogs start from this file.
          loadedDef = file;
        }
        catch (SaveFailedException ex)
        {
          JOptionPane.showMessageDialog(scroller,"There was a problem with saving the ship");
        }
      }
    }
    else if (e.getActionCommand().equals(ACTION_SET_GRID))
    { // set grid size and stuff
      // The dialog opens with the SSD's current box size and the tool's offsets. OK writes all
      // four back, and Cancel changes nothing.
      GridSettingsPanel panel = new GridSettingsPanel();
      panel.setGridX(def.getSSD().getBoxSizeX());
      panel.setGridY(def.getSSD().getBoxSizeY());
      panel.setOffsetX(offsetX);
      panel.setOffsetY(offsetY);

      int result = JOptionPane.showConfirmDialog(
      null,panel,"Grid Settings",JOptionPane.OK_CANCEL_OPTION,
      JOptionPane.PLAIN_MESSAGE);

      if (result == JOptionPane.OK_OPTION)
      {
        // `checkSize` is cleared when any of the four values differs from the current settings.
        if (offsetX != panel.getOffsetX() || offsetY != panel.getOffsetY() ||
        def.getSSD().getBoxSizeX() != panel.getGridX() || def.getSSD().getBoxSizeY() != panel.getGridY())
        {
          checkSize = false;
        }
        offsetX = panel.getOffsetX();
        offsetY = panel.getOffsetY();
        // Box sizes are stored as shorts, so the grid values are narrowed on the way in.
        def.getSSD().setBoxSizeX((short) panel.getGridX());
        def.getSSD().setBoxSizeY((short) panel.getGridY());
      }
    }
    else if (e.getActionCommand().equals(ACTION_EXIT))
    {
      int result = JOptionPane.showConfirmDialog(scroller,
      "Are you sure you want to exit?","Confirmation",JOptionPane.YES_NO_OPTION);

      if (result == JOptionPane.YES_OPTION)
      {
        // Window bounds and the box type dialog position are saved before closing, so
        // `createFrame` can restore the bounds next time.
        Util.saveWindowBounds(this,"FCFighterDefinitionToolWin");
        boxTypeList.savePosition();
        // A standalone tool ends the JVM. When embedded, it restores the main menu bar, detaches
        // its window monitor, releases references and disposes the frame.
        if (startedFromMain)
        {
          System.exit(0);
        }
        else
        { // unload the menu bar and go back to the old one
          if (GUBUI.globalMenu()) GUB.getGUB().getUI().setJMenuBar(savedMenuBar);
          removeWindowListener(monitorFrame);
          nullify();
          dispose();
        }
      }
    }
  }

  /**
   * Mouse handling over the SSD view: left-drag moves an existing box, and a left click on a
   * border-enclosed area adds a box. A right click, or a left click in DELETE_BOX mode, removes
   * the box under the pointer.
   */
  class MouseClicked extends MouseAdapter implements MouseMotionListener
  {
    /**
     * True while a release is being handled, including the modal size dialog, so a nested release
     * event is ignored.
     */
    protected boolean processing;
    /**
     * Offset from the pointer to the grabbed box's origin, in image pixels; it is non-null only
     * between pressing on a box and releasing.
     */
    Point anchorOffset;

    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    /**
     * Starts a drag only for a left or middle press on an existing box outside delete mode;
     * presses anywhere else leave selection to `mouseReleased`.
     */
    public void mousePressed(MouseEvent e)
    {
      if (DELETE_BOX.equals(boxTypeList.getCurrentBoxType()))
      {
        return;
      }
      if (e.getButton() == MouseEvent.BUTTON3)
      {
        return; // right click doesn't do anything at all
      }

      FighterSSD ssd = def.getSSD();
      // View to image coordinates: at scale 2, a press at (101,50) gives x = round(50.5) = 51 and
      // y = 25.
      int x = (int) Math.round(e.getX() / sizeMultiplier);
      int y = (int) Math.round(e.getY() / sizeMultiplier);
      FighterSSD.Box box = ssd.findBoxByLocation(x,y);
      if (box != null)
      {
        ssd.setSelectedBox(box);
        // Box at (40,20) pressed at image (45,27) gives offset (-5,-7); the drag adds this offset
        // back so the box keeps its grab point.
        anchorOffset = new Point(box.getX() - x,box.getY() - y);
      }
    }

    /**
     * If a Box is being selected, then move it.
     */
    protected void updateSelect(MouseEvent e)
    {
      // Runs on both move and drag events, so a box follows the pointer from press until release.
      if (anchorOffset != null)
      {
        FighterSSD ssd = def.getSSD();
        ssd.getSelectedBox().setX((short) (Math.round(e.getX() / sizeMultiplier) + anchorOffset.getX()));
        ssd.getSelectedBox().setY((short) (Math.round(e.getY() / sizeMultiplier) + anchorOffset.getY()));
        ssdImage.repaint();
      }
    }

    public void mouseMoved(MouseEvent e)
    {
      updateLocationInfo(e);
      updateSelect(e);
    }

    public void mouseDragged(MouseEvent e)
    {
      updateLocationInfo(e);
      updateSelect(e);
    }

    /**
     * Shows the raw view coordinates, but reads the colour at the scaled image point; outside the
     * image that colour is black.
     */
    public void updateLocationInfo(MouseEvent e)
    {
      String str = "Mouse : ("+e.getX()+","+e.getY()+") Color: ";
      if (lookup != null)
      {
        Color a_color = lookup.getColor((int) Math.round(e.getX() / sizeMultiplier),(int) Math.round(e.getY() / sizeMultiplier));
        str += "r = "+a_color.getRed()+" , g = "+a_color.getGreen()+" , b ="+a_color.getBlue();
      }
      mouseLocation.setText(str);
    }

    /**
     * A release first ends any drag. Otherwise, with an image loaded, it removes or adds a box at
     * the image point under the pointer.
     */
    public void mouseReleased(MouseEvent e)
    {
      int x = (int) Math.round(e.getX() / sizeMultiplier);
      int y = (int) Math.round(e.getY() / sizeMultiplier);
      FighterSSD ssd = def.getSSD();

      // A pending drag is finished and the release does nothing more, so a plain left click on a
      // box never adds or removes one.
      if (ssd.getSelectedBox() != null)
      {
        ssd.setSelectedBox(null);
        anchorOffset = null;
        ssdImage.repaint();
        // done processing
        return;
      }

      // Without a pixel lookup (no image), releases do nothing.
      if (!processing && lookup != null)
      {
        FighterSSD.Box box = ssd.findBoxByLocation(x,y);
        processing = true;
        try
        {
          // right click or <Delete> box mode
          if (box != null)
          {
            // An existing box is removed only by a right click or in delete mode; a left release
            // over a box in any other mode is ignored.
            if (!DELETE_BOX.equals(boxTypeList.getCurrentBoxType()) && e.getButton() != MouseEvent.BUTTON3)
            {
              return; // nothing to do
            }

            ssd.removeBox(box);
            ssdImage.repaint(box.getX(),box.getY(),ssd.getBoxSizeX(),ssd.getBoxSizeY());
          }
          // add new box
          else
          {
            // In delete mode, releasing away from any box has nothing to remove.
            if (DELETE_BOX.equals(boxTypeList.getCurrentBoxType()))
            {
              return;
            }
            // clicking on black adds nothing
            if (closeEnough(Color.black,lookup.getColor(x,y),TOLERANCE))
            {
              return;
            }

            // Grows a rectangle from the click point to the first near-black pixels. It scans left
            // and up along the click's row and column, then right along row minY+1 and down along
            // column minX+1. Out-of-range pixels read as black, so each scan stops at the image
            // edge. Example: borders at x=10 and x=30 and at y=8 and y=25 give minX=10, maxX=30,
            // minY=8, maxY=25.
            int minX = x;
            int maxX = x;
            int minY = y;
            int maxY = y;

            while (!closeEnough(Color.black,lookup.getColor(minX,y),TOLERANCE)) minX--;
            while (!closeEnough(Color.black,lookup.getColor(x,minY),TOLERANCE)) minY--;
            int searchX = minX+1;
            int searchY = minY+1;
            while (!closeEnough(Color.black,lookup.getColor(maxX,searchY),TOLERANCE)) maxX++;
            while (!closeEnough(Color.black,lookup.getColor(searchX,maxY),TOLERANCE)) maxY++;
            // Both border pixels are included, so the example above gives sizeX = 30-10+1 = 21 and
            // sizeY = 25-8+1 = 18.
            int sizeX = maxX - minX + 1;
            int sizeY = maxY - minY + 1;

            // Only while the SSD has no box size is the measured size offered. Yes makes it the
            // SSD's box size, and No drops the click without adding a box.
            if (ssd.getBoxSizeX() == 0 || ssd.getBoxSizeY() == 0)
            {
              int result = JOptionPane.showConfirmDialog(scroller,
              "Is the box size of ("+sizeX+","+sizeY+") correct?","Right Size ?",JOptionPane.YES_NO_OPTION);
              if (result != JOptionPane.YES_OPTION)
              {
                return; // skip it
              }
              else
              { // update
                ssd.setBoxSizeX((short) sizeX);
                ssd.setBoxSizeY((short) sizeY);
              }
            }
            // The new box's origin is the top-left border pixel; its firing arc, kind and weapon
            // number come from the box type dialog's current settings.
            ssd.addBox(minX,minY,boxTypeList.getFiringArc(),SSD.getKindInt(boxTypeList.getCurrentBoxType()).shortValue(),boxTypeList.getWeaponNum() );
            // repaint all the possible image area involved, for speed
            ssdImage.repaint(minX,minY,minX+sizeX,minY+sizeY);
          }
        }
        finally { processing = false; }
      }
    }
  }

  /**
   * Is the specified color close enough to compare.  The tolerance is used to determine the upper and lower
   * bounds for each color.
   */
  public static boolean closeEnough(Color clr1,Color clr2,int tolerance)
  {
    // Each RGB channel must differ by at most `tolerance`; alpha is ignored. With tolerance 20,
    // (15,20,5) matches black but (21,0,0) does not.
    if (clr1.equals(clr2))
    {
      return true;
    }
    int diff = java.lang.Math.abs(clr1.getRed() - clr2.getRed());
    if (diff > tolerance)
    {
      return false;
    }
    diff = java.lang.Math.abs(clr1.getGreen() - clr2.getGreen());
    if (diff > tolerance)
    {
      return false;
    }
    diff = java.lang.Math.abs(clr1.getBlue() - clr2.getBlue());
    if (diff > tolerance)
    {
      return false;
    }
    return true;
  }

  /**
   * Draws the loaded image and the SSD's boxes at `sizeMultiplier`, and sizes itself to the scaled
   * image so the scroll pane can scroll it.
   */
  class SSDImage extends JComponent
  {
    ImageIcon img;
    FighterSSD ssd;

    // for special cases where we want to display a selection box
    Rectangle selectionRect;

    /**
     * The image is set before the SSD; with a null image `setImage` returns early, so construction
     * does not pack the frame.
     */
    public SSDImage(ImageIcon _img,FighterSSD _ssd)
    {
      setImage(_img);
      setSSD(_ssd);
      setDoubleBuffered(GUB.getGUB().getUI().getDoubleBufferImages());
    }
    /**
     * Also clears the shared SSD through `ssd.nullify`, so the definition's SSD is unusable
     * afterwards.
     */
    public void nullify()
    {
      img = null;
      if (ssd != null)
      {
        ssd.nullify();
      }
    }
    public boolean hasSelectionRect()
    {
      return selectionRect != null;
    }
    public void setSelectionRect(Rectangle selectionRect)
    {
      // Repaints only when a different rectangle object is set, compared by identity; setting the
      // same object again does not repaint.
      boolean paint = this.selectionRect != selectionRect;
      this.selectionRect = selectionRect;
      if (paint)
      {
        repaint();
      }
    }
    public Rectangle getSelectionRect()
    {
      return selectionRect;
    }
    /**
     * Edits the current rectangle in place and repaints; without a selection rectangle it does
     * nothing.
     */
    public void updateSelectionRect(int x,int y,int width,int height)
    {
      if (selectionRect == null)
      {
        return;
      }
      selectionRect.x = x;
      selectionRect.y = y;
      selectionRect.width = width;
      selectionRect.height = height;
      repaint();
    }

    public FighterSSD getSSD()
    {
      return ssd;
    }
    public ImageIcon getImage()
    {
      return img;
    }
    public void setSSD(FighterSSD _ssd)
    {
      ssd = _ssd;
    }
    /**
     * Fixes the preferred, minimum and maximum sizes to the scaled image size, for example 300x200
     * at scale 0.5 gives 150x100. It then packs the enclosing frame so the window fits the new
     * size.
     */
    public void setImage(ImageIcon _img)
    {
      img = _img;
      if (img == null)
      {
        return;
      }

      Dimension dim = new Dimension();
      dim.width = (int) Math.round(img.getIconWidth()*sizeMultiplier);
      dim.height = (int) Math.round(img.getIconHeight()*sizeMultiplier);

      setSize(dim.width,dim.height);

      setPreferredSize(dim);
      setMinimumSize(dim);
      setMaximumSize(dim);
      pack();

      invalidate();
      repaint();
    }
    /**
     * Call this to resize to represent the new settings.
     */
    public void resize()
    {
      if (img != null)
      {
        Dimension dim = new Dimension();
        dim.width = (int) Math.round(img.getIconWidth()*sizeMultiplier);
        dim.height = (int) Math.round(img.getIconHeight()*sizeMultiplier);

        setSize(dim.width,dim.height);

        setPreferredSize(dim);
        setMinimumSize(dim);
        setMaximumSize(dim);
      }
    }

    /**
     * The image is stretched to its scaled size from the component's origin, and the boxes are
     * painted over it at the same scale on both axes.
     */
    public void paintComponent(Graphics g)
    {
      Point location = getLocation();
      super.paintComponent(g);

      if (img != null)
      {
        g.drawImage(img.getImage(),0,0,
        (int) Math.round(img.getIconWidth()*sizeMultiplier),
        (int) Math.round(img.getIconHeight()*sizeMultiplier),null);
      }
      if (ssd != null)
      {
        // limit the drawing boxes to the clip bounds
        Rectangle clipRect = g.getClipBounds();

        // The clip is limited to the component's own bounds before box painting, so only boxes in
        // the visible part are drawn.
        Dimension dim = getSize();
        Rectangle bndRect = new Rectangle(0,0,dim.width,dim.height);

        clipRect = clipRect.intersection(bndRect);
        ssd.paintBoxes(g,clipRect,sizeMultiplier,sizeMultiplier);

        if (selectionRect != null)
        {
          g.setColor(Color.cyan);
          g.drawRect(selectionRect.x,selectionRect.y,selectionRect.width,selectionRect.height);
        }
      }
    }
  }

  /**
   * Reads colours from a row-major int pixel array of a known width and height.
   */
  class Pixelator
  { // for now, we only deal with opaque, so we really don't need alpha at all.
    int[] pixels;
    int width,height;
    public Pixelator(int[] pixels,int width,int height)
    {
      this.pixels = pixels;
      this.width = width;
      this.height = height;
    }
    public void nullify()
    {
      pixels = null;
    }
    public Color getColor(int x, int y)
    {
      // Any point outside the image reads as black, which ends the border scans in `mouseReleased`
      // at the image edges.
      if (x < 0 || x >= width || y < 0 || y >= height)
      {
        return Color.black;
      }
      // Each int is taken as packed RGB; `new Color(int)` makes the colour opaque and drops any
      // alpha bits.
      return new Color(pixels[y*width + x]);
    }
    /**
     * True only if every pixel in the inclusive rectangle equals `color` exactly; the first
     * mismatch is printed and ends the check. A null colour is always false.
     */
    public boolean sameColor(int minX,int maxX,int minY,int maxY,Color color)
    {
      if (color == null)
      {
        return false;
      }

      int x,y;
      for (x = minX;x<=maxX;x++)
      {
        for (y = minY;y<=maxY;y++)
        {
          if (!color.equals(getColor(x,y)))
          {
            System.out.println("Found color = "+getColor(x,y)+" at ("+x+","+y+")");
            return false;
          }
        }
      }

      return true;
    }
  }
  /**
   * Handles the window close button with the same confirmation and shutdown steps as the Close
   * menu command.
   */
  class SSDDefToolFrameMonitor extends WindowAdapter
  {
    public void windowClosing(WindowEvent e)
    {
      int result = JOptionPane.showConfirmDialog(
      scroller,"Are you sure you want to exit?","Confirmation",
      JOptionPane.YES_NO_OPTION);
      if (result == JOptionPane.YES_OPTION)
      {
        Util.saveWindowBounds(FighterSSDDefinitionTool.this,"FCFighterDefinitionToolWin");
        boxTypeList.savePosition();
        if (startedFromMain)
        {
          System.exit(0);
        }
        else
        { // unload the menu bar and go back to the old one
          if (GUBUI.globalMenu()) GUB.getGUB().getUI().setJMenuBar(savedMenuBar);
          // Detaches this monitor so no close event reaches the frame after `nullify` has cleared
          // its fields.
          removeWindowListener(this);
          nullify();
          dispose();
        }
      }
    }
  }

  /**
   * Opens the tool inside the running application, sharing or swapping the main menu bar instead
   * of exiting the JVM on close.
   */
  public static void startTool()
  {
    createFrame(false);
  }

  public static void createFrame(boolean startedFromMain)
  {
    // Box kind names and defaults must load before the constructor, since `initWindow` builds the
    // box type list from the kind names.
    SSD.loadKindNames("data/fc/boxtypes.names"); // box type names
    SSD.loadBoxDefinitions("data/fc/boxtype.defs"); // box type default settings
    JFrame w = new FighterSSDDefinitionTool(startedFromMain);
    SSD.loadHitTypeNames("data/fc/hittypes.names"); // hit type names
    SSD.loadDefaultHitTypes("data/fc/default.hittypes"); // default hit types
    // Packs to the natural size first; saved bounds, when present, then override it.
    w.pack();
    Util.restoreWindowBounds(w,"FCFighterDefinitionToolWin");
    w.show();
  }

  public static void main(String[] args)
  {
    // With no arguments the tool opens standalone. Otherwise args[0] is the directory and args[1]
    // the definition file name.
    if (args.length == 0)
    {
      GUB.loadDefaultUserInfo();
      createFrame(true);
    }
    else
    { // just load the file (args: directory, name), then save it with compressed encoding
      FighterDefinition def = new FighterDefinition(true,false);
      try
      {
        // Loads with uncompressed encoding, switches the embedded image and the definition to
        // compressed, and saves over the same file. Any failure is printed and stops before the
        // save.
        def.setCompressed(false);
        def.loadDefinition(args[1],args[0],false);
        Base64EncodedImage img = def.getEncodedImage();
        img.setCompressedEncoding(true);
        def.setCompressed(true);
        def.saveDefinition(args[1],args[0]);
      }
      catch (Throwable t)
      { t.printStackTrace(); }
    }
  }
}
