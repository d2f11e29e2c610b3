/*
 * Stacks one bordered ShuttlePanel per shuttle piece in a vertical list inside a scroll pane, with
 * an optional image title above it. The list is first built in init from the controller's pieces.
 * After that it is kept up to date through the MultiPiecePanel callbacks, which find a panel by
 * matching the piece ID. Every child of shuttlePanel is a ShuttlePanel, and updatePiece and
 * removePiece count on that when they cast. Pieces that fail matchesListFilter are never added, so
 * the filter controls both the first build and later additions.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.fc.gp.FCShuttleGamePiece;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class ShuttleSSDListPanel extends JPanel 
  implements MultiPiecePanel {

  GameController gc;
  JPanel shuttlePanel;

  public ShuttleSSDListPanel(GameController gc) {
    this.gc = gc;
    init(gc);
  }
  protected void init(GameController gc) {
    // Takes the controller's piece list with its boolean argument set to true, then filters it by
    // type below.
    Vector pieces = gc.getGamePieces(true);
    JPanel wrapperPanel = new JPanel();
    wrapperPanel.setLayout(new BorderLayout());
    //create the panel that will contain all the components
    //Create each shuttle panel and add it to the GUI
    shuttlePanel = new JPanel();
    shuttlePanel.setLayout(new BoxLayout(shuttlePanel, BoxLayout.Y_AXIS));
    for(int i = 0; i < pieces.size(); i++) {
      // Skipping non-shuttles here is what makes the FCShuttleGamePiece cast on the next line
      // hold.
      if(!matchesListFilter((GamePiece) pieces.elementAt(i)))
        continue;
      FCShuttleGamePiece shuttle = (FCShuttleGamePiece) pieces.get(i);
      ShuttlePanel panelShuttle = new ShuttlePanel(shuttle);
      panelShuttle.setBorder(BorderFactory.createLineBorder(Color.black));
      shuttlePanel.add(panelShuttle);
    }
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // And the title, if there is one
    ImageIcon icon = getTopImage();
    if(icon != null) {
      final JLabel label = new JLabel(icon, SwingConstants.CENTER);
      label.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
      add(label, BorderLayout.NORTH);
    }
    // Putting the stacked list in the NORTH of a BorderLayout wrapper keeps the rows at their
    // preferred height at the top, instead of stretching them to fill the scroll view.
    wrapperPanel.add(shuttlePanel, BorderLayout.NORTH);
    add(new JScrollPane(wrapperPanel), BorderLayout.CENTER);
  }

  protected boolean matchesListFilter(GamePiece gp) {
    if(!(gp instanceof FCShuttleGamePiece))
      return false;
    return true;
  }

  protected ImageIcon getTopImage() {
    try {
      return Util.loadImage("data/fc/shuttle.gif", true);
    }catch(Throwable t) {
      t.printStackTrace();
      return null;
    }
  }

  //----------------------------------------------------
  // Methods to implement for MultiPiecePanel
  //----------------------------------------------------
  public int getNumOfPieces() {
    // Counts child panels, so after filtering this is the number of shuttles shown, not the number
    // of pieces in the game.
    return shuttlePanel.getComponentCount();
  }
  public void addPiece(GamePieceAttributes attribs) {
    GamePiece gp = gc.getGamePiece(attribs.getID());
    // The piece is looked up by ID. Unknown IDs and pieces that are not shuttles are ignored
    // without error.
    if(gp == null  || ! matchesListFilter(gp))
        return;
    FCShuttleGamePiece shuttle = (FCShuttleGamePiece) gp;
    ShuttlePanel panelShuttle = new ShuttlePanel(shuttle);
    panelShuttle.setBorder(BorderFactory.createLineBorder(Color.black));
    shuttlePanel.add(panelShuttle);
  }
  public void selectPiece(GamePieceAttributes attribs) { }

  public void renamePiece(String fromName, String toName) {
  }
  /**
   * Only repaints the matching panel and does not rebuild its table or SSD. The result is false
   * whether or not a match is found.
   */
  public boolean updatePiece(GamePieceAttributes attribs) {
    int numPieces = shuttlePanel.getComponentCount();
    //just find the piecePanel and tell it to repaint
    for(int i = 0; i < numPieces; i++) {
      ShuttlePanel panel = (ShuttlePanel) shuttlePanel.getComponent(i);
      if(panel.getGamePiece().getID().equals(attribs.getID())) {
        panel.repaint();
        return false;
      }
    }
    return false;
  }
  /**
   * Removes only the first panel whose piece ID matches, then stops.
   */
  public void removePiece(GamePieceAttributes attribs) {
    int numPieces = shuttlePanel.getComponentCount();
    for(int i = 0; i < numPieces; i++) {
      ShuttlePanel panel = (ShuttlePanel) shuttlePanel.getComponent(i);
      if(panel.getGamePiece().getID().equals(attribs.getID())) {
        shuttlePanel.remove(panel);
        return;
      }
    }
  }
  public void clearPieceList() {
    // Empties the list. Later addPiece calls build it up again.
    shuttlePanel.removeAll();
  }
}
