/*
 * A Swing panel that shows each ship piece as one of the leading tabs of a tabbed pane, each tab
 * holding a ShipPanel, ahead of three fixed Shuttle, Drones and Plasmas tabs that list every other
 * piece. The ships list holds ship attributes in the same order as those leading tabs, so an index
 * found in the list is used directly as a tab index, and every load, add and remove changes both
 * together. Every non-ship piece goes to all three list panels alike. A row of command buttons
 * opens fire, launch and transporter/tractor windows and disables itself once one is opened.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class UnitsTabPanel extends JPanel implements MultiPiecePanel, ActionListener{
    PlasmaListPanel plasmas;
    DroneListPanel drones;
    ShuttleSSDListPanel shuttles;
    JTabbedPane tabs;
    /**
     * Ship attributes, where entry i belongs to tab i; its size is also the count of ship tabs in
     * front of the fixed tabs.
     */
    ArrayList ships;
    JPanel btnPanel;

    public UnitsTabPanel(GameController gc){
	super();
	init(gc);
    }
    protected void init(GameController gc){
	ships = new ArrayList();
	tabs = new JTabbedPane();

	shuttles = new ShuttleSSDListPanel(gc);
	drones = new DroneListPanel(gc);
	plasmas = new PlasmaListPanel(gc);

	//Create command button panel
	btnPanel = new JPanel();
	GridLayout lay = new GridLayout(1, 3);
	btnPanel.setLayout(lay);
	JButton btn = new JButton("Fire");
	btn.setActionCommand("FIRE");
	btn.addActionListener(this);
	btnPanel.add(btn);
	btn = new JButton("Launch");
	btn.setActionCommand("LAUNCH");
	btn.addActionListener(this);
	btnPanel.add(btn);
	btn = new JButton("Transport/Tractor");
	btn.setActionCommand("TT");
	btn.addActionListener(this);
	btnPanel.add(btn);

	tabs.addTab("Shuttle", shuttles);
	tabs.addTab("Drones", drones);
	tabs.addTab("Plasmas", plasmas);
	setLayout(new BorderLayout());
	add(btnPanel, BorderLayout.NORTH);
	add(new JScrollPane(tabs), BorderLayout.CENTER);
	// Called last because it fills the tabs and list panels built above.
	loadPieces(gc);
    }
    /**
     * Returns the components of the first ships.size() tabs, which are the ShipPanels and none of
     * the fixed tabs.
     */
    public java.util.List getShipPanels(){
	java.util.ArrayList list = new java.util.ArrayList();
	for(int i=0; i < ships.size(); i++){
	    list.add(tabs.getComponentAt(i));
	}
	return list;
    }
    public void loadPieces(GameController gc){
	Vector pieces = gc.getGamePieces(true);
	// Removing tab 0 once per known ship strips only the ship tabs, since they always come first;
	// this must run before ships.clear() because the loop count comes from that list.
	for(int i=0; i < ships.size(); i++){
	    tabs.removeTabAt(0);
	}
	ships.clear();
	shuttles.clearPieceList();
	drones.clearPieceList();
	plasmas.clearPieceList();
	for(int i=0; i < pieces.size(); i++){
	    GamePiece gp = (GamePiece)pieces.elementAt(i);
	    if(gp instanceof FCShipGamePiece){
		ships.add(gp.getAttributeObject());
		ShipPanel panel = new ShipPanel((FCShipGamePiece)gp);
		// Inserting at the last ship index keeps ships in the order the controller returns them,
		// just before the Shuttle tab.
		tabs.insertTab(gp.getLabel(), null, panel, "Show SSD for " + gp.getLabel(), ships.size() - 1);
	    } else {
		shuttles.addPiece(gp.getAttributeObject());
		drones.addPiece(gp.getAttributeObject());
		plasmas.addPiece(gp.getAttributeObject());
	    }
	}
    }
    public int getNumOfPieces(){
	return shuttles.getNumOfPieces() + 
	    drones.getNumOfPieces() + 
	    plasmas.getNumOfPieces() + ships.size();
    }
    /**
     * Linear search by ID; -1 means the ship has no tab.
     */
    protected int findShip(String id){
	for(int i=0; i < ships.size(); i++){
	    GamePieceAttributes attrib = (GamePieceAttributes)ships.get(i);
	    if(attrib.getID().equals(id)){
		return i;
	    }
	}
	return -1;
    }
    /**
     * Finds the first ship that sorts after the given owner, then label. For example, with ships
     * A:x and B:y, adding A:z passes index 0 (same owner, x before z) and stops at index 1 (owner
     * B after A), so it returns 1; -1 means the ship goes at the end.
     */
    protected int findInsertLocation(String owner, String label){
	for(int i=0; i < ships.size(); i++){
	    GamePieceAttributes attrib = (GamePieceAttributes)ships.get(i);
	    if(attrib.getOwner().compareTo(owner) == 0){
		if(attrib.getLabel().compareTo(label) > 0){
		    return i;
		}
	    } else if(attrib.getOwner().compareTo(owner) > 0){
		return i;
	    }
	}
	return -1;
    }
    // Add the piece to the destination.  Never modify the piece that
    // is passed in.  Only the piece in the gc may be
    // updated/modified.
    public void addPiece(GamePieceAttributes attribs){
	if(attribs instanceof FCShipGamePieceAttributes){
	    int index = findShip(attribs.getID());
	    if(index >= 0){
		ShipPanel panel = (ShipPanel)tabs.getComponentAt(index);
		panel.updatePiece((FCShipGamePieceAttributes)attribs);
	    } else {
		int pos = findInsertLocation(attribs.getOwner(), attribs.getLabel());
		if(pos < 0){
		    // Appending at ships.size() puts the new tab right before the Shuttle tab.
		    pos = ships.size();
		} 
		ships.add(pos, attribs);
		// The panel is built from the controller's piece, so the passed attributes are never
		// changed.
		ShipPanel panel = new ShipPanel((FCShipGamePiece)attribs.getGamePiece());
		tabs.insertTab(attribs.getOwner() + ":" + attribs.getLabel(), 
			       null, panel, "Show SSD for " + attribs.getLabel(), pos);
	    } 
	} else {
	    drones.addPiece(attribs);
	    shuttles.addPiece(attribs);
	    plasmas.addPiece(attribs);
	}
    }
    // show the selected piece
    public void selectPiece(GamePieceAttributes attribs){
	if(attribs instanceof FCShipGamePieceAttributes){
	    int index = findShip(attribs.getID());
	    // An unknown ship is ignored rather than selected.
	    if(index < 0){
		return;
	    }
	    tabs.setSelectedIndex(index);
	} else {
	    drones.selectPiece(attribs);
	    plasmas.selectPiece(attribs);
	    shuttles.selectPiece(attribs);
	}
    }
    public void renamePiece(String fromName, String toName){
	// Matches against ship tab titles and stops at the first match; only names not found there are
	// passed on to all three lists.
	for(int i=0; i < ships.size(); i++){
	    if(tabs.getTitleAt(i).equals(fromName)){
		tabs.setTitleAt(i, toName);
		return;
	    }
	}
	drones.renamePiece(fromName, toName);
	plasmas.renamePiece(fromName, toName);
	shuttles.renamePiece(fromName, toName);
    }
    // An unknown ship is added and true is returned.  A known ship
    // is updated and false is returned.
    public boolean updatePiece(GamePieceAttributes attribs){
	if(attribs instanceof FCShipGamePieceAttributes){
	    int index = findShip(attribs.getID());
	    if(index < 0){
		addPiece(attribs);
		return true;
	    }
	    ShipPanel panel = (ShipPanel)tabs.getComponentAt(index);
	    panel.updatePiece((FCShipGamePieceAttributes) attribs);
	}
	// Non-ship attributes are not passed on to the list panels and always give false.
	return false;
    }
    // Remove the piece from the destination.  
    public void removePiece(GamePieceAttributes attribs){
	if(attribs instanceof FCShipGamePieceAttributes){
	    int index = findShip(attribs.getID());
	    if(index < 0){
		return;
	    }
	    // List and tab are removed at the same index so they stay parallel.
	    ships.remove(index);
	    tabs.removeTabAt(index);
	} else {
	    plasmas.removePiece(attribs);
	    drones.removePiece(attribs);
	    shuttles.removePiece(attribs);
	}
    }
    public void actionPerformed(ActionEvent e) {
	// Each window gets the game controller from the plasmas panel, and the buttons are disabled
	// after opening one so that a second window is not started from here.
	if("FIRE".equals(e.getActionCommand())) {
	    // Run the panel in its own window
	    new TabPanelWindows(this, new DirectFireTargettingPanel(plasmas.getGameController()), "Fire");
	    setEnabledCommandButton(false);
	} else if("LAUNCH".equals(e.getActionCommand())) {
	    // Run the panel in its own window
	    new TabPanelWindows(this, new LaunchPanel(plasmas.getGameController()), "Launch");
	    setEnabledCommandButton(false);
	} else if("TT".equals(e.getActionCommand())) {
	    // Run the panel in its own window
	    new TabPanelWindows(this, new SystemsPanel(plasmas.getGameController()), "Transporter/Tractor");
	    setEnabledCommandButton(false);
	}
    }
    public void setEnabledCommandButton(boolean enabled){
	// Walks every component in the button panel, which holds only the three command buttons.
	for(int i=0; i < btnPanel.getComponentCount(); i++){
	    btnPanel.getComponent(i).setEnabled(enabled);
	}
    }
}
