/*
 * Models a shuttle or fighter counter whose whole state lives in an FCShuttleGamePieceAttributes
 * object, which every accessor below reads or writes by casting the inherited attribs field. The
 * piece links to its launching ship through the launch unit id and shuttle bay number, claiming a
 * box in that ship's shuttle box list on setID and resetting one again in land. A popup menu, with
 * a SetState listener for its JMenu form, exposes speed, damage and landing actions, each limited
 * to the local owner. Drawing is skipped entirely while the game board is set to hide shuttles.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.fc.FCGameBoard;
import gub.plugins.game.fc.FighterSSD;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.expendable.ShuttleBoxAssignment;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.UIUtil;

public class FCShuttleGamePiece extends FCMovingGamePiece {
	static final String BLOSSOM_SP = "BLOSSOM_SP";

	/**
	 * Action command shared by the Land menu item, the SetState lookup and the actionPerformed
	 * dispatch, so all three must keep using this constant.
	 */
	static final String LAND = "LAND_SHUTTLE";
	
	/**
	 * Action command for the damage item; SetState finds the item by this same string, so changing
	 * it here changes both sides together.
	 */
	static final String CHANGE_DAMAGE_TAKEN = "CHANGE_DAMAGE_TAKEN";

	public FCShuttleGamePiece(String name, String lbl) {
		super(name, lbl);
	}

	public FCShuttleGamePiece(GamePieceAttributes attribs) {
		super(attribs);
	}

	public FCShuttleGamePiece() {
	}

	/**
	 * Supplies the attributes subclass that every accessor's cast expects; a different attributes
	 * type here would make those casts throw ClassCastException.
	 */
	@Override
  protected GamePieceAttributes createAttributes() {
		return new FCShuttleGamePieceAttributes(this);
	}
	
  @Override
  public void setID(String id) {
    // The base ID is set first because the box claim below stores the new id as the box's unit id.
    super.setID(id);
    FCShuttleGamePieceAttributes shuttle = (FCShuttleGamePieceAttributes) attribs;
    // The bay claim runs only when the launching unit resolves to a ship, that ship has a box
    // list, a mission is set and the bay number is positive; otherwise only the ID changes.
    if (getLaunchUnitId() != null && getLaunchUnitId().length() > 0 && getGameController() != null) {
      GamePiece gp = getGameController().getGamePiece(getLaunchUnitId());
      if (gp instanceof FCShipGamePiece) {
        FCShipGamePiece ship = (FCShipGamePiece)gp;
        Vector shuttleBoxes = ship.getShuttleBoxAssignments();
        String mission = getMission();
        if (shuttleBoxes != null && mission != null && getShuttleBay() > 0) {
          // Shuttle bays are numbered from 1 while the box list is indexed from 0, so bay 3 maps
          // to element 2; the bay must not exceed the ship's box count or elementAt throws.
          ShuttleBoxAssignment assign = (ShuttleBoxAssignment) shuttleBoxes.elementAt(getShuttleBay() - 1);
          // A box is claimed only while no unit id is stored, so a box already held by another
          // unit is left as it is; claiming clears kind and mission and notifies the ship's
          // listeners.
          if (assign.getUnitId() == null) {
            assign.setUnitId(id);
            assign.setKind("");
            assign.setMission("");
            ship.fireShuttleBoxAssignmentChange();
          }
        }
      }
    }
  }
  @Override
  public void addMoves(int imp, int numOfMoves) {
      // Every call throws, whatever impulse or move count is passed, so moves can never be added
      // to this piece through addMoves.
      throw new IllegalArgumentException("Seeking Weapons can not accelerate.");
  }
    
  public String getShuttleType() {
		return ((FCShuttleGamePieceAttributes)attribs).getShuttleType();
	}

	public void setShuttleType(String type) {
		((FCShuttleGamePieceAttributes)attribs).setShuttleType(type);
	}
	public String getMission() {
		return ((FCShuttleGamePieceAttributes)attribs).getMission();
	}

	public void setMission(String mission) {
		((FCShuttleGamePieceAttributes)attribs).setMission(mission);
	}

    public String getImpulseLaunched() {
		return ((FCShuttleGamePieceAttributes)attribs).getImpulseLaunched();
	}

	public void setImpulseLaunched(String impulse) {
		((FCShuttleGamePieceAttributes)attribs).setImpulseLaunched(impulse);
	}

	public String getSpecialOrders() {
		return ((FCShuttleGamePieceAttributes)attribs).getSpecialOrders();
	}

	public void setSpecialOrders(String orders) {
		((FCShuttleGamePieceAttributes)attribs).setSpecialOrders(orders);
	}
	
	public String getTarget() {
		return ((FCShuttleGamePieceAttributes)attribs).getTarget();
	}

	public void setTarget(String target) {
		((FCShuttleGamePieceAttributes)attribs).setTarget(target);
	}
	
	public String getLaunchUnitId() {
		return ((FCShuttleGamePieceAttributes)attribs).getLaunchUnitId();
	}

	public void setLaunchUnitId(String unitId) {
		((FCShuttleGamePieceAttributes)attribs).setLaunchUnitId(unitId);
	}
	
	public int getDamageTaken() {
		return ((FCShuttleGamePieceAttributes)attribs).getDamageTaken();
	}
	
	public void setDamageTaken(int damage) {
		((FCShuttleGamePieceAttributes)attribs).setDamageTaken(damage);
	}
	
	public int getMaxSpeed() {
		return ((FCShuttleGamePieceAttributes)attribs).getMaxSpeed();
	}
	 
	public int getWarheadStrength() {
		return ((FCShuttleGamePieceAttributes)attribs).getWarheadStrength();
	}

	public void setWarheadStrength(int strength) {
		((FCShuttleGamePieceAttributes)attribs).setWarheadStrength(strength);
	}
	public void setShuttleBay(int bay) {
		((FCShuttleGamePieceAttributes)attribs).setShuttleBay(bay);
	}
	
	public int getShuttleBay() {
		return ((FCShuttleGamePieceAttributes)attribs).getShuttleBay();
	}
	
	public void setFighterDefFilename(String filename) {
	  ((FCShuttleGamePieceAttributes)attribs).setFighterDefFilename(filename);
	}
	
	public void setFighterDefFilename(String filename, String baseDir, boolean loadAsResource) {
    ((FCShuttleGamePieceAttributes)attribs).setFighterDefFilename(filename, baseDir, loadAsResource);
	}

	
	public String getFighterDefFilename() {
	  return ((FCShuttleGamePieceAttributes)attribs).getFighterDefFilename();
	}
	
	
	public void setSquadronName(String name) {
	    ((FCShuttleGamePieceAttributes)attribs).setSquadronName(name);
	}
	 
	public String getSquadronName() {
	    return ((FCShuttleGamePieceAttributes)attribs).getSquadronName();
	}
	
	public FighterSSD getFighterSSD() {
	  return ((FCShuttleGamePieceAttributes)attribs).getFighterSSD();	  
	}
	
	public boolean getLaunchedDrones() {
    return ((FCShuttleGamePieceAttributes)attribs).getLaunchedDrones();
	  
	}
	
	public void setLaunchedDrones(boolean launched) {
	  ((FCShuttleGamePieceAttributes)attribs).setLaunchedDrones(launched);
	}
		

	@Override
	protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc) {
		return new FCShuttlePromptDlg(frame, "Shuttle/Fighter Settings", gc, this);
	}
	
	@Override
	protected GamePiecePopupMenu createPopupMenu() {
		return new FCShuttleGamePieceMenu(attribs);
	}
	@Override
	protected boolean goStraightOnTurn(int numOfFacings) {
    // An attached tractor forces a false result for any number of facings, without consulting the
    // inherited rule.
    if (isTractorAttached())
      return false;
    return super.goStraightOnTurn(numOfFacings);
	}
	
  @Override
  public GamePiece createRelatedCounter(String name) { 
    // Counter creation is delegated to the launching ship when that id resolves to an
    // FCShipGamePiece; with no launch id, no controller or a non-ship unit, the inherited
    // behaviour is used.
    if (getLaunchUnitId() != null && getLaunchUnitId().length() > 0 && getGameController() != null) {
      GamePiece gp = getGameController().getGamePiece(getLaunchUnitId());
      if (gp instanceof FCShipGamePiece) {
        FCShipGamePiece ship = (FCShipGamePiece)gp;
        return ship.createRelatedCounter(name);
      }
    }
    return super.createRelatedCounter(name);
  }   

	@Override
	public String getExpendableType(int boxType, String designator) {
		// Returns null when there is no fighter SSD, no designator, no box of the given type, no
		// box whose weapon number matches, or no definition for the matched box's kind.
		if (getFighterSSD() == null || designator == null)
			return null;
    FighterSSD.Box[] boxes = getFighterSSD().findBoxByType((short) boxType, true);

		if (boxes == null || boxes.length == 0)
			return null;
		// The designator must be numeric, since Integer.valueOf throws NumberFormatException
		// otherwise; for example "2" selects the first box of the type whose weapon number is 2.
		int desigNo = Integer.valueOf(designator);
		for (int i = 0; i < boxes.length; i++) {
		  if (desigNo == boxes[i].getWeaponNum()) {
		    SSD.BoxDefinition def = SSD.getBoxDefinition(boxes[i].getKind());
			if (def == null)
				return null;	
		  return def.getExpendableType();
			
		  }
		}
	  return null;
	}
	
  public boolean land() {
    if (!isLocalOwner()) {
      JOptionPane.showMessageDialog(this.notifyParentComponent(), "Sorry only the owner can land the shuttle.");
      return false;
    }
    
    
    //Find list of ships
    Vector ships = getGameController().findGamePieceExistsByAttribute("unit_type", "Ship", 2);
    Vector pieces = GamePieceListInfo.createGamePieceListInfo(ships);
    GamePieceListInfo[] info = new GamePieceListInfo[pieces.size()];
    pieces.copyInto(info);
    if (info.length == 0)
      return false;
    // Cancelling the selection dialog yields null, which ends the landing with no box changes.
    GamePieceListInfo result = (GamePieceListInfo) JOptionPane.showInputDialog(this.notifyParentComponent(), "Select Ship", "Land On...",
                                                                   JOptionPane.QUESTION_MESSAGE, null, info, info[0]);
    if (result == null)
      return false;
    // The chosen piece is cast to FCShipGamePiece, so every piece returned by the Ship search must
    // be of that class.
    FCShipGamePiece ship = (FCShipGamePiece)result.getGamePiece();
    Vector shuttleBoxes = ship.getShuttleBoxAssignments();

    // With no box list the landing is skipped entirely, yet the method still returns true.
    if (shuttleBoxes != null) {
      int i = 0;
      int firstRoom = -1;
      ShuttleBoxAssignment assign = null;
      //if we launched, make sure we use that room again
      if (ship.getID().equals(getLaunchUnitId()) && getShuttleBay() > 0) {
        assign = (ShuttleBoxAssignment) shuttleBoxes.elementAt(getShuttleBay() - 1);
        if (!getID().equals(assign.getUnitId()))
          assign = null;
        else
          i = getShuttleBay() - 1;
      }
      //Otherwise look for the box reserved for this shuttle
      
      if (assign == null) { 
        // Search stops at the box reserved for this id, leaving i below the list size; without a
        // match i ends equal to the size. firstRoom is overwritten at each box that has a unit id
        // or an empty kind, so it ends at the last such index.
        for (i = 0; i < shuttleBoxes.size(); i++) {
          assign = (ShuttleBoxAssignment) shuttleBoxes.elementAt(i);
          if (assign.getUnitId() != null || "".equals(assign.getKind())) {
            firstRoom = i;
          }
          if (getID().equals(assign.getUnitId()))
            break;
        }
     }
      // i below the size means a box was found by bay or by id, so that box is reset and marked
      // with this shuttle's type.
      if (i < shuttleBoxes.size()) {
        assign.reset();
        assign.setKind(getShuttleType());
        ship.fireShuttleBoxAssignmentChange();
      }
      else {
        // Without a matching box, the index kept in firstRoom is used; if no box met its test,
        // landing fails with a message.
        if (firstRoom < 0) {
          JOptionPane.showMessageDialog(this.notifyParentComponent(), "Sorry no room to land the shuttle.");
          return false;
        }
        assign = (ShuttleBoxAssignment) shuttleBoxes.elementAt(firstRoom);
        assign.reset();
        assign.setKind(getShuttleType());
        ship.fireShuttleBoxAssignmentChange();        
      }
      // The piece is passed to the game controller's movePieceTo with argument 1 only after a box
      // has been updated.
      getGameController().movePieceTo(this, 1);
    }
    return true;
  }
  
  public void changeDamageTaken() {
    if (!isLocalOwner()) {
      JOptionPane.showMessageDialog(this.notifyParentComponent(), "Sorry only the owner can change the damage to this piece");
      return;
    }
    String str = (String) JOptionPane.showInputDialog(this.notifyParentComponent(), "Enter the total damage taken: ", "Damage Taken",
                                                      JOptionPane.PLAIN_MESSAGE, null, null, "" + getDamageTaken());
    if (str == null)
      return;
    int damage;
    try {
      // Non-numeric input is dropped without a message, while any integer, including a negative
      // one, is stored as the new total.
      damage = Integer.valueOf(str);
    } catch (Throwable ex) { return; }
    setDamageTaken(damage);
  }
  
  @Override
  public void renderComponent(Graphics g, int offsetX, int offsetY) {
    // A null Graphics draws nothing; when a board is attached it is cast to FCGameBoard, so a
    // shuttle must sit on that board type.
    if (g == null)
      return;
    GameBoard gb = getGameBoard();
    
    if (gb != null) {
      FCGameBoard board = (FCGameBoard)gb;
      // Returning here skips the inherited drawing, so hidden shuttles are not painted at all.
      if (board.isHideShuttles())
        return;
    }
    super.renderComponent(g, offsetX, offsetY);
  }
  
  public class FCShuttleGamePieceMenu extends FCMovingGamePiece.FCMovingGamePieceMenu {
    JMenuItem changeDamage, land, launch, changeSpeed;
    
    public FCShuttleGamePieceMenu(GamePieceAttributes attribs) {
      super(attribs);
      JMenuItem menuItem;
      
      // Speed changes go to the separate ChangeSpeed listener, while the damage and land items
      // route through this menu's actionPerformed using their action commands.
      menuItem = new JMenuItem("Change Speed...");
      menuItem.addActionListener(new ChangeSpeed ());
      menuItem.setActionCommand("CHANGE_SPEED");
      changeSpeed = menuItem;
      add(menuItem);
         

      menuItem = new JMenuItem("Change Damage Taken...");
      menuItem.addActionListener(this);
      menuItem.setActionCommand(CHANGE_DAMAGE_TAKEN);
      add(menuItem);
      changeDamage = menuItem;

      menuItem = new JMenuItem("Land");
      menuItem.addActionListener(this);
      menuItem.setActionCommand(LAND);
      land = menuItem;
      
      
      // The separator keeps the Land item apart from the items above it.
      add(new JSeparator());
      add(menuItem);
      
      add(menuItem);
    }    
    /**
     * Builds an item whose label joins name and postfix, while its action command uses only the
     * name, so two postfixes for one name share a command.
     */
    JMenuItem createLaunch(String name, String postfix) {
      JMenuItem menuItem = new JMenuItem(name + postfix + "...");
      menuItem.addActionListener(this);
      menuItem.setActionCommand("FC_LAUNCH_" + name);
      return menuItem;
    }

    
    JMenuItem createLaunch(String name) {
      JMenuItem menuItem = new JMenuItem(name + "...");
      menuItem.addActionListener(this);
      menuItem.setActionCommand("FC_LAUNCH_" + name);
      return menuItem;
    }
    
    /**
     * The FC_LAUNCH_MULTI prefix also begins with FC_LAUNCH_, so actionPerformed treats these
     * commands like the single-launch ones.
     */
    JMenuItem createLaunchMultiple(String name) {
      JMenuItem menuItem = new JMenuItem(name + "...");
      menuItem.addActionListener(this);
      menuItem.setActionCommand("FC_LAUNCH_MULTI" + name);
      return menuItem;
    }
    
    /**
     * Returns the listener used when this menu appears as a JMenu, where items are looked up by
     * action command instead of through the fields.
     */
    public MenuListener createMenuListener(JMenu menu) {
      return new SetState(menu, getGamePiece());
    }
    
    @Override
    public void show(Component invoker, int x, int y) {
      super.show(invoker, x, y);
    
      // Ownership is checked again each time the popup opens, so enabling follows the current
      // owner rather than the owner at construction.
      boolean isOwner = getGamePiece().isLocalOwner();
      changeDamage.setEnabled(isOwner);
      changeSpeed.setEnabled(isOwner);
      land.setEnabled(isOwner);
    }

    public class SetState extends FacingGamePiece.FacingGamePieceMenu.SetState {
      JMenuItem changeDamage, blossom, land;
      
      public SetState(JMenu menu, GamePiece gp) {
        super(menu, gp);
        // Items are located by their action command strings, which must match the constants set in
        // the popup constructor.
        changeDamage = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), CHANGE_DAMAGE_TAKEN);
        land = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), LAND);
      }
      
      public void menuSelected(MenuEvent e) {
        super.menuSelected(e);
        // Ownership is read from the enclosing menu's piece at each selection, so enabling stays
        // current while the menu is open.
        boolean isOwner = FCShuttleGamePieceMenu.this.getGamePiece().isLocalOwner();
        changeDamage.setEnabled(isOwner);
        land.setEnabled(isOwner);
        
      }      
    }
    
    public void actionPerformed(ActionEvent e) {
      // Inherited commands are handled first; launch commands then match the empty branch, so they
      // never reach the land or damage checks.
      super.actionPerformed(e);
      if (e.getActionCommand().startsWith("FC_LAUNCH_"))
        ;
      else if (e.getActionCommand().equals(LAND)) {
        land();
      }
      else if (e.getActionCommand().equals(CHANGE_DAMAGE_TAKEN)) {
        changeDamageTaken();
      }
    }
  }
  
  class ChangeSpeed implements ActionListener {
    public void actionPerformed (ActionEvent e) {
      if (!isLocalOwner())  {
        JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry only the owner can change the speed of this piece");
        return;
      }
      // The current base speed is the default text; cancelling or entering text that is not an
      // integer leaves the speed unchanged.
      String str = (String) JOptionPane.showInputDialog(notifyParentComponent(), "Enter the new speed: ", "Change Speed",
    		  JOptionPane.PLAIN_MESSAGE, null, null, "" + getBaseSpeed());
      if (str == null)
        return;
		  int speed = getBaseSpeed();
		  try {
			  speed = Integer.valueOf(str);
		  } catch (Throwable ex) { return; }
		  
		// Only 0, 8, 16, 24 and 32 pass; for example 16 is stored, while 12 shows an error and
		// keeps the old speed.
		if (!(speed == 0 || speed == 8 || speed == 16 || speed == 24 || speed == 32)) {
		          JOptionPane.showMessageDialog(notifyParentComponent(), "Speed "+ speed + " is not a valid speed",
		                                         "Invalid Base Speed", JOptionPane.ERROR_MESSAGE);
		          return;
		}
      setBaseSpeed(speed);
    }
  }

}
