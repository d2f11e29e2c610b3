/*
 * Modal dialog that lets the user reorder a Vector of game piece id strings and read the new order
 * back. The constructor stores the GameController, then init builds the list, packs, centers and
 * calls show(). Because the dialog is modal, show() blocks, so the constructor returns only after
 * OK or Cancel has disposed it. The caller then checks wasCancelled and calls getPriority. That
 * method rebuilds an id Vector from the list model. Ids the controller cannot resolve are dropped
 * while filling, so the result can be shorter than the input.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceSelectInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class PriorityDlg extends JDialog implements ActionListener
{
	static final String ACTION_UP = "ACTION_UP";
	static final String ACTION_DOWN = "ACTION_DOWN";
	GameController gc;
	/**
	 * Starts true so that any way of closing other than the OK command reports a cancel; only the
	 * "OK" branch of actionPerformed clears it.
	 */
	boolean wasCancelled = true;
	JList priorityList;
	
	public PriorityDlg(Frame frame,String title,GameController gc,Vector priority)
	{
		super(frame,title,true);
		// Must be set before init runs, because fillPriorityList resolves every id through gc.
		this.gc = gc;
		init(priority);
	}
	
	protected void init(Vector priority)
	{
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(UIUtil.getOkCancelButtons(this,this),BorderLayout.SOUTH);
		JPanel insidePanel = new JPanel(new BorderLayout());
		JPanel btnPanel = new JPanel(new GridLayout(2,1));
		JButton btn = new JButton("Move Up");
		btn.setMnemonic('U');
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(new JLabel("Damage Priority List:"),BorderLayout.NORTH);

		btn.setActionCommand(ACTION_UP);
		btn.addActionListener(this);
		btnPanel.add(btn);
		JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BoxLayout(outerPanel,BoxLayout.X_AXIS));
		priorityList = new JList(new DefaultListModel());
		fillPriorityList(priorityList,priority);
		// Single selection keeps getSelectedValue and getSelectedIndex pointing at the same entry,
		// which the move logic in actionPerformed relies on.
		priorityList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listPanel.add(new JScrollPane(priorityList),BorderLayout.CENTER);
		insidePanel.add(btnPanel,BorderLayout.NORTH);
		outerPanel.add(listPanel);
		outerPanel.add(insidePanel);
		btn = new JButton("Move Down");
		btn.setMnemonic('D');
		btn.setActionCommand(ACTION_DOWN);
		btn.addActionListener(this);
		btnPanel.add(btn);
		

		getContentPane().add(outerPanel,BorderLayout.CENTER);
		pack();
		UIUtils.centerDialog(this);
		// On a modal dialog this call blocks until dispose(), so everything after construction
		// sees the user's final choice.
		show();
	}
	
	protected void fillPriorityList(JList list,Vector priority)
	{
		DefaultListModel model = (DefaultListModel)list.getModel();
		
		// A null Vector leaves the list empty, and getPriority then returns an empty Vector.
		if (priority == null) return;
		for (int i=0;i<priority.size();i++)
		{
			// Every element must be a String id; lookups that return null are skipped silently.
			GamePiece gp = gc.getGamePiece((String)priority.elementAt(i));
			if (gp != null)
			{
				model.addElement(new GamePieceSelectInfo(gp.getID(),gp.getLabel()));
			}
		}
	}
	
	public boolean wasCancelled()
	{
		return(wasCancelled);
	}
	
	public Vector getPriority()
	{
		DefaultListModel model = (DefaultListModel)priorityList.getModel();
		
		Vector vec = new Vector();
		for (int i=0;i<model.size();i++)
		{
			// Reads back the id stored when the list was filled, so the output holds ids in the
			// current on-screen order.
			vec.addElement(((GamePieceSelectInfo)model.elementAt(i)).getId());
		}
		
		return(vec);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(ACTION_UP))
		{
			Object obj = priorityList.getSelectedValue();
			int index = priorityList.getSelectedIndex();
			DefaultListModel model = (DefaultListModel)priorityList.getModel();
			// Index -1 (nothing selected) and index 0 (already first) leave the list unchanged.
			if ((obj == null) || (index <= 0)) return;
			model.removeElement(obj);
			// For example, with [A,B,C,D] and C selected at index 2, C is removed and reinserted
			// at 1, giving [A,C,B,D]; the selection follows it to index 1.
			model.insertElementAt(obj,index-1);
			priorityList.setSelectedIndex(index-1);
		}
		else if (e.getActionCommand().equals(ACTION_DOWN))
		{
			Object obj = priorityList.getSelectedValue();
			int index = priorityList.getSelectedIndex();
			DefaultListModel model = (DefaultListModel)priorityList.getModel();
			// The last entry cannot move down: with 4 entries and index 3, 3+1 >= 4 returns.
			if ((obj == null) || (index < 0) || ((index+1) >= model.size())) return;
			model.removeElement(obj);
			// After removal the list is one shorter, so inserting at index+1 lands after the
			// former next neighbour: [A,B,C,D] with B at 1 becomes [A,C,D] and then [A,C,B,D].
			model.insertElementAt(obj,index+1);
			priorityList.setSelectedIndex(index+1);
		}
		else if (e.getActionCommand().equals("OK"))
		{
			wasCancelled = false;
			dispose();
		}
		else if (e.getActionCommand().equals("CANCEL"))
		{
			dispose();
		}
	}
	
}
