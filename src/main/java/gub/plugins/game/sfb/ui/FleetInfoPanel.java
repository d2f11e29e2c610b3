/*
 * Shows two tabbed tables of fleet state, tractor links and seeking-weapon targets, both fed from
 * lists the SFB game plugin returns. init builds the table models from the plugin's current lists.
 * updateInfo later hands fresh lists to those same models instead of creating new tables.
 */
package gub.plugins.game.sfb.ui;

import gub.GameController;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class FleetInfoPanel extends JPanel {
    JTable tractorTable;
    JTable seekingWeaponTable;

    JTabbedPane tabs;

    public FleetInfoPanel(GameController gc)    {
        init(gc);
    }


    protected void init(GameController gc) {
        // The game controller's plugin must be an SFBPlugin, or this cast throws
        // ClassCastException.
        tractorTable = new JTable(new TractorLinkTableModel(((SFBPlugin)gc.getGamePlugin()).getTractorList()));
        seekingWeaponTable = new JTable(new SeekingWeaponTargetTableModel(((SFBPlugin)gc.getGamePlugin()).getSeekingWeaponList()));

        JScrollPane tractorScroller = new JScrollPane(tractorTable);
        JScrollPane seekingWeaponScroller = new JScrollPane(seekingWeaponTable);
        tabs = new JTabbedPane();
        tabs.addTab("Tractor Links",tractorScroller);
        tabs.addTab("Targets",seekingWeaponScroller);

        setLayout(new BorderLayout());
        add(tabs,BorderLayout.CENTER);
    }

    public void updateInfo(GameController gc) {
        // These casts depend on init having installed exactly these model types; a table given
        // another model elsewhere would fail here.
        TractorLinkTableModel tractorModel = (TractorLinkTableModel)tractorTable.getModel();
        SeekingWeaponTargetTableModel swModel = (SeekingWeaponTargetTableModel)seekingWeaponTable.getModel();
        tractorModel.setList(((SFBPlugin)gc.getGamePlugin()).getTractorList());

        swModel.setList(((SFBPlugin)gc.getGamePlugin()).getSeekingWeaponList());
    }
}
