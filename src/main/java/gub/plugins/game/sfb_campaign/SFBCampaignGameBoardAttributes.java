/*
 * Holds the campaign board's rule settings (pulses per turn, moves per pulse, number of ranges,
 * per-range actions, terrain modifier option and visibility lists), and on load rewrites the piece
 * lists that a non-owner sees. loaded skips the rewrite for the game owner or when no ranges are
 * set. Otherwise it runs limitVision over the on-board, off-board and discarded vectors, then
 * hands on to the superclass. limitVision asks each unit for the current user's visibility action,
 * then drops it, swaps in a contact counter, merges it into a per-location summary counter, or
 * strips its ownership. SummaryContact keeps one merged counter's unit count or movement-cost
 * total and relabels that counter on every change.
 */
package gub.plugins.game.sfb_campaign;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoardAttributes;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.MasterShipChart;
import gub.plugins.game.sfb_campaign.gp.UnitGamePieceAttributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class SFBCampaignGameBoardAttributes extends GameBoardAttributes {
	static final long serialVersionUID = -7264241855930948088L;
	
	/**
	 * Labels are indexed by the RANGE_ACTION_* values 0 to 5, so "Use Normal Counter" is
	 * RANGE_ACTION_NORMAL; RANGE_ACTION_UNSEEN (-1) has no label.
	 */
	public static final String rangeActions[] = new String[] { "Use Normal Counter", "Use Contact Counter",
			"Use Contact Counter per Unit w/MC", "Use Contact Counter per Unit", "Use Total MC Counter",
			"Use Num Of Units" };

	public static final int RANGE_ACTION_UNSEEN = -1;
	public static final int RANGE_ACTION_NORMAL = 0;
	public static final int RANGE_ACTION_CONTACT = 1;
	public static final int RANGE_ACTION_UNIT_CONTACT_MC = 2;
	public static final int RANGE_ACTION_UNIT_CONTACT = 3;
	public static final int RANGE_ACTION_MC = 4;
	public static final int RANGE_ACTION_NUMBER = 5;
	
	public static final int TERRAIN_MOD_TARGET = 0;
	public static final int TERRAIN_MOD_VIEWER = 1;
	public static final int TERRAIN_MOD_BOTH = 2;

	/**
	 * Zero makes loaded skip vision limiting for every user.
	 */
	private int numOfRanges = 0;
	private int[] actions;
	
	private int pulsesPerTurn = 1;
	private int movesPerPulse = 1;
	private int terrainModOption = TERRAIN_MOD_TARGET;
	private java.util.List shipTypeVisibility;
	private java.util.List terrainVisibility;
	private java.util.List hexVisibility;

	public SFBCampaignGameBoardAttributes(String pluginId) {
		super(pluginId);
	}

	@Override
	public void loaded(GameController gc) {
		try {
			// Returning here still runs super.loaded through the finally block, so the owner, or
			// any user when no ranges are set, gets the unmodified piece lists.
			if (isGameOwner(GUB.getGUB().getUserName()) || getNumOfRanges()==0)
				return;
			
			limitVision(gc, onBoardPieces);
			limitVision(gc, offBoardPieces);
			limitVision(gc, discardedPieces);
		} finally {
			super.loaded(gc);
		}
	}

	/**
	 * Edits the given vector in place. The counter number and the three location maps are local to
	 * one call, so numbering and merging restart for each vector: the first contact in both the
	 * on-board and the off-board list is "Contact #1".
	 */
	protected void limitVision(GameController gc, Vector pieces) {
		GamePlugin plugin = gc.getGamePlugin();
		GamePlugin.GamePieceDefinition def = plugin.getGamePieceDefUsingBreakdown("General/CONTACT");

		int contactNum = 0;
		HashMap numLocations = new HashMap();
		HashMap mcLocations = new HashMap();
		HashSet contactLocations = new HashSet();
		for (int i = 0; i < pieces.size(); i++) {
			// Every element, including existing contact counters, is cast to
			// UnitGamePieceAttributes.
			UnitGamePieceAttributes gpa = (UnitGamePieceAttributes) pieces.elementAt(i);
			// The finally block unfreezes the piece even when the branch continues early or
			// removes it from the vector.
			gpa.setIsFrozen(true);
			try {
				if (gpa.isLocal()) {
					gpa.clearVisibleTo();
					continue;
				}

				if ("General".equals(gpa.getRace())
						&& "CONTACT".equals(gpa.getUnitType()))
					// a contact counter! go to the next one.
					continue;

				int action = gpa.getVisibilityAction(GUB.getGUB().getUserName());
				if (action == RANGE_ACTION_UNSEEN) {
					// Stepping i back makes the element that shifted into slot i get checked
					// instead of skipped.
					pieces.removeElementAt(i);
					i--;
				} else if (action == RANGE_ACTION_UNIT_CONTACT_MC || action == RANGE_ACTION_UNIT_CONTACT
						|| action == RANGE_ACTION_CONTACT) {
					// need to change it to a contact counter.
					if (action == RANGE_ACTION_UNIT_CONTACT_MC) {
						// Each unit gets its own counter, labelled "Contact #3(" plus its chart
						// movement cost plus " MC)", or just "Contact #3" when the chart has no
						// entry for its race and unit type.
						GamePieceAttributes attrib = def.createGamePieceAttribute();

						contactNum++;
						attrib.setIsFrozen(true);
						// IDs are "nobody:" plus the running number, so they are distinct only
						// within one call.
						attrib.setID("nobody:" + contactNum);

						attrib.setBoardLocation(gpa.getBoardLocation());

						MasterShipChart chart = MasterShipChart.getMasterShipChart();
						MasterShipChart.Entry entry = chart.getEntry(gpa.getRace(), gpa.getUnitType());
						if (entry != null) {
							attrib.setLabel("Contact #" + contactNum + "(" + entry.getMovementCost() + " MC)");
						} else {
							attrib.setLabel("Contact #" + contactNum);
						}

						attrib.setIsFrozen(false);
						// The counter replaces the unit at slot i and the loop moves past it, so
						// the new counter is never examined.
						pieces.setElementAt(attrib, i);
					} else {

						// Only the first RANGE_ACTION_CONTACT unit per location yields a counter
						// and later ones there are dropped, so three such units in one hex show as
						// one counter; RANGE_ACTION_UNIT_CONTACT units are never merged, so three
						// give three counters.
						if (action == RANGE_ACTION_CONTACT) {
							if (contactLocations.contains(gpa.getBoardLocation())) {
								pieces.removeElementAt(i);
								i--;
								continue;
							} else {
								contactLocations.add(gpa.getBoardLocation());
							}
						}
						
						GamePieceAttributes attrib = def.createGamePieceAttribute();

						contactNum++;
						attrib.setIsFrozen(true);
						attrib.setID("nobody:" + contactNum);

						attrib.setLabel("Contact #" + contactNum);

						attrib.setBoardLocation(gpa.getBoardLocation());
						attrib.setIsFrozen(false);
						pieces.setElementAt(attrib, i);
					}
				} else if (action == RANGE_ACTION_NUMBER) {
					// Merging uses numLocations only, so a RANGE_ACTION_CONTACT unit and a
					// RANGE_ACTION_NUMBER unit in the same hex still give two counters.
					if (numLocations.containsKey(gpa.getBoardLocation())) {
						SummaryContact summary = (SummaryContact) numLocations.get(gpa.getBoardLocation());
						summary.increment();
						pieces.removeElementAt(i);
						i--;
					} else {
						// The first unit at a location becomes the counter. Each later one
						// increments it and is removed, so three units in one hex end as "Contact
						// #1 (3)": the constructor labels it (1), then two increments follow.
						GamePieceAttributes attrib = def.createGamePieceAttribute();

						contactNum++;
						attrib.setIsFrozen(true);
						attrib.setID("nobody:" + contactNum);

						attrib.setLabel("Contact #" + contactNum);

						attrib.setBoardLocation(gpa.getBoardLocation());
						attrib.setIsFrozen(false);
						pieces.setElementAt(attrib, i);
						numLocations.put(gpa.getBoardLocation(), new SummaryContact(attrib, true));
					}
				} else if (action == RANGE_ACTION_MC) {
					// its going to be an update.
					if (mcLocations.containsKey(gpa.getBoardLocation())) {
						SummaryContact summary = (SummaryContact) mcLocations.get(gpa.getBoardLocation());
						MasterShipChart chart = MasterShipChart.getMasterShipChart();
						MasterShipChart.Entry entry = chart.getEntry(gpa.getRace(), gpa.getUnitType());
						if (entry != null) {
							summary.addMovementCost(entry.getMovementCost());
						}
						
						pieces.removeElementAt(i);
						i--;
					} else {
						GamePieceAttributes attrib = def.createGamePieceAttribute();

						contactNum++;
						attrib.setIsFrozen(true);
						attrib.setID("nobody:" + contactNum);

						attrib.setLabel("Contact #" + contactNum);

						attrib.setBoardLocation(gpa.getBoardLocation());
						attrib.setIsFrozen(false);
						pieces.setElementAt(attrib, i);

						SummaryContact summary = new SummaryContact(attrib, false);
						MasterShipChart chart = MasterShipChart.getMasterShipChart();
						MasterShipChart.Entry entry = chart.getEntry(gpa.getRace(), gpa.getUnitType());
						if (entry != null) {
							summary.addMovementCost(entry.getMovementCost());
						}
						
						mcLocations.put(gpa.getBoardLocation(), summary);
					}
				} else {
					// normal... got to clear out everything.
					gpa.clearVisibleTo();
					gpa.setPlayer(gpa.getOwner());
					gpa.setOwner("nobody");
				}
			} finally {
				gpa.setIsFrozen(false);
			}
		}
	}

	/**
	 * Binds one contact counter to a running unit count or movement-cost total and keeps that
	 * counter's label in step.
	 */
	public static class SummaryContact {
		private GamePieceAttributes attribute;
		private boolean numBased;
		/**
		 * Starts at 1 because building the summary accounts for the first unit at the location.
		 */
		private int num = 1;
		private double mc;
		/**
		 * Captured once, so repeated updates replace the suffix instead of appending another.
		 */
		private String baseLabel;
		
		
		
		public SummaryContact(GamePieceAttributes attribs, boolean numBased) {
			this.attribute = attribs;
			this.baseLabel = attribs.getLabel();
			this.numBased = numBased;
			updateLabel();
		}
		
		public void increment() {
			num++;
			updateLabel();
		}

		/**
		 * Rebuilds the label from baseLabel as " (n)" when numBased, otherwise " (mc MC)",
		 * freezing the counter around the change.
		 */
		protected void updateLabel() {
			attribute.setIsFrozen(true);
			if (numBased) {
				attribute.setLabel(baseLabel + " (" + num  + ")");
			} else {
				attribute.setLabel(baseLabel + " (" + mc + " MC)");
			}
			attribute.setIsFrozen(false);
		}
		
		public void addMovementCost(double cost) {
			mc += cost;
			updateLabel();
		}
		
		public int getNum() {
			return num;
		}
		/**
		 * Unlike increment, neither setNum nor setMc relabels the counter; the new value shows
		 * only after the next increment or addMovementCost.
		 */
		public void setNum(int num) {
			this.num = num;
		}
		public GamePieceAttributes getAttribute() {
			return attribute;
		}
		public void setAttribute(GamePieceAttributes attribute) {
			this.attribute = attribute;
		}
		public double getMc() {
			return mc;
		}
		public void setMc(double mc) {
			this.mc = mc;
		}
	}
	
	public int getPulsesPerTurn() {
		return pulsesPerTurn;
	}

	public void setPulsesPerTurn(int pulsesPerTurn) {
		this.pulsesPerTurn = pulsesPerTurn;
	}

	public int getMovesPerPulse() {
		return movesPerPulse;
	}

	public void setMovesPerPulse(int movesPerPulse) {
		this.movesPerPulse = movesPerPulse;
	}

	public java.util.List getShipTypeVisibility() {
		return shipTypeVisibility;
	}

	public void setShipTypeVisibility(java.util.List shipTypeVisibility) {
		this.shipTypeVisibility = shipTypeVisibility;
	}

	public java.util.List getTerrainVisibility() {
		return terrainVisibility;
	}

	public void setTerrainVisibility(java.util.List terrainVisibility) {
		this.terrainVisibility = terrainVisibility;
	}

	public java.util.List getHexVisibility() {
		return hexVisibility;
	}

	public void setHexVisibility(java.util.List hexVisibility) {
		this.hexVisibility = hexVisibility;
	}

	public int getTerrainModOption() {
		return terrainModOption;
	}
	/**
	 * Stores any int unchecked; the default is TERRAIN_MOD_TARGET.
	 */
	public void setTerrainModOption(int terrainModOption) {
		this.terrainModOption = terrainModOption;
	}

	public int getNumOfRanges() {
		return numOfRanges;
	}

	public void setNumOfRanges(int numOfRanges) {
		this.numOfRanges = numOfRanges;
	}

	public int[] getActions() {
		return actions;
	}

	public void setActions(int[] actions) {
		this.actions = actions;
	}
}
