/*
 * Shows a vertical stack of summary panels, one per model in a list shared with the caller, under
 * a row holding an Add button. Pressing Add creates a model for the game controller, appends it to
 * that same list so the caller sees it, and adds its panel at the bottom.
 */
package gub.plugins.game.fne.dlg;

import gub.GameController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 *  Panel to display all the summary panels with an additional add button.
 */
public class AllSelectedInfoPanels  extends JPanel implements ActionListener {
	
	private static String ACTION_ADD = "ACTION_ADD";

	private ArrayList<SelectedInfoPanelModel> models;
	private GameController controller;

	public AllSelectedInfoPanels(ArrayList<SelectedInfoPanelModel> models, GameController controller){
		this.models = models;
		this.controller = controller;
		init();
	}
	
	/**
	 * The action row is added first so it stays at the top; the panels follow in list order.
	 */
	protected void init(){
		this.setLayout(new BoxLayout(this,  BoxLayout.PAGE_AXIS));
		this.add(initActionPanel());
		for (SelectedInfoPanelModel model : models){
			SelectedInfoPanel panel=new SelectedInfoPanel(model);
			this.add(panel);
		}
	};
	
	protected JPanel initActionPanel(){
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		JButton btn = new JButton("Add");
		panel.add(btn);
		btn.setActionCommand(ACTION_ADD);
		btn.setMnemonic('A');
		btn.addActionListener(this);
		btn.setToolTipText("Add a new sumamry");
		panel.add(btn);
		return panel;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// ACTION_ADD is the only command handled; any other action command is ignored.
		if (ae.getActionCommand().equals(ACTION_ADD)){
			SelectedInfoPanelModel model = new SelectedInfoPanelModel(controller);
			models.add(model);
			add(new SelectedInfoPanel(model));
			// The panel is added after the container has already been laid out, so revalidate is
			// needed for the new summary to show up.
			this.revalidate();
		}
	}

}
