/*
 * Lets the player pick a scenario from a combo box, preview its units and start the game. The
 * scenario names are sorted and listed after "None". Choosing one replaces the preview with a
 * SFBCadetScenarioPanel. Start copies that panel's impulse count and EA flag to the plugin and
 * puts its units on the board. shutDown then marks the plugin initialized, sets up floating
 * windows, re-enables the main tabs and removes the "Select Scenario" tab.
 */
package gub.plugins.game.sfb_cadet;

import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb_cadet.data.Scenario;
import gub.plugins.game.sfb_cadet.gp.SFBCadetShipGamePiece;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import pd.pfranz.map.IllegalLocationException;

public class SFBCadetScenarioSelectionPanel extends JPanel implements ActionListener, ItemListener
{
  public static String SELECT_SCENARIO_TITLE="Select Scenario";
  public static final String ACTION_START_GAME="Start Game";
  JComboBox scenariosBox;
  /**
   * The current preview, either a plain empty panel for "None" or a SFBCadetScenarioPanel. It is
   * swapped inside scenarioContainer.
   */
  JPanel scenarioPanel;
  JPanel scenarioContainer;
  SFBCadetPlugin plugin;

  public SFBCadetScenarioSelectionPanel(SFBCadetPlugin plugin)
  {
    this.plugin=plugin;
    init();
  }

  protected void init()
  {
    Map<String, Scenario> list=Scenario.getList();
    Vector scenarios=new Vector();
    scenarios.addAll(list.keySet());
    Collections.sort(scenarios);
    scenarios.insertElementAt("None", 0);
    scenariosBox=new JComboBox(scenarios);

    scenariosBox.addItemListener(this);

    JPanel panel=new JPanel(new FlowLayout(FlowLayout.CENTER));
    JLabel lb=new JLabel("Scenario : ", JLabel.RIGHT);
    lb.setDisplayedMnemonic('S');
    lb.setLabelFor(scenariosBox);
    panel.add(lb);
    panel.add(scenariosBox);
    JButton btn=new JButton("Start");
    btn.setActionCommand(ACTION_START_GAME);
    btn.addActionListener(this);
    panel.add(btn);

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(panel);
    scenarioContainer=new JPanel();
    add(scenarioContainer);

    add(Box.createVerticalGlue());

    scenarioPanel=new JPanel();
    scenarioContainer.add(scenarioPanel);
  }

  public void shutDown()
  {
    plugin.markInitialized();
    ((SFBCadetGamePanel)plugin.getGamePanel()).setupFloatingWindows();
    exitPrompt();
  }

  protected void exitPrompt()
  {
    JTabbedPane tabs=plugin.getGamePanel().getTabsMain();
    // Tabs are enabled up to but not including the last index.
    for(int i=0; i<tabs.getTabCount()-1; i++) {
      tabs.setEnabledAt(i, true);
    }
    // Removes the first tab with the selection title, then stops, so indexes do not shift during
    // the loop.
    for(int i=0; i<tabs.getTabCount(); i++) {
      if(SELECT_SCENARIO_TITLE.equals(tabs.getTitleAt(i))) {
        tabs.removeTabAt(i);
        break;
      }
    }
    tabs.setSelectedIndex(0);
    plugin.markInitialized();
  }

  void addScenarioPieces()
  {
    Map<String, List<Scenario.Entry>> result=((SFBCadetScenarioPanel)scenarioPanel).getResult();
    Set<String> sides=result.keySet();

    for(String side:sides) {
      List<Scenario.Entry> sideEntries=result.get(side);
      for(Scenario.Entry entry:sideEntries) {
        // The entry's kind names the piece definition, and kinds with no definition are skipped.
        GamePlugin.GamePieceDefinition def=plugin.getGamePieceDef(entry.getKind());
        if(def!=null) {
          GamePiece gp=def.createGamePiece();
          // Drone rack loads are set up only for cadet ship pieces, before the piece is placed.
          if(gp instanceof SFBCadetShipGamePiece) ((SFBCadetShipGamePiece)gp).setupDroneRackLoads();
          try {
            gp.setLabel(entry.getUnitName());
            ((FacingGamePiece)gp).setFullLocationString(plugin.getGameBoard().getMap(), entry.getPosition(), false);
            ((SFBMovingGamePiece)gp).setCurrentSpeed(entry.getStartingSpeed());
            // The piece is added only after its location parses. An IllegalLocationException
            // leaves it off the board.
            plugin.getGameController().addPieceToBoard(gp);
          }
          catch(IllegalLocationException ex) {
            ex.printStackTrace();
          }
        }
      }
    }
  }

  public void actionPerformed(ActionEvent ae)
  {
    if(ae.getActionCommand().equals(ACTION_START_GAME)) {
      // With "None" chosen, the preview is a plain JPanel, so no settings or pieces are applied
      // and the game just starts.
      if(scenarioPanel instanceof SFBCadetScenarioPanel) {
        // The impulse count and EA flag reach the board before shutDown calls markInitialized.
        // From then on, the plugin reads the impulse count from the board instead of returning 16.
        plugin.setNumberOfImpulses(((SFBCadetScenarioPanel)scenarioPanel).getNumberOfImpulses());
        plugin.setUsesEas(((SFBCadetScenarioPanel)scenarioPanel).usesEas());
        addScenarioPieces();
      }
      shutDown();
    }
  }

  public void itemStateChanged(ItemEvent e)
  {
    Map<String, Scenario> list=Scenario.getList();
    String scenarioSelected=(String)scenariosBox.getSelectedItem();
    // Changing the selection fires a DESELECTED event and a SELECTED event. Acting only on
    // SELECTED rebuilds the preview once.
    if(e.getStateChange()!=ItemEvent.SELECTED) return;

    JPanel panel;
    if(scenarioSelected.equals("None")) {
      panel=new JPanel();
    }
    else {
      panel=new SFBCadetScenarioPanel(plugin, list.get(scenarioSelected));
    }
    // The old preview is removed before the reference is replaced, and revalidate lays out the new
    // one.
    scenarioContainer.remove(scenarioPanel);
    scenarioContainer.add(panel);
    scenarioPanel=panel;
    revalidate();
  }
}
