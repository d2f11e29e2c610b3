/*
 * Modal dialog that loads its layout from a form resource and lists each multi-turn arming weapon
 * of the given units in a table. The user picks each weapon's end-of-turn mode from a combo whose
 * choices the table model supplies per row. OK applies every changed weapon to its piece and box,
 * refreshes the pieces and posts one announcement. Cancel, or closing the dialog, only disposes
 * it. Button actions pass through DlgUtils.invokeHandler to the onokBtn and oncancelBtn handlers.
 */
package gub.plugins.game.fc.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.GamePlugin;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import pd.foam.FoamLoader;
import pd.pfranz.ui.DynamicListCellEditor;

public class DlgEndOfTurn extends JDialog implements ActionListener {

    //------- Data members -------
    private JButton okBtn;
    private JButton cancelBtn;
    private JTable weaponTable;
    /**
     * Plugin that receives the end-of-turn announcement.
     */
    private GamePlugin plugin;

    //------- Constructors -------
    public DlgEndOfTurn(Frame owner, List units, GamePlugin plugin) {
        super(owner, "End Of Turn Actions", true);
        this.plugin = plugin;

        // Components are looked up by name in the loaded form, so the form must define okBtn,
        // cancelBtn and weaponTable for the casts and listener setup below.
        JPanel panel = FoamLoader.loadResource("forms/fc/EndOfTurn.gui_xml");
        setContentPane(panel);

        okBtn = (JButton) DialogResource.getComponentByName(panel, "okBtn");
        cancelBtn = (JButton) DialogResource.getComponentByName(panel, "cancelBtn");
        weaponTable = (JTable) DialogResource.getComponentByName(panel, "weaponTable");

        weaponTable.setModel(new EndOfTurnWeaponTableModel(units));
        // set the combo box on the mode
        TableColumn col = weaponTable.getTableHeader().getColumnModel().getColumn(2);
        // Column 2 is the model's State column; ModeList rebuilds its combo choices for each
        // edited row.
        col.setCellEditor(new DynamicListCellEditor(new ModeList()));

        okBtn.addActionListener(this);
        cancelBtn.addActionListener(this);

        pack();
        setLocationRelativeTo(owner);

        // Hand hook up the <Enter> key
        getRootPane().setDefaultButton(okBtn);
        // The below method adds support for <Enter> and <Esc>
        DlgKeyHandler.addDefaultKeysHandler(this, okBtn, cancelBtn);
        // Dispose the dialog when it is closed
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    }

    /**
     * Supplies the choices for the edited row from the current model's getPossibleModes; the
     * column argument is ignored.
     */
    class ModeList implements DynamicListCellEditor.ListChooser {
        public Object[] getList(int row, int col) {
            return ((EndOfTurnWeaponTableModel) weaponTable.getModel()).getPossibleModes(row);
        }
    }

    //------- Event handlers -------

    public void actionPerformed(ActionEvent e) {
        DlgUtils.invokeHandler(this, e);
    }

    public void onokBtn() {
        // figure out which ones changed, modify the state of each weapon
        // and announce the changes.

        if(weaponTable.isEditing()) {
        	// Commits an open combo edit so that the last choice reaches the model before the
        	// changed weapons are collected.
        	weaponTable.getCellEditor().stopCellEditing();
        }

        List changedWeapons = ((EndOfTurnWeaponTableModel) weaponTable.getModel())
            .getChangedWeapons();
        StringBuffer buf = new StringBuffer();
        String prev = null;
        // With nothing changed, the dialog closes without a message; this early return also
        // guarantees that weapon is non-null after the loop.
        if(changedWeapons.size() == 0) {
            dispose();
            return;
        }

        EndOfTurnWeaponTableModel.WeaponEOTState weapon = null;
        for (int i = 0; i < changedWeapons.size(); i++) {
            weapon = (EndOfTurnWeaponTableModel.WeaponEOTState) changedWeapons.get(i);
            buf.append(weapon.getGamePiece().getLabel());
            buf.append(" changes the state of weapon ");
            buf.append(weapon.getBox().getLabel());
            buf.append(" to ");
            buf.append(weapon.getState());
            buf.append("\n");
            // Both the piece's recorded state and the box's current state are set to the chosen
            // state; the 4 matches the value the model passes to getLinkedStates.
            weapon.getGamePiece().changeSystemBoxState(weapon.getBox(), weapon.getState(), 4);
            weapon.getBox().setCurrentState(weapon.getState());
            // Key made of piece label and box label; when two consecutive changed rows share it, a
            // status-change event is fired between them.
            String curr = weapon.getGamePiece().getLabel() + "=" + weapon.getBox().getLabel();
            if (prev != null && prev.equals(curr)) {
                // it was the same weapon go ahead and refresh
                weapon.getGamePiece().fireSystemBoxStatusChange();
            }
            prev = curr;
        }
        // One final refresh, for the piece that owns the last changed weapon.
        weapon.getGamePiece().fireSystemBoxStatusChange();
        if(buf.length() > 0) {
            plugin.sendMessage(buf.toString(),
            "Impulse Announcements");
        }
        dispose();
    }

    public void oncancelBtn() {
        dispose();
    }

}
