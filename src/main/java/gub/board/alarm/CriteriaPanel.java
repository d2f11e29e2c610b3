package gub.board.alarm;

import com.cim.dlgedit.loader.DialogResource;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

//------------------------------------------------------------------------------
//
/**
*	A criteria panel suitable to help users edit an alarm. 
*
*	In the simplest panel form, a combo box will be presented to the user with a 
* value entry field. There is a special handling of two values, such as
* "Between" or "Not Between". The presentation of the two points of comparisons
* will be handled by this panel.
*
*	When it is time to use the information edited, the methods getValue1() and getValue2()
*	will contain the text edited on this panel.
*
*	@see  AlarmCriteria
*/
//
//------------------------------------------------------------------------------
public class CriteriaPanel extends JPanel implements ItemListener {
  /**
   * The index order here must match compareValuesAbbrev and the code-to-index switches below.
   * Indices 6 and 7 are the two-valued comparisons.
   */
  public final static String[] compareValues = new String[] {
      "Equal To", 
      "Less Than", 
      "Less Than Or Equal To",
      "Greater Than", 
      "Greater Than or Equal To", 
      "Not Equal To",
      "Between", 
      "Not Between"
  };
  
  public final static  String [] compareValuesAbbrev = new String[] {
      "=", 
      "<", 
      "<=",
      ">", 
      "=>", 
      "<>",
      "Between", 
      "Not Between"
  };
  
  
  /**
   * Convert a given short number into a mathmatical condition string 
   * such as: =, >, <, <>, <=, =>, Between, Not Between
   * 
   * foamml file: ../forms/base/alarm/CriteriaPanel.gui_xml
   * 
   *  @param value A numeric comparison operation code, defined as follows:
   * <br>1 - equal to
   * <br>2 - Less Than
   * <br>3 - Less Than or Equal To
   * <br>4 - Greater Than
   * <br>5 - Greater Than or Equal To
   * <br>9 - Not Equal To
   * <br>16 - Between
   * <br>24 - Not Between
   * @param abbreviation If true, return an abbreviation string for the operation. <br>
   * Otherwise, return the better readable string. For example, if value is 1, the
   * return string will be "=" if abbreviation is true and "Equal To" if it is false.
   * @return A string representing the comparison. An empty string is returned if <code>value</code> is invalid.  
   */
  public static String getCompareStringForType(short value, boolean abbreviation) {
    int item;
    
    // Codes map to indices 0 to 7: 1 to 5 map to 0 to 4, 9 to 5, 16 to 6 and 24 to 7. Example: 16
    // with abbreviation false gives "Between".
    switch(value) {
    case 1:  item = 0; break;
    case 2:  item = 1; break;
    case 3:  item = 2; break;
    case 4:  item = 3; break;
    case 5:  item = 4; break;
    case 9:  item = 5; break;
    case 16: item = 6; break;
    case 24: item = 7; break;
    default: return "";
    }
    
    if (abbreviation)
      return compareValuesAbbrev[item];
    return compareValues[item];
  }
  
  
  private JComboBox compare;
  private JLabel valueText;
  private JTextField value1;
  private JTextField value2;

  //---------------------------------------------------------------------------
  public CriteriaPanel() {
    init();
  }

  //---------------------------------------------------------------------------
  protected void init() {
    JPanel panel = (JPanel) FoamLoader.loadResource("forms/base/alarm/CriteriaPanel.gui_xml");

    compare = (JComboBox) DialogResource.getComponentByName(panel, "compare");
    valueText = (JLabel) DialogResource.getComponentByName(panel, "valueText");
    value1 = (JTextField) DialogResource.getComponentByName(panel, "value1");
    value2 = (JTextField) DialogResource.getComponentByName(panel, "value2");

    // Starts hidden because the combo box opens on index 0, which is a one-valued comparison.
    value2.setVisible(false);

    compare.setModel(new DefaultComboBoxModel(compareValues));
    // Added after setModel, so loading the model does not trigger itemStateChanged.
    compare.addItemListener(this);

    setLayout(new BorderLayout());
    add(panel, BorderLayout.CENTER);
  }

  /**
   * @return the comparison code of the criteria being used.
   */
  public short getCompareType() {
    // Inverse of setCompareType. 0 is returned only when nothing is selected.
    switch (compare.getSelectedIndex()) {
      case 0: return 1;
      case 1: return 2;
      case 2: return 3;
      case 3: return 4;
      case 4: return 5;
      case 5: return 9;
      case 6: return 16;
      case 7: return 24;
    }
    return 0; // should never get here!
  }

  /**
   * set the compare type to be one of the comparison codes:
   * 1 (equal to), 2 (less than), 3 (less than or equal to),
   * 4 (greater than), 5 (greater than or equal to), 9 (not equal to),
   * 16 (between) or 24 (not between).
   * @see AlarmCriteria
   */
  public void setCompareType(short type) {
    int item;

    switch (type) {
      case 1:  item = 0; break;
      case 2:  item = 1; break;
      case 3:  item = 2; break;
      case 4:  item = 3; break;
      case 5:  item = 4; break;
      case 9:  item = 5; break;
      case 16: item = 6; break;
      case 24: item = 7; break;
      // An unknown code selects "Equal To" here, whereas getCompareStringForType returns an empty
      // string for it.
      default: item = 0;
    }
    compare.setSelectedIndex(item);
  }

  /**
   * get the value from the first value box of the entry
   */
  public String getValue1() {
    return value1.getText();
  }

  /** get the integer value from the first field */
  public int getValueNumber1() throws NumberFormatException {
    // Throws NumberFormatException for empty or non-numeric text, including text with surrounding
    // spaces.
    return Integer.valueOf(value1.getText());
  }

  /** set the value to display for the first field */
  public void setValue1(String value) {
    if (value==null) this.value1.setText("");
    else
      this.value1.setText(value);
  }

  /**
   * return true if this criteria panel will be used for handling 2 sources of numbers,
   * such as "Between" or "Not Between".
   */
  public boolean isTwoValuedCriteria() {
    // Indices 6 and 7 are "Between" and "Not Between"; itemStateChanged uses the same test.
    return ( compare.getSelectedIndex() == 6 || compare.getSelectedIndex() == 7);
  }

  /**
   *	get the second value in the comparison.
   *	Only a "Between" or "Not Between" criteria has a second value,
   *	otherwise null is returned.
   */
  public String getValue2() {
    // Returns null for one-valued comparisons, even if the hidden field still holds text.
    if (isTwoValuedCriteria())
      return value2.getText();
    return null;
  }

  /** get the selected second field as an integer */
  public int getValueNumber2() throws NumberFormatException {
    // Reads the field whichever comparison is selected.
    return Integer.valueOf(value2.getText());
  }
  
  /** set the value to display for the second field */
  public void setValue2(String value) {
    if (value==null) value2.setText("");
    else
      value2.setText(value);
  }
  
  /**
   * When compare selection changes, show or hide the second value depending
   * on if the criteria calls for a second value.
   */
  public void itemStateChanged(ItemEvent e) {
    // Runs for both the deselection and the selection event. Each call reads the current index, so
    // both leave the same visibility.
    if (compare.getSelectedIndex() == 6 || compare.getSelectedIndex() == 7)
      value2.setVisible(true);
    else
      value2.setVisible(false);
    revalidate();
  }

}
