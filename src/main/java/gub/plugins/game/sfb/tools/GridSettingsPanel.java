/*
 * Lays out four label and text field pairs for box width, box height and the X and Y offsets, and
 * turns each field to and from an int. Callers fill the fields with the setters before showing the
 * panel and read them back with the getters, which all go through getValue.
 */
package gub.plugins.game.sfb.tools;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Fields for the box grid size and the offset between boxes, shown in the definition tools'
 * "Grid Settings" dialog. A field that is not a number reads as 0.
 */
public class GridSettingsPanel extends JPanel
{
  JTextField gridX = new JTextField(5);
  JTextField gridY = new JTextField(5);
  JTextField offsetX = new JTextField(5);
  JTextField offsetY = new JTextField(5);

  public GridSettingsPanel()
  {
    // Four rows of two cells with 5 pixel gaps; every addField call fills one row with its label
    // and then its field, so the call order below sets the row order.
    setLayout(new GridLayout(4, 2, 5, 5));
    addField("Box Width:", gridX);
    addField("Box Height:", gridY);
    addField("Offset X:", offsetX);
    addField("Offset Y:", offsetY);
  }

  protected void addField(String label, JTextField field)
  {
    JLabel l = new JLabel(label);
    // Ties the label to its field, so the label's mnemonic and accessibility name point at that
    // field.
    l.setLabelFor(field);
    add(l);
    add(field);
  }

  static int getValue(JTextField field)
  {
    try
    {
      // Trimming lets " 12 " read as 12; text with other characters, such as "12px", or a number
      // beyond the int range throws and goes to the catch.
      return Integer.parseInt(field.getText().trim());
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  public int getGridX() { return getValue(gridX); }
  /**
   * Writes the decimal text of the value, so a value such as -3 reads back as -3 through getValue.
   */
  public void setGridX(int value) { gridX.setText("" + value); }
  public int getGridY() { return getValue(gridY); }
  public void setGridY(int value) { gridY.setText("" + value); }
  public int getOffsetX() { return getValue(offsetX); }
  public void setOffsetX(int value) { offsetX.setText("" + value); }
  public int getOffsetY() { return getValue(offsetY); }
  public void setOffsetY(int value) { offsetY.setText("" + value); }
}
