/*
 * Lays out a two-row grid for one race: the top row shows that race's construction table with Add
 * and Remove buttons beside it, and the bottom row shows a conversion table. The buttons send
 * their clicks to this panel's actionPerformed, each tagged with an action command built from a
 * prefix.
 */
package gub.plugins.game.fne;

import gub.GameController;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A panel to add conversions and construction.
 */
public class BuildPanel extends JPanel implements ActionListener {
	GameController gc;
	ConversionTableModel convModel;
	ActivationConstructionTableModel constrModel;

	/**
	 * The race is handed to the construction table model, so each panel shows the construction
	 * data of one race.
	 */
	public BuildPanel(GameController gc, String race) {
		this.gc = gc;
		init(race);
	}
	
	protected void init(String race) {
		// A 2x1 grid gives both rows equal height, so the two tables split the panel's height
		// evenly.
		this.setLayout(new GridLayout(2,1));
		
		convModel = new ConversionTableModel();
		constrModel = new ActivationConstructionTableModel(race);

		JTable buildTable = new JTable(constrModel);

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(new JScrollPane(buildTable), BorderLayout.CENTER);
		topPanel.add(createButtons("BUILD"), BorderLayout.EAST);
		this.add(topPanel);

		JTable convTable = new JTable(convModel);
		this.add(new JScrollPane(convTable));
			
	}

	// NOTE: currently depends on name prefixes.
	protected JPanel createButtons(String prefix) {
		// The button grid goes in the NORTH slot of a BorderLayout wrapper, so the buttons keep
		// their preferred height at the top instead of stretching down the row.
		JPanel wrapperPanel = new JPanel(new BorderLayout());
		JPanel btnPanel = new JPanel(new GridLayout(2,1));
		JButton btn;
		
		btn = new JButton("Add");
		// Called with "BUILD", this gives the commands "BUILD_ADD" and "BUILD_REMOVE".
		btn.setActionCommand(prefix + "_ADD");
		btn.addActionListener(this);
		btnPanel.add(btn);
		btn = new JButton("Remove");
		btn.setActionCommand(prefix + "_REMOVE");
		btn.addActionListener(this);
		btnPanel.add(btn);
		wrapperPanel.add(btnPanel, BorderLayout.NORTH);
		
		return wrapperPanel;
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}


	
}
