/*
 * A standalone frame for building abbreviated SSD ship definitions. It holds one ship definition,
 * shows its SSD in selection mode and edits it through menu commands. Refit editing picks which
 * boxes edits touch: the base boxes or those of one refit. An import queues the other ship's boxes
 * with the refit each goes into, and each click on the SSD places the next box until the queue is
 * empty. Loading a ship, closing or ending an import go through stopImport so the queue never
 * outlives its ship.
 */
package gub.plugins.game.sfb.tools;

import gub.GUB;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.exceptions.SaveFailedException;
import gub.plugins.game.sfb.AbbrevSSD;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SSDComponent;
import gub.plugins.game.sfb.SSDModify;
import gub.plugins.game.sfb.ShipDefinition;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import pd.pfranz.util.ExtensionFilter;

/**
 * Definition tool for abbreviated SSD ships: loads a ship file, shows its boxes (click a box to
 * select it), adds, deletes and moves boxes, keeps the refits in the "Refits" dialog, places the
 * boxes of another ship one by one (import) and saves the ship.
 */
public class AbbrevSSDDefinitionTool extends JFrame implements ActionListener
{
  public static final String ACTION_LOAD_SHIP = "LS";
  public static final String ACTION_SAVE_SHIP = "SOS";
  public static final String ACTION_IMPORT    = "IMPORT";
  public static final String ACTION_EXIT      = "EXIT";
  public static final String ACTION_REFITS    = "REFITS";
  public static final String ACTION_ADD_BOX   = "ACTION_ADD_BOX";
  public static final String ACTION_DELETE    = "ACTION_DELETE";
  public static final String ACTION_LEFT_ONE  = "ACTION_LEFT_ONE";
  public static final String ACTION_RIGHT_ONE = "ACTION_RIGHT_ONE";
  public static final String ACTION_UP_ONE    = "ACTION_UP_ONE";
  public static final String ACTION_DOWN_ONE  = "ACTION_DOWN_ONE";

  static final String TITLE = "Abbreviated SSD Definition Tool";

  File                loadedDef;
  /**
   * Starts with a new, empty ship until one is loaded.
   */
  ShipDefinition      def = new ShipDefinition(true, ShipDefinition.NEW_SSD);
  SSDComponent        ssdImage;
  JScrollPane         scroller;
  /**
   * When true, closing the window ends the whole program.
   */
  boolean             startedFromMain;
  AbbrevDlgRefitList  refitDlg;
  AbbrevImportBoxDlg  importDlg;
  /**
   * The boxes of an import still to be placed, the next one first, and the refit number each goes
   * into (-1 for the base boxes). Null when no import runs.
   */
  Vector              importBoxes, importRefits;

  public AbbrevSSDDefinitionTool(boolean startedFromMain)
  {
    this.startedFromMain = startedFromMain;
    setTitle(TITLE);
    // Window closing is routed through close(), which asks for confirmation.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    scroller = new JScrollPane();
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(scroller, BorderLayout.CENTER);
    // showSSD packs the frame, so the SSD view exists before the menus are added.
    showSSD();
    initMenu();
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { close(); }
    });
  }

  protected void initMenu()
  {
    JMenuBar menuBar = new JMenuBar();
    // The platform's menu shortcut key is used for the shortcuts; Delete takes no modifier and the
    // moves use Shift with an arrow.
    int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    JMenu menu = new JMenu("File");
    menuBar.add(menu);
    addItem(menu, "Load Ship Definition", ACTION_LOAD_SHIP, KeyStroke.getKeyStroke(KeyEvent.VK_O, mask));
    addItem(menu, "Import Boxes...", ACTION_IMPORT, null);
    addItem(menu, "Save Ship Definition", ACTION_SAVE_SHIP, KeyStroke.getKeyStroke(KeyEvent.VK_S, mask));
    addItem(menu, "Close", ACTION_EXIT, null);

    menu = new JMenu("Edit");
    menuBar.add(menu);
    addItem(menu, "Refits...", ACTION_REFITS, KeyStroke.getKeyStroke(KeyEvent.VK_R, mask));
    addItem(menu, "Add Box...", ACTION_ADD_BOX, null);
    addItem(menu, "Delete", ACTION_DELETE, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    addItem(menu, "Left One", ACTION_LEFT_ONE, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_MASK));
    addItem(menu, "Right One", ACTION_RIGHT_ONE, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_MASK));
    addItem(menu, "Up One", ACTION_UP_ONE, KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_MASK));
    addItem(menu, "Down One", ACTION_DOWN_ONE, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_MASK));
    setJMenuBar(menuBar);
  }

  void addItem(JMenu menu, String label, String action, KeyStroke key)
  {
    JMenuItem mi = new JMenuItem(label);
    mi.setActionCommand(action);
    // A null key leaves the item without an accelerator.
    mi.setAccelerator(key);
    mi.addActionListener(this);
    menu.add(mi);
  }

  /**
   * A new view of the ship's SSD, in selection mode: a click selects or unselects a box, and while
   * an import runs it also places the next imported box there.
   */
  void showSSD()
  {
    // A new component is made each time, so after a load the view shows the new ship; the folder
    // passed is the loaded file's, or the working folder before any load.
    ssdImage = new SSDComponent(def.getSSD(), loadedDef == null ? "." : loadedDef.getParent(), false);
    ssdImage.setMode(SSDModify.SELECTION_MODE);
    ssdImage.addMouseListener(new MouseAdapter() {
      // Box selection is handled by the component; this listener places a box only while an import
      // runs.
      public void mouseClicked(MouseEvent e) { if( importBoxes != null ) placeImportBox(e.getX(), e.getY()); }
    });
    scroller.setViewportView(ssdImage);
    pack();
  }

  void updateTitle()
  {
    setTitle(loadedDef == null ? TITLE : TITLE + " (" + loadedDef.getPath() + ")");
  }

  /**
   * The ship in the file, or null after telling the user why not. The definition starts without
   * an SSD, so the file's own flags decide its kind.
   */
  ShipDefinition readShip(File file)
  {
    ShipDefinition ship = new ShipDefinition(true, -1);
    try {
      // The file is read from its own folder.
      ship.loadDefinition(file.getName(), file.getParent(), false);
    } catch( LoadFailedException e ) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(scroller, "There was a problem with loading the ship");
      return null;
    }
    if( !(ship.getSSD() instanceof AbbrevSSD) ) {
      JOptionPane.showMessageDialog(scroller, file.getName() + " is not an abbreviated SSD ship definition");
      return null;
    }
    return ship;
  }

  File chooseFile(String title, boolean save)
  {
    // The chooser opens in the working folder and preselects the loaded file, if any; cancelling
    // returns null.
    JFileChooser fileDlg = new JFileChooser(new File(".").getPath());
    fileDlg.setFileFilter(new ExtensionFilter("def", "Ship Definition"));
    fileDlg.setDialogTitle(title);
    if( loadedDef != null )
      fileDlg.setSelectedFile(loadedDef);
    int result = save ? fileDlg.showSaveDialog(scroller) : fileDlg.showOpenDialog(scroller);
    return result == JFileChooser.APPROVE_OPTION ? fileDlg.getSelectedFile() : null;
  }

  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    // Taken before the branches; a load replaces def but returns without using it.
    SSD ssd = def.getSSD();
    if( cmd.equals(ACTION_LOAD_SHIP) ) {
      File file = chooseFile("Select ship definition file", false);
      ShipDefinition ship = file == null ? null : readShip(file);
      if( ship == null )
        return;
      // Any import from the old ship ends before it is replaced.
      stopImport();
      def = ship;
      loadedDef = file;
      updateTitle();
      showSSD();
      // The new ship starts with its base boxes selected for editing, and the Refits dialog is
      // refilled.
      updateRefitList();
    } else if( cmd.equals(ACTION_SAVE_SHIP) ) {
      // Edits still pending in the Refits dialog are written to the ship before it is saved.
      if( refitDlg != null )
        refitDlg.saveRefitInfo();
      File file = chooseFile("Save ship definition file", true);
      if( file == null )
        return;
      // A name without the extension gets ".def" added.
      file = Util.enforceExtension(file, ".def");
      try {
        def.saveDefinition(file.getName(), file.getParent());
        // The file is remembered only after a successful save.
        loadedDef = file;
        updateTitle();
      } catch( SaveFailedException ex ) {
        JOptionPane.showMessageDialog(scroller, "There was a problem with saving the ship");
      }
    } else if( cmd.equals(ACTION_IMPORT) ) {
      File file = chooseFile("Select ship definition file to import", false);
      ShipDefinition ship = file == null ? null : readShip(file);
      if( ship != null )
        startImport(ship.getSSD());
    } else if( cmd.equals(ACTION_EXIT) ) {
      close();
    } else if( cmd.equals(ACTION_REFITS) ) {
      if( refitDlg == null )
        refitDlg = new AbbrevDlgRefitList(this);
      refitDlg.saveRefitInfo();
      updateRefitList();
      refitDlg.show();
    } else if( cmd.equals(ACTION_ADD_BOX) ) {
      // A box line as the ship file holds it, after "SSD=" (or "REFIT=" for a refit's box)
      String line = JOptionPane.showInputDialog(scroller, "Box (x,y,type,designators,arc+position,count,width,height,hit types)",
                                                "20,20,1, ,0+0,1,60,20,1");
      if( line == null )
        return;
      // The box is added first and then filled from the line; a line that throws leaves no box
      // behind.
      SSD.Box box = ssd.addBox();
      try {
        box.processLine(line);
      } catch( RuntimeException ex ) {
        ssd.removeBox(box);
        JOptionPane.showMessageDialog(scroller, "That is not a box line");
      }
      ssdImage.repaint();
    } else if( cmd.equals(ACTION_DELETE) ) {
      SSD.Box[] boxes = ssd.getSelectedBoxes();
      // With nothing selected, nothing is removed.
      for( int i = 0; i < boxes.length; i++ )
        ssd.removeBox(boxes[i]);
      ssdImage.repaint();
    } else if( cmd.equals(ACTION_LEFT_ONE) ) {
      // Each move passes a step of one to SSD.increment: x -1 here, +1 for right, y -1 for up and
      // +1 for down.
      ssd.increment(-1, 0);
      ssdImage.repaint();
    } else if( cmd.equals(ACTION_RIGHT_ONE) ) {
      ssd.increment(1, 0);
      ssdImage.repaint();
    } else if( cmd.equals(ACTION_UP_ONE) ) {
      ssd.increment(0, -1);
      ssdImage.repaint();
    } else if( cmd.equals(ACTION_DOWN_ONE) ) {
      ssd.increment(0, 1);
      ssdImage.repaint();
    }
  }

  void close()
  {
    int result = JOptionPane.showConfirmDialog(scroller, "Are you sure you want to exit?", "Confirmation", JOptionPane.OK_CANCEL_OPTION);
    if( result != JOptionPane.OK_OPTION )
      return;
    // The window bounds are saved before the program may exit, so they are kept either way.
    Util.saveWindowBounds(this, "SFB_AbbrevSSDDefinitionToolWin");
    if( startedFromMain )
      System.exit(0);
    stopImport();
    if( refitDlg != null )
      refitDlg.dispose();
    dispose();
  }

  /**
   * Fills the Refits dialog from the ship, Base first; editing starts on the base boxes.
   */
  void updateRefitList()
  {
    // Editing always returns to the base boxes, even when the Refits dialog does not exist yet.
    def.getSSD().setSelectedRefit(-1);
    ssdImage.repaint();
    if( refitDlg == null )
      return;
    List refits = def.getSSD().getRefits();
    // One slot more than the refits for "Base": two refits give {Base, first, second}.
    String[] names = new String[refits.size() + 1];
    names[0] = AbbrevDlgRefitList.BASE_REFIT;
    for( int i = 0; i < refits.size(); i++ )
      names[i + 1] = ((SSD.RefitInfo) refits.get(i)).getName();
    refitDlg.setListOfRefits(names);
  }

  public void addRefit(String name)
  {
    ((AbbrevSSD) def.getSSD()).addRefit(new SSD.RefitInfo(name));
  }

  public void deleteRefit(int refitNo)
  {
    // The index counts refits from 0, without the Base entry.
    def.getSSD().getRefits().remove(refitNo);
  }

  public void renameRefit(String name, int refitNo)
  {
    ((SSD.RefitInfo) def.getSSD().getRefits().get(refitNo)).setName(name);
  }

  /**
   * The refit with the name, or null (as for "Base").
   */
  public SSD.RefitInfo getRefitInfo(String name)
  {
    List refits = def.getSSD().getRefits();
    for( int i = 0; i < refits.size(); i++ ) {
      // The first refit with the name is returned; "Base" is never a refit name here.
      if( ((SSD.RefitInfo) refits.get(i)).getName().equals(name) )
        return (SSD.RefitInfo) refits.get(i);
    }
    return null;
  }

  /**
   * The index in the Refits dialog: 0 edits the base boxes, n the boxes of refit n.
   */
  public void setSelectedRefit(int index)
  {
    // Dialog entry 1 is refit 0, and entry 0 gives -1, the base boxes.
    def.getSSD().setSelectedRefit(index - 1);
    ssdImage.repaint();
  }

  /**
   * Copies the other ship's refits (without boxes) after this ship's, then asks for the place of
   * each of its boxes in turn: the base boxes, then each refit's.
   */
  void startImport(SSD from)
  {
    stopImport();
    AbbrevSSD ssd = (AbbrevSSD) def.getSSD();
    // The count before the import, so the other ship's refit r becomes refit first + r here: with
    // 2 refits already, its refit 0 becomes refit 2.
    int first = ssd.getRefits().size();
    ssd.importRefits(from.getRefits());
    importBoxes = new Vector();
    importRefits = new Vector();
    // Refit -1 covers the base boxes, so they are queued before any refit's.
    for( int refit = -1; refit < from.getRefits().size(); refit++ ) {
      // Selecting on the other SSD is needed to read each refit's boxes in turn.
      from.setSelectedRefit(refit);
      SSD.Box[] boxes = from.getSelectedRefitBoxes();
      for( int i = 0; boxes != null && i < boxes.length; i++ ) {
        importBoxes.addElement(boxes[i]);
        importRefits.addElement(new Integer(refit < 0 ? -1 : first + refit));
      }
    }
    importDlg = new AbbrevImportBoxDlg(this);
    importDlg.show();
    // The dialog is shown before the first box is set up, so it can show that box's refit and
    // type.
    nextImportBox();
  }

  void nextImportBox()
  {
    // An empty queue ends the import; this is also how the import ends after the last box is
    // placed.
    if( importBoxes.isEmpty() ) {
      stopImport();
      return;
    }
    int refit = ((Integer) importRefits.firstElement()).intValue();
    // Selecting the box's refit makes the paste put the box into that refit.
    def.getSSD().setSelectedRefit(refit);
    importDlg.setRefit(refit < 0 ? AbbrevDlgRefitList.BASE_REFIT : ((SSD.RefitInfo) def.getSSD().getRefits().get(refit)).getName());
    importDlg.setBoxType(AbbrevSSD.getAbbrevKindName(((SSD.Box) importBoxes.firstElement()).getKind()));
  }

  void placeImportBox(int x, int y)
  {
    // The head is taken from both lists together so each box stays with its refit number.
    AbbrevSSD.Box[] box = { (AbbrevSSD.Box) importBoxes.remove(0) };
    importRefits.remove(0);
    // The box is pasted at the click point.
    def.getSSD().pasteSelection(box, x, y);
    ssdImage.repaint();
    nextImportBox();
  }

  /**
   * Ends the import (the boxes not placed yet are left out) and goes back to the base boxes.
   */
  public void stopImport()
  {
    // Without an import running there is nothing to end; it is called before every load and
    // import.
    if( importBoxes == null )
      return;
    importBoxes = null;
    importRefits = null;
    importDlg.dispose();
    importDlg = null;
    // Goes back to the base boxes and refills the Refits dialog.
    updateRefitList();
  }

  public static void loadNeededFiles()
  {
    // The kind names are needed by nextImportBox to show each imported box's type.
    AbbrevSSD.loadAbbrevKindNames("data/sfbol/abbrev_boxtypes.names");
  }

  public static void createFrame(boolean startedFromMain)
  {
    loadNeededFiles();
    JFrame w = new AbbrevSSDDefinitionTool(startedFromMain);
    w.pack();
    // The saved bounds are restored after pack, so they win over the packed size.
    Util.restoreWindowBounds(w, "SFB_AbbrevSSDDefinitionToolWin");
    w.show();
  }

  public static void main(String[] args)
  {
    // The default user info is loaded before the frame is made, and the frame ends the program
    // when it closes.
    GUB.loadDefaultUserInfo();
    createFrame(true);
  }
}
