/*
 * Holds one ship's energy allocation for a turn. The constructor reads each weapon box type listed
 * for allocation from the ship's SSD into a map keyed by box type, then start() loads energy,
 * battery and each box's current state from the game piece. The setters for speed, battery, shield
 * repair, double energy and box status each recompute availableEnergy: total energy minus
 * movement, state-transition link costs and shield repair. end() writes the chosen states and the
 * remaining energy back to the game piece. The photon and plasma preload methods change the
 * piece's box states directly and set a flag that the next start() consumes.
 */
package gub.plugins.game.fc.ui;

import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.WeaponStateDiagram;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pd.pfranz.util.SortUtil;

public class EnergyAllocationLine {
	
    /**
     * Shared zero-length array given to box types that have no boxes, so every listed type still
     * gets a map entry and the loops over statusMap need no null check.
     */
    static final BoxStatus[] EMPTY_LIST = new BoxStatus[0];
    static String DESTROYED = "Destroyed";
    
    final static int[] probeEnergy = new int[] { 0, 2, 2 };
    public static String[] getProbeStatusStrings() { return probeStatusString; }
    /**
     * The index in this array is the numeric probe status used by the two converters below; a
     * negative status means destroyed.
     */
    final static String[] probeStatusString = new String[] { "Empty", "Pre-loaded", "Loaded" };
    /**
     * Expects a status below the array length. Any negative value maps to "Destroyed"; otherwise
     * the string is read by index, so 1 gives "Pre-loaded".
     */
    public static String convertProbeStatusString(int status) {
    	if (status < 0) return "Destroyed";
    	return probeStatusString[status];
    }
    /**
     * Inverse of convertProbeStatusString: "Destroyed" gives -1 and a known string gives its
     * index. Any other string, null included, gives -2.
     */
    public static int convertStringProbeStatus(String str) {
    	if ("Destroyed".equals(str)) return -1;
    	for (int i=0; i < probeStatusString.length; i++) {
    		if (probeStatusString[i].equals(str)) return i;
    	}
    	return -2;
    }
    
	FCShipGamePiece gp;
	
	int baseSpeed;
	/**
	 * Set by the photon and plasma preloads and cleared by the next start(), which then treats the
	 * piece's left-over energy as zero.
	 */
	private boolean preLoaded;
	private boolean doubleEnergy;
	/**
	 * Battery energy committed this turn, kept between startingBttyEnergy and bttyAvailable by
	 * setBttyEnergy.
	 */
	private double bttyEnergy;
	private double startingBttyEnergy;
	private double bttyAvailable;
	private double startingEnergy;
	/**
	 * Energy left after movement, box transitions and shield repair; a negative value makes
	 * isValid false.
	 */
	double availableEnergy;
	/**
	 * Maps an Integer box type to its BoxTypeStatus.
	 */
	HashMap statusMap;
	int shieldRepair;

	public EnergyAllocationLine(FCShipGamePiece gp) {
		this.gp = gp;
		processPiece();		
	}

	/**
	 * Builds statusMap from the SSD, then runs start() before reading shield repair and base speed
	 * from the piece. The order matters because start() zeroes shieldRepair, so the final
	 * calcAvailableEnergy uses the piece's stored values.
	 */
	protected void processPiece() {
		
		SSD ssd = gp.getSSD();
		SSD.Box[] boxes;
		BoxStatus[] status;
		int[] weaponList = WeaponStateDiagram.getWeaponListForEA();
		statusMap = new HashMap();
		for (int j=0; j < weaponList.length; j++) {
			boxes = ssd.findBoxByKind(weaponList[j], false);
			status = null;
			if (boxes != null) {
				status = new BoxStatus[boxes.length];
				// Boxes are ordered by the SSD weapon comparator, so each type's array keeps the
				// same order on every build.
				SortUtil.bubbleSort(boxes, SSD.getWeaponComparator());
				for (int i=0; i < boxes.length; i++) {
					status[i] = new BoxStatus(boxes[i].getX(), boxes[i].getY(), boxes[i].getDesignation());
					// An SSD state of 2 is recorded as destroyed. Otherwise the box takes its
					// system box's current state, or stays null if the piece has no matching box.
					if (boxes[i].getState() == 2) {
						status[i].setStatus(DESTROYED);
					} else {
						SystemBoxStatus box = gp.findSystemBoxStatus(boxes[i].getX(), boxes[i].getY());
						if (box != null) {
							status[i].setStatus(box.getCurrentState());
						}
					}
				}
			} else {
				status = EMPTY_LIST;
			}
			statusMap.put(new Integer(weaponList[j]), 
				new BoxTypeStatus(weaponList[j], status));
		}
		start();
		shieldRepair = gp.getShieldRepair();
		baseSpeed = gp.getEaBaseSpeed();
		calcAvailableEnergy();
	}
	
	/**
	 * True when box type 26 has at least one box, destroyed ones included.
	 */
	public boolean hasPhotons() {
		BoxTypeStatus type = (BoxTypeStatus) statusMap.get(new Integer(26));
		if (type == null) return false;
		BoxStatus[] status = type.getStatus();
		if (status != null && status.length != 0) return true;
		return false;
	}
	
	/**
	 * Sets every type-26 box found on the SSD to "Pre-Load" on the piece, empties the piece's
	 * battery and marks the line preloaded. The local status array is left for start() to refresh.
	 */
	public void preLoadPhotons() {
		BoxTypeStatus type = (BoxTypeStatus) statusMap.get(new Integer(26));
		if (type == null) return;
		BoxStatus[] status = type.getStatus();
		if (status == null || status.length == 0) return;

		SSD.Box ssdBox;
		SystemBoxStatus sysBox;
		SSD ssd = gp.getSSD();
		for (int i=0; i < status.length; i++) {
			ssdBox = ssd.findBoxByExactLocation(status[i].getX(), status[i].getY());
			if (ssdBox != null) {
				sysBox = gp.findSystemBoxStatus(ssdBox.getX(), ssdBox.getY());
				if (sysBox != null) sysBox.setCurrentState("Pre-Load");
			}
		}
		gp.fireSystemBoxStatusChange();
		gp.setBatteryLeft(0);
		preLoaded = true;
	}

	/**
	 * Checks types 38, 36 and 37 in turn and returns true at the first one with any box.
	 */
	public boolean hasPlasma() {
		int[] plasmaTypes = new int[] { 38, 36, 37 };
		BoxTypeStatus type;
		for (int boxType : plasmaTypes) {
			type = (BoxTypeStatus) statusMap.get(new Integer(boxType));
			if (type != null) {
				BoxStatus[] status = type.getStatus();
				if (status != null && status.length > 0) return true;			
			}
		}
		return false;
	}
	
	/**
	 * Same flow as preLoadPhotons over types 38, 36 and 37, setting each found box to "2nd Turn".
	 */
	public void preLoadPlasma() {
		int[] plasmaTypes = new int[] { 38, 36, 37 };
		BoxTypeStatus type;
		SSD.Box ssdBox;
		SystemBoxStatus sysBox;
		SSD ssd = gp.getSSD();
		for (int boxType : plasmaTypes) {
			type = (BoxTypeStatus) statusMap.get(new Integer(boxType));
			if (type != null) {
				BoxStatus[] status = type.getStatus();
				if (status != null && status.length > 0) {
					for (int i=0; i < status.length; i++) {
						ssdBox = ssd.findBoxByExactLocation(status[i].getX(), status[i].getY());
						if (ssdBox != null) {
							sysBox = gp.findSystemBoxStatus(ssdBox.getX(), ssdBox.getY());
							if (sysBox != null) sysBox.setCurrentState("2nd Turn");
						}
					}
				}
			}
		}
		gp.fireSystemBoxStatusChange();
		gp.setBatteryLeft(0);
		preLoaded = true;
	}

	public boolean hasESGs() {
		BoxTypeStatus type = (BoxTypeStatus) statusMap.get(new Integer(43));
		if (type == null) return false;
		BoxStatus[] status = type.getStatus();
		if (status != null && status.length != 0) return true;
		return false;
	}
	
	/**
	 * Unlike the other two preloads, this one leaves the battery and the preLoaded flag untouched.
	 */
	public void preLoadESGs() {
		BoxTypeStatus type = (BoxTypeStatus) statusMap.get(new Integer(43));
		if (type == null) return;
		BoxStatus[] status = type.getStatus();
		if (status == null || status.length == 0) return;

		SSD.Box ssdBox;
		SystemBoxStatus sysBox;
		SSD ssd = gp.getSSD();
		for (int i=0; i < status.length; i++) {
			ssdBox = ssd.findBoxByExactLocation(status[i].getX(), status[i].getY());
			if (ssdBox != null) {
				sysBox = gp.findSystemBoxStatus(ssdBox.getX(), ssdBox.getY());
				if (sysBox != null) {
					sysBox.setCurrentState("2-Energy");
				}
			}
		}
		gp.fireSystemBoxStatusChange();
	}

	/**
	 * Re-reads energy and battery from the piece and resets every live box's starting and current
	 * status. It must run before initializeBoxState and calcAvailableEnergy, because both look up
	 * states from the starting status.
	 */
	public void start() {
		double energyLeft = gp.getEnergyLeft();
		double bttyLeft = gp.getBatteryLeft();
		double bttyAvail = gp.calcBatteryAvailable();
		if (preLoaded) {
			energyLeft = 0;
			preLoaded = false;
		}
		// Battery usable this turn is capped by the energy left from last turn: 4 available with 3
		// left gives 3. After a preload energyLeft is 0, so the cap becomes at most 0.
		setBttyAvailable(Math.min(bttyAvail, energyLeft));
		setStartingBttyEnergy(bttyLeft);
		// For races other than "Andromedan", a battery below its available amount is raised to
		// bttyAvailable before setBttyEnergy clamps it.
		if (!gp.getRace().equals("Andromedan")) {
			if (bttyLeft < bttyAvail) bttyLeft = getBttyAvailable();
		}
		setStartingEnergy(gp.calcEnergyAvailable(isDoubleEnergy()));
System.out.println("line.start: btty Left = " + gp.getBatteryLeft());
System.out.println("line.start: starting energy = " + getStartingEnergy());
		// setBttyEnergy clamps the value and also recalculates availableEnergy.
		setBttyEnergy(bttyLeft);
		gp.setEvasiveManuevers(false);
		// Reset to the raw total here; the calcAvailableEnergy call at the end subtracts the
		// costs.
		availableEnergy = getTotalEnergy();
		
		BoxStatus[] status;
		SystemBoxStatus sysBox;
		Iterator iter = statusMap.keySet().iterator();
		SSD ssd = gp.getSSD();
		SSD.Box ssdBox;
		while (iter.hasNext()) {
			Integer key = (Integer) iter.next();
			BoxTypeStatus type = (BoxTypeStatus) statusMap.get(key);
			status = type.getStatus();
			for (int i=0; i < status.length; i++) {
				ssdBox = ssd.findBoxByExactLocation(status[i].getX(), status[i].getY());
				if (ssdBox != null) {
					// Destroyed boxes keep their previous startingStatus; only live boxes get both
					// fields from the piece.
					if (ssdBox.getState() == 2) {
						status[i].setStatus(DESTROYED);
					} else {
						sysBox = gp.findSystemBoxStatus(ssdBox.getX(), ssdBox.getY());
						if (sysBox != null) {
							status[i].setStartingStatus(sysBox.getCurrentState());
							status[i].setStatus(sysBox.getCurrentState());
						}
					}
				}
			}
		}
		// Shield repair starts at zero; when called from processPiece it is then overwritten with
		// the piece's stored value.
		shieldRepair = 0;
		initializeBoxState();
		calcAvailableEnergy();
		gp.hideEnergy();
	}
	
	/**
	 * Picks a default next state for each live box: the target of the first link that getLinks(1)
	 * returns for its starting state. A box with no links keeps its current status.
	 */
	protected void initializeBoxState() {
		Object key;
		BoxTypeStatus type;
		BoxStatus[] boxes;
		WeaponStateDiagram wsd;
		WeaponStateDiagram.State curState;
		Iterator iter = statusMap.keySet().iterator();
		while (iter.hasNext()) {
			key = iter.next();
			type = (BoxTypeStatus) statusMap.get(key);
			boxes = type.getStatus();
			wsd = WeaponStateDiagram.getWeaponStateDiagram(type.getBoxType());
			for (int i=0; i < boxes.length; i++) {
				if (!DESTROYED.equals(boxes[i].getStatus())) {
					curState = wsd.getState(boxes[i].getStartingStatus());
					if (curState == null) {
						System.out.println("Unable to find state: boxType = " + 
							type.getBoxType() + " starting state = " + boxes[i].getStartingStatus());
					} else {
						List links = curState.getLinks(1);
						if (links != null && links.size() > 0) {
							WeaponStateDiagram.Link link = (WeaponStateDiagram.Link) links.get(0);
							boxes[i].setStatus(link.getToState());
						}
					}
				}
			}
		}
	}
	/**
	 * Commits the line. The battery kept is bttyEnergy and the energy left is availableEnergy
	 * minus that, so 13 available with 2 in battery leaves 11. Each box's chosen status is then
	 * copied to its system box before listeners are notified.
	 */
	public void end(int turn) {
		gp.setBatteryLeft(getBttyEnergy());
		gp.setEnergyLeft(availableEnergy - getBttyEnergy());
		gp.setEaBaseSpeed(baseSpeed);
		gp.setCompletedEaTurn(turn);
		gp.setEnergyDoubled(isDoubleEnergy());
		BoxStatus[] status;
		SystemBoxStatus sysBox;
		Iterator iter = statusMap.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			BoxTypeStatus type = (BoxTypeStatus) statusMap.get(key);
			status = type.getStatus();
			for (int i=0; i < status.length; i++) {
				sysBox = gp.findSystemBoxStatus(status[i].getX(), status[i].getY());
				if (sysBox != null) {
					sysBox.setCurrentState(status[i].getStatus());
System.out.println("set state = " + status[i].getStatus());
				} else {
					System.out.println("unable to find box x = " + status[i].getX() + " y = " + status[i].getY());
				}
			}
		}
		gp.fireSystemBoxStatusChange();
		gp.setShieldRepair(shieldRepair);
	}
	
	public int getBaseSpeed() {
		return baseSpeed;
	}

	/**
	 * Each setter that changes a cost recalculates availableEnergy at once, so isValid stays
	 * current.
	 */
	public void setBaseSpeed(int speed) {
		this.baseSpeed = speed;
		calcAvailableEnergy();
	}

	public double getTotalEnergy() {
		return getStartingEnergy() + getBttyEnergy();
	}
	
	/**
	 * Subtracts movement, then the cost of each live box's link from startingStatus to its chosen
	 * status, then shield repair. Example: total 22, base speed 4 and movement cost 1 give 18;
	 * links costing 3 give 15; shield repair 2 gives 13. A missing state or link adds no cost.
	 */
	protected void calcAvailableEnergy() {
		int speed = getBaseSpeed();
		// Speed -1 costs nothing; a lower negative speed costs twice its size, so -3 counts as 6.
		if (speed == -1) {
			// no change from base speed
			speed = 0;
		} else if (speed < 0) {
			// this is a deceleration
			// speed -1 would be no change
			speed = Math.abs(speed) * 2;
		}
		availableEnergy = getTotalEnergy() - (speed * gp.getMovementCost());
		BoxStatus[] boxes;
		BoxTypeStatus type;
		Object key;
		Iterator iter = statusMap.keySet().iterator();
		WeaponStateDiagram wsd;
		WeaponStateDiagram.State curState;
		WeaponStateDiagram.Link link;
		while (iter.hasNext()) {
			key = iter.next();
			type = (BoxTypeStatus) statusMap.get(key);
			boxes = type.getStatus();
			wsd = WeaponStateDiagram.getWeaponStateDiagram(type.getBoxType());
System.out.println("line.boxType = " + type.getBoxType());
			for (int i=0; i < boxes.length; i++) {
				if (!DESTROYED.equals(boxes[i].getStatus())) {
					curState = wsd.getState(boxes[i].getStartingStatus());
					if (curState == null) {
						System.out.println("Unable to find state: boxType = " + 
							type.getBoxType() + " starting state = " + boxes[i].getStartingStatus());
					} else {
						link = curState.getLink(boxes[i].getStatus(), 1);
						if (link != null) {
System.out.println("Link Cost : " + link.getCost());
							availableEnergy -= link.getCost();
						} else {
							System.out.println("Unable to find link: boxType = " + 
								type.getBoxType() + " starting state = " + boxes[i].getStartingStatus() + " to state = " + 
								boxes[i].getStatus());
						}
					}
				}
			}
		}
		availableEnergy -= shieldRepair;
	}
	
	public boolean isValid() {
		return availableEnergy >= 0;
	}
	
	public double getAvailableEnergy() {
		return availableEnergy;
	}
	
	/**
	 * An unknown box type reports destroyed, but an unknown designation within a known type
	 * reports not destroyed.
	 */
	public boolean isDestroyed(int boxType, String desig) {
		BoxTypeStatus status = (BoxTypeStatus) statusMap.get(new Integer(boxType));
		if (status == null) return true;
		BoxStatus box = status.findBoxStatus(desig);
		if (box == null) return false;
		return DESTROYED.equals(box.getStatus());
	}
	
	/**
	 * Expects the box type and the designation to exist in statusMap.
	 */
	public void setStatus(int boxType, String desig, String status) {
		BoxTypeStatus stat = (BoxTypeStatus) statusMap.get(new Integer(boxType));
		BoxStatus box = stat.findBoxStatus(desig);
		box.setStatus(status);
		calcAvailableEnergy();
	}
	
	public String getStatus(int boxType, String desig) {
		BoxStatus box = getBoxStatus(boxType, desig);
		if (box == null) return "";
		return box.getStatus();
	}
	
	static List emptyList = new ArrayList();
	/**
	 * Choices come from the box's starting status, not its current one, so changing a selection
	 * does not change the list offered.
	 */
	public List getLinkedStates(int boxType, String desig) {
		BoxStatus box = getBoxStatus(boxType, desig);
		if (box == null) {
			System.out.println("box not found. BoxType = " + boxType + " desig = " + desig);
			return emptyList;
		}
		WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram(boxType);
		if (wsd == null) {
			System.out.println("wsd not found. BoxType = " + boxType);
			return emptyList;
		}
		return wsd.getLinkedStates(box.getStartingStatus(), 1);
	}

	public FCShipGamePiece getGamePiece() {
		return gp;
	}

	/**
	 * Expects the box type to exist in statusMap; a missing designation gives null.
	 */
	public BoxStatus getBoxStatus(int boxType, String desig) {
		BoxTypeStatus stat = (BoxTypeStatus) statusMap.get(new Integer(boxType));
		return stat.findBoxStatus(desig);
	}
	
	public int getShieldRepair() {
		return shieldRepair;
	}

	/**
	 * Negative repair is rejected before any state changes.
	 */
	public void setShieldRepair(int repair) {
		if (repair < 0) throw new IllegalArgumentException("Repair can not be negative");
		this.shieldRepair = repair;
		calcAvailableEnergy();
	}

	public boolean isDoubleEnergy() {
		return doubleEnergy;
	}

	/**
	 * Starting energy is recomputed from the piece for the new setting; the battery figures are
	 * unchanged.
	 */
	public void setDoubleEnergy(boolean doubleEnergy) {
		this.doubleEnergy = doubleEnergy;
		setStartingEnergy(gp.calcEnergyAvailable(doubleEnergy));
		calcAvailableEnergy();
	}

	public double getBttyEnergy() {
		return bttyEnergy;
	}

	/**
	 * Clamps to at least startingBttyEnergy, then to at most bttyAvailable, so the upper bound
	 * wins when they conflict. With bounds 1 and 3, 0 becomes 1 and 5 becomes 3.
	 */
	public void setBttyEnergy(double bttyEnergy) {
		if (bttyEnergy < getStartingBttyEnergy()) bttyEnergy = getStartingBttyEnergy();
		if (bttyEnergy > getBttyAvailable()) bttyEnergy = getBttyAvailable();
		this.bttyEnergy = bttyEnergy;
		calcAvailableEnergy();
	}

	public double getStartingBttyEnergy() {
		return startingBttyEnergy;
	}

	/**
	 * Unlike setBttyEnergy, these plain setters do not recalculate availableEnergy.
	 */
	public void setStartingBttyEnergy(double bttyEnergy) {
		this.startingBttyEnergy = bttyEnergy;
	}

	public double getBttyAvailable() {
		return bttyAvailable;
	}

	public void setBttyAvailable(double bttyEnergy) {
		this.bttyAvailable = bttyEnergy;
	}

	public double getStartingEnergy() {
		return startingEnergy;
	}

	public void setStartingEnergy(double startingEnergy) {
		this.startingEnergy = startingEnergy;
	}

	/**
	 * All boxes of one type, in the order processPiece sorted them.
	 */
	public static class BoxTypeStatus {
		private int boxType;
		private BoxStatus[] status;
		public BoxTypeStatus(int type, BoxStatus[] boxes) {
			boxType = type;
			status = boxes;
		}
		
		/**
		 * Returns the first box with an equal designation, or null.
		 */
		public BoxStatus findBoxStatus(String desig) {
			for (int i=0; i < status.length; i++) {
				if (status[i].getDesignation().equals(desig)) return status[i];
			}
			return null;
		}

		public int getBoxType() {
			return boxType;
		}

		public void setBoxType(int boxType) {
			this.boxType = boxType;
		}

		public BoxStatus[] getStatus() {
			return status;
		}

		public void setStatus(BoxStatus[] status) {
			this.status = status;
		}
	}
	
	/**
	 * One SSD box, identified by position and designation. startingStatus is its state when
	 * start() ran, and status is the state chosen for this turn.
	 */
	public static class BoxStatus {
		private int x;
		private int y;
		private String designation;
		private String status;
		private String startingStatus;
		public BoxStatus(int x, int y, String desig) {
			this(x, y, desig, null);
		}
		public BoxStatus(int x, int y, String desig, String status) {
			this.x = x;
			this.y = y;
			this.status = status;
			this.designation = desig;
		}
		public int getX() {
			return x;
		}
		public int getY() {
			return y;
		}
		public String getStatus() {
			return status;
		}
		
		public void setStatus(String val) {
			status = val;
		}

		public void setX(int x) {
			this.x = x;
		}

		public void setY(int y) {
			this.y = y;
		}

		public String getDesignation() {
			return designation;
		}

		public void setDesignation(String designation) {
			this.designation = designation;
		}

		public String getStartingStatus() {
			return startingStatus;
		}

		public void setStartingStatus(String startingStatus) {
			this.startingStatus = startingStatus;
		}
	}
}
