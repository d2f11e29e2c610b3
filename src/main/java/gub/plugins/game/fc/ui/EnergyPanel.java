/*
 * Small two-row form showing generated and battery energy in editable text fields; the getters
 * parse the trimmed text with Double.valueOf, so non-numeric input throws NumberFormatException.
 */
package gub.plugins.game.fc.ui;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EnergyPanel extends JPanel {
	JTextField energy = new JTextField();
	JTextField bttyEnergy;
	
	public EnergyPanel(double e, double b) {
		energy.setText(""+e);
		bttyEnergy = new JTextField();
		bttyEnergy.setText(""+b);
		setLayout(new GridLayout(2,2));
		add(new JLabel("Generated:"));
		add(energy);
		add(new JLabel("Btty:"));
		add(bttyEnergy);
	}
	
	public double getEnergy() {
		return Double.valueOf(energy.getText().trim()).doubleValue();
	}
	public double getBttyEnergy() {
		return Double.valueOf(bttyEnergy.getText().trim()).doubleValue();
	}
}
