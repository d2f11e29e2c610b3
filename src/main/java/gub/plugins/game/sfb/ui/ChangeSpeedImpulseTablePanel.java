/*
 * Shows an impulse chart for one speed below a "New Speed:" text field and redraws the chart as
 * that field is edited. The constructor builds both parts through init. Each document event calls
 * updateSpeed, which parses the field and gives the chart a one-element speed list. The chart
 * therefore shows the last text that parsed as an integer.
 */
package gub.plugins.game.sfb.ui;

import gub.plugins.game.sfb.SFBImpulseChart;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pd.pfranz.ui.UIUtil;

public class ChangeSpeedImpulseTablePanel extends JPanel implements DocumentListener {
    JTextField speedText;
    SFBImpulseChart impPanel;

    public ChangeSpeedImpulseTablePanel(SFBPlugin plugin, int speed) {
        init(plugin,speed);
    }

    protected final void init(SFBPlugin plugin, int speed) {
        impPanel = new SFBImpulseChart(plugin);
        List<Integer> speeds = new ArrayList<Integer>();
        speeds.add(speed);
        impPanel.setSpeeds(speeds);

        setLayout(new BorderLayout());
        add(impPanel,BorderLayout.CENTER);
        // The field starts with the passed speed, so the text and the chart agree before any edit.
        speedText = new JTextField(""+speed);
        speedText.getDocument().addDocumentListener(this);
        JPanel speedPanel = UIUtil.addField("New Speed:", speedText);
        add(speedPanel,BorderLayout.NORTH);

        // Fixes the panel's preferred and maximum size at half the screen width and two thirds of
        // its height; on a 1920x1080 screen that is 960x720.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension maximumSize = new Dimension(screenSize.width/2,screenSize.height*2/3);
        setMaximumSize(maximumSize);
        setPreferredSize(maximumSize);
    }

    /**
     * Throws NumberFormatException when the trimmed text is not an integer, for example an empty
     * field or a lone "-".
     */
    public int getSpeed() {
        return Integer.valueOf(speedText.getText().trim());
    }

    public void updateSpeed() {
        // A parse failure is caught and ignored, so while the field holds non-numeric text the
        // chart keeps the previous speed.
        try {
            int speed = getSpeed();
            List<Integer> speeds = new ArrayList<Integer>();
            speeds.add(speed);
            impPanel.setSpeeds(speeds);
        }
        catch(Exception ex) {
        }
    }

    public void insertUpdate(DocumentEvent de) {
        updateSpeed();
    }

    public void removeUpdate(DocumentEvent de) {
        updateSpeed();
    }

    public void changedUpdate(DocumentEvent de) {
        updateSpeed();
    }
}
