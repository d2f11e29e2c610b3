/*
 * Shows one tab for each faction's economics form, with a toolbar above the tabs. The constructor
 * builds the UI, registers for board events and syncs the tabs from the board's faction
 * attributes. Each board event runs the same sync, which only adds tabs for factions that have a
 * form and no tab yet. Tab titles are the faction names and act as the lookup key. The toolbar
 * buttons work on the selected tab: Start and Submit call its FormPanel, Construction and Repair
 * open dialogs for its race, and Add creates a form for a faction that has none.
 */
package gub.plugins.game.fne;

import gub.Util;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.plugins.game.fne.dlg.DlgBuild;
import gub.plugins.game.fne.dlg.DlgRepair;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import pd.pfranz.form.Form;
import pd.pfranz.form.FormPanel;

/**
 * Displays the Economics forms of the factions, one tab per faction.
 */
public class EconomicsFormPanel extends JPanel implements ActionListener, BoardListener {

	public static final String ACTION_START = "ACTION_START";
	public static final String ACTION_SUBMIT = "ACTION_SUBMIT";
	public static final String ACTION_CONSTRUCTION = "ACTION_CONSTRUCTION";
	public static final String ACTION_REPAIR = "ACTION_REPAIR";
	public static final String ACTION_ADD_FORM = "ACTION_ADD_FORM";

	// Width of the first column.
	static final int FIRST_COLUMN_WIDTH = 280;

	/**
	 * The plugin directory, passed to each new Form along with the form file name.
	 */
	String baseDir;
	FNEGamePlugin plugin;

	private JButton start;
	private JButton submit;
	private JButton construction;
	private JButton repair;
	
	private JTabbedPane pane;
	
	public EconomicsFormPanel(FNEGamePlugin plugin) {
		this.baseDir = plugin.getPluginDir();
		this.plugin = plugin;
		// init must run before syncForms, because syncForms adds tabs to the pane that init
		// creates.
		init();
		plugin.getGameController().addBoardListener(this);
		
		syncForms();
	}
	
	protected void init() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setMinimumSize(new Dimension(400, 500));
		// The preferred size is set to the same 400x500 as the minimum.
		panel.setPreferredSize(panel.getMinimumSize());

		JPanel toolbar = new JPanel();
		toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
		JButton addButton = new JButton("Add");
		addButton.setActionCommand(ACTION_ADD_FORM);
		addButton.addActionListener(this);
		toolbar.add(addButton);
		start = new JButton("Start");
		toolbar.add(start);
		submit = new JButton("Submit");
		toolbar.add(submit);
		construction = new JButton("Construction");
		toolbar.add(construction);
		repair = new JButton("Repair");
		toolbar.add(repair);
		panel.add(toolbar, BorderLayout.NORTH);

		pane = new JTabbedPane();
		panel.add(pane, BorderLayout.CENTER);

		// actionPerformed tells the buttons apart by these commands.
		start.setActionCommand(ACTION_START);
		start.addActionListener(this);
		submit.setActionCommand(ACTION_SUBMIT);
		submit.addActionListener(this);
		construction.setActionCommand(ACTION_CONSTRUCTION);
		construction.addActionListener(this);
		repair.setActionCommand(ACTION_REPAIR);
		repair.addActionListener(this);
	
		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
	}
	
	public void addRace(String race, Form form){
		// A race that already has a tab is ignored, so each title appears on at most one tab.
		if (findRace( race )>=0) return;
		
		// The width array sets the first column to FIRST_COLUMN_WIDTH.
		FormPanel panel = new FormPanel(null, form, new int[]{FIRST_COLUMN_WIDTH}, 4, 2);		
		pane.addTab(race, panel);
	}

	public void deleteRace(String race){
		if (findRace( race )<0) return;			
		pane.removeTabAt(findRace(race));
	}
	
	/**
	 * A linear scan that compares tab titles by exact string match and returns -1 when none
	 * matches.
	 */
	public int findRace(String race){
		for(int i=0; i<pane.getTabCount(); i++){
			if(race.equals(pane.getTitleAt(i))) return i;
		}
		return -1;
	}

	public void actionPerformed(ActionEvent e) {

		if ( e.getActionCommand().equals( ACTION_START )) {
			// A tab must be selected. The cast holds because addRace is the only code shown that
			// adds tabs, and it adds only FormPanels.
			FormPanel panel = (FormPanel) pane.getComponentAt(pane.getSelectedIndex());
			panel.startTurn();
		}
		else if ( e.getActionCommand().equals( ACTION_SUBMIT )) {
			FormPanel panel = (FormPanel) pane.getComponentAt(pane.getSelectedIndex());
			// future panels must be from FormPanel
			panel.submit();
		}
		else if ( e.getActionCommand().equals( ACTION_CONSTRUCTION )) {
			// The race comes from the selected tab's title.
			String race = pane.getTitleAt(pane.getSelectedIndex());
			DlgBuild dlg = new DlgBuild(Util.getFirstFrame(this), race, plugin.getShipInfoTable());
			dlg.setVisible(true);
		}
		else if ( e.getActionCommand().equals( ACTION_REPAIR )) {
			String race = pane.getTitleAt(pane.getSelectedIndex());
			// 6 is the crippled status value
			Vector vec = plugin.getGameController().findGamePieceExistsByAttribute("status", "Crippled", 6);
			// Rows of other races are removed in place. After each removal i steps back, so the
			// element that moved into slot i is still checked: removing at 2 makes the old index 3
			// the new index 2.
			for (int i=0; i<vec.size(); i++){
				UnitGamePiece gp = (UnitGamePiece)vec.elementAt(i);
				if (!race.equals(gp.getRace())) {
					vec.removeElementAt(i);
					i = i-1;
				}
			}
			UnitGamePiece[] pieces = new UnitGamePiece[vec.size()];
			// The array is sized after filtering, so it holds only the selected race's crippled
			// pieces.
			vec.copyInto(pieces);
			DlgRepair dlg = new DlgRepair(Util.getFirstFrame(this), pieces, null, plugin.getShipInfoTable());
			dlg.setVisible(true);
		}
		else if ( e.getActionCommand().equals( ACTION_ADD_FORM )) {
			addForm();
		}					
	}
	
	/**
	 * A sync only adds tabs. A faction whose form is gone keeps its tab.
	 */
	public void boardEvent(BoardEvent e) {
		syncForms();
	}
	
	private void syncForms(){
		FNEGameBoardAttributes fba = (FNEGameBoardAttributes) plugin.getGameBoard().getBoardAttributeObject();
		Iterator iter = fba.getFactionList().iterator();
		while ( iter.hasNext() ){
			String name = ( String ) iter.next();
			FactionInfo faction = fba.getFaction(name);
			// A tab is added only when the faction has a form and no tab yet, so repeated board
			// events create no duplicates.
			if (faction.getEconForm()!=null && findRace(name)<0){
				addRace(name, faction.getEconForm());
			}
		}
	}

	private void addForm(){
		
		FNEGameBoardAttributes fba = (FNEGameBoardAttributes) plugin.getGameBoard().getBoardAttributeObject();
		ArrayList<String> factionList = new ArrayList<String>();

		Iterator iter = fba.getFactionList().iterator();
		while ( iter.hasNext() ){
			String name = (String) iter.next();
			FactionInfo faction = fba.getFaction(name);
			// Only factions without a form are offered for adding.
			if (faction.getEconForm()==null){
				factionList.add(name);				
			}			
		}
		
		// With nothing to offer, the user is told so and the method returns. This also keeps
		// factionList.get(0) from running on an empty list.
		if(factionList.size()==0) {
			JOptionPane.showMessageDialog(plugin.getGameBoard().getFrame(), "All Economic Forms have been added.", "Nothing to Do", JOptionPane.INFORMATION_MESSAGE);		
			return;
		}
		
		//query which forms are missing
		String factionToAdd = ( String ) JOptionPane.showInputDialog(  plugin.getGameBoard().getFrame(), "Add economics for the following:",
				"Which empire?", JOptionPane.QUESTION_MESSAGE, null, factionList.toArray(), factionList.get(0));
		
		// The dialog returns null when the user cancels, and then nothing is added.
		if ( factionToAdd != null && factionToAdd.length()>0) {
			FactionInfo fi = fba.getFaction(factionToAdd);
			Form form = new Form("EF=","economics.form", baseDir, true);
			// The form is stored on the faction before its tab is added, so later syncs see the
			// faction as having a tab and skip it.
			fi.setEconForm(form);
			addRace(factionToAdd, form);
		}		
	}
}
