/*
 * Modal dialog in which the user builds a filter in a FilterConstructorTable. The table is seeded
 * from the game plugin's filters and column list, and optionally from an existing table model.
 * Callers show the dialog and, once it is hidden, call selectedFilter or selectedModel. Both
 * return null unless OK was pressed and the table passed its validity check.
 */
package gub.gp.filter;

import gub.GameController;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FilterConstructorDialog extends JDialog implements ActionListener
{
     GameController gc;
     FilterConstructorTable table;
     JPanel content;
     JButton okButton,cancelButton,insertButton,deleteButton;

     public static final String ACTION_OK     = "ACTION_OK";
     public static final String ACTION_CANCEL = "ACTION_CANCEL";
     public static final String ACTION_INSERT = "ACTION_INSERT";
     public static final String ACTION_DELETE = "ACTION_DELETE";
     
     /**
      * Stays false unless OK passes validation, so closing the window from its title bar also
      * yields null results.
      */
     private boolean okSelected = false;

     public Filter selectedFilter()
     {
	  if (okSelected == false) return null;
	  return table.constructedFilter();
     }

     public FilterConstructorTableModel selectedModel()
     {
	  if (okSelected == false) return null;
	  return table.cleanModel();
     }

     public FilterConstructorDialog(Frame owner,GameController gc)
     {
        this(owner,gc,null);
     }

     public FilterConstructorDialog(Frame owner,
				    GameController gc,
				    FilterConstructorTableModel model)
     {
	  super(owner,"Filter Constructor Table",true);
	  this.gc = gc;
	  setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	  init(model);
     }

     protected void init(FilterConstructorTableModel model)
     {
	  content = new JPanel(new BorderLayout());
	  setContentPane(content);
	  // Both branches give the table the plugin's current filter array and column list; only the
	  // second one also passes the supplied model.
	  if (model == null)
	       table = new FilterConstructorTable(gc,gc.getGamePlugin().getFilterManager().getFilterArray(),gc.getGamePlugin().getColumnsList());
	  else
	       table = new FilterConstructorTable(gc,gc.getGamePlugin().getFilterManager().getFilterArray(),gc.getGamePlugin().getColumnsList(),model);
	  JScrollPane pane = new JScrollPane(table);
	  content.add(pane,BorderLayout.CENTER);
	  JPanel buttonRow = new JPanel();

	  okButton      = addButton(buttonRow,"OK",ACTION_OK);
	  cancelButton  = addButton(buttonRow,"CANCEL",ACTION_CANCEL);

	  content.add(buttonRow,BorderLayout.SOUTH);
     }

     private JButton addButton(JPanel panel, String text, String action)
     {
	  JPanel btnPanel = new JPanel(new BorderLayout());
	  JButton btn = new JButton(text);
	  btn.setActionCommand(action);
	  btn.addActionListener(this);
	  btn.setMargin(new Insets(1,1,1,1));
	  btn.setFocusable(false);
	  btnPanel.add(btn,BorderLayout.CENTER);
	  panel.add(btnPanel);
	  return btn;
     }

     public void actionPerformed(ActionEvent ae)
     {
	  // Both buttons only hide the dialog, which ends the modal show call. The dialog is not
	  // disposed, so the results can still be read afterwards.
	  if (ae.getActionCommand().equals(ACTION_CANCEL))
	  {
	       okSelected = false;
	       setVisible(false);
	  }
	  else if (ae.getActionCommand().equals(ACTION_OK))
	  {
	       // An invalid table keeps the dialog open and leaves okSelected unchanged.
	       if (table.checkForValidity() == false) return;
	       okSelected = true;
	       setVisible(false);
	  }
     }
}
