package gub.plugins.game.fc;

import gub.GUB;
import gub.plugins.game.fc.event.DamageEvent;
import gub.plugins.game.fc.event.DamageListener;

import java.awt.Component;
import java.awt.Frame;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * This class represents a DAC Allocator. This class may be shared by more than
 * one SSD - like in the case of flotillas.
 */
public class DACAllocator {
	Vector vecListeners = new Vector();

	/**
	 * Hit types the user declined to place. canBeHit refuses them until resetDAC.
	 */
	Vector cancelledHits = new Vector();

	DACBox[][] boxes = null;

	DieRollTable[] charts = null;

	Vector ssds;

	Hashtable shipNames;

	Frame frame;

	/**
	 * Die rolls start at 1 and charts at index 0, so roll 1 uses charts[0]. Tables must appear in
	 * the file in roll order.
	 */
	int offset = 1;

	int numOfDice = 1;

	int numOfInternals;

	int directedTargetting; // 0-normal, 1-target weapons, 2-target power

	public static final int DT_NONE = 0;

	public static final int DT_WEAPONS = 1;

	public static final int DT_POWER = 2;

	/**
	 * loadDAC must run before resetDAC, which walks the loaded charts.
	 */
	public DACAllocator(String filename, SSD ssd, String shipName,
			int directedTargetting) {
		loadDAC(filename);
		ssds = new Vector();
		ssds.addElement(ssd);
		shipNames = new Hashtable();
		shipNames.put(ssd, shipName);
		this.directedTargetting = directedTargetting;
		resetDAC();
	}

	public DACAllocator(String filename, Vector ssds, Hashtable shipNames,
			int directedTargetting) {
		loadDAC(filename);
		this.shipNames = shipNames;
		this.ssds = ssds;
		this.directedTargetting = directedTargetting;
		resetDAC();
	}

	public int getNumOfDice() {
		return numOfDice;
	}

	public void resetDAC() {
		for (int j = 0; j < charts.length; j++) {
			charts[j].resetDAC();
		}
		numOfInternals = 0;
		cancelledHits = new Vector();
	}

	/**
	 * A "die" row starts a table and gives its roll in the second column. The other rows are
	 * integer hit types. A table is stored only when the next "die" row is read, so the file must
	 * end with one. Non-numeric cells throw NumberFormatException.
	 */
	public void loadDAC(String filename) {
		ArrayList tables = new ArrayList();

		try {
			DelimitedFile file = new DelimitedFile(filename, ",", false,
					GUB.loadFilesAsResource());
			file.readFile();

			ArrayList hits = new ArrayList(); // rows of hit types for the current table
			DelimitedLine line;
			int dieRoll = 0;

			for (int i = 0; i < file.getRowCount(); i++) {
				line = file.getRow(i);

				if ("die".equals(line.getElementAt(0))) {
					// got an end of table
					// first process our hits if we have our hit array
					if (hits != null && hits.size() > 0) {
						ArrayList rollLine = (ArrayList) hits.get(0);
						DACBox hitBoxes[][] = new DACBox[hits.size()][rollLine
								.size()];

						for (int j = 0; j < hits.size(); j++) {
							rollLine = (ArrayList) hits.get(j);
							for (int k = 0; k < rollLine.size(); k++) {
								int hitType = Integer.valueOf(
										(String) rollLine.get(k)).intValue();
								hitBoxes[j][k] = new DACBox(hitType);
							}
						}

						System.out.println("dieRoll = " + dieRoll
								+ " table.index = " + tables.size());
						tables.add(new DieRollTable(dieRoll, hitBoxes));
					}

					// now init for next die roll table.
					dieRoll = Integer.valueOf(line.getElementAt(1)).intValue();
					hits.clear();
				} else {
					// process our hit table
					ArrayList lineHits = new ArrayList();
					for (int j = 0; j < line.size(); j++) {
						lineHits.add(line.getElementAt(j));
					}

					// end of row, add our hits to our list of hits
					hits.add(lineHits);
				}
			}

			// Charts keep file order. applyDamage indexes them by roll, not by their dieRoll
			// field.
			charts = (DieRollTable[]) tables.toArray(new DieRollTable[0]);
		} catch (FileNotFoundException e) {
			System.err.println("Couldn't find DAC file " + filename);
			e.printStackTrace();
		}
	}

	public void addDamageListener(DamageListener listener) {
		if (vecListeners.contains(listener) == false) {
			vecListeners.addElement(listener);
		}
	}

	public void removeDamageListener(DamageListener listener) {
		vecListeners.removeElement(listener);
	}

	public void setFrame(Frame frame) {
		this.frame = frame;
	}

	/**
	 * Searches only the first SSD in ssds.
	 */
	protected SSD.Box[] findBoxesToHit(int hitType) {
		SSD ssd = (SSD) ssds.elementAt(0);

		return (ssd.findBoxByHit(hitType, true));
	}

	// Notify Listeners
	protected void fireDamageListeners(int roll, int hitType, SSD.Box box) {
		// increment total internals
		numOfInternals++;

		if (vecListeners.size() == 0)
			return;

		DamageEvent e = new DamageEvent(roll, hitType, box);

		for (int i = 0; i < vecListeners.size(); i++) {
			DamageListener listener = (DamageListener) vecListeners
					.elementAt(i);

			// notify listener
			listener.hitAllocated(e);
		}
	}

	public void startDamage() {
		if (vecListeners.size() == 0)
			return;

		for (int i = 0; i < vecListeners.size(); i++) {
			DamageListener listener = (DamageListener) vecListeners
					.elementAt(i);

			// notify listener
			listener.startDamage();
		}
	}

	public void endDamage() {
		if (vecListeners.size() == 0)
			return;

		for (int i = 0; i < vecListeners.size(); i++) {
			DamageListener listener = (DamageListener) vecListeners
					.elementAt(i);

			// notify listener
			listener.endDamage();
		}
	}

	/**
	 * Armor absorbs hits first unless ignoreArmor is set. The return value includes armor and can
	 * be below numOfHits once the chart runs out of rows. With DT_WEAPONS a roll of 2 becomes 6
	 * and uses charts[5]. With DT_POWER a roll of 5 becomes 1.
	 */
	public int applyDamage(int roll, int numOfHits, boolean ignoreArmor) {
		System.out.println("DAC: roll = " + roll + " directedTargetting = "
				+ directedTargetting);

		switch (roll) {
		case 1:
		case 2:
			if (directedTargetting == DT_WEAPONS) {
				roll = 6;
			}
		break;

		case 5:
		case 6:
			if (directedTargetting == DT_POWER) {
				roll = 1;
			}
		break;
		}

		roll -= offset; // fix our roll because arrays are zero based.
		int allocated = 0;

		if (ignoreArmor == false)
			allocated = allocateArmorHit(numOfHits);

		numOfHits -= allocated;

		if (numOfHits == 0)
			return (allocated);

		// reset dac box allocations
		charts[roll].resetDAC();

		// allocate those hits
		while (numOfHits > 0 && charts[roll].allocateHit()) {
			numOfHits--;
			allocated++;
		}

		return (allocated);
	}

	/**
	 * Hit type 30 is armor. Listeners hear one event (roll -1, first box) whatever the count. Each
	 * box absorbs one hit: 5 hits on 3 armor boxes absorb 3.
	 */
	public int allocateArmorHit(int numOfHits) {
		SSD.Box[] result = findBoxesToHit(30);
		int allocated = 0;

		if (result == null || result.length == 0) {
			return (0);
		}

		// fire our listeners
		fireDamageListeners(-1 * offset, 30, result[0]);

		// allocate those hits
		for (int i = 0; i < result.length && i < numOfHits; i++) {
			result[i].markDestroyed(); // mark our armor destroyed.
			allocated++;
		}

		return (allocated);
	}

	class DACBox {
		int hitType;

		int numHits;

		public DACBox(int hitType) {
			this.hitType = hitType;
			this.numHits = 0;
		}

		public void resetHits() {
			numHits = 0;
		}

		/**
		 * For types 24, 3 and 4 a single remaining box is never hit.
		 */
		public boolean canBeHit() {
			if (cancelledHits.contains(new Integer(hitType)))
				return (false);

			SSD.Box[] result = findBoxesToHit(hitType);
			if (result == null || result.length == 0)
				return (false);
			else if (result.length == 1) {
				// if only one box of one of these types remains, ignore it.
				if (hitType == 24 || hitType == 3 || hitType == 4) {
					return (false);
				}
			}

			// if we got here, can be hit.
			return (true);
		}

		protected boolean boxAvailableOnSSD() {
			SSD.Box[] result = findBoxesToHit(hitType);
			if (result == null || result.length == 0)
				return (false);
			else
				return (true);
		}

		/**
		 * Returns false when this box takes no hit, so the row moves to its next box. setFrame
		 * must have been called before any prompt here.
		 */
		public boolean allocateHit(int roll) {
			if (canBeHit() == false) {
				return (false);
			}

			SSD.Box[] result = findBoxesToHit(hitType);

			if (result.length == 1) {
				// if the result is 1, allocate and fire.
				SSD.BoxDefinition boxDef = SSD
						.getBoxDefinition(result[0].getKind());
				SSD.Box[] frameBoxes = findBoxesToHit(13);
				int markHitOn = 0;

				// if the last box isn't a frame and we have a frame,
				// then query if user wants to use frame.
				if (frameBoxes != null && frameBoxes.length > 0
						&& hitType != 13) {
					Component comp = null;

					if (frame.getComponentCount() > 0)
						comp = frame.getComponent(0);

					// ask if the user wants to use the frame instead of the
					// box since this is their last box.
					String hitName = SSD.getKindName(result[0].getKind());

					if (boxDef != null && boxDef.isPhaser())
						hitName = "Phaser";

					int resultValue = JOptionPane.showConfirmDialog(comp,
							"Do you want take frame damage instead of your last "
									+ hitName + "?", "Damage Confirmation",
							JOptionPane.YES_NO_OPTION);

					if (resultValue == JOptionPane.YES_OPTION) {
						result = frameBoxes;
						markHitOn = 0;
					}

				}

				// fire our damage via our listeners
				fireDamageListeners(roll, hitType, result[markHitOn]);

				// mark our hit on that box.
				result[markHitOn].incrementHits();
			} else {
				int markHitOn = autoSelectHit(result);

				if (markHitOn < 0) {
					// we couldn't auto select, so check whether the boxes differ.
					String desig = SSD.getLabel(result[0].getKind(), result[0]
							.getDesignation(), result[0].getFiringArc());
					int i = 0;

					// Stops at the first box whose label differs. Reaching the end means all boxes
					// match, so no prompt is needed.
					for (i = 0; i < result.length; i++) {
						if (desig.equals(SSD.getLabel(result[i].getKind(),
								result[i].getDesignation(), result[i]
										.getFiringArc())))
							continue;
						else
							break;
					}

					if (i < result.length) {
						// if the result is different, let the user pick.
						markHitOn = HitSelectDialog.showHitSelection(frame,
								result, shipNames, hitType,
								numOfInternals + 1);

						if (markHitOn < 0) {
							// user cancelled, so cancel all hits of this type.
							Integer hit = new Integer(hitType);
							if (cancelledHits.contains(hit) == false) {
								cancelledHits.addElement(hit);
							}
							return (false);
						} else {
							// fire our listeners
							fireDamageListeners(roll, hitType, result[markHitOn]);

							// mark our hit on that box.
							result[markHitOn].incrementHits();
						}
					} else {
						fireDamageListeners(roll, hitType, result[0]);

						// mark our hit on that box.
						result[0].incrementHits();
					}
				} else {
					// fire our listeners
					fireDamageListeners(roll, hitType, result[markHitOn]);

					// mark our hit on that box.
					result[markHitOn].incrementHits();
				}
			}

			// updated number of hits allocated
			numHits++;
			return (true);
		}

		/**
		 * returns -1 if no auto selection was applied. If it found a way then
		 * it returns the hit index to use
		 */
		protected int autoSelectHit(SSD.Box[] boxes) {
			Vector sameHits = new Vector();
			int i;
			int j;
			boolean processed = false;

			if (boxes == null || boxes.length == 0)
				return (-1);

			// get our possible hits.
			int[] hits = boxes[0].getPossibleHits();

			if (hits == null || hits.length == 0)
				return (-1);

			// check if its for hull hits - we automanage it
			if ((hits[0] == 11 || hits[0] == 5)
					&& FCPlugin.isAutoHullSelection()) {
				for (i = 0; i < boxes.length; i++) {
					if (boxes[i].getKind() == 11 || boxes[i].getKind() == 5) {
						sameHits.addElement(boxes[i]);
					}
				}

				if (sameHits.size() > 0) {
					processed = true;
				}
			}

			// check for hit types that have no location specified.
			if (!processed && (hits[0] == 6 || hits[0] == 17 || hits[0] == 12)) {
				// no location specified for these, so we only hit 1 of them.
				if (sameHits.size() > 0)
					processed = true;
			}

			// for these hit types, pick boxes by designation order,
			// all of which must have no firing arc.
			if (!processed && (hits[0] == 24 || hits[0] == 3 || hits[0] == 4)) {
				SSD.Box currentHit = boxes[0];

				// we must be on the same facing or cant auto select.
				if (boxes[0].getFiringArc() != 0)
					return (-1);

				// add it as an entry, then process others
				sameHits.addElement(currentHit);

				for (i = 1; i < boxes.length; i++) {
					int compare = (currentHit.getDesignation().compareTo(boxes[i]
							.getDesignation()));

					// we must be on the same facing or cant auto select.
					if (boxes[i].getFiringArc() != 0)
						return (-1);

					if (compare == 0) {
						// same designation, so keep it as a candidate
						sameHits.addElement(boxes[i]);
					} else if (compare < 0) {
						// keep the higher designation
						if (hits[0] != 3) {
							sameHits = new Vector(); // reset the list
							currentHit = boxes[i];
							sameHits.addElement(currentHit);
						}
					} else if (hits[0] == 3) {
						// keep the lower designation
						sameHits = new Vector(); // reset the list
						currentHit = boxes[i];
						sameHits.addElement(currentHit);
					}
				}

				processed = true;
			}

			// Falls back only when every box has the same kind and designation; otherwise returns
			// -1.
			if (!processed) {
				// last ditch test, but some type of facing and type is specified
				// We need to make sure all hits are the same box type otherwise.. its goofed
				int kind = boxes[0].getKind();
				String desig = boxes[0].getDesignation();
				
				for (i = 0; i < boxes.length; i++) {
					if (kind == boxes[i].getKind() && desig.equals(boxes[i].getDesignation())) {
						sameHits.addElement(boxes[i]);
					} else {
						// darn.  we bombed. Skip it.
						return (-1);
					}
				}
			}
			
			// ok at this point most of our auto conditions resulted in the
			// sameHits array having multiple hits of the same type, on the same
			// facing. Of these, we are to select the best
			// location
			// to hit based on row/column (lowest, front-most) first. What we really
			// need to do is figure out what our best box is and if it is on the same
			// ship we are allocating, end it. If not, find the next best.
			SSD.Box currentHit = null;
			
			// SSDs are tried in list order, and the first one holding a candidate wins. Within it
			// the smallest Y wins, then the smallest X on a row no lower.
			for (j = 0; j < ssds.size(); j++) {
				SSD ssd = (SSD) ssds.elementAt(j);
				
				// find all boxes this our ssd
				for (i = 0; i < sameHits.size(); i++) {
					SSD.Box box = (SSD.Box) sameHits.elementAt(i);
					
					// check if its the right ssd
					if (box.getSSD() == ssd) {
						if (currentHit == null)
							currentHit = box;
						
						// find the best box to allocate to which is the lowest and then
						// most forward - row > column in importance.
						if ((box.getX() < currentHit.getX() && box.getY() <= currentHit.getY())
								|| (box.getY() < currentHit.getY())) {
							currentHit = box;
						}
					}
				}
				
				// if we found our best box, stop and return it's index.
				if (currentHit != null)
					break;
			}
			
			// if we got here, we have a valid auto select
			for (i = 0; i < boxes.length; i++) {
				if (boxes[i] == currentHit) return(i);
			}
			
			// if we got here, we had a error.
			return (-1);
		}
	}

	class DieRollTable {
		int dieRoll;

		DACBox[][] boxes = null;

		/**
		 * Index of the next row. Each allocateHit call uses up at least one row.
		 */
		int currentPos;

		public DieRollTable(int dieRoll, DACBox[][] boxes) {
			this.dieRoll = dieRoll;
			this.boxes = boxes;
		}

		public void resetDAC() {
			currentPos = 0;

			// reset all boxes
			for (int j = 0; j < boxes.length; j++) {
				for (int k = 0; k < boxes[j].length; k++) {
					boxes[j][k].resetHits();
				}
			}
		}

		public boolean isEndOfList() {
			return (currentPos == boxes.length);
		}

		public boolean allocateHit() {
			if (isEndOfList())
				return (false);

			// Boxes in a row are tried left to right and the first that accepts wins. The row is
			// used up either way.
			do {
				int pos;

				// try to clear this row
				for (pos = 0; pos < boxes[currentPos].length; pos++) {
					if (boxes[currentPos][pos].allocateHit(dieRoll))
						break;
				}

				int curPos = currentPos;

				// move to next row
				currentPos++;

				// Under directed targeting a row counts as one allocation even if no box took the
				// hit.
				if (pos < boxes[curPos].length || directedTargetting != DT_NONE) {
					// if we could do it, we were successful, since we only
					// allocate 1 per roll
					// if we couldn't do it, then take the frame instead
					// if we are in directed targetting, just move to other row.
					return (true);
				} else {
					SSD.Box[] frameBoxes = findBoxesToHit(13);

					// we couldn't allocate at this row so offer the frame
					// instead.
					if (frameBoxes != null && frameBoxes.length > 0
							&& isEndOfList() == false) {
						Component comp = null;

						if (frame.getComponentCount() > 0)
							comp = frame.getComponent(0);

						// ask if the user wants to use the frame instead of the
						// box.
						int resultValue = JOptionPane.showConfirmDialog(comp,
								"Do you want take your skip point (Roll: "
										+ dieRoll + ", Seq: " + currentPos
										+ ") as frame damage ?",
								"Damage Confirmation",
								JOptionPane.YES_NO_OPTION);

						if (resultValue == JOptionPane.YES_OPTION) {
							// fire our damage via our listeners
							fireDamageListeners(dieRoll, 13, frameBoxes[0]);

							// mark our hit on that box.
							frameBoxes[0].incrementHits();

							// exit, since we only ever allocate 1 in the chart.
							return (true);
						}
					}
				}

			} while (isEndOfList() == false);

			// if we got here, we weren't able to allocate.
			return (false);
		}
	}
}
