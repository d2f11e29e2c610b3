/*
 * Builds a Swing tree model from unit game pieces. Top-level pieces become children of the root,
 * sorted by label. Each piece's stack contents are looked up by id through the GameController,
 * sorted, grouped under one summary node per label with a count, and then filled in recursively. A
 * PieceInfoCreator picks each node's info object and whether it may hold children. After each
 * top-level subtree is built, updateFleetNode totals the ships, fighters, PFs and ship equivalents
 * under the enclosing fleet and stores them in the fleet info, whose toString shows them. Callers
 * that change nodes later call updateFleetNode or fireTextChange to refresh the views.
 */
package gub.plugins.game.fne.dlg;

import gub.GameController;
import gub.plugins.game.fne.FNEGamePlugin;
import gub.plugins.game.fne.ShipInfoTable;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pd.pfranz.util.SortUtil;

public class FleetTreeModel extends DefaultTreeModel
{
	/**
	 * Resolves stack piece ids to pieces and gives access to the plugin's ship table.
	 */
	GameController gc;

	public FleetTreeModel(GameController gc)
	{
		// The root starts null and is set by createModel; asksAllowsChildren true makes each
		// node's allowsChildren flag, not its child count, decide whether it is drawn as a leaf.
		super(null, true);
		this.gc = gc;
	}

	/**
	 * Used as the user object of every node; its toString is the text the tree displays.
	 */
	public class BaseTreePieceInfo
	{
		// Unit type of the underlying piece
		int type;

		// This is the Label that shows up in the tree
		String label;

		public BaseTreePieceInfo(String label)
		{
			this.label = label;
		}

		public String getLabel()
		{
			return label;
		}

		public void setLabel(String value)
		{
			label = value;
		}

		public String toString()
		{
			return label;
		}

		public int getType()
		{
			return type;
		}

		public void setType(int value)
		{
			type = value;
		}

	}

	public class SummaryTreePieceInfo extends BaseTreePieceInfo
	{
		// how many
		int numOfType;

		public SummaryTreePieceInfo(String label)
		{
			super(label);
		}

		public int getNumOfType()
		{
			return numOfType;
		}

		/**
		 * Overwrites the count outright; fillTreeNode builds the count with increment instead.
		 */
		public void getNumOfType(int value)
		{
			numOfType = value;
		}

		public void increment()
		{
			numOfType++;
		}

		public void decrement()
		{
			numOfType--;
		}

		public String toString()
		{
			// A count of 3 with label "Fed/CA" gives "(3) Fed/CA".
			return "(" + numOfType + ") " + label;
		}

	}

	/**
	 * Its totals are written by updateFleetNode and are not kept current by anything else.
	 */
	public class FleetTreePieceInfo extends TreePieceInfo
	{

		String comment;

		double shipEquiv;

		int ships;

		int fighters;

		int pfs;

		public FleetTreePieceInfo(String race, String id, String label, String comment)
		{
			super(race, id, label);
			this.comment = comment;
		}

		/**
		 * Label "Home" with 4.5 SE, 3 ships, 1 PF and 6 fighters gives "Home (4.5 SE: 3 Ships 1 PF
		 * 6 Fighters)".
		 */
		public String toString()
		{
			StringBuffer buf = new StringBuffer();

			buf.append(label);
			buf.append(" (");
			buf.append(shipEquiv);
			buf.append(" SE: ");
			buf.append(ships);
			buf.append(" Ships ");
			buf.append(pfs);
			buf.append(" PF ");
			buf.append(fighters);
			buf.append(" Fighters)");
			return buf.toString();
		}

		public String getComment()
		{
			return comment;
		}

		public void setComment(String value)
		{
			comment = value;
		}

		public int getShips()
		{
			return ships;
		}

		public void setShips(int value)
		{
			ships = value;
		}

		public int getFighters()
		{
			return fighters;
		}

		public void setFighters(int value)
		{
			fighters = value;
		}

		public int getPfs()
		{
			return pfs;
		}

		public void setPfs(int value)
		{
			pfs = value;
		}

		public double getShipEquivelent()
		{
			return shipEquiv;
		}

		public void setShipEquivalent(double value)
		{
			shipEquiv = value;
		}

		/**
		 * A fleet with a null or empty id counts as new.
		 */
		public boolean isNew()
		{
			if (id != null && id.length() != 0) return false;
			return true;
		}
	}

	/**
	 * Race and designator together form the key for the ShipInfoTable lookup in updateFleetNode.
	 */
	public class ShipTreePieceInfo extends TreePieceInfo
	{

		int fighters;

		int pfs;

		boolean crippled;

		String designator;

		public ShipTreePieceInfo(String race, String desig, String id, String label, int fighters, int pfs,
				boolean crippled)
		{
			super(race, id, label);
			this.designator = desig;
			this.fighters = fighters;
			this.pfs = pfs;
			this.crippled = crippled;
		}

		public String toString()
		{
			return label;
		}

		public int getFighters()
		{
			return fighters;
		}

		public void setFighters(int value)
		{
			fighters = value;
		}

		public int getPfs()
		{
			return pfs;
		}

		public void setPfs(int value)
		{
			pfs = value;
		}

		public boolean isCrippled()
		{
			return crippled;
		}

		public void setCrippled(boolean crippled)
		{
			this.crippled = crippled;
		}

		public String getDesignator()
		{
			return designator;
		}
	}

	/**
	 * fillTreeNode sets initialParent to the id of the piece whose stack held this piece, and
	 * records whether that piece's designator is "Fleet", which captures where the piece sat when
	 * the tree was built.
	 */
	public class TreePieceInfo extends BaseTreePieceInfo
	{
		String race;
		String id;
		String initialParent;
		boolean initialParentFleet;

		public TreePieceInfo(String race, String id, String label)
		{
			super(label);
			this.id = id;
			this.race = race;
		}

		public String getId()
		{
			return id;
		}

		public void setId(String value)
		{
			id = value;
		}

		public String getRace()
		{
			return race;
		}

		public void setRace(String race)
		{
			this.race = race;
		}

		public String getInitialParent()
		{
			return initialParent;
		}

		public void setInitialParent(String id)
		{
			this.initialParent = id;
		}

		public boolean isInitialParentFleet()
		{
			return initialParentFleet;
		}

		public void setInitialParentFleet(boolean fleet)
		{
			this.initialParentFleet = fleet;
		}
	}

	public SummaryTreePieceInfo createSummaryTreePieceInfo(String label)
	{
		return new SummaryTreePieceInfo(label);
	}

	public TreePieceInfo createTreePieceInfo(String race, String id, String label)
	{
		return new TreePieceInfo(race, id, label);
	}

	public ShipTreePieceInfo createShipTreePieceInfo(String race, String desig, String id, String label, int fighters,
			int pfs, boolean crippled)
	{
		return new ShipTreePieceInfo(race, desig, id, label, fighters, pfs, crippled);
	}

	public FleetTreePieceInfo createFleetTreePieceInfo(String race, String id, String label, String comment)
	{
		return new FleetTreePieceInfo(race, id, label, comment);
	}
	
	/**
	 * Scans the path from its last component back toward the root and returns the nearest node
	 * whose info is a fleet, or null if there is none.
	 */
	public static DefaultMutableTreeNode getFleetNode(TreePath path)
	{
		MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
		DefaultMutableTreeNode fleetNode = null;
		DefaultMutableTreeNode lookNode;

		for (int i = path.getPathCount() - 1; i >= 0; i--)
		{
			lookNode = (DefaultMutableTreeNode) path.getPathComponent(i);
			if (lookNode.getUserObject() instanceof FleetTreePieceInfo)
			{
				fleetNode = lookNode;
				break;
			}
		}
		return fleetNode;
	}
	
	/**
	 * Checks startingNode itself first, then climbs through its parents; it returns null when no
	 * fleet is found or when startingNode is null.
	 */
	public static DefaultMutableTreeNode getFleetNode(DefaultMutableTreeNode startingNode)
	{
		DefaultMutableTreeNode node = startingNode;
		
		while ((node != null) && !(node.getUserObject() instanceof FleetTreePieceInfo))
			node = (DefaultMutableTreeNode) node.getParent();
		return (node);
	}
	
	public static class TreePieceInfoCompare implements SortUtil.Compare
	{

		public int compare(Object a, Object b)
		{
			if (a == null && b == null) return 0;
			if (a == null) return -1;
			// Uses String.compareTo, which is case-sensitive, so "Z" sorts before "a".
			return (((TreePieceInfo) a).getLabel().compareTo(((TreePieceInfo) b).getLabel()));
		}
	}

	static SortUtil.Compare treePieceCompare = new TreePieceInfoCompare();

	static class DefaultCreator implements PieceInfoCreator
	{
		// unit type 1 is a fleet, 3 is a ship
		public TreePieceInfo createPieceInfo(FleetTreeModel model, UnitGamePiece gp)
		{
			// A ship's label is race/designator, e.g. "Fed/CA", so ships of the same class share a
			// label and end up under one summary node; a status of exactly "Crippled" marks the
			// ship as crippled, which halves its ship equivalent later.
			if (gp.getUnitType() == 1)
				return (model.createFleetTreePieceInfo(gp.getRace(), gp.getID(), gp.getLabel(), gp.getNote()));
			else if (gp.getUnitType() == 3)
				return (model.createShipTreePieceInfo(gp.getRace(), gp.getDesignator(), gp.getID(), gp.getRace() + "/" + gp.getDesignator(),
					(short) gp.getFighters(), gp.getNumOfPFs(), gp.getStatus().equals("Crippled")));
			return (model.createTreePieceInfo(gp.getRace(), gp.getID(), gp.getLabel()));
		}

		public boolean isLeaf(UnitGamePiece gp)
		{
			// Only ships are leaves; fleets and other types can hold stack children.
			return gp.getUnitType() == 3;
		}
	}

	public static FleetTreeModel createModel(UnitGamePiece[] pieces, GameController gc)
	{
		return createModel(pieces, gc, new DefaultCreator());
	}
	
	/**
	 * The creator lets callers supply their own info objects or leaf rules while the tree is built
	 * the same way.
	 */
	public static FleetTreeModel createModel(UnitGamePiece[] pieces, GameController gc, PieceInfoCreator creator)
	{
		FleetTreeModel model = new FleetTreeModel(gc);
		TreeNode root = model.createTree(pieces, creator);
		model.setRoot(root);
		return (model);
	}

	public TreeNode createTree(UnitGamePiece[] pieces, PieceInfoCreator creator)
	{
		DefaultMutableTreeNode root;
		Vector pieceInfo = new Vector();
		Hashtable leafHash = new Hashtable();

		// The root's id "root" is never looked up, because fillTreeNode is only called on its
		// children.
		root = new DefaultMutableTreeNode(new TreePieceInfo(null, "root", "Fleets"), true);

		for (int i = 0; i < pieces.length; i++)
		{
			// Keeps every stack piece and every piece that is not in a stack; other pieces reach
			// the tree only through fillTreeNode.
			if ((pieces[i].isStackPiece() || !pieces[i].inStack()))
			{
				TreePieceInfo info = creator.createPieceInfo(this, pieces[i]);
				boolean isLeaf = creator.isLeaf(pieces[i]);
				info.setType(pieces[i].getUnitType());
				// The info classes do not override equals or hashCode, so this table is keyed by
				// object identity, one entry per info.
				leafHash.put(info, isLeaf);
				pieceInfo.addElement(info);
			}
		}

		// Sorting makes the root's children appear alphabetically by label.
		SortUtil.bubbleSort(pieceInfo, treePieceCompare);

		for (int i = 0; i < pieceInfo.size(); i++)
		{
			// stack pieces don't have parents, build a node for each piece
			TreePieceInfo info = (TreePieceInfo) pieceInfo.elementAt(i);
			Boolean leaf = (Boolean) leafHash.get(info);
			// allowsChildren is the inverse of the leaf flag, so a fleet with no children still
			// shows as a folder.
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(info, !leaf.booleanValue());

			root.insert(child, root.getChildCount());

			// Children are fetched through gc by id; the pieces array is only passed along.
			fillTreeNode(child, pieces, creator);
			// Do an initial calculation of size and strength of the fleets upon
			// loading the model
			updateFleetNode(child, false);
		}
		return root;
	}

	/**
	 * Adds nodes for the stack children of the given node, grouped under
	 * summary nodes by label, and recurses into each child.
	 * 
	 * @param root
	 * @param pieces
	 * @param creator
	 */
	protected void fillTreeNode(DefaultMutableTreeNode root, UnitGamePiece[] pieces, PieceInfoCreator creator)
	{
		// Precondition: the node's id must resolve through gc, otherwise gp is null and the next
		// line throws.
		UnitGamePiece gp = (UnitGamePiece) gc.getGamePiece(((TreePieceInfo) root.getUserObject()).getId());

		Vector vec = gp.getStackPieceIds();
		// add all stack pieces to current node

		Vector pieceInfo = new Vector();
		Hashtable leafHash = new Hashtable();
		String parentId = ((TreePieceInfo) root.getUserObject()).getId();
		// Stored on every child as initialParentFleet.
		boolean isFleet = "Fleet".equals(gp.getDesignator());

		for (int i = 0; i < vec.size(); i++)
		{
			// get next piece we should add to stack

			String id = (String) vec.elementAt(i);
			UnitGamePiece child = (UnitGamePiece) gc.getGamePiece(id);
			// Ids that gc cannot resolve are skipped silently.
			if (child != null)
			{
				TreePieceInfo info = creator.createPieceInfo(this, child);
				boolean isLeaf = creator.isLeaf(child);
				info.setType(child.getUnitType());
				info.setInitialParent(parentId);
				info.setInitialParentFleet(isFleet);
				leafHash.put(info, isLeaf);
				pieceInfo.addElement(info);
			}
		}

		SortUtil.bubbleSort(pieceInfo, treePieceCompare);
		String prevLabel = null;
		DefaultMutableTreeNode summaryNode = null;
		SummaryTreePieceInfo summaryInfo = null;

		for (int i = 0; i < pieceInfo.size(); i++)
		{
			// Look to see if we need to add a summary node
			TreePieceInfo info = (TreePieceInfo) pieceInfo.elementAt(i);
			Boolean leaf = (Boolean) leafHash.get(info);

			// Sorting puts equal labels next to each other, so labels A, A, B produce a summary
			// "(2) A" holding two nodes and a summary "(1) B".
			if (prevLabel == null || !prevLabel.equals(info.getLabel()))
			{
				System.out.println("unit type = " + info.getType() + " label = " + info.getLabel());
				// Add a summary node for each new label
				summaryInfo = new SummaryTreePieceInfo(info.getLabel());
				summaryNode = new DefaultMutableTreeNode(summaryInfo, true);
				root.insert(summaryNode, root.getChildCount());
				prevLabel = info.getLabel();
			}

			DefaultMutableTreeNode child = new DefaultMutableTreeNode(info, !leaf.booleanValue());

			if (summaryNode == null)
			{
				root.insert(child, root.getChildCount());
			}
			else
			{
				summaryNode.insert(child, summaryNode.getChildCount());
				summaryInfo.increment();
			}
			// Also runs for leaves; a piece whose stack list is empty adds nothing, so the
			// recursion depth follows how deeply stacks are nested.
			fillTreeNode(child, pieces, creator); // create nodes for all child
													// stack objects of the
													// current stack object
		}
	}

	public void fireTextChange(DefaultMutableTreeNode node)
	{
		// Reports the node itself as changed, so views re-read its toString, for example after its
		// label or totals change.
		fireTreeNodesChanged(node, node.getPath(), null, null);
	}

	public void updateFleetNode(DefaultMutableTreeNode startingNode)
	{
		updateFleetNode(startingNode, true);
	}
	
	/**
	 * Walks the whole subtree under the fleet one level at a time, counting every ship node,
	 * including ships under summary nodes, under nested stacks and under any nested fleet.
	 */
	public void updateFleetNode(DefaultMutableTreeNode startingNode, boolean notify)
	{
		int i, j;
		DefaultMutableTreeNode node;
		DefaultMutableTreeNode fleetNode = getFleetNode(startingNode);
		ArrayList nodesToProcess = new ArrayList();
		// Both names start on the same list; on each pass the current level is read from
		// nodesToProcess while the next level is gathered into a new list, and the loop ends when
		// a level has no children.
		ArrayList nodesToBeProcessed = nodesToProcess;
		// May be null, in which case only fighters and PFs add to the ship equivalent.
		ShipInfoTable sit = ((FNEGamePlugin) gc.getGamePlugin()).getShipInfoTable();

		// Abort if we have no fleet to process
		if (fleetNode == null) return;

			FleetTreePieceInfo fleet = (FleetTreePieceInfo) fleetNode.getUserObject();

			int ships = 0;
			int pfs = 0;
			int fighters = 0;
			double shipEquiv = 0;

			// do a many legged nested iteration over this fleet counting stats
			// add all children to nodes to process queue
			for (i = 0; i < fleetNode.getChildCount(); i++)
			{
				nodesToProcess.add(fleetNode.getChildAt(i));
			}
			while (nodesToBeProcessed.size() > 0)
			{
				nodesToProcess = nodesToBeProcessed;
				nodesToBeProcessed = new ArrayList();
				for (i = 0; i < nodesToProcess.size(); i++)
				{
					node = (DefaultMutableTreeNode) nodesToProcess.get(i);
					if (node.getChildCount() > 0)
					{
						for (j = 0; j < node.getChildCount(); j++)
                        {
                            nodesToBeProcessed.add(node.getChildAt(j));
                        }
					}

					if (node.getUserObject() instanceof ShipTreePieceInfo)
					{
						ShipTreePieceInfo ship = (ShipTreePieceInfo) node.getUserObject();
						ships++;
						fighters += ship.getFighters();
						pfs += ship.getPfs();
						if (sit != null)
						{
							ShipInfoTable.Entry entry = sit.getEntry(ship.getRace(), ship.getDesignator());
							if (entry != null)
							{
								// A crippled ship counts for half, e.g. an entry worth 4 adds 2.
								shipEquiv += (entry.getShipEquivalents() / ((ship.isCrippled() ? 2 : 1)));
							}
							else
								System.out.println("Not found. Race = [" + ship.getRace() + "] type = ["
										+ ship.getDesignator() + "]");
						}
					}
				}
			}

			fleet.setFighters(fighters);
			fleet.setPfs(pfs);
			fleet.setShips(ships);
			// Integer division happens before the add, so 13 fighters add 2 and 5 fighters add 0;
			// PFs are handled the same way.
			shipEquiv += fighters / 6;
			shipEquiv += pfs / 6;
			fleet.setShipEquivalent(shipEquiv);

			// createTree passes false, so no events fire while the tree is being built.
			if (notify) fireTreeNodesChanged(fleetNode, fleetNode.getPath(), null, null);
	}

	/**
	 * Linear search by id that returns null when no piece matches; id must not be null.
	 */
	protected static UnitGamePiece getGamePiece(UnitGamePiece[] pieces, String id)
	{
		for (int i = 0; i < pieces.length; i++)
		{
			if (id.equals(pieces[i].getID())) return pieces[i];
		}
		return null;
	}

	/**
	 * Strategy consulted by createTree and fillTreeNode for each piece.
	 */
	public interface PieceInfoCreator
	{
		public TreePieceInfo createPieceInfo(FleetTreeModel model, UnitGamePiece gp);

		public boolean isLeaf(UnitGamePiece gp);
	}
}
