/*
 * Lets the user edit a list of range ring values in a modal dialog built from a form resource. The
 * constructor copies the given ranges into the list model. Add prompts for an integer and Remove
 * deletes the selected rows. After the caller shows the dialog and it closes, wasCancelled and
 * getRangeRingList report the outcome. The list model outlives dispose, so the values stay
 * readable.
 */
package gub.gp;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.foam.FoamLoader;

public class DlgManageRangeList extends JDialog implements ActionListener {
	private JButton btnOk;
	private JButton btnCancel;
	private JButton btnAdd;
	private JButton btnRemove;
	private JList rangeList;
	
	/**
	 * Starts true so that Cancel or closing the window counts as cancelled; only onbtnOk clears
	 * it.
	 */
	private boolean wasCancelled = true;

	public DlgManageRangeList(Frame owner, List ranges) {
		super(owner,"Manage Range Rings",true);

		JPanel panel = (JPanel)FoamLoader.loadResource("forms/base/ManageRangeList.gui_xml");
		setContentPane(panel);

		// The names must match components in the form resource, or the lookup result used below is
		// null.
		btnOk= (JButton)DialogResource.getComponentByName(panel,"btnOk");
		btnCancel= (JButton)DialogResource.getComponentByName(panel,"btnCancel");
		btnAdd = (JButton)DialogResource.getComponentByName(panel,"btnAdd");
		btnRemove = (JButton)DialogResource.getComponentByName(panel,"btnRemove");
		rangeList = (JList)DialogResource.getComponentByName(panel,"rangeList");

		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		btnAdd.addActionListener(this);
		btnRemove.addActionListener(this);
		
		// Values are copied into a new model, so the caller's list is never changed; edits come
		// back only through getRangeRingList.
		rangeList.setModel(new DefaultListModel());
		for(int i=0;i<ranges.size();i++) {
			((DefaultListModel)rangeList.getModel()).addElement(ranges.get(i));	
		}
		
		pack();
		setLocationRelativeTo(owner);
		// Makes Enter trigger OK.
		getRootPane().setDefaultButton(btnOk);
		DlgKeyHandler.addDefaultKeysHandler(this,btnOk,btnCancel);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this,e);
	}

	public boolean wasCancelled() {
		return wasCancelled;
	}
	
	public void onbtnOk() {
		wasCancelled = false;
		dispose();
	}

	public void onbtnCancel() {
		dispose();
	}

	public void onbtnAdd() {
		String result = JOptionPane.showInputDialog(rangeList,"Enter Range:");
		// A null result means the user cancelled the prompt.
		if(result==null) return;
		try {
			// Text that is not an integer, such as "12.5", throws and is only printed, so nothing
			// is added; duplicate and negative values are accepted.
			Integer range = Integer.valueOf(result);
			((DefaultListModel)rangeList.getModel()).addElement(range);	
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void onbtnRemove() {
		int[] sel = rangeList.getSelectedIndices();
		if(sel==null) return;
		// Removes from the highest index down. Removing index 1 first would shift a selected index
		// 3 to 2.
		for(int i=sel.length-1;i>=0;i--)
			((DefaultListModel)rangeList.getModel()).removeElementAt(sel[i]);
	}
	
	/**
	 * Builds a new list on each call, in display order, holding the seeded objects and the
	 * Integers added in the dialog.
	 */
	public List getRangeRingList() {
		List list = new ArrayList();
		for(int i=0;i<rangeList.getModel().getSize();i++) {
			list.add(rangeList.getModel().getElementAt(i));
		}
		return list;
	}
}
