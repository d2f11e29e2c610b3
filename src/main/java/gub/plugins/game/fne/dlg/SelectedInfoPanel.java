/*
 * Panel that shows a summary of game pieces chosen by the model's filter, with Refresh and Edit
 * Filter buttons above a row of summary labels. The labels are filled from model.getSummary;
 * Refresh asks the model to rebuild its summary and then redraws, while Edit Filter opens a filter
 * constructor dialog and, if a filter was selected, hands the chosen table model back to the model
 * before redrawing. The model owns the summary; this panel only reads it.
 */
package gub.plugins.game.fne.dlg;

import gub.Util;
import gub.gp.filter.Filter;
import gub.gp.filter.FilterConstructorDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SelectedInfoPanel extends JPanel implements ActionListener
{
	private SelectedInfoPanelModel model;
	
	private static String ACTION_REFRESH = "ACTION_REFRESH";
	private static String ACTION_EDIT_FILTER = "ACTION_EDIT_FILTER";

	JLabel shipEquivalentsLabel;
	JLabel attackLabel;
	JLabel commandRatingLabel;
	JLabel scoutLabel;
	JLabel summaryLabel;

	
	public SelectedInfoPanel (SelectedInfoPanelModel model)
	{
		this.model = model;
		// The model is assigned before init because initSummaryPanel reads its summary straight
		// away.
		init();
	}
	

	void init()
	{
		setLayout (new BorderLayout());
		
		add (initActionPanel(), BorderLayout.PAGE_START);
		add (initSummaryPanel(), BorderLayout.CENTER);
	}
	
	
	// combine 2 buttons, name label and name field in action panel
	JPanel initActionPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout (new BoxLayout (panel,  BoxLayout.X_AXIS));
		
		JButton btn = new JButton ("Refresh");
		panel.add (btn);
		btn.setActionCommand (ACTION_REFRESH);
		btn.setMnemonic ('R');
		btn.addActionListener (this);
		btn.setToolTipText ("Refresh the Summary");
		panel.add (btn);
		
		btn = new JButton ("Edit Filter");
		panel.add (btn);
		btn.setActionCommand (ACTION_EDIT_FILTER);
		btn.setMnemonic ('F');
		btn.addActionListener (this);
		btn.setToolTipText ("Edit the filter producing this summary");
		panel.add (btn);
		
		JLabel label = new JLabel ("Name:");
		panel.add (label);
		
		JTextField textField = new JTextField (50);
		panel.add (textField);
		
		return panel;
	}
	
	
	// combine panel, labels in panel (FlowLayout)
	JPanel initSummaryPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout (new FlowLayout());
		
		shipEquivalentsLabel = new JLabel ("Ship Equivalents: 0");
		attackLabel = new JLabel ("Attack: 0");
		commandRatingLabel = new JLabel ("Command Rating: 0");
		scoutLabel = new JLabel ("Scouts: 0");
		summaryLabel = new JLabel ("Summary: ");
		
		panel.add (shipEquivalentsLabel);
		panel.add (attackLabel);
		panel.add (commandRatingLabel);
		panel.add (scoutLabel);
		panel.add (summaryLabel);
		
		setSummaryText();
		
		return panel;
	}
	
	/**
	 * Each label calls model.getSummary again, so the summary must not be null; the model's
	 * constructor builds one.
	 */
	void setSummaryText()
	{
		shipEquivalentsLabel.setText ("Ship Equivalents: " + model.getSummary().getShipEquivalents());
		attackLabel.setText ("Attack: " + model.getSummary().getAttack());
		commandRatingLabel.setText ("Command Rating: " + model.getSummary().getMaxCommandRating());
		scoutLabel.setText ("Scouts: " + model.getSummary().getNumScouts());
		summaryLabel.setText ("Summary: " + model.getSummary().getSummaryText());
	}


	@Override
	public void actionPerformed (ActionEvent ae)
	{
		if (ae.getActionCommand().equals (ACTION_REFRESH))
		{
			model.refreshSummary();
			setSummaryText();
		}
		
		// Redraws even when no filter was chosen; when one was, setFilterConstructorTableModel has
		// already rebuilt the summary.
		if (ae.getActionCommand().equals (ACTION_EDIT_FILTER))
		{
			showFilterEditDialog();
			setSummaryText();
		}
	}
	
	void showFilterEditDialog()
	{
		FilterConstructorDialog dialog = null;
		// With no stored table model the dialog starts empty; otherwise it is given the current
		// one so edits build on the existing filter.
		if (model.getFilterConstructorTableModel() == null)
			dialog = new FilterConstructorDialog (Util.getFirstFrame (this), model.getGameController());
		else
			dialog = new FilterConstructorDialog (Util.getFirstFrame (this), model.getGameController(), model.getFilterConstructorTableModel());
		
		dialog.pack();
		dialog.setVisible(true);

		// The selection is read after setVisible returns; a null selection leaves the model's
		// filter unchanged.
		Filter editFilter = dialog.selectedFilter();
		if (editFilter != null)
			model.setFilterConstructorTableModel (dialog.selectedModel());

		dialog.dispose();
	}
}
