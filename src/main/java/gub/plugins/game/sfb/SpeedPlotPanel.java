/*
 * Editable speed plot grid where rows are impulses and columns are speeds; a click or space
 * keypress on a cell adds a break to the SpeedPlot through add. After each edit the table is
 * refreshed, updateNumOfMoves recomputes the move count, optional energy and legality labels, and
 * listeners receive a SpeedPlotEvent with the plot text before and after. Toggling the impulse
 * checkbox also refreshes the labels and fires an event.
 */
package gub.plugins.game.sfb;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.UIUtil;

public class SpeedPlotPanel extends JPanel implements ActionListener, ItemListener
{
    static final String ACTION_SELECT_CELL = "SELECT_CELL";

    /**
     * The same object is handed to the cell renderer, so it must be changed in place, as
     * setSpeedPlot does, rather than replaced.
     */
    protected SpeedPlot sp;
    protected JTable table;
    protected JLabel numOfMoves;
    protected JLabel validSpeedPlot;
    protected JCheckBox useImpulse;
    protected JPanel labelPanel;
    protected int lockImpulse;
    private double movementCost;
    private int speedPlotType = SpeedPlot.NORMAL_SHIP;  // default
    private List listeners = new ArrayList();


    public SpeedPlotPanel(String speedPlot)
    {
        this(speedPlot, 0, 0.0, false);
    }

    public SpeedPlotPanel(String speedPlot, int lockImpulse, double moveCost, boolean impulseUsed)
    {
        // movementCost must be set before init, which reads it to decide whether to show the
        // impulse checkbox, and init must create the labels before updateNumOfMoves writes to
        // them.
        this.lockImpulse = lockImpulse;
        movementCost = moveCost;
        sp = new SpeedPlot(speedPlot);
        init(impulseUsed);
        updateNumOfMoves();
    }

    protected void init(boolean impulseUsed)
    {
        table = new JTable(new ImpulseChartTableModel(32, true));
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setCellSelectionEnabled(true);
        TableCellRenderer cellRenderer = getTableCellRenderer();

        table.addMouseListener(new SpeedPlotMouse());

        Toolkit tk = Toolkit.getDefaultToolkit();
        if (tk.getScreenSize().width < 800)
        {
            table.setFont(new Font("Monospaced", Font.PLAIN, 8));
            table.getTableHeader().setFont(new Font("Monospaced", Font.PLAIN, 8));
        }

        // install the speed plot renderer on every column
        for (int i = 0; i < table.getColumnCount(); i++)
        {
            TableColumn col = table.getTableHeader().getColumnModel().getColumn(i);
            col.setCellRenderer(cellRenderer);
        }


        labelPanel = new JPanel(new BorderLayout());
        useImpulse = new JCheckBox("Use Impulse for Movement", impulseUsed);
        JPanel impPanel = new JPanel();
        impPanel.setLayout(new BoxLayout(impPanel, BoxLayout.X_AXIS));
        impPanel.add(Box.createHorizontalGlue());
        impPanel.add(useImpulse);
        impPanel.add(Box.createHorizontalGlue());
        useImpulse.addItemListener(this);

        numOfMoves = new JLabel("Num Of Moves : 0");
        validSpeedPlot = new JLabel("Valid Speed Plot", SwingConstants.CENTER);
        labelPanel.add(numOfMoves, BorderLayout.WEST);
        // The checkbox is placed only here, so a later setMovementCost neither adds nor removes
        // it, though it still changes the energy text.
        if (getMovementCost() > 0.0)
            labelPanel.add(impPanel, BorderLayout.CENTER);

        // Releasing space on the focused table sends ACTION_SELECT_CELL to actionPerformed.
        table.registerKeyboardAction(this, ACTION_SELECT_CELL,
             KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true), JComponent.WHEN_FOCUSED);

        setLayout(new BorderLayout());
        add(validSpeedPlot, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(labelPanel, BorderLayout.SOUTH);
    }


    public void minimizeTable()
    {
        table.setPreferredScrollableViewportSize(table.getPreferredSize());
        UIUtil.optimizeTable(table);
    }


    protected TableCellRenderer getTableCellRenderer()
    {
        return new SpeedPlotCellRenderer(sp, lockImpulse);
    }



    public String getSpeedPlot()
    {
        return sp.toString();
    }



    public void setSpeedPlot(String speedPlot)
    {
        sp.setSpeedPlot(speedPlot);
        table.repaint();
        updateNumOfMoves();
    }




    public boolean useImpulseForMovement()
    {
        return useImpulse.isSelected();
    }


    public void setUseImpulseForMovement(boolean useImpulse)
    {
        this.useImpulse.setSelected(useImpulse);
        updateNumOfMoves();
    }










    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals(ACTION_SELECT_CELL))
        {
            // Keyboard edits refuse rows at or below lockImpulse, while the mouse handler refuses
            // only rows below it.
            if (table.getSelectedRow() <= lockImpulse)
                return;

            // Captured before the edit so the event can report the old plot text.
            String prevPlot = getSpeedPlot();
            // The rightmost column is speed 0 and each column to the left adds 1; the row index
            // plus one is the impulse. The keyboard always plots a positive speed.
            sp.add(table.getColumnCount() - (table.getSelectedColumn() + 1),
                   table.getSelectedRow() + 1);

            ((AbstractTableModel)table.getModel()).fireTableDataChanged();
            updateNumOfMoves();
            fireListeners(new SpeedPlotEvent(this, PLOT_CHANGE,
                prevPlot, getSpeedPlot()));
        }
    }

    /**
     * Without a movement cost only the move count is shown. With one, energy is moves times cost,
     * or with the impulse checkbox (moves - 1) times cost plus 1, passed to Util.round with 3;
     * e.g. 20 moves at 0.5 give 10.0, or 10.5 with the impulse used.
     */
    protected void updateNumOfMoves()
    {
        if (getMovementCost() <= 0.0)
            numOfMoves.setText("Num Of Moves : " + sp.numOfMoves());
        else
        {
            double cost = 0;
            if (useImpulse.isSelected())
                cost = Util.round(((sp.numOfMoves() - 1) * getMovementCost()) + 1, 3);
            else
                cost = Util.round(sp.numOfMoves() * getMovementCost(), 3);

            numOfMoves.setText("Num Of Moves : " + sp.numOfMoves() + " (Energy = " + cost + ")");
        }

        numOfMoves.repaint();

        // Legality always covers impulses 1 through 32 with the current plot type.
        int result = sp.isLegal(1, 32, speedPlotType);

        if (result == SpeedPlot.LEGAL_PLOT)
        {
            validSpeedPlot.setText("Legal Speed Plot");
            validSpeedPlot.setForeground(Color.black);
        }
        else
        {
            validSpeedPlot.setText(SpeedPlot.resultCodeToString(result));
            validSpeedPlot.setForeground(Color.red);
        }
    }


    public void itemStateChanged(ItemEvent e)
    {
        updateNumOfMoves();
        // The old value is taken as the opposite of the new checkbox state; both are passed as
        // Booleans.
        fireListeners(new SpeedPlotEvent(this, IMPULSE_CHANGE,
            !useImpulse.isSelected(), useImpulse.isSelected()));
    }






    class SpeedPlotMouse extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            int row = table.rowAtPoint(e.getPoint());
            int col = table.columnAtPoint(e.getPoint());

            if (row < lockImpulse)
                return;
            String prevPlot = getSpeedPlot();
            int speed = table.getColumnCount() - (col + 1);

            // a right click plots the speed in reverse
            if (e.isPopupTrigger() || (e.getButton() == MouseEvent.BUTTON3))
                speed = -speed;

            sp.add(speed, row + 1);
            ((AbstractTableModel)table.getModel()).fireTableDataChanged();
            updateNumOfMoves();
            fireListeners(new SpeedPlotEvent(this, PLOT_CHANGE,
                prevPlot, getSpeedPlot()));
        }
    }


    public int getSpeedPlotType() {
        return speedPlotType;
    }

    /**
     * Takes effect on the next updateNumOfMoves; the legality label is not refreshed here.
     */
    public void setSpeedPlotType(int speedPlotType) {
        this.speedPlotType = speedPlotType;
    }

    public double getMovementCost() {
        return movementCost;
    }

    public void setMovementCost(double movementCost) {
        this.movementCost = movementCost;
        updateNumOfMoves();
    }


    /**
     * A listener already present is not added twice, so each gets one call per event.
     */
    public void addListener(SpeedPlotListener l)
    {
        if (listeners.contains(l))
            return;
        listeners.add(l);
    }

    public void removeListener(SpeedPlotListener l)
    {
        listeners.remove(l);
    }

    public void removeAllListeners()
    {
        listeners.clear();
    }

    /**
     * Listeners run synchronously in registration order; one that throws stops the rest from being
     * called.
     */
    protected void fireListeners(SpeedPlotEvent e)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            SpeedPlotListener l = (SpeedPlotListener)listeners.get(i);
            l.changeEvent(e);
        }
    }

    public static interface SpeedPlotListener
    {
       void changeEvent(SpeedPlotEvent event);
    }


    /**
     * IMPULSE_CHANGE events carry old and new Booleans, PLOT_CHANGE events the old and new plot
     * text.
     */
    public final int IMPULSE_CHANGE = 1;
    public final int PLOT_CHANGE = 2;


    public static class SpeedPlotEvent extends EventObject
    {
       private int kindOf;
       private Object oldValue, newValue;

       public SpeedPlotEvent(Object source, int kindOf, Object oldValue, Object newValue)
       {
          super(source);
          this.kindOf = kindOf;
          this.oldValue = oldValue;
          this.newValue = newValue;
       }

       public int getKindOf()
       {
          return kindOf;
       }

       public Object getOldValue()
       {
          return oldValue;
       }

       public Object getNewValue()
       {
          return newValue;
       }
    }
}
