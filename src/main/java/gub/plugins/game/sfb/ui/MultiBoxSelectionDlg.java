/*
 * Modal dialog for choosing any subset of the numbered boxes of one SSD.Box. init lists one
 * labelled status entry per box. A task queued on the event thread then preselects the boxes the
 * Box already marks. OK rebuilds a boolean array from the list's selected indices and writes it
 * back with setSelectedBoxes; Cancel closes without touching the Box.
 */
package gub.plugins.game.sfb.ui;

import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class MultiBoxSelectionDlg extends JDialog implements ActionListener {
    SSD.Box box;
    StatusSelectionList list;

    public MultiBoxSelectionDlg(Frame frame, SSD.Box box) {
        super(frame,"Select Boxes for " +box.getLabel(),true);
        this.box = box;
        init();
    }

    protected void init() {
        // One entry per possible box, so list index i is box index i, which the OK handler relies
        // on when mapping indices back.
        StatusText[] status = new StatusText[box.getMaxNumOfBoxes()];

        for (int i=0;i<box.getMaxNumOfBoxes();i++) {
            status[i] = new StatusText(SSD.getLabel(box.getKind(),box.getDesignation(i),box.getFiringArc()),box.getState(i));
        }

        list = new StatusSelectionList(status);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(list),BorderLayout.CENTER);
        getContentPane().add(UIUtil.getOkCancelButtons(this,this),BorderLayout.SOUTH);

        pack();
        UIUtils.centerDialog(this);

        // preselect the boxes already chosen, once the dialog is built
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // A null array leaves the list with nothing selected.
                boolean[] selected = box.getSelectedBoxes();

                if (selected != null) {
                    // Counts first so the index array has exactly the right length; for example
                    // {true,false,true} gives the indices {0,2}.
                    int numOfSelected = 0;
                    for (int i=0;i<selected.length;i++) {
                        if (selected[i])
                            numOfSelected++;
                    }

                    int[] indices = new int[numOfSelected];

                    int index = 0;
                    for (int i=0;i<selected.length;i++) {
                        if (selected[i])
                            indices[index++] = i;
                    }
                    if (numOfSelected>0)
                        list.setSelectedIndices(indices);
                }
            }
        });
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // Only the commands "OK" and "CANCEL" are handled; any other command is ignored.
        if (actionEvent.getActionCommand().equals("CANCEL")) {
            dispose();
        }
        else if (actionEvent.getActionCommand().equals("OK")) {
            int[] selected = list.getSelectedIndices();

            // Starts all false, so every box not selected in the list is cleared, and its length
            // equals the list length.
            boolean[] selectedBoxes = new boolean[box.getMaxNumOfBoxes()];
            if (selected!=null && selected.length>0) {
                for (int i=0;i<selected.length;i++) {
                    selectedBoxes[selected[i]] = true;
                }
            }

            box.setSelectedBoxes(selectedBoxes);

            dispose();
        }
    }
}
