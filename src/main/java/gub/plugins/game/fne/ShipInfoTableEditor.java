/*
 * Standalone Swing program that loads the master ship chart into the shared ShipInfoTable and
 * shows a frame with a race combo box and a ship combo box. Choosing a race refills the ship box
 * with the designators of that race's entries. The chart must be loaded before createComponents,
 * because the race list is read from ShipInfoTable.getShipInfoTable(). Closing the window exits
 * the JVM.
 */
package gub.plugins.game.fne;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * this class allows editing of ship info tables
 */

public class ShipInfoTableEditor {

	/**
	 * The first argument, if given, is the chart file; without it the shipped chart is read from
	 * the class path. Any failure is rethrown unchecked.
	 */
	public static void main(String args[]) {
		try {
			String fileName = "data/fne/sit.chart";
			if (args.length > 0) fileName = args[0];
			File inFile = new File(fileName);
			// The path is split into file name and parent directory. It is loaded as a resource
			// only when no argument was given; the default splits into "sit.chart" and "data/fne".
			ShipInfoTable.loadMasterShipChart(inFile.getName(), inFile.getParent(), args.length == 0);
      JFrame f = new JFrame("Ship Info Table Editor");
  		ShipInfoTableEditor app = new ShipInfoTableEditor(f);
			f.getContentPane().add(app.createComponents());
      f.addWindowListener(new WindowAdapter() {
			  public void windowClosing(WindowEvent e) {
			    System.exit(0);
			  }
			});
			f.setSize(800, 600);
			f.setVisible(true);
		} catch (Exception ex) { throw new RuntimeException(ex); }
	}

	/**
	 * Only the button panel is placed, at the top of a BorderLayout panel.
	 */
	JPanel createComponents() {
		JPanel panel = new JPanel(new BorderLayout());
    panel.add(createButtonPanel(),BorderLayout.PAGE_START);
    return panel;
	}
  
  JPanel createButtonPanel()
  {
    JPanel panel = new JPanel(new FlowLayout());
    raceBox = new JComboBox(ShipInfoTable.getShipInfoTable().getRaces());
    raceBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        JComboBox cb = (JComboBox) ae.getSource();
        String raceName = (String)cb.getSelectedItem();
        setShipComboBox(raceName);
      }
    });
    panel.add(raceBox);
    // The ship box has to exist before the race selection below, because the race listener fills
    // it.
    shipBox = new JComboBox();
    panel.add(shipBox);
    // JComboBox fires its action listeners on setSelectedIndex even when the item is already
    // selected, so this fills the ship box for the first race before the frame is shown.
    raceBox.setSelectedIndex(0);
    return panel;
  }
  
  /**
   * Clears the box and then adds each entry's designator in the order getEntriesForRace returns
   * them. With no entries the box stays empty, and selecting index 0 then throws
   * IllegalArgumentException.
   */
  void setShipComboBox(String raceName)
  {
    shipBox.removeAllItems();
    Vector ships = ShipInfoTable.getShipInfoTable().getEntriesForRace(raceName);
    for (int i = 0; i < ships.size(); i++) {
      ShipInfoTable.Entry entry = (ShipInfoTable.Entry)ships.get(i);
      shipBox.addItem(entry.designator);
    }
    shipBox.setSelectedIndex(0);
  }
  
  public ShipInfoTableEditor(JFrame f) { frame = f; }
  // data
  protected JFrame frame;
  protected JComboBox raceBox;
  protected JComboBox shipBox;
}
