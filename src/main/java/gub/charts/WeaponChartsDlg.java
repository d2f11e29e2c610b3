/*
 * Weapon chart window: each chart group of one weapons type becomes a tab, and pressing a numeric
 * table cell adds that value to a running total shown in a text field. The Clear button resets the
 * total to 0, and Display sends it through the GamePlugin's sendMessage with the configured damage
 * style. Closing the window saves column widths and resets the total, while the frame's own close
 * behavior still applies.
 */
package gub.charts;

import gub.board.RestoreSavePosition;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import pd.pfranz.util.ValueUtil;

public class WeaponChartsDlg extends JFrame implements ActionListener, RestoreSavePosition {
    static final String CLEAR_DAMAGE = "CLEAR_DAMAGE";
    static final String DISPLAY_DAMAGE = "DISPLAY_DAMAGE";
    JTextField totalDamage;
    AddDamage damageListener;
    GamePlugin plugin;
    String weaponsType, damageStyle;
    JTabbedPane tabs;

    public WeaponChartsDlg(String title, String weaponsType, GamePlugin plugin, String damageStyle) {
        super(title);
        this.plugin = plugin;
        this.weaponsType = weaponsType;
        this.damageStyle = damageStyle;
        init();
    }

    protected void init() {
        // display
        this.tabs = new JTabbedPane();
        JPanel display = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton clear = new JButton("Clear");
        JButton chat = new JButton("Display");
        clear.setActionCommand(CLEAR_DAMAGE);
        clear.addActionListener(this);
        chat.setActionCommand(DISPLAY_DAMAGE);
        chat.addActionListener(this);
        // The field is both display and store: AddDamage reads the current text back, so hand
        // edits feed into the next sum.
        this.totalDamage = new JTextField(6);
        this.totalDamage.setText("0");
        // One AddDamage is passed to every tab's ChartsGroupPanel, feeding the single total.
        this.damageListener = new AddDamage();
        display.add(clear);
        display.add(chat);
        display.add(new JLabel("Total Damage: "));
        display.add(this.totalDamage);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(display, BorderLayout.SOUTH);
        // add the tabs
        for (Enumeration e = Charts.getChartGroups(weaponsType); e.hasMoreElements();) {
            // Charts must already hold this weapons type; getChartGroups returns null for an
            // unknown type.
            String group = (String)e.nextElement();
            tabs.addTab(group, new ChartsGroupPanel(getWeaponCharts(Charts.getChartGroupIds(weaponsType, group)), damageListener));
        }
        setSize(400, 275);
        show();
        // clear damage when dlg closes
        addWindowListener(new ClearOnClose());
        // minimize the table columns
        for (int i = 0; i < tabs.getTabCount(); i++)
            ((ChartsGroupPanel)tabs.getComponentAt(i)).minimizeTables();
    }
  
  public String getWindowName() {
    return "WeaponsChart"+weaponsType+"Windows"; 
  }

    /**
     * Resolves ids to charts and skips unknown ids; returns null when the group has no id list.
     */
    protected Vector getWeaponCharts(Vector weaponIds) {
        if (weaponIds == null)
            return null;
        Vector weapons = new Vector();
        for (int i = 0; i < weaponIds.size(); i++) {
            Chart w = Charts.getChart(weaponsType, (String)weaponIds.elementAt(i));
            if (w != null) {
                weapons.addElement(w);
            }
        }
        return weapons;
    }

///////////////////////////////////////////////////////////////
    // command and control
    ///////////////////////////////////////////////////////////////
    public void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().equals(CLEAR_DAMAGE)) {
            totalDamage.setText("0");
        } else if (ae.getActionCommand().equals(DISPLAY_DAMAGE)) {
            // Sends the field's text as is, so a hand-edited value is reported unchanged.
            plugin.sendMessage("Total Weapons Damage = " + totalDamage.getText(), damageStyle);
        }
    }

    class AddDamage extends ChartPanel.ValueSelectedListener {
        public void valueSelected(ChartPanel.ValueSelectedEvent e) {
            String damageStr = totalDamage.getText();
            double damage = 0;
            try {
                // Unparseable text counts as 0, so a cleared or garbled field restarts the sum.
                damage = ValueUtil.getDoubleValue(damageStr);
            } catch (Throwable t) {}
            damage += e.getValue();
            // Concatenation prints the double, so "0" plus 4 shows "4.0" and "4.0" plus 2.5 shows
            // "6.5".
            totalDamage.setText("" + damage);
        }
    }

    class ClearOnClose extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            // write out the latest chart column widths
            for (int i = 0; i < tabs.getTabCount(); i++)
                ((ChartsGroupPanel)tabs.getComponentAt(i)).saveChartColumnWidths();
            // No hide call is made here; the JFrame default close operation, HIDE_ON_CLOSE, hides
            // the window.
            totalDamage.setText("0");
        }
    }
}
