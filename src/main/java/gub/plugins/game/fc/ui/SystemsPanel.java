/*
 * Lets the player pick a ship-system action from a combo box and then choose SSD boxes for it in
 * an embedded SysTargetPanel. Picking an entry sets the target panel to a box kind (Tractor 8,
 * Transport 7, Raid Ship 0) and drops its current rows, and select and unselect calls are passed
 * on to that panel. On execute, the panel sends the collected selections to the game plugin,
 * grouped by target ship for raids and by own ship for tractors.
 */
package gub.plugins.game.fc.ui;

import gub.GUB;
import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SystemsPanel extends JPanel implements TabPanel, ItemListener {

    SysTargetPanel panel;
    JComboBox action;
    /**
     * Order matters: itemStateChanged picks the kind from the index of the chosen entry in this
     * array.
     */
    static String[] actions = { "Tractor", "Transport", "Raid Ship" };

    public SystemsPanel(GameController gc) {
	init(gc);
    }

    protected void init(GameController gc) {
	action = new JComboBox(actions);
	JLabel label = new JLabel("Action: ");
	label.setLabelFor(action);
	label.setDisplayedMnemonic('A');
	JPanel topPanel = new JPanel(new BorderLayout());

	topPanel.add(label, BorderLayout.WEST);
	topPanel.add(action, BorderLayout.CENTER);
	action.addItemListener(this);

	// The target panel starts with kind 8, which matches the first combo entry, so the initial
	// selection needs no event.
	panel = new SysTargetPanel(gc);

	setLayout(new BorderLayout());
	add(topPanel, BorderLayout.NORTH);
	add(panel, BorderLayout.CENTER);

    }

    /**
     * Maps the combo index to a kind. For example, choosing "Transport" (index 1) calls
     * setKind(7), which refills the table from own boxes of kind 7, and then the targets are
     * cleared.
     */
    public void itemStateChanged(ItemEvent e) {
	switch (action.getSelectedIndex()) {
	case 0: // tractor
	    panel.setKind(8);
	    panel.clearTargets();
	    break;
	case 1: // Transporter
	    panel.setKind(7);
	    panel.clearTargets();
	    break;
	case 2: // raid ship
	    panel.setKind(0);
	    panel.clearTargets();
	    break;
	default:
	}

    }

    public void selectPanel() {
	panel.selectPanel();
    }

    public void unselectPanel() {
	panel.unselectPanel();
    }

    /**
     * Target panel whose box filter, listener set and execute step all depend on kind. Kind 0
     * switches to "from" mode: the player clicks boxes on other players' SSDs, and the combo lists
     * the player's own ships.
     */
    public static class SysTargetPanel extends TargettingPanel {
	boolean fromMode;
	int kind = 8;

	public SysTargetPanel(GameController gc) {
	    super(gc);
	}

	/**
	 * This runs from the base constructor, before this class's field initializers. Without setting
	 * kind here, fillTable would see 0 and skip the kind filter during construction.
	 */
	protected void init() {
	    kind = 8;
	    super.init();
	}

	protected MultiTargetTable createTable() {
	    return new MultiTargetTable(2);
	}

	protected String getButtonMessage() {
	    return "Execute";
	}

	/**
	 * removeBoxListeners runs while the old kind is still set, so the Go buttons it re-enables are
	 * the ones the earlier addBoxListeners disabled. Listeners are then re-added for the new kind.
	 * Kind 0 leaves the table empty because its rows come only from clicks.
	 */
	public void setKind(int kind) {
	    removeBoxListeners();
	    removeAllTargets();
	    this.kind = kind;
	    setFromMode(kind == 0);
	    addBoxListeners();
	    if (kind != 0) {
		fillTable();
	    }
	    updateTargets();
	}

	/**
	 * When working offline, every SSD gets a listener. Online, kind 0 listens on pieces the local
	 * player doesn't own, and the other kinds listen on owned ones.
	 */
	protected boolean shouldAddListener(GamePiece gp) {
	    if (GUB.getGUB().isWorkOffline()) {
		return true;
	    }
	    if (kind == 0) {
		return !gp.isLocalOwner();
	    } else {
		return gp.isLocalOwner();
	    }
	}

	/**
	 * Kind 0 fills the combo with the player's own ships, which are the raiders. Other kinds pass
	 * the inverse of the offline flag to getTargets, so the All Units box is ignored here.
	 */
	public void updateTargets() {
	    Vector enemies;
	    if (kind == 0) {
		enemies = ((FCPlugin) gc.getGamePlugin()).getMyShips();
	    } else {
		enemies = ((FCPlugin) gc.getGamePlugin()).getTargets(
			!GUB.getGUB().isWorkOffline());
	    }
	    targets.setModel(new DefaultComboBoxModel(GamePieceListInfo
		    .createGamePieceListInfo(enemies)));
	    targetTable.setCurrentTarget((GamePieceListInfo) targets
		    .getSelectedItem());
	}

	protected void setFromMode(boolean b) {
	    fromMode = b;
	    if (fromMode) {
		getTargetLabel().setText("From :");
	    } else {
		getTargetLabel().setText("Target :");
	    }
	}

	/**
	 * The base check doesn't use the piece, so null is passed. Kind 0 accepts any free, editable
	 * box. Other kinds also require the box kind to equal kind, so kind 8 accepts only boxes whose
	 * getKind() is 8.
	 */
	protected boolean validBox(GamePiece gp, SSD.Box box) {
	    boolean result = super.validBox(null, box);
	    if (kind == 0) {
		return result;
	    }
	    if (!result) {
		return false;
	    }
	    return box.getKind() == kind;
	}

	/**
	 * In from mode the clicked piece and the combo choice swap places. Each row's game piece is
	 * then the player's own ship and its target is the clicked ship, the same shape rows have in
	 * the other modes.
	 */
	protected void addTarget(GamePiece gp, SSD.Box box, GamePieceListInfo targetInfo) {
	    if (!fromMode) {
		super.addTarget(gp, box, targetInfo);
	    } else {
		super.addTarget(targetInfo.getGamePiece(), box,
			new GamePieceListInfo(gp));
	    }
	}

	/**
	 * This runs after the base class has handed the selections to applySystemOrders.
	 */
	protected void executeAction() {
	    super.executeAction();

	    if (kind == 0) {
		FCPlugin.HitRunRequest request = new FCPlugin.HitRunRequest();
		List targets = targetTable.getTargetSelection();
		Iterator iter = targets.iterator();
		// Both maps are keyed by target ID and hold parallel lists: entry i of the raid list and
		// entry i of the attacker list come from the same selection.
		HashMap ships = new HashMap();
		HashMap shipsAttacker = new HashMap();
		while (iter.hasNext()) {
		    MultiTargetSelection targetSelection = (MultiTargetSelection) iter
			    .next();
		    List raids = (List) ships.get(targetSelection.getTarget()
			    .getID());
		    List raidFrom = (List) shipsAttacker.get(targetSelection
			    .getTarget().getID());

		    if (raids == null) {
			raids = new ArrayList();
			raidFrom = new ArrayList();
			ships.put(targetSelection.getTarget().getID(), raids);
			shipsAttacker.put(targetSelection.getTarget().getID(),
				raidFrom);
		    }
		    raids.add(targetSelection.getBox().getPositionLine());
		    raidFrom.add(targetSelection.getGamePiece().getID());

		    // mark transporter as used.
		    if (targetSelection.getGamePiece() instanceof FCShipGamePiece) {
			((FCShipGamePiece) targetSelection.getGamePiece())
				.useTransporter();
		    }
		}

		// Iteration follows HashMap order, so the per-ship requests are not in selection order.
		iter = ships.keySet().iterator();

		while (iter.hasNext()) {
		    String id = (String) iter.next();
		    List raids = (List) ships.get(id);
		    List raidFrom = (List) shipsAttacker.get(id);
		    // Joins each target's lists with "|". Two raids on ship S1 at position lines a and b,
		    // made from ships M1 and M2, give "a|b" and "M1|M2".
		    StringBuffer buf = new StringBuffer();
		    StringBuffer attackerBuf = new StringBuffer();
		    for (int i = 0; i < raids.size(); i++) {
			if (i > 0) {
			    buf.append("|");
			    attackerBuf.append("|");
			}
			buf.append(((String) raids.get(i)));
			attackerBuf.append(((String) raidFrom.get(i)));
		    }
		    request.add(new FCPlugin.ShipHitRunRequest(id, buf, attackerBuf));
		}

		((FCPlugin) gc.getGamePlugin()).attemptHitAndRun(request);
	    } else if (kind == 8) {
		List targets = targetTable.getTargetSelection();
		Iterator iter = targets.iterator();
		// Keyed by own ship ID; each list collects the pieces that ship tractors.
		HashMap ships = new HashMap();
		while (iter.hasNext()) {
		    MultiTargetSelection targetSelection = (MultiTargetSelection) iter
			    .next();
		    List tractors = (List) ships.get(targetSelection
			    .getGamePiece().getID());

		    if (tractors == null) {
			tractors = new ArrayList();
			ships.put(targetSelection.getGamePiece().getID(),
				tractors);
		    }
		    GamePiece gp = gc.getGamePiece(targetSelection.getTarget()
			    .getID());
		    // Targets whose ID no longer resolves are skipped, but the ship's entry remains, so
		    // tractor can be called with an empty list.
		    if (gp != null) {
			tractors.add(gp);
		    }
		}

		iter = ships.keySet().iterator();

		while (iter.hasNext()) {
		    String id = (String) iter.next();
		    ((FCPlugin) gc.getGamePlugin()).tractor(gc
			    .getGamePiece(id), ((List) ships.get(id)));
		}
	    } else if (kind == 7) {
		// Transport only marks each selected own ship's transporter as used; the orders themselves
		// were already sent by the base class.
		List targets = targetTable.getTargetSelection();
		Iterator iter = targets.iterator();
		while (iter.hasNext()) {
		    MultiTargetSelection targetSelection = (MultiTargetSelection) iter
			    .next();
		    // mark transporter as used.
		    if (targetSelection.getGamePiece() instanceof FCShipGamePiece) {
			((FCShipGamePiece) targetSelection.getGamePiece())
				.useTransporter();
		    }
		}
	    }
	}

    }
}
