/*
 * Builds a Swing form from a scenario, grouped by side, and returns the user's unit choices as new
 * entries. Each side gets a label row and a grid with three cells per entry: name, ship or fixed
 * unit, and position. Only selectable entries get a combo box, stored in selectedUnits in entry
 * order. getResult walks the entries and those boxes in parallel. The impulse count and EA flag
 * are copied from the scenario at construction for the selection panel to read.
 */
package gub.plugins.game.sfb_cadet;

import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb_cadet.data.Scenario;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SFBCadetScenarioPanel extends JPanel
{
  /**
   * Static caches, shared by every panel and filled on first use.
   */
  static Vector<String> ships;
  static Vector<String> shipsPlusNone;
  /**
   * Per side, the combo boxes for the selectable entries only, in the same order as those entries.
   */
  Map<String, List<JComboBox>> selectedUnits;
  Map<String, List<Scenario.Entry>> entries;
  SFBCadetPlugin plugin;
  private int numberOfImpulses;
  private boolean usesEas;

  public SFBCadetScenarioPanel(SFBCadetPlugin plugin, Scenario scenario)
  {
    this.plugin=plugin;
    selectedUnits=new HashMap<String, List<JComboBox>>();
    numberOfImpulses=scenario.getNumOfImpulses();
    usesEas=scenario.isUsesEa();
    init(scenario);
  }

  protected void init(Scenario scenario)
  {
    entries=scenario.getEntries(plugin.getPluginDir());

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    Set<String> sides=entries.keySet();

    for(String side:sides) {
      List<Scenario.Entry> sideEntries=entries.get(side);
      // Holds this side's combo boxes. It is local and separate from the static name list of the
      // same name.
      List<JComboBox> ships=new ArrayList<JComboBox>();
      JPanel panel=new JPanel(new FlowLayout(FlowLayout.CENTER));
      panel.setLayout(new BorderLayout());

      panel.add(new JLabel(side+" Side:", JLabel.LEFT), BorderLayout.WEST);
      add(panel);
      selectedUnits.put(side, ships);

      JPanel wrapperPanel=new JPanel();
      JPanel gridPanel=new JPanel();
      // Each entry adds exactly three cells below, so rows equal the entry count.
      gridPanel.setLayout(new GridLayout(sideEntries.size(), 3, 0, 0));

      for(Scenario.Entry entry:sideEntries) {
        panel=new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel("Name:", JLabel.RIGHT));
        panel.add(new JLabel(entry.getUnitName(), JLabel.RIGHT));
        gridPanel.add(panel);
        panel=new JPanel(new FlowLayout(FlowLayout.LEFT));

        if(entry.isSelectable()) {
          panel.add(new JLabel("Ship : ", JLabel.RIGHT));
          JComboBox box;
          // The "Your" side must pick a ship. Other sides also get "None", which lets getResult
          // drop that unit.
          if(entry.getSide().equals("Your")) {
            box=new JComboBox(getListOfShips(plugin));
          }
          else {
            box=new JComboBox(getListOfShipsPlusNone(plugin));
          }

          panel.add(box);
          // For a non-editable JComboBox, a kind that is not in the list leaves the current
          // selection unchanged, which is the first item.
          box.setSelectedItem(entry.getKind());
          ships.add(box);
        }
        else {
          panel.add(new JLabel("Unit : ", JLabel.RIGHT));
          panel.add(new JLabel(entry.getKind(), JLabel.RIGHT));
        }
        gridPanel.add(panel);
        panel=new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel("Position:", JLabel.RIGHT));
        panel.add(new JLabel(entry.getPosition(), JLabel.RIGHT));
        gridPanel.add(panel);
      }
      wrapperPanel.setLayout(new BorderLayout());
      wrapperPanel.add(gridPanel, BorderLayout.WEST);
      add(wrapperPanel);
    }
    add(Box.createVerticalGlue());
  }

  public Map<String, List<Scenario.Entry>> getResult()
  {
    Map<String, List<Scenario.Entry>> result=new HashMap<String, List<Scenario.Entry>>();
    Set<String> sides=entries.keySet();

    for(String side:sides) {
      List<Scenario.Entry> sideEntries=entries.get(side);
      List<JComboBox> sideUnits=selectedUnits.get(side);
      List<Scenario.Entry> resultEntries=new ArrayList<Scenario.Entry>();

      // boxIndex advances for every selectable entry, including ones skipped as "None", so boxes
      // stay aligned with entries. For entries [selectable A, fixed B, selectable C], A reads box
      // 0 and B is copied. C reads box 1, and if that shows "None", the side's result has 2
      // entries.
      int boxIndex=0;
      List<JComboBox> ships=selectedUnits.get(side);
      result.put(side, resultEntries);

      for(Scenario.Entry entry:sideEntries) {
        Scenario.Entry resultEntry;

        if(entry.isSelectable()) {
          if("None".equals(sideUnits.get(boxIndex).getSelectedItem())) {
            boxIndex++;
            continue;
          }
          resultEntry=new Scenario.Entry(entry.getUnitName(), (String)sideUnits.get(boxIndex++).getSelectedItem(),
                                         entry.getPosition(), entry.getStartingSpeed(), entry.getSide(),
                                         true);
        }
        else {
          resultEntry=new Scenario.Entry(entry.getUnitName(), entry.getKind(), entry.getPosition(),
                                         entry.getStartingSpeed(), entry.getSide(), true);
        }
        resultEntries.add(resultEntry);
      }
    }

    return result;
  }

  static Vector<String> getListOfShipsPlusNone(SFBCadetPlugin plugin)
  {
    // Built once from the cached ship list with "None" first. Later calls return the same Vector
    // whatever plugin is passed.
    if(shipsPlusNone!=null) return shipsPlusNone;
    shipsPlusNone=new Vector<String>();
    shipsPlusNone.add("None");
    shipsPlusNone.addAll(getListOfShips(plugin));
    return shipsPlusNone;
  }

  static Vector<String> getListOfShips(SFBCadetPlugin plugin)
  {
    boolean isDemoUser=plugin.isDemoMode();
    GamePlugin.GamePieceDefinition[] defs=plugin.getGamePieceDefs();

    // The cache check comes after the demo flag is read, so the filter chosen on the first call
    // applies for the rest of the JVM.
    if(ships!=null) return ships;
    ships=new Vector<String>();
    for(int i=0; i<defs.length; i++) {
      // In demo mode, only definitions whose first breakdown is one of the three listed names are
      // kept.
      if(isDemoUser
          &&!defs[i].getFirstBreakdown().equals("Fed")
          &&!defs[i].getFirstBreakdown().equals("Federation")&&!defs[i].getFirstBreakdown().equals("Klingon")) continue;
      if(defs[i].getClassName().equals("gub.plugins.game.sfb_cadet.gp.SFBCadetShipGamePiece")) {
        ships.add(defs[i].getPieceName());
      }
    }
    return ships;
  }

  public int getNumberOfImpulses()
  {
    return numberOfImpulses;
  }

  public boolean usesEas()
  {
    return usesEas;
  }
}
