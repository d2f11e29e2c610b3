/*
 * Cadet EAF panel whose middle button opens a multi-ship speed dialog over all shown ships. When
 * OK is pressed, each ship's actual speed is written as its Movement energy in its EAF table,
 * suffixed with "i" when the ship uses impulse. An edit in progress on the Movement row is stopped
 * before the write and reopened after it.
 */
package gub.plugins.game.sfb_cadet;

import gub.Util;
import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.EafTableModel;
import gub.plugins.game.sfb.MultishipEafPanel;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;
import gub.plugins.game.sfb.ui.MultiSpeedPlotTableDlg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;

import pd.pfranz.util.ValueUtil;

public class SFBCadetMultishipEafPanel extends MultishipEafPanel {
   public SFBCadetMultishipEafPanel(SFBPlugin plugin, boolean ownShips) {
      super(plugin, ownShips);
   }

   protected JButton createMiddleButton() {
      JButton speeds = new JButton("Set Speed (s)");
      speeds.setMnemonic('P');
      speeds.addActionListener(new SetSpeeds());
      return speeds;
   }
   
   class SetMovementCost implements MultiSpeedPlotTableDlg.NotifyChange {
    // during the setSpeed dialog, we may or may not have a piece selected
    // and if we do we need to make sure that the table is not in the edit mode
    // otherwise any change will be ignored   
    public void cancelPressed() { 
       // don't care here
    }

      public void okPressed() {
         // eafs and attribs are parallel lists indexed by ship.
         for(int i=0;i<attribs.size();i++) {
            JTable comp=(JTable)eafs.get(i);
            SFBMovingGamePieceAttributes attrib=(SFBMovingGamePieceAttributes)attribs.get(i);
            int speed=attrib.getActualSpeed();
            // Movement energy equals speed one for one: speed 12 is written as "12.0", or "12.0i"
            // for impulse use.
            double energyCost=speed;
                         
            if(comp != null) {
               EafTableModel eafModel = (EafTableModel) comp.getModel();
               Eaf eaf = eafModel.getEaf();
               double totalAvail = ValueUtil.getDoubleValue(eaf.getValue("TPA"));
               // Ships whose EAF TPA value reads as 0.0 are skipped.
               if (totalAvail == 0.0) continue;
               int row = -1;
               int col = -1;
               // The edited row and column are saved only when the edit is on the Movement line,
               // so that cell can be reopened after the write.
               if (comp.isEditing() && eaf.getLineNo("Movement") == comp.getSelectedRow()) {
                  row = comp.getSelectedRow();
                  col = comp.getSelectedColumn();
                  comp.getCellEditor().stopCellEditing();
               }
               if (attrib.getUseImpulse()) {
                  eaf.setValue("Movement", "" + energyCost + "i");
               } else {
                  eaf.setValue("Movement", "" + energyCost);
               }
               // The edit is reopened only when one was stopped above.
               if (row >= 0 && col >= 0) {
                  comp.editCellAt(row, col);
               }
               comp.repaint();
            }
         }
      }
   }

   class SetSpeeds implements ActionListener {
      /**
       * One listener is created per SetSpeeds and reused for every dialog it opens.
       */
      MultiSpeedPlotTableDlg.NotifyChange listener = new SetMovementCost();

      public void actionPerformed(ActionEvent e) {
         Vector vec = new Vector();
         String initialTab = null;
         // The dialog starts on the selected tab's title, or null when no tab is selected.
         if (tabs.getSelectedIndex() >= 0) {
            initialTab = tabs.getTitleAt(tabs.getSelectedIndex());
         }
         // The dialog gets a copy of attribs, not the panel's own list.
         vec.addAll(attribs);
         // The dialog is not kept; results come back through the listener, and the last argument
         // is true when the panel's button is disabled.
         new MultiSpeedTableDlg(Util.getFirstFrame(SFBCadetMultishipEafPanel.this), 
                                "Set Ship Speed(s)", 
                                false, 
                                (plugin).getGameBoard(), 
                                vec,
                                listener, 
                                initialTab,
                                !button.isEnabled());
      }
   }   
}
