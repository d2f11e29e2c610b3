/*
 * Builds a modal dialog that collects a description, an optional image scaled from the map
 * overlay, and a color for a legend entry. Both constructors store the overlay and call init,
 * which builds the fields and then shows the dialog, so construction blocks until OK or Cancel.
 * Afterwards the caller reads wasCancelled and the getters; getImageIndex removes the offset of
 * the blank first entry.
 */
package gub.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.map.MapOverlay;
import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.ColorChoiceBox;

/**
 * Create legend entry dialog.  Images are the images of the map overlay.
 */
public class AddLegendEntry extends JDialog implements ActionListener {
  MapOverlay overlay;
  JTextField desc;
  JComboBox images;
  ColorChoiceBox colors;
  /**
   * Starts true so any close other than OK reports a cancel.
   */
  boolean wasCancelled = true;
  /**
   * Shared by all instances: built by the first dialog and reused after that.
   */
  static ImageIcon blank;

  /**
   * Create dialog to collect text field (for description),
   * image index (for images displayed in overlay) and color
   */
  public AddLegendEntry(Frame frame, String title, MapOverlay overlay) {
    super(frame, title, true);
    // Must be set before init, which reads the overlay's images.
    this.overlay = overlay;
    init();
  }

  public AddLegendEntry(Dialog dlg, String title, MapOverlay overlay) {
    super(dlg, title, true);
    this.overlay = overlay;
    init();
  }
  
  protected void init() {
	    // setup contents
	    getContentPane().setLayout(new BorderLayout());
	    desc = new JTextField(10);
	    JPanel fieldPanel = new JPanel(new GridLayout(3, 2));
	    fieldPanel.add(new JLabel("Description:"));
	    fieldPanel.add(desc);
	    Vector vec = new Vector();
	    if (blank == null) {
	      // Waits for this one-pixel image to load before scaling it to the 15x15 size used for
	      // overlay icons.
	      Image blankImage = Toolkit.getDefaultToolkit().createImage(
	          new MemoryImageSource(1, 1, new int[1], 0, 1));
	      UIUtil.waitToBeLoaded(blankImage);
	      blank = new ImageIcon(blankImage.getScaledInstance(15, 15, Image.SCALE_DEFAULT));
	    }
	    // Blank goes first, so combo index 0 means no image and index i+1 is overlay image i.
	    vec.addElement(blank);
	    for (int i = 0; i < overlay.getNumOfImages(); i++) {
	      vec.addElement(new ImageIcon(overlay.getImage(i).getScaledInstance(15, 15,
	          Image.SCALE_DEFAULT)));
	    }
	    images = new JComboBox(vec);
	    fieldPanel.add(new JLabel("Image:"));
	    fieldPanel.add(images);
	    colors = new ColorChoiceBox(true, null);
	    fieldPanel.add(new JLabel("Color:"));
	    fieldPanel.add(colors);
	    getContentPane().add(fieldPanel, BorderLayout.CENTER);
	    // ok-cancel buttons on bottom
	    getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
	    pack();
	    // The dialog is modal, so this blocks until actionPerformed disposes it.
	    show();
  }
  

  /**
   * Was the operation canceled?
   */
  public boolean wasCancelled() {
    return wasCancelled;
  }

  /**
   * Return color selection
   */
  public Color getColor() {
    return colors.getSelectedColor();
  }

  /**
   * Return image index, '-1' for no image
   */
  public int getImageIndex() {
    // Combo index 0 gives -1, and combo index 3 gives overlay image 2.
    return images.getSelectedIndex() - 1;
  }

  /**
   * Return description
   */
  public String getDescription() {
    return desc.getText();
  }

  public void actionPerformed(ActionEvent e) {
    // Commands other than OK and CANCEL are ignored.
    if (e.getActionCommand().equals("OK")) {
      wasCancelled = false;
      dispose();
    } else if (e.getActionCommand().equals("CANCEL")) {
      dispose();
    }
  }

}
