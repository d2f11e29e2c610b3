package gub.plugins.game.sfb;

import java.awt.Frame;

/**
 * Speed plot dialog that lets the user change a speed plot.
 */
public class ChangeSpeedPlotDlg extends SpeedPlotDlg 
  {
  public ChangeSpeedPlotDlg(Frame frame, String title, String speedPlot,
	 int lockImpulse, double moveCost, boolean useImp)
	{
	super(frame, title, speedPlot, lockImpulse, moveCost, useImp);
	}
  
  /**
   * Returns a ChangeSpeedPlotPanel. getChangeCost casts spPanel to that type, so both must stay in
   * step.
   */
  protected SpeedPlotPanel getSpeedPlotPanel(String speedPlot, int lockImpulse,
	 double moveCost, boolean useImp)
    {
    return new ChangeSpeedPlotPanel(speedPlot, lockImpulse, moveCost, useImp);
    }
  
  /**
   * Cost of the change, as computed by the speed plot panel.
   * 
   * @return the change cost.
   */
  public double getChangeCost()
    {
    return ((ChangeSpeedPlotPanel)spPanel).getChangeCost();
    }
  }
