/*
 * Dialog for editing the speed plots of several moving game pieces at once. It combines a ship
 * table, a shared SpeedPlotPanel, a quick-plot combo box and a turn-mode table. Selecting one row
 * loads that ship's values into the panel; selecting several shows only a shared turn mode. Panel
 * edits and quick plots are copied into every selected row through updateSpeedPlots. OK writes
 * each row back to the attribute at the same index. Both buttons save the quick plots and the
 * window bounds, stop listening to the panel, dispose the dialog and notify changeListener.
 */
package gub.plugins.game.sfb.ui;

import gub.GUB;
import gub.board.GameBoard;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SpeedPlotPanel;
import gub.plugins.game.sfb.TurnModeChart;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class MultiSpeedPlotTableDlg extends JDialog implements ActionListener,ItemListener,SpeedPlotPanel.SpeedPlotListener,ListSelectionListener {
    static final String ACTION_SELECT_CELL = "SELECT_CELL";

    SpeedPlotPanel plotPanel;
    JTable shipTable;
    JTable turnModeTable;
    JLabel turnModeLabel;

    /**
     * SFBMovingGamePieceAttributes objects in table-row order; OK writes row i back to element i.
     */
    Vector attribs;
    GameBoard board;
    /**
     * When true, the quick-plot combo box is disabled and the panel factory passes a different
     * second argument to SpeedPlotPanel.
     */
    boolean readonly;
    NotifyChange changeListener;

    JComboBox quickPlots;
    JPanel topPanel;
    /**
     * The combo box reads its items from this Vector: a blank entry at index 0, saved plots at 1
     * to size-3, then "Add Current Plot" and "Delete..." as the last two. saveQuickPlots and
     * itemStateChanged depend on this layout.
     */
    Vector list;

    /**
      changeListener will be notified on ok/cancel
    */
    public MultiSpeedPlotTableDlg(Frame frame, String title, boolean modal, GameBoard board, Vector attribs, NotifyChange changeListener, int impulse, String initialTab) {
        this(frame,title,modal,false,board,attribs, changeListener, impulse, initialTab);
    }

    public MultiSpeedPlotTableDlg(Frame frame, String title, boolean modal, GameBoard board, Vector attribs, NotifyChange changeListener, String initialTab) {
        this(frame,title,modal,false,board,attribs, changeListener, initialTab);
    }

    /**
      readonly opens the plot for viewing only.
    */
    public MultiSpeedPlotTableDlg(Frame frame, String title, boolean modal, boolean readonly, GameBoard board, Vector attribs, NotifyChange changeListener, String initialTab) {
        this(frame,title,modal,readonly,board,attribs, changeListener, -1, initialTab);
    }

    /**
     * Every other constructor delegates here, in some cases with readonly false or impulse -1. The
     * fields are set before init because init reads attribs, board and readonly.
     */
    public MultiSpeedPlotTableDlg(Frame frame, String title, boolean modal, boolean readonly,  GameBoard board, Vector attribs, NotifyChange changeListener, int impulse, String initialTab) {
        super(frame,title,modal);
        this.attribs = attribs;
        this.readonly = readonly;
        this.board = board;
        this.changeListener = changeListener;

        init(impulse,initialTab);
    }

    protected void init(int impulse, String initialTab) {
        int selectedTab = 0;
        topPanel = new JPanel(new BorderLayout());
        // Loads the saved plots from the user properties SFB:numOfQuickPlots and SFB:quickPlot0
        // onward; a missing count gives no saved plots and a missing entry gives "".
        int numOfQuickPlots = GUB.getUserInfoPropInt("SFB:numOfQuickPlots",0);
        list = new Vector();
        list.add("");
        for (int i=0;i<numOfQuickPlots;i++) {
            String plot = GUB.getUserInfoProp("SFB:quickPlot" + i,"");
            list.add(plot);
        }

        list.add("Add Current Plot");
        list.add("Delete...");
        // The turn-mode table starts with no mode until a ship row is selected.
        turnModeTable = new JTable(new TurnModeTableModel(null));
        turnModeLabel = new JLabel("Turn Mode:");

        JPanel wrapPanel = new JPanel(new GridBagLayout());
        JPanel quickPanel = new JPanel(new BorderLayout());
        JPanel turnPanel = new JPanel(new GridLayout(2,1));
        GridBagConstraints c = new GridBagConstraints();

        // Empty spacer whose 300x20 preferred size widens the right-hand column and separates the
        // quick-plot row from the turn-mode area.
        JPanel fixedPanel = new JPanel();
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        wrapPanel.add(quickPanel,c);
        quickPanel.add(new JLabel("Quick Plots:",SwingConstants.LEFT),BorderLayout.WEST);
        quickPlots = new JComboBox(list);
        quickPlots.addItemListener(this);
        quickPlots.setEnabled(!readonly);
        quickPanel.add(quickPlots,BorderLayout.CENTER);
        turnPanel.add(turnModeLabel);
        turnPanel.add(new JScrollPane(turnModeTable));

        topPanel.add(wrapPanel,BorderLayout.EAST);
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 1.;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        fixedPanel.setPreferredSize(new Dimension(300,20));
        wrapPanel.add(fixedPanel,c);
        c.anchor = GridBagConstraints.SOUTH;
        c.weightx = 0.;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        wrapPanel.add(turnPanel,c);

        Dimension dimTable = quickPlots.getPreferredSize();
        dimTable.setSize(dimTable.getWidth(),dimTable.getHeight());
        // The turn-mode table's visible area takes the combo box's preferred size.
        turnModeTable.setPreferredScrollableViewportSize(dimTable);

        // Created through an overridable factory; registering this dialog as listener routes panel
        // edits to changeEvent.
        plotPanel = createSpeedPlotPanel(impulse);
        plotPanel.addListener(this);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(topPanel,BorderLayout.NORTH);
        getContentPane().add(plotPanel,BorderLayout.CENTER);
        getContentPane().add(UIUtil.getOkCancelButtons(this,this), BorderLayout.SOUTH);

        ArrayList ships = new ArrayList();
        int selectedRow = 0;
        // Rows follow the order of attribs; a piece whose label equals initialTab picks the
        // starting row, otherwise row 0.
        for (int i=0;i<attribs.size();i++) {
            SFBMovingGamePieceAttributes gp = (SFBMovingGamePieceAttributes)attribs.elementAt(i);
            if (initialTab!=null && initialTab.equals(gp.getLabel())) {
                selectedRow = i;
            }
            ships.add(gp.getGamePiece());
        }

        shipTable = new JTable(createTableModel(ships));
        JScrollPane pane = new JScrollPane(shipTable);

        // Shows up to five rows plus one, plus 10 pixels: 3 ships give 4 row heights and 8 ships
        // give 6; the width is half the screen.
        int maxItem = ships.size()<5?ships.size()+1:6;
        int maxHeight = shipTable.getRowHeight()*maxItem+10;
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension maxDim = new Dimension();
        maxDim.height = maxHeight;
        maxDim.width = (int)screen.getWidth()/2;
        pane.setMaximumSize(maxDim);
        pane.setPreferredSize(maxDim);
        topPanel.add(pane,BorderLayout.CENTER);
        shipTable.setPreferredScrollableViewportSize(maxDim);

        // The listener is added before the initial row selection below, so that selection fires
        // valueChanged and loads the ship into the panel.
        shipTable.getSelectionModel().addListSelectionListener(this);
        pack();

        // Reuses the saved bounds if any. Otherwise it widens the packed size by half, capped at
        // two thirds of the screen width and at the screen height, and centres the dialog. For
        // example, a packed width of 800 on a 1920 screen becomes 1200, under the cap of 1280.
        Rectangle rect = board.getWindowPosition("SFB:MultiSpeedPlotDlg");
        if (rect==null) {
            Dimension dim = getSize();
            int width = dim.width*3/2;
            int height = dim.height;

            if (width>screen.width*2/3)
                width = (int)screen.width*2/3;
            if (height>screen.height)
                height = (int)screen.height;

            setSize(width,height);
            UIUtils.centerDialog(this);
        }
        else
            setBounds(rect);

        if (selectedRow>=0)
            shipTable.setRowSelectionInterval(selectedRow,selectedRow);

        // For a modal dialog this call blocks until the dialog is disposed, so the constructor
        // returns only after OK or Cancel.
        setVisible(true);
    }

    // factory method; subclasses may supply their own panel
    protected SpeedPlotPanel createSpeedPlotPanel(int impulse) {
        return new SpeedPlotPanel("",readonly?33:0,1.0,false);
    }

    /**
     * actionPerformed, updateSpeedPlots and valueChanged cast the model to
     * MultiSpeedPlotTableModel, so an override must return that type or a subclass.
     */
    protected javax.swing.table.TableModel createTableModel(List ships) {
        return new MultiSpeedPlotTableModel(ships);
    }

    public void actionPerformed(ActionEvent e) {
        // Runs for every action, so quick-plot additions and deletions persist whether OK or
        // Cancel is pressed.
        saveQuickPlots();
        if (e.getActionCommand().equals("OK")) {
            List ships = ((MultiSpeedPlotTableModel)shipTable.getModel()).getShips();

            // Row i is matched to attribs element i, relying on the model keeping the ships in the
            // order they were passed.
            for (int i=0;i<ships.size();i++) {
                MultiSpeedPlotTableModel.Ship ship = (MultiSpeedPlotTableModel.Ship)ships.get(i);
                SFBMovingGamePieceAttributes gp = (SFBMovingGamePieceAttributes)attribs.elementAt(i);
                System.out.println("Speed Plot = " + ship.getSpeedPlot());
                gp.setSpeedPlot(ship.getSpeedPlot());
                gp.setUseImpulse(ship.isUsingImpulse());
            }

            // Stored under the same key init reads, so the dialog reopens where it was closed.
            board.setWindowPosition("SFB:MultiSpeedPlotDlg",getBounds());
            plotPanel.removeListener(this);
            dispose();
            // On OK the listener is told only after every attribute has been updated and the
            // dialog disposed.
            if (changeListener!=null)
                changeListener.okPressed();
        }
        else if (e.getActionCommand().equals("CANCEL")) {
            saveQuickPlots();
            board.setWindowPosition("SFB:MultiSpeedPlotDlg",getBounds());
            plotPanel.removeListener(this);
            dispose();
            if (changeListener!=null)
                changeListener.cancelPressed();
        }
    }

    protected void saveQuickPlots() {
        // Skips the blank head and the two command entries. For example, ["", "A", "B", "Add
        // Current Plot", "Delete..."] stores a count of 2, with quickPlot0=A and quickPlot1=B.
        GUB.setUserInfoProp("SFB:numOfQuickPlots",list.size()-3);
        for (int i=0;i<list.size()-3;i++) {
            GUB.setUserInfoProp("SFB:quickPlot"+i,(String)list.get(i+1));
        }
    }


    /**
     * True while itemStateChanged runs, so the selection changes it makes itself return at once
     * instead of acting again.
     */
    boolean processing = false;

    public void itemStateChanged(ItemEvent e) {
        // guard against re-entry while this handler changes the selection
        int result = quickPlots.getSelectedIndex();
        if (processing)
            return;

        try {
            processing = true;
            if (result==0)
                return; // do nothing if first one is selected
            // Inserting at result puts the current plot just before "Add Current Plot". With two
            // saved plots, for example, the size is 5 and result is 3. The plot goes in at 3, the
            // command moves to 4 and the new plot becomes selected.
            if (result==list.size()-2) { // add current
                list.add(result,plotPanel.getSpeedPlot());
                quickPlots.setSelectedIndex(result);
                topPanel.invalidate();
                return;
            }

            // A saved plot was picked: it is loaded into the panel and then copied to the selected
            // rows.
            if (result!=list.size()-1) {
                plotPanel.setSpeedPlot((String)quickPlots.getSelectedItem());
                updateSpeedPlots();
            }
            else {
                // Only saved plots are offered for deletion; with none saved the handler returns
                // without showing a prompt.
                ArrayList selects = new ArrayList();
                for (int i=0;i<list.size()-3;i++) {
                    selects.add(list.get(i+1));
                }

                if (selects.size()==0)
                    return;

                String delPlot = (String)JOptionPane.showInputDialog(this,"Select Plot","Delete Quick Plot",
                                                                     JOptionPane.PLAIN_MESSAGE, null, selects.toArray(new String[0]), selects.get(0));

                if (delPlot!=null) {
                    // Removes the first entry equal to the chosen name. The selection is reset to
                    // the blank entry first, so it does not point at the entry being removed.
                    for (int i=0;i<list.size();i++) {
                        if (delPlot.equals(list.get(i)))  {
                            quickPlots.setSelectedIndex(0);
                            list.remove(i);
                            return;
                        }
                    }
                }
            }
        }
        finally {
            processing = false;
        }
    }

    /**
     * Copies the panel's plot and impulse flag into every selected row; with no selection nothing
     * changes.
     */
    protected void updateSpeedPlots() {
        MultiSpeedPlotTableModel model = (MultiSpeedPlotTableModel)shipTable.getModel();
        int[] selects = shipTable.getSelectedRows();

        if (selects==null || selects.length==0)
            return;

        for (int i=0;i<selects.length;i++) {
            model.setSpeedPlot(selects[i],plotPanel.getSpeedPlot());
            model.setUsingImpulse(selects[i],plotPanel.useImpulseForMovement());
        }
    }

    /**
     * True while valueChanged pushes a row's values into the panel; change events the panel raises
     * meanwhile are ignored instead of being written back to the selected rows.
     */
    boolean processingValueChange;

    public void changeEvent(SpeedPlotPanel.SpeedPlotEvent event) {
        if (processingValueChange)
            return;

        updateSpeedPlots();
    }

    @Override
	public void valueChanged(ListSelectionEvent e) {
        MultiSpeedPlotTableModel model = (MultiSpeedPlotTableModel)shipTable.getModel();
        TurnModeTableModel tmModel = (TurnModeTableModel)turnModeTable.getModel();
        int[] selects = shipTable.getSelectedRows();
        String turnMode = null;

        if (selects==null || selects.length==0)
            return;

        // need to set turn plot and turn mode
        if (selects.length>1) {
            // With several rows selected the panel's plot is left as it is, so the next panel edit
            // applies to all of them.
            plotPanel.setMovementCost(-1);
            // show the turn mode only if all selected ships share it
            turnMode = ((SFBMovingGamePiece) ((MultiSpeedPlotTableModel.Ship) model.getShips().get(selects[0])).getPiece()).getTurnMode();
            for (int i=1;i<selects.length;i++) {
                String str = ((SFBMovingGamePiece) ((MultiSpeedPlotTableModel.Ship) model.getShips().get(selects[i])).getPiece()).getTurnMode();

                // For example, the modes "A", "A", "B" end as "", which means the selected ships
                // differ.
                if (!str.equals(turnMode))
                    turnMode = "";
            }

            turnModeLabel.setText("Turn Mode: " + turnMode);

            // An empty mode clears the turn-mode table instead of looking up a chart entry.
            if (turnMode.length()>0) {
                TurnModeChart.TurnMode tm = SFBPlugin.getTurnModeChart().getMode(turnMode);
                tmModel.setTurnMode(tm);
            }
            else
                tmModel.setTurnMode(null);
        }
        else {
            // The guard is cleared in finally, so an exception while loading cannot leave
            // changeEvent ignoring later edits.
            try {
                processingValueChange = true;
                plotPanel.setSpeedPlot(model.getSpeedPlot(selects[0]));
                plotPanel.setUseImpulseForMovement(model.isUsingImpulse(selects[0]));
                plotPanel.setMovementCost(model.getMovementCost(selects[0]));

                turnMode = ((SFBMovingGamePiece) ((MultiSpeedPlotTableModel.Ship) model.getShips().get(selects[0])).getPiece()).getTurnMode();
                turnModeLabel.setText("Turn Mode: " + turnMode);
                TurnModeChart.TurnMode tm = SFBPlugin.getTurnModeChart().getMode(turnMode);
                tmModel.setTurnMode(tm);
            }
            finally {
                processingValueChange = false;
            }
        }
    }

    /**
     * okPressed comes after the attributes are updated and the dialog is disposed; cancelPressed
     * comes after dispose with no attribute changes.
     */
    public static interface NotifyChange {
        void okPressed();
        void cancelPressed();
    }
}
