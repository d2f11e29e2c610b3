/*
 * Builds the status area of a ship. The energy panel sits on top. Below it come the battery panel,
 * the marines and probe panels side by side, and then one bottom block made from whichever drone,
 * plasma rack and ESG panels the ship has. Each process method returns null when its kind of box
 * is absent. init tests these nulls to choose a layout, so adding a new kind of bottom panel means
 * adding branches there.
 */
package gub.plugins.game.fc.ui;

import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;

public class StatusPanel extends JPanel {

  FCShipGamePiece gp;
  public StatusPanel (FCShipGamePiece gp) {
    this.gp = gp;
    init(gp);
  }
  protected void init (FCShipGamePiece gp) {
    setLayout(new BorderLayout());
    // The energy panel is on top. Everything else goes in centerPanel, which takes the remaining
    // space.
    add (new EnergyStatusPanel(gp), BorderLayout.NORTH);
    final JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.add (new BatteryStatusPanel(gp), BorderLayout.NORTH);
    centerPanel.add (createMiscStatusPanels(gp), BorderLayout.CENTER);
    // All three panels are built before choosing a layout, because the choice depends on which of
    // them are null.
    JPanel dronePanel = processDrones(gp);
    JPanel rackPanel = processPlasmaRacks(gp);
    JPanel esgPanel = processEsgs(gp);
    // place whichever of the drone, plasma rack and ESG panels exist at the bottom
    if (dronePanel != null && rackPanel == null && esgPanel == null) {
      centerPanel.add (dronePanel, BorderLayout.SOUTH);
    }
    else if (rackPanel != null && dronePanel == null && esgPanel == null) {
      centerPanel.add (rackPanel, BorderLayout.SOUTH);
    }
    else if (esgPanel != null && dronePanel == null && rackPanel == null) {
      centerPanel.add (esgPanel, BorderLayout.SOUTH);
    }
    else if (rackPanel != null && dronePanel != null && esgPanel == null) {
      final JPanel panel = new JPanel(new BorderLayout());
      panel.add(dronePanel, BorderLayout.NORTH);
      panel.add(rackPanel, BorderLayout.SOUTH);
      centerPanel.add (panel, BorderLayout.SOUTH);
    }
    else if (rackPanel != null && dronePanel == null && esgPanel != null) {
      final JPanel panel = new JPanel(new BorderLayout());
      panel.add(esgPanel, BorderLayout.NORTH);
      panel.add(rackPanel, BorderLayout.SOUTH);
      centerPanel.add (panel, BorderLayout.SOUTH);
    }
    else if (rackPanel == null && dronePanel != null && esgPanel != null) {
      final JPanel panel = new JPanel(new BorderLayout());
      panel.add(dronePanel, BorderLayout.NORTH);
      panel.add(esgPanel, BorderLayout.SOUTH);
      centerPanel.add (panel, BorderLayout.SOUTH);
    }
    else if (rackPanel != null && dronePanel != null && esgPanel != null) {
      final JPanel panel = new JPanel(new BorderLayout());
      panel.add(dronePanel, BorderLayout.NORTH);
      panel.add(rackPanel, BorderLayout.CENTER);
      panel.add(esgPanel, BorderLayout.SOUTH);
      centerPanel.add (panel, BorderLayout.SOUTH);
    }
    add(centerPanel, BorderLayout.CENTER);
  }

  protected JPanel createMiscStatusPanels (FCShipGamePiece gp) {
    // Marines and probes share one row in two equal columns.
    JPanel panel = new JPanel (new GridLayout (1,2));
    panel.add (new MarinesStatusPanel(gp));
    panel.add (new ProbeStatusPanel(gp));
    return panel;
  }
  protected JPanel processDrones (FCShipGamePiece gp) {
    Vector drones = gp.getDroneRacks();
    // A missing or empty drone rack list yields null, so no drone panel is placed.
    if (drones == null || drones.size() == 0) {
      return null;
    }
    // Two columns with enough rows for every rack, for example 3 racks give (3+1)/2 = 2 rows, and
    // the last cell stays empty.
    JPanel panel = new JPanel (new GridLayout ((drones.size()+1)/2,2));
    for (int i = 0; i < drones.size(); i++) {
      ExpendableBox box = (ExpendableBox) drones.get(i);
      panel.add ( new DroneBoxStatusPanel (gp, box.getDesignator()));
    }
    return panel;
  }
  protected JPanel processEsgs (FCShipGamePiece gp) {
    SSD ssd = gp.getSSD();
    if (ssd == null) return null;
    // 43 is the box kind of the ESG boxes
    SSD.Box[] boxes = ssd.findBoxByKind (43, false);
    // With no SSD or no matching boxes, no ESG panel is placed.
    if (boxes == null || boxes.length == 0) {
      return null;
    }
    JPanel panel = new JPanel (new GridLayout ((boxes.length+1)/2,2));
    for (int i = 0; i < boxes.length; i++) {
      panel.add ( new EsgBoxStatusPanel(gp, boxes[i].getDesignation()));
    }
    return panel;
  }
  protected JPanel processPlasmaRacks (FCShipGamePiece gp) {
    Vector drones = gp.getPlasmaRacks();
    if (drones == null || drones.size() == 0) {
      return null;
    }
    // Asks for one row per rack over two columns. GridLayout keeps the row count when it is
    // nonzero, so 2 racks fill just the first column of 2 rows.
    JPanel panel = new JPanel (new GridLayout ((drones.size()), 2));
    for (int i = 0; i < drones.size(); i++) {
      ExpendableBox box = (ExpendableBox) drones.get(i);
      panel.add ( new PlasmaRackStatusPanel (gp, box.getDesignator()));
    }
    return panel;
  }
}
