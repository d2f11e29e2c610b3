/*
 * Swing tab where the local player allocates energy for their own ships. It keeps an
 * EnergyAllocationTable in step with board and piece events, and its two buttons drive the table
 * through begin and commit. Begin is accepted only in player mode during the EA phase; on turn 0
 * it offers preload choices, then calls startEa, enables editing and calls
 * plugin.sendStartEnergyAllocation. Commit asks for confirmation, ends allocation for the current
 * turn and swaps the buttons back, so the start and commit buttons are enabled alternately.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.FCGameBoardAttributes;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class EnergyAllocationPanel extends JPanel
        implements TabPanel, ActionListener, PieceListener, BoardListener {
    /**
     * Action commands that actionPerformed compares to tell the two buttons apart.
     */
    public static final String START = "START";
    public static final String END = "END";

    JLabel turnLabel;
    JButton startBtn;
    JButton endBtn;
    EnergyAllocationTable eaTable;
    GameController gc;

    public EnergyAllocationPanel(GameController gc) {
        this.gc = gc;
        init(gc);
    }

    protected void init(GameController gc) {
        setLayout(new BorderLayout());
        startBtn = new JButton("Begin EA");
        startBtn.setActionCommand(START);
        startBtn.addActionListener(this);
        endBtn = new JButton("Commit EA");
        // Commit stays disabled, and the table uneditable, until a begin succeeds.
        endBtn.setEnabled(false);
        endBtn.setActionCommand(END);
        endBtn.addActionListener(this);
        turnLabel = new JLabel("Turn 0", SwingConstants.CENTER);
        eaTable = new EnergyAllocationTable(gc);
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(startBtn, BorderLayout.WEST);
        topPanel.add(turnLabel, BorderLayout.CENTER);
        topPanel.add(endBtn, BorderLayout.EAST);
        add(topPanel, BorderLayout.NORTH);
        add(new JScrollPane(eaTable), BorderLayout.CENTER);
        eaTable.setEnabled(false);
        // Registers for board and piece events so the table tracks which ships are shown.
        gc.addBoardListener(this);
        gc.addPieceListener(this);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /**
     * Added or re-added pieces join the table only when they exist, are locally owned, are on the
     * board and are FC ships. Removed pieces are dropped by ID, and a board load makes the table
     * load its ships from the controller.
     */
    public void boardEvent(BoardEvent e) {
        if ("MsgBoardPcAdded".equals(e.getType())) {
            GamePieceAttributes attribs = (GamePieceAttributes) e.getObject();
            GamePiece gp = gc.getGamePiece(attribs.getID());
            if (gp == null || !gp.isLocalOwner()) return;
            if (!gc.isOnBoard(attribs.getID())) return;
            if (gp instanceof FCShipGamePiece) {
                eaTable.addShip((FCShipGamePiece) gp);
            }
        } else if ("MsgBoardPcReAdded".equals(e.getType())) {
            GamePieceAttributes attribs = (GamePieceAttributes) e.getObject();
            GamePiece gp = gc.getGamePiece(attribs.getID());
            if (gp == null || !gp.isLocalOwner()) return;
            if (!gc.isOnBoard(attribs.getID())) return;
            if (gp instanceof FCShipGamePiece) {
                eaTable.addShip((FCShipGamePiece) gp);
            }
        } else if ("MsgBoardPcRemoved".equals(e.getType())) {
            GamePieceAttributes attribs = (GamePieceAttributes) e.getObject();
            eaTable.removeShip(attribs.getID());
        } else if ("MsgBoardLoaded".equals(e.getType())) {
            eaTable.loadShips(gc);
        }
    }

    /**
     * On an update or change to the owner attribute, the ship is removed and then re-added only if
     * it is now local. A ship given away therefore leaves the table, and one received joins it.
     */
    public void pieceEvent(PieceEvent pe) {
        if (PieceEvent.PIECE_UPDATE.equals(pe.getType()) ||
                PieceEvent.PIECE_CHANGE.equals(pe.getType())) {
            GamePiece gp = gc.getGamePiece(pe.getId());
            if (gp == null) return;
            if ("owner".equals(pe.getAttribute())) {
                GamePieceAttributes attribs = gp.getAttributeObject();
                eaTable.removeShip(attribs.getID());
                if (attribs.isLocal() && gp instanceof FCShipGamePiece) {
                    eaTable.addShip((FCShipGamePiece) gp);
                }
                attribs = null;
            }
        }
    }

    /**
     * Tab selection needs no work here.
     */
    public void selectPanel() {
    }

    public void unselectPanel() {
    }

    /**
     * Outside player mode both buttons do nothing.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(START)) {
            FCPlugin plugin = (FCPlugin) gc.getGamePlugin();
            if (!plugin.isInPlayerMode()) return;
            try {
                FCGameBoardAttributes.TurnImpulse ti = plugin.getCurrentTurnImpulse();
                // Energy allocation is allowed only in the EA phase.
                if (ti.getPhase() == FCGameBoardAttributes.EA_PHASE) {
                    // On turn 0 the photon and plasma preloads each ask first, while the ESG
                    // preload runs without asking; all three run before startEa.
                    if (ti.getTurn() == 0 && eaTable.shipHasPhotons()) {
                        int result = JOptionPane.showConfirmDialog(eaTable,
                                "Do you want to pre-load all Photons?", "Pre-Load Photons",
                                JOptionPane.YES_NO_OPTION);
                        if (result == JOptionPane.YES_OPTION) {
                            eaTable.preloadPhotons();
                        }
                    }
                    if (ti.getTurn() == 0 && eaTable.shipHasPlasma()) {
                        int result = JOptionPane.showConfirmDialog(eaTable,
                                "Do you want to start with all Plasma (G/S/R) Tubes with the 2nd Turn of Arming?",
                                "Second Turn of Arming", JOptionPane.YES_NO_OPTION);
                        if (result == JOptionPane.YES_OPTION) {
                            eaTable.preloadPlasma();
                        }
                    }
                    if (ti.getTurn() == 0 && eaTable.shipHasESGs()) {
                        eaTable.preloadESGs();
                    }

                    eaTable.startEa();

                    // An exception thrown before this point is printed and leaves the buttons and
                    // table as they were.
                    startBtn.setEnabled(false);
                    endBtn.setEnabled(true);
                    eaTable.setEnabled(true);
                    plugin.sendStartEnergyAllocation();
                } else {
                    JOptionPane.showMessageDialog(eaTable, "Energy Allocation can only be done during the Energy Allocation Phase.",
                            "Incorrect Phase", JOptionPane.ERROR_MESSAGE);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else if (e.getActionCommand().equals(END)) {
            FCPlugin plugin = (FCPlugin) gc.getGamePlugin();
            if (!plugin.isInPlayerMode()) return;
            // Declining the confirmation leaves allocation open.
            int result = JOptionPane.showConfirmDialog(this, "No changes can be made after your EAF(s) are committed. Are you sure?", "Commit EAF",
                    JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION) return;
            try {
                eaTable.editCellAt(-1, -1);
                // Commit uses the current turn number; the buttons switch back only if endEa
                // returns normally.
                eaTable.endEa(plugin.getCurrentTurnImpulse().getTurn());
                startBtn.setEnabled(true);
                endBtn.setEnabled(false);
                eaTable.setEnabled(false);
                plugin.sendEndEnergyAllocation();
            } catch (IllegalStateException state) {
                JOptionPane.showMessageDialog(this, "Problem Occurred: " + state.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
