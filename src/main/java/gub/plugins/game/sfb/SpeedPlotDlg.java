/*
 * Modal dialog that wraps a SpeedPlotPanel with OK and Cancel buttons. The constructor packs it,
 * widens it by half, centers it and shows it, and because it is modal the constructor returns only
 * after it closes. getSpeedPlot then gives the edited plot text, or null unless OK was pressed.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class SpeedPlotDlg extends JDialog implements ActionListener
{
    SpeedPlotPanel spPanel;
    boolean wasCancelled = true;


    public SpeedPlotDlg(Frame frame, String title, String speedPlot, int lockImpulse, double moveCost, boolean useImp)
    {
        super(frame, title, true);
        init(speedPlot, lockImpulse, moveCost, useImp);
    }

    protected void init(String speedPlot, int lockImpulse, double moveCost, boolean useImp)
    {
        spPanel = getSpeedPlotPanel(speedPlot, lockImpulse, moveCost, useImp);
        getContentPane().add(spPanel, BorderLayout.CENTER);
        getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);


        pack();

        Dimension dim = getSize();

        setSize(dim.width * 3 / 2, dim.height);

        UIUtils.centerDialog(this);
        show();
    }


    /**
     * Overridable factory so a subclass can supply its own panel.
     */
    protected SpeedPlotPanel getSpeedPlotPanel(String speedPlot, int lockImpulse, double moveCost, boolean useImp)
    {
        return new SpeedPlotPanel(speedPlot, lockImpulse, moveCost, useImp);
    }


    public String getSpeedPlot()
    {
        if (wasCancelled)
            return null;
        return spPanel.getSpeedPlot();
    }


    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("OK"))
        {
            wasCancelled = false;
            dispose();
        }
        else if (e.getActionCommand().equals("CANCEL"))
        {
            dispose();
        }
    }
}
