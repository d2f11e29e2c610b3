/*
 * Non-modal dialog that wraps a FleetInfoPanel above a Close button and shows itself at the end of
 * construction. updateInfo passes the game controller through to the panel to refresh its tables.
 * The Close button and the window's close box both only hide the dialog, so the same instance and
 * its panel can be shown again.
 */
package gub.plugins.game.sfb.ui;

import gub.GameController;
import gub.board.RestoreSavePosition;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class FleetInfoDlg extends JDialog implements ActionListener, RestoreSavePosition {
    static final String CLOSE_ACTION = "CLOSE_ACTION";

    FleetInfoPanel fleetInfo;

    public FleetInfoDlg(Frame frame, String title, GameController gc) {
        super(frame,title,false);
        init(gc);
    }

    protected void init(GameController gc) {
        fleetInfo = new FleetInfoPanel(gc);
        JPanel btnPanel = new JPanel();
        JButton btn = new JButton("Close");
        btn.setActionCommand(CLOSE_ACTION);
        btn.addActionListener(this);
        btn.setMnemonic('C');
        btnPanel.add(btn);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fleetInfo,BorderLayout.CENTER);
        getContentPane().add(btnPanel,BorderLayout.SOUTH);
        // HIDE_ON_CLOSE makes the frame's close box behave like the Close button, which also only
        // hides.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        pack();
        setVisible(true);
    }
    /**
     * Fixed name returned for the RestoreSavePosition interface.
     */
    public String getWindowName() {
        return "FleetInfo";
    }


    public void updateInfo(GameController gc) {
        fleetInfo.updateInfo(gc);
    }   

    public void actionPerformed(ActionEvent ae) {
        if (CLOSE_ACTION.equals(ae.getActionCommand())) {
            hide();
        }
    }
}
