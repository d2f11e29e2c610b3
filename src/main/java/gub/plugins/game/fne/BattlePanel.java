package gub.plugins.game.fne;

import gub.GUB;
import gub.GameController;
import gub.plugins.game.fne.gp.GamePiecesToUseInBattleFilter;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Displays battle state, and all sides involved in the conflict.
 */
public class BattlePanel extends JPanel implements ActionListener{
	//PRE:  ACTION_SET_VBIR= assumes our game plugin is FNE
	//PRE:  ACTION_JOIN = assumes our game plugin is FNE
	//COMMAND:  ACTION_ADD_BOARD = add a battle board for the current user
	static final String ACTION_ADD_BOARD="ACTION_ADD_BOARD";
	public static final String ACTION_SET_VBIR="ACTION_SET_VBIR";
	static final String ACTION_JOIN="ACTION_JOIN";
	GameController gc;
	BattleHex hex;
	JTabbedPane tab;
	HashMap sides;//map of SideInfo objects, keyed by name
	JButton btnAddBoard;
	JButton btnJoin;
	JPanel buttonPanel;
	JPanel infoPanel;
	JLabel stateValueLabel;
	JLabel vbirValueLabel;
	JLabel commStatusLabel;
	
	/**
	 * Both fields must be set before init(), because building the info panel already calls
	 * refreshStateInformation(), which reads hex.
	 */
	public BattlePanel(BattleHex _hex, GameController _gc){
		hex=_hex;
		gc=_gc;
		init();
	}

	protected void init(){
		// sides must exist before createInfoPanel() runs, since its refresh calls playingABoard(),
		// which iterates this map.
		sides=new HashMap();
		tab=new JTabbedPane();
		this.setLayout(new BorderLayout());
		add(tab, BorderLayout.CENTER);
		new JPanel();
		add(createInfoPanel(), BorderLayout.SOUTH);
	}
	
	/**
	 * Add a board to this battle.
	 * @param boardName The name of the board
	 * @param board The board panel
	 * @param active True to indicate that you are playing a side.
	 */
	public void addBattleBoard(String boardName, BattleBoardPanel board, boolean active){
		// The map may be null here, so it is recreated on demand before the first board is stored.
		if(this.sides==null){
			sides=new HashMap();
		}
		SideInfo side=new SideInfo();
		side.setName(boardName);
		side.setReadOnly(!active);
		side.setBoard(board);
		// Boards are keyed by name, so a second board added under the same name replaces the
		// earlier map entry.
		sides.put(boardName, side);
		tab.addTab(side.getName(), board);
		//update combat state; if the new board is us and we can btnJoin, disable btnJoin
		refreshStateInformation();
	}
	
	/**
	 * Remove a board by name
	 * @param boardName The name of the board to remove
	 */
	public void removeBattleBoard(String boardName){
		if(sides==null){
			return;
		}
		// boardName must name a board already added; only a null map is guarded.
		SideInfo side=(SideInfo)sides.get(boardName);
		//remove it from here and also the tabbed pane
		tab.remove(side.getBoard());
		sides.remove(boardName);
		//now update combat state; if we we're the ones who left and btnJoin is disabled, enable it.
		//determine if we are still playing
		refreshStateInformation();
	}
	
	/**
	 * Add ships to one of the boards
	 * @param boardName The name of the board
	 * @param pieces The ships to add
	 */
	public void addShipsToBoard(String boardName, UnitGamePiece[] pieces){
		// boardName must name a board already added.
		SideInfo side=(SideInfo)sides.get(boardName);
		side.getBoard().addShips(pieces);
	}
	
	/**
	 * Removes ships from the specified board
	 * @param boardName 
	 * @param pieces
	 */
	public void removeShipsFromBoard(String boardName, UnitGamePiece[] pieces){
		SideInfo side=(SideInfo)sides.get(boardName);
		side.getBoard().removeShips(pieces);
	}
	
	/**
	 * Every label and btnJoin must be created before the refreshStateInformation() call at the
	 * end, which writes to all of them.
	 */
	protected JPanel createInfoPanel(){
		JPanel infoPanel=new JPanel();
		FlowLayout layout=new FlowLayout();
		infoPanel.setLayout(layout);
		//add button to join this battle
		btnJoin=new JButton("Join");
		btnJoin.addActionListener(this);
		btnJoin.setActionCommand(ACTION_JOIN);
		infoPanel.add(btnJoin);
		//state stuff
		JLabel tmpLabel1=new JLabel();
		tmpLabel1.setText("Current Combat State:");
		infoPanel.add(tmpLabel1);
		stateValueLabel=new JLabel();
		infoPanel.add(stateValueLabel);
		JPanel spacer=new JPanel();
		spacer.setMinimumSize(new Dimension(10, 1));
		infoPanel.add(spacer);
		//VBIR stuff
		JLabel tmpLabel2=new JLabel("VBIR:");
		infoPanel.add(tmpLabel2);
		vbirValueLabel=new JLabel();
		infoPanel.add(vbirValueLabel);
		JButton btn=new JButton("Set VBIR");
		btn.addActionListener(this);
		btn.setActionCommand(ACTION_SET_VBIR);
		infoPanel.add(btn);
		//other stuff
		btnAddBoard=new JButton("Add Board");
		btnAddBoard.addActionListener(this);
		btnAddBoard.setActionCommand(ACTION_ADD_BOARD);
		infoPanel.add(btnAddBoard);
		commStatusLabel=new JLabel();
		infoPanel.add(commStatusLabel);
		refreshStateInformation();//update stuff
		return infoPanel;
	}
	
	/**
	 * Refreshes the shared labels once, then forwards the request to every board in sides.
	 */
	public void markBattleStateRequest(){
		refreshStateInformation();
		//go through all boards and mark the state request on them
		Iterator i=sides.values().iterator();
		while(i.hasNext()){
			SideInfo sideInfo=(SideInfo)i.next();
			BattleBoardPanel b=sideInfo.getBoard();
			b.markBattleStateRequest();
		}
	}
	
	public void changeBattleState(){
		refreshStateInformation();
		//go through all boards and change their battle state
		Iterator i=sides.values().iterator();
		while(i.hasNext()){
			SideInfo sideInfo=(SideInfo)i.next();
			BattleBoardPanel b=sideInfo.getBoard();
			b.changeBattleState();
		}		
	}
	
	/**
	 * Rebuilds the state, VBIR and waiting text from the hex. Join is enabled only while no board
	 * here is playable.
	 */
	protected void refreshStateInformation(){
		stateValueLabel.setText(hex.getState().getDescription());
		//handle vbir stuff
		if(hex.vbirAssigned()){
			vbirValueLabel.setText(Integer.toString(hex.getVbir()));
		}else{
			vbirValueLabel.setText("Not yet Assigned.");
		}
		boolean anyWaiting=false;
		String s="";
		// Starts empty so the first name gets no separator. With unset sides A and B the label
		// reads "Waiting for A, B"; with none unset it reads "All Positions Set".
		String comma="";
		Iterator iSides=hex.getSideIterator();
		while(iSides.hasNext()){
			BattleHex.Side bhside=(BattleHex.Side)iSides.next();
			if(bhside.getAskedState()==null){
				anyWaiting=true;
				s=s.concat(comma);
				comma=", ";
				s=s.concat(bhside.getName());
			}
		}
		if(anyWaiting){
			s="Waiting for ".concat(s);
		}else{
			s="All Positions Set";
		}
		commStatusLabel.setText(s);
		btnJoin.setEnabled(!playingABoard());
	}
	
	/**
	 * Each command is tested on its own. Every branch casts the game plugin to FNEGamePlugin, so
	 * that plugin must be the active one.
	 */
	public void actionPerformed(ActionEvent e){
		if(e.getActionCommand().equals(ACTION_SET_VBIR)){
			((FNEGamePlugin)gc.getGamePlugin()).setVBIR(hex);
		}
		if(e.getActionCommand().equals(ACTION_ADD_BOARD)){
			((FNEGamePlugin)gc.getGamePlugin()).addBattleBoard(hex.getLoc(), hex.getSystem(), GUB.getGUB().getUserName(), GUB.getGUB().getUserName(), true, true);
		}
		// A board under the user's name is added first, and then the user's pieces at this hex's
		// location are sent to it.
		if(e.getActionCommand().equals(ACTION_JOIN)){
			//first add a board with our name
			((FNEGamePlugin)gc.getGamePlugin()).addBattleBoard(hex.getLoc(), hex.getSystem(), GUB.getGUB().getUserName(), GUB.getGUB().getUserName(), true, true);
			//now, get our ships to use in this hex
			Vector pieceVector=gc.getGamePieces(false);
			// A typed array is passed so the result can be cast to UnitGamePiece[]. Every element
			// must be a UnitGamePiece, or toArray throws ArrayStoreException.
			UnitGamePiece[] pieces=new UnitGamePiece[pieceVector.size()];
			pieces=(UnitGamePiece[])pieceVector.toArray(pieces);
			pieceVector=gc.filterGamePiecesByFilter(pieces, GamePiecesToUseInBattleFilter.createIndividualShipsToUse(hex.getLoc()));
			pieces=new UnitGamePiece[pieceVector.size()];
			pieces=(UnitGamePiece[])pieceVector.toArray(pieces);
			((FNEGamePlugin)gc.getGamePlugin()).addShipsToBattle(hex.getLoc(), hex.getSystem(), GUB.getGUB().getUserName(), pieces, true);
		}
	}
	
	public void assignBattleOrders(String sideName){
		//the simplest way to do this is to get the sides
		SideInfo side=(SideInfo)sides.get(sideName);
		// An unknown side name is ignored.
		if(side!=null){
			BattleBoardPanel board=side.getBoard();
			board.assignBattleOrders();
		}
	}
	
	/**
	 * Tell us if we're playing on a board
	 * @return true if we are, false if otherwise
	 */
	private boolean playingABoard(){
		// Returns true when any board was added with active=true, meaning it is not read-only.
		// With no boards it returns false.
		Iterator i=sides.keySet().iterator();
		while(i.hasNext()){
			String sideName=(String)i.next();
			SideInfo side=(SideInfo)sides.get(sideName);
			if(side.readOnly()==false){
				return true;
			}
		}
		return false;
	}

}
