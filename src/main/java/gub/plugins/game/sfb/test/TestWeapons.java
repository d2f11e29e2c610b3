/*
 * Opens a frame with one button that shows a ChartsDlg for a chart set called "weapons". That
 * chart set is loaded from a data file at start-up.
 */
package gub.plugins.game.sfb.test;

import gub.charts.Charts;
import gub.charts.ChartsDlg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

public class TestWeapons 
{
  public static JFrame w = new JFrame();

  public static void main(String argv[])
  {
    JButton jbtn = new JButton("Weapons");
    // The chart set is registered under "weapons", the same name the dialog below is opened with.
    Charts.loadCharts("weapons", "data/sfbol/weapons.chart");
    jbtn.addActionListener( new OpenCharts() );
    w.getContentPane().setLayout( new BorderLayout() );
    w.getContentPane().add( jbtn, "Center" );
    w.pack();
    w.show();
  }
  public static class OpenCharts implements ActionListener
  {
    public void actionPerformed( ActionEvent e )
    {
      new ChartsDlg("Weapons Charts", "weapons");
    }
  }
}
