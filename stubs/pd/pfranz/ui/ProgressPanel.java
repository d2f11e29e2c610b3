// Stand-in for the outside library class pd.pfranz.ui.ProgressPanel, written from its callers:
// a label beside a bar showing a value out of a maximum.
package pd.pfranz.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressPanel extends JPanel
{
    private JProgressBar bar = new JProgressBar();
    private double value;

    /**
     * A blank mnemonic means none.
     */
    public ProgressPanel(String label, char mnemonic)
    {
        super(new BorderLayout(5, 0));
        JLabel title = new JLabel(label);
        if (mnemonic != ' ')
            title.setDisplayedMnemonic(mnemonic);
        title.setLabelFor(bar);
        bar.setStringPainted(true);
        add(title, BorderLayout.WEST);
        add(bar, BorderLayout.CENTER);
        showValue();
    }

    public void setMaximum(int max)
    {
        bar.setMaximum(max);
        showValue();
    }

    /**
     * The bar rounds the value; its text shows it as given, e.g. "2.5 / 4".
     */
    public void setValue(double value)
    {
        this.value = value;
        bar.setValue((int)Math.round(value));
        showValue();
    }

    private void showValue()
    {
        String text = value == Math.rint(value) ? String.valueOf((long)value) : String.valueOf(value);
        bar.setString(text + " / " + bar.getMaximum());
    }
}
