/*
 * Base panel for choosing SSD boxes of ships and pairing each box with a target from a combo box;
 * the pairs are kept as rows of a MultiTargetTable. When selected, the panel hooks onto the SSD
 * components of the ship panels and puts them in click-to-pick mode with green selection. Clicks
 * arrive in selectBox, are checked by validBox and become rows through addTarget. Execute passes
 * the rows to the game plugin and closes the frame, and unselecting removes the hooks and restores
 * colours. Subclasses supply the table and button text and may change filtering, listening and
 * execution.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.FCGameBoardController;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SSDComponent;
import gub.plugins.game.fc.SSDPanel;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.sfb.event.SSDBoxSelectionEvent;
import gub.plugins.game.sfb.event.SSDBoxSelectionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;

public abstract class TargettingPanel extends JPanel implements TabPanel,
	ActionListener, SSDBoxSelectionListener, ChangeListener,
	ItemListener, TableModelListener {

    GameController gc;
    JLabel targetLabel;
    JLabel msgLabel;
    JComboBox targets;
    JCheckBox allTargets;
    boolean allTargetsState;
    MultiTargetTable targetTable;

    /**
     * Maps each hooked SSDComponent to the game piece it shows, so clicks and repaints can find
     * the matching piece and component.
     */
    HashMap ssdComps = new HashMap();
    /**
     * Holds each hooked SSD's selection colour from before it was set to green; removeBoxListeners
     * restores it.
     */
    HashMap ssdCompsColor = new HashMap();

    protected final static String ACTION_REMOVE = "ACTION_REMOVE";
    protected final static String ACTION_EXECUTE = "ACTION_EXECUTE";

    public TargettingPanel(GameController gc) {
	this.gc = gc;
	init();
    }

    /**
     * This is called from the constructor, so an overriding init and the abstract hooks run before
     * subclass fields are initialized.
     */
    protected void init() {
	JPanel targetPanel = new JPanel(new BorderLayout());

	targetLabel = new JLabel("Target :");
	setLayout(new BorderLayout());
	setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	allTargets = new JCheckBox("All Units");
	allTargets.addChangeListener(this);
	targets = new JComboBox();
	targets.addItemListener(this);
	targetLabel.setLabelFor(targets);

	// If a subclass returns null, no message label is created, and getMessagetLabel then returns
	// null.
	if (getTopMessage() != null) {
	    msgLabel = new JLabel(getTopMessage());
	    msgLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	    targetPanel.add(msgLabel, BorderLayout.NORTH);
	}
	targetPanel.add(targetLabel, BorderLayout.WEST);
	targetPanel.add(targets, BorderLayout.CENTER);
	targetPanel.add(allTargets, BorderLayout.EAST);
	JPanel wrapperPanel = new JPanel(new BorderLayout());
	JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	JButton btn = new JButton(getButtonMessage());
	btn.addActionListener(this);
	btn.setActionCommand(ACTION_EXECUTE);
	Font font = btn.getFont();
	// Doubles the button's font size.
	Font newFont = new Font(font.getFontName(), font.getStyle(), font
		.getSize() * 2);
	btn.setFont(newFont);

	btnPanel.add(btn);
	wrapperPanel.add(Box.createVerticalStrut(20), BorderLayout.NORTH);
	wrapperPanel.add(btnPanel, BorderLayout.CENTER);
	wrapperPanel.add(Box.createVerticalStrut(20), BorderLayout.SOUTH);

	targetPanel.add(wrapperPanel, BorderLayout.SOUTH);

	targetTable = createTable();
	targetTable.getModel().addTableModelListener(this);

	add(targetPanel, BorderLayout.NORTH);
	add(new JScrollPane(targetTable), BorderLayout.CENTER);
	fillTable();
    }

    public JLabel getTargetLabel() {
	return targetLabel;
    }

    public JLabel getMessagetLabel() {
	return msgLabel;
    }

    protected String getTopMessage() {
	return "Please click on the system to use";
    }

    protected void executeAction() {
	((FCPlugin) gc.getGamePlugin()).applySystemOrders(targetTable
		.getTargetSelection());
	UIUtil.getFirstFrame(this).dispose();
    }

    protected abstract String getButtonMessage();

    protected abstract MultiTargetTable createTable();

    /**
     * Prefills the table with every valid box of the player's own ship pieces, ordered by piece
     * label and then by the SSD's box order. Each row gets a null target for now.
     */
    protected void fillTable() {
	Vector list = gc.getMyGamePieces(true);
	SortUtil.bubbleSort(list, new GamePiece.LabelCompartor());
	for (Object obj : list) {
	    if (obj instanceof FCShipGamePiece) {
		FCShipGamePiece ship = (FCShipGamePiece) obj;
		SSD ssd = ship.getSSD();
		SSD.Box[] boxes = ssd.getSortedBoxes();
		for (SSD.Box box : boxes) {
		    if (validBox(ship, box)) {
			addTarget(ship, box, null);
		    }
		}
	    }
	}
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getActionCommand().equals(ACTION_REMOVE)) {
	    removeAction();
	} else if (e.getActionCommand().equals(ACTION_EXECUTE)) {
	    try {
		executeAction();
		clearTargets();
	    } catch (Throwable ex) {
	    }
	}
    }

    /**
     * Walks the selected rows from last to first so that removing a row doesn't shift the indices
     * still to be removed; for rows 2 and 5, row 5 goes first. Each removed box is unmarked on its
     * SSD, and only its rectangle is repainted.
     */
    protected void removeAction() {
	int[] selection = targetTable.getSelectedRows();
	if (selection == null)
	    return;
	for (int i = selection.length - 1; i >= 0; i--) {
	    MultiTargetSelection target = targetTable.getTarget(selection[i]);
	    target.getBox().getSSD().removeSelectedBoxList(target.getBox());
	    targetTable.removeTarget(selection[i]);
	    Iterator iter = ssdComps.keySet().iterator();
	    while (iter.hasNext()) {
		SSDComponent ssdComp = (SSDComponent) iter.next();
		if (ssdComp.getSSD() == target.getBox().getSSD()) {
		    ssdComp.repaint(target.getBox().getBoundRectangle(
			    ssdComp.getScaling(), ssdComp.getScaling()));
		    break;
		}
	    }
	}
    }

    public void clearTargets() {
	targetTable.clearTargets();
    }

    public void removeAllTargets() {
	targetTable.removeAllTargets();
    }

    /**
     * A box qualifies only if it is non-null, not already selected on its SSD, and editable, so a
     * marked box can't be added twice. The piece argument is not used.
     */
    protected boolean validBox(GamePiece gp, SSD.Box box) {
	if (box == null)
	    return false;
	if (!box.getSSD().isSelectedBox(box) && box.canBeEditted()) {
	    return true;
	}
	return false;
    }

    /**
     * Click handler. It finds the box at the exact clicked point (null if none, which validBox
     * rejects), adds it with the current combo target, marks it selected and repaints its
     * rectangle.
     */
    public void selectBox(SSDBoxSelectionEvent e) {
	SSDComponent ssdComp = (SSDComponent) e.getSource();
	SSD.Box box = ssdComp.getSSD().findBoxByExactLocation(e.getX(), e.getY());
	if (!validBox((GamePiece) ssdComps.get(ssdComp), box))
	    return;
	try {
	    addTarget((GamePiece) ssdComps.get(ssdComp), box,
		    ((GamePieceListInfo) targets.getSelectedItem()));
	    box.getSSD().addSelectedBoxList(box);
	    Rectangle rect = box.getBoundRectangle(ssdComp.getScaling(),
		    ssdComp.getScaling());
	    ssdComp.repaint(rect);
	} catch (Throwable ex) {
	}
    }

    protected void addTarget(GamePiece gp, SSD.Box box, GamePieceListInfo targetInfo) {
	MultiTargetSelection target = new MultiTargetSelection(gp, box,
		targetInfo);
	targetTable.addTarget(target);
    }

    protected boolean shouldAddListener(GamePiece gp) {
	return gp.isLocalOwner();
    }

    /**
     * For each ship panel that passes shouldAddListener, this disables its Go control, listens for
     * box clicks in mode 3, saves the SSD's colour and switches it to green.
     */
    public void addBoxListeners() {
	List shipPanels = ((FCGameBoardController) gc).getUnitsTabPanel()
		.getShipPanels();
	List targets = targetTable.getTargetSelection();
	// The maps are rebuilt on each call, so they hold only the components hooked by this call.
	ssdComps.clear();
	ssdCompsColor.clear();
	for (int i = 0; i < shipPanels.size(); i++) {
	    SSDPanel panel = ((ShipPanel) shipPanels.get(i)).getSSDPanel();
	    SSDComponent ssdComp = (SSDComponent) panel.getSSDComponent();
	    if (shouldAddListener(panel.getGamePiece())) {
		panel.setEnableGo(false);
		ssdComp.addSSDBoxSelectionListener(this);
		ssdComp.setMode(3);
		ssdComps.put(ssdComp, panel.getGamePiece());
		ssdCompsColor.put(ssdComp, ssdComp.getSSD().getSelectionColor());
		ssdComp.getSSD().setSelectionColor(Color.green);
		// re-select boxes already targeted by this piece. The ssd
		// components are stored in a map so we know which game piece
		// belongs to which ssd component.
		for (int j = 0; j < targets.size(); j++) {
		    MultiTargetSelection target = (MultiTargetSelection) targets
			    .get(j);
		    if (target.getGamePiece() == panel.getGamePiece()) {
			ssdComp.getSSD().addSelectedBoxList(target.getBox());
		    }
		}
	    }
	}
    }

    /**
     * Undoes addBoxListeners for every component in ssdComps: it leaves the mode, stops listening,
     * clears the marked boxes, restores the saved colour and repaints. Only the next
     * addBoxListeners clears the maps. Go is re-enabled for panels that pass shouldAddListener at
     * the time of this call.
     */
    public void removeBoxListeners() {
	Iterator iter = ssdComps.keySet().iterator();
	while (iter.hasNext()) {
	    SSDComponent ssdComp = (SSDComponent) iter.next();
	    Color clr = (Color) ssdCompsColor.get(ssdComp);
	    ssdComp.setMode(SSDComponent.NO_MODE);
	    ssdComp.removeSSDBoxSelectionListener(this);
	    ssdComp.getSSD().clearSelectedBoxList();
	    if (clr != null) {
		ssdComp.getSSD().setSelectionColor(clr);
	    }
	    ssdComp.repaint();
	}
	List shipPanels = ((FCGameBoardController) gc).getUnitsTabPanel()
		.getShipPanels();
	for (int i = 0; i < shipPanels.size(); i++) {
	    SSDPanel panel = ((ShipPanel) shipPanels.get(i)).getSSDPanel();
	    System.out.println("label = " + panel.getGamePiece().getLabel()
		    + " local = " + panel.getGamePiece().isLocalOwner());
	    if (shouldAddListener(panel.getGamePiece())) {
		panel.setEnableGo(true);
	    }
	}
    }

    /**
     * Fired by the All Units checkbox. ChangeEvents also come from press and rollover, so the
     * combo is rebuilt only when the selected state actually changes.
     */
    public void stateChanged(ChangeEvent e) {
	if (allTargets.isSelected() != allTargetsState) {
	    allTargetsState = allTargets.isSelected();
	    updateTargets();
	}
    }

    /**
     * JComboBox also fires DESELECTED for the old item, so only the SELECTED event updates the
     * table's current target.
     */
    public void itemStateChanged(ItemEvent e) {
	if (e.getStateChange() == ItemEvent.SELECTED) {
	    targetTable.setCurrentTarget((GamePieceListInfo) targets
		    .getSelectedItem());
	}
    }

    /**
     * Rebuilds the combo from the plugin's target list, passing false when All Units is checked.
     * The table's current target becomes the model's first item, or null when the list is empty.
     */
    public void updateTargets() {
	Vector enemies = ((FCPlugin) gc.getGamePlugin())
		.getTargets(!allTargets.isSelected());
	targets.setModel(new DefaultComboBoxModel(GamePieceListInfo
		.createGamePieceListInfo(enemies)));
	targetTable.setCurrentTarget((GamePieceListInfo) targets
		.getSelectedItem());
    }

    /**
     * Targets are loaded before the SSDs are hooked.
     */
    public void selectPanel() {
	updateTargets();
	addBoxListeners();
    }

    public void unselectPanel() {
	removeBoxListeners();
    }

    /**
     * Repaints the SSD component that holds the box of each changed row. Rows that getTarget can't
     * resolve, such as deleted ones, are skipped.
     */
    public void tableChanged(TableModelEvent e) {
	for (int row = e.getFirstRow(); row <= e.getLastRow(); row++) {
	    MultiTargetSelection sel = targetTable.getTarget(row);
	    if (sel == null)
		continue;
	    Iterator iter = ssdComps.keySet().iterator();
	    while (iter.hasNext()) {
		SSDComponent ssdComp = (SSDComponent) iter.next();
		if (ssdComp.getSSD() == sel.getBox().getSSD()) {
		    ssdComp.repaint();
		    break;
		}
	    }
	}
    }

}
