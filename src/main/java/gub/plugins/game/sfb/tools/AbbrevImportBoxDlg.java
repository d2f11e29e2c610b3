/*
 * Shows a small non-modal dialog naming a refit and a box type while the owning SSD definition
 * tool imports a box position. Its only control is Cancel. Cancel records the dialog's location
 * and size in static fields and calls the tool's stopImport, and later dialogs open with those
 * bounds. The tool supplies the labels through setRefit and setBoxType.
 */
package gub.plugins.game.sfb.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AbbrevImportBoxDlg extends JDialog implements ActionListener 
{
  JLabel refit; 
  JLabel label; 
  JButton cancelBtn; 
  AbbrevSSDDefinitionTool tool;
  /**
   * Static, so the bounds from the last Cancel carry over to every later dialog; both fields are
   * set together in actionPerformed.
   */
  static Point prevLocation;
  static Dimension prevSize;

  public AbbrevImportBoxDlg(AbbrevSSDDefinitionTool t)
  {
    super(t, "Select Position", false );
    tool = t;
    init();
  }

  protected void init()
  {
    JPanel panel = new JPanel();
    panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ));
    getContentPane().setLayout( new BorderLayout() );
    getContentPane().add( panel, "Center" );

    JPanel refitPanel = new JPanel();
    refit = new JLabel("", JLabel.CENTER);
    refitPanel.setLayout( new BoxLayout( refitPanel, BoxLayout.X_AXIS ));
    refitPanel.add( new JLabel("Refit : ", JLabel.LEFT) );
    refitPanel.add( Box.createHorizontalGlue() );
    refitPanel.add( refit );
    refitPanel.add( Box.createHorizontalGlue() );
    panel.add( refitPanel ); 

    JPanel labelPanel = new JPanel();
    label = new JLabel("", JLabel.CENTER);
    labelPanel.setLayout( new BoxLayout( labelPanel, BoxLayout.X_AXIS ));
    labelPanel.add( new JLabel("Box Type : ", JLabel.LEFT) );
    labelPanel.add( Box.createHorizontalGlue() );
    labelPanel.add( label );
    labelPanel.add( Box.createHorizontalGlue() );
    panel.add( labelPanel );

    JPanel btnPanel = new JPanel();
    cancelBtn = new JButton("Cancel");
    cancelBtn.addActionListener(this);
    btnPanel.setLayout( new BoxLayout( btnPanel, BoxLayout.X_AXIS ));
    btnPanel.add( Box.createHorizontalGlue() );
    btnPanel.add( cancelBtn );
    btnPanel.add( Box.createHorizontalGlue() );
    panel.add( btnPanel );
    // Until some dialog has been cancelled, the size comes from pack; after that the remembered
    // location and size are reused.
    if( prevLocation == null )
      pack();
    else {
      setLocation(prevLocation);
      setSize(prevSize);
    }
  }

  public void setBoxType( String str )
  {
    label.setText( str );
  }

  public void setRefit( String str ) 
  {
    refit.setText( str );
  }

  /**
   * Every action here comes from the Cancel button: it stores the bounds for the next dialog, then
   * asks the tool to stop importing.
   */
  public void actionPerformed(ActionEvent ae)
  {
    prevLocation = getLocation();
    prevSize = getSize();
    tool.stopImport();
  }
}
