/*
 * Shows an impulse chart table in a scroll pane, sized from the plugin's number of impulses; the
 * setters pass speeds and the current impulse to the table and the impulse count to its model.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SFBImpulseChart extends JPanel {
	SFBPlugin plugin;	
	ImpulseChartTableModel impModel;
	ImpulseChartTable impulseChart;
	
	
	public SFBImpulseChart(SFBPlugin plugin) {
		super();
		this.plugin = plugin;

		init();
	}
	
	protected void init(){
		setLayout(new BorderLayout());
		impModel = new ImpulseChartTableModel(plugin.getNumberOfImpulses());
		impulseChart = new ImpulseChartTable(impModel);
	    JScrollPane scroller = new JScrollPane(impulseChart);
	    add(scroller, BorderLayout.CENTER);
	    // Asks for a viewport as large as the whole table so it first shows without scrolling.
	    impulseChart.setPreferredScrollableViewportSize(impulseChart.getPreferredSize());
	    
	}

	public void setSpeeds(List<Integer> speeds){
		impulseChart.setSpeeds(speeds);
	}
	
	public void setImpulse(int impulse){
		impulseChart.setImpulse(impulse);
	}

	public void setNumberOfImpulses(int num){
		impModel.setNumberOfImpulses(num);
	}

}
