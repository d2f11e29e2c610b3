/*
 * Speed-plot editor panel that keeps a copy of the starting plot and shows what changing it costs.
 * init copies the plot into origSp before the base panel builds its UI, then adds a cost label.
 * Each updateNumOfMoves call compares the edited plot with that copy, counting from lockImpulse +
 * 1. It shows the count and stores it, or its energy equivalent when the movement cost is
 * positive, for getChangeCost. The table renderer draws both the edited plot and the original.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.plugins.game.sfb.exceptions.InvalidSpeedChangeException;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

public class ChangeSpeedPlotPanel extends SpeedPlotPanel 
{
    
    static final String ACTION_SELECT_CELL = "SELECT_CELL";

    /**
     * Copy of the plot as it stood when init ran or as last given to setInitialSpeedPlot; every
     * cost is measured against it.
     */
    SpeedPlot origSp;

    JLabel costOfChange;
    
    /**
     * Last valid cost: the change count when the movement cost is not positive, otherwise that
     * count times the movement cost, rounded to three places.
     */
    private double changeCost;
    boolean initialUseImp;

	public ChangeSpeedPlotPanel(String plot, int lockImpulse, double moveCost, boolean useImp) {
        super(plot,lockImpulse,moveCost,useImp);
        initialUseImp = useImp;
        setMovementCost(moveCost);
    }

	@Override
	protected void init(boolean useImp) {
		// Built from sp's text before super.init, so this is a separate object and later edits to
		// sp leave it unchanged.
		origSp = new SpeedPlot(sp.toString());
		super.init(useImp);
		// When impulse use starts on, the checkbox is disabled so the user can't turn it off.
		useImpulse.setEnabled(!useImp);

		costOfChange = new JLabel("Cost Of Change : 0");
        labelPanel.add(costOfChange,BorderLayout.EAST);
	}
	
    /**
     * Selecting and disabling go together: true locks impulse use on, while false leaves the box
     * unselected and editable.
     */
    public void setInitialUseImpulse(boolean useImp) {
        useImpulse.setSelected(useImp);
        useImpulse.setEnabled(!useImp);
    }
    
    
    /**
     * Only replaces the stored original; the label changes on the next updateNumOfMoves call.
     */
    public void setInitialSpeedPlot(String sp) {
        origSp.setSpeedPlot(sp);
    }
    

    @Override
    protected void updateNumOfMoves() {
        super.updateNumOfMoves();
        try {
            int cost = origSp.costOfChanges(sp,lockImpulse + 1);
            if (getMovementCost() <= 0) {
                costOfChange.setText("Cost Of Change : " + cost);
                setChangeCost(cost);
            } else {
                // Example: a count of 4 with movement cost 0.5 shows 'Cost Of Change : 4 (Energy =
                // 2.0)' and stores 2.0.
                double energyCost = Util.round(cost * getMovementCost(),3);
                costOfChange.setText("Cost Of Change : " + cost 
                        + " (Energy = " + energyCost
                        + ")");
                setChangeCost(energyCost);
            }
        } catch (InvalidSpeedChangeException badPlot) {
            System.out.println("Bad Plot :" + badPlot.getMessage());
            // changeCost is not touched on this path, so getChangeCost still returns the last
            // valid cost.
            costOfChange.setText("Cost Of Change : Invalid");
        }
        costOfChange.repaint();
    }
    

    /**
     * Renders the edited plot over the original one.
     */
    @Override
    protected TableCellRenderer getTableCellRenderer() {
        MultiSpeedPlotCellRenderer.SpeedPlotColor[] plots = 
            new MultiSpeedPlotCellRenderer.SpeedPlotColor[2];
        plots[0] = new MultiSpeedPlotCellRenderer.SpeedPlotColor(sp,
                                                Color.white,
                                                Color.black,
                                                Color.red);
        plots[1] = new MultiSpeedPlotCellRenderer.SpeedPlotColor(origSp,
                                                Color.white,
                                                Color.gray,
                                                Color.pink);
        return new MultiSpeedPlotCellRenderer(plots,Color.orange,lockImpulse);                                                        
    }
    
    
    public double getChangeCost() {
        return changeCost;
    }
    
    public void setChangeCost(double changeCost) {
        this.changeCost = changeCost;
    }
}
