package gub;

import gub.exceptions.ExceptionDlg;
import gub.plugins.game.GamePluginLibrary;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;

//
// A dialog for uploading files to the server.
//
public class UploadDlg extends JDialog implements ActionListener {
   public final static String ACTION_ADD = "ACTION_ADD";
   public final static String ACTION_DELETE = "ACTION_DELETE";
   public final static String ACTION_CLOSE = "ACTION_CLOSE";
   public final static String ACTION_UPLOAD = "ACTION_UPLOAD";

   JLabel status;
   JTable table;
   JButton uploadBtn;
   JButton cancelBtn;

   Vector btns = new Vector();
   /**
    * Set on the event thread when an upload starts and cleared by the worker; while it is true
    * neither Close nor the title bar closes the dialog.
    */
   boolean uploading = false;
   /**
    * Polled by the worker after each file, so a cancel only takes effect once the current file has
    * finished. Reset at the start of every upload.
    */
   boolean cancel = false;
   /**
    * Null until the first Add; then the game's library directory, and afterwards the folder of the
    * first file last chosen.
    */
   String currentUploadDir;
   GamePluginLibrary lib;
   String id;

   //
   // A dialog to upload files for the game library.
   //
   public UploadDlg(Frame frame, String id, boolean modal, GamePluginLibrary lib) {
      super(frame, "Upload for the " + id + " Library", modal);
      this.lib = lib;
      this.id = id;
      init();
   }

   //
   // Create the UI for the dialog.
   //
   protected void init() {
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      JPanel tablePanel = new JPanel();
      JPanel wrapTablePanel = new JPanel(new BorderLayout());
      JPanel wrapPanel = new JPanel(new BorderLayout());
      JPanel statusPanel = new JPanel(new BorderLayout());

      // Northern buttons, vertical in layout
      tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
      wrapTablePanel.add(tablePanel, BorderLayout.NORTH);
      btns.addElement(addStretchButton(tablePanel, "Add", 'A', ACTION_ADD));
      btns.addElement(addStretchButton(tablePanel, "Delete", 'D', ACTION_DELETE));

      // Elements of the interface
      table = new JTable(new UploadTableModel());
      status = new JLabel("Status Bar");
      statusPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
      statusPanel.add(status, BorderLayout.CENTER);
      uploadBtn = addButton(buttonPanel, "Upload", 'U', ACTION_UPLOAD);
      btns.addElement(uploadBtn);
      cancelBtn = addButton(buttonPanel, "Close", 'C', ACTION_CLOSE);

      wrapPanel.add(buttonPanel, BorderLayout.NORTH);
      wrapPanel.add(statusPanel, BorderLayout.SOUTH);
      getContentPane().add(wrapPanel, BorderLayout.SOUTH);
      getContentPane().add(wrapTablePanel, BorderLayout.EAST);
      getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
      Util.restoreColumnWidths(table, "UploadDlgTableWidths");
      // Packing comes before restoring bounds so that saved bounds, when present, replace the
      // packed size.
      pack();
      Util.restoreWindowBounds(this, "UploadDlgBounds");
      // Closing from the title bar goes through RestoreBounds, which refuses while an upload runs.
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      addWindowListener(new RestoreBounds());
      // The constructor shows the dialog; for a modal dialog it does not return until the dialog
      // is hidden.
      show();
   }

   //
   // Add a stretched button to a panel.
   //
   protected JButton addStretchButton(JPanel panel, String name, char hotKey,
                                      String actionCommand) {
      JButton btn = new JButton(name);
      JPanel wrap = new JPanel(new BorderLayout());

      btn.setMnemonic(hotKey);
      btn.setActionCommand(actionCommand);
      btn.addActionListener(this);
      wrap.add(btn, BorderLayout.CENTER);
      panel.add(wrap);
      return btn;
   }

   //
   // Add a button to the panel.
   //
   protected JButton addButton(JPanel panel, String name, char hotKey,
                               String actionCommand) {
      JButton btn = new JButton(name);

      btn.setMnemonic(hotKey);
      btn.setActionCommand(actionCommand);
      btn.addActionListener(this);
      panel.add(btn);
      return btn;
   }

   //
   // Enable/disable all the buttons.
   //
   protected void enableBtns(boolean enable) {
      for (int i = 0; i < btns.size(); i++) {
         ((JButton) btns.elementAt(i)).setEnabled(enable);
      }

      if (enable) {
         cancelBtn.setText("Close");
      } else {
         cancelBtn.setText("Cancel");
      }
   }

   //
   // Perform actions initiated by user
   //
   public void actionPerformed(ActionEvent ae) {
      // While idle this saves the layout and disposes; during an upload the same button reads
      // Cancel and only raises the flag.
      if (ae.getActionCommand().equals(ACTION_CLOSE)) {
         // Cancel the pending upload
         if (!uploading) {
            Util.saveColumnWidths(table, "UploadDlgTableWidths");
            Util.saveWindowBounds(this, "UploadDlgBounds");
            dispose();
         }

         cancel = true;
      } else if (ae.getActionCommand().equals(ACTION_ADD)) {
         //
         // Add a file to the list.
         //
         JFileChooser choose = new JFileChooser();

         // Set the directory that the file chooser displays to be the
         // last directory used, or the library directory for the game
         // to which this library is associated.
         if (currentUploadDir == null) {
            currentUploadDir = GUB.getLibraryDir(id);
         }

         // Pointing at a "." entry inside the directory makes the chooser open in that directory.
         choose.setSelectedFile(new File(currentUploadDir + "/."));
         choose.setMultiSelectionEnabled(true);

         if (choose.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            //
            // Add each file to the list.
            //
            File[] files = choose.getSelectedFiles();

            if (files == null) {
               return;
            }

            // The next Add starts in the folder of the first selected file.
            currentUploadDir = files[0].getParent();

            for (int i = 0; i < files.length; i++) {
               ((UploadTableModel) table.getModel()).addFile(files[i].getPath());
            }
         }
      } else if (ae.getActionCommand().equals(ACTION_UPLOAD)) {
         //
         // Start the upload. Spawn a separate thread and
         // communicate as appropriate.
         //
         enableBtns(false);
         uploading = true;
         cancel = false;

         // A description still being typed lives only in the editor, so it is copied into the
         // model before the upload reads it. The cast assumes the table's text field editor for
         // the Description column.
         JTextField jt = (JTextField) table.getEditorComponent();

         if (jt != null) {
            table.getModel().setValueAt(jt.getText(), table.getSelectedRow(),
                                        table.getSelectedColumn());
         }

         // The upload runs off the event thread; every UI change comes back through invokeLater.
         new Thread(new UploadFiles()).start();
      } else if (ae.getActionCommand().equals(ACTION_DELETE)) {
         int[] rows = table.getSelectedRows();

         if (rows == null) {
            return;
         }

         // getSelectedRows is ascending, so removing from the end keeps the remaining indexes
         // valid. Example: rows 1 and 3 are selected; deleting 3 first leaves row 1 where it was.
         for (int i = rows.length - 1; i >= 0; i--) {
            ((UploadTableModel) table.getModel()).deleteFile(rows[i]);
         }
      }
   }

   //
   // Update the status. Called from within the Swing event thread.
   //
   protected void updateStatus(String text) {
      status.setText(text);
      status.invalidate();
      status.repaint();
   }

   //
   // A task to enable/disable the buttons.
   //
   class EnableBtns implements Runnable {
      boolean enabled;

      public EnableBtns(boolean enabled) {
         this.enabled = enabled;
      }

      public void run() {
         enableBtns(enabled);
      }
   }

   //
   // A task to update the status.
   //
   class UpdateStatus implements Runnable {
      String msg;

      public UpdateStatus(String msg) {
         this.msg = msg;
      }

      public void run() {
         updateStatus(msg);
      }
   }

   //
   // A separate thread to perform the upload so as not to hang the
   // Swing event thread.
   //
   class UploadFiles implements Runnable {
      public void run() {
         boolean error = false;
         // Add and Delete are disabled for the whole upload, so this count stays valid.
         int numOfRows = table.getRowCount();
         UploadTableModel model = (UploadTableModel) table.getModel();

         for (int i = 0; i < numOfRows; i++) {
            // uploadFile returns true on failure; one failure does not stop the remaining files.
            if (model.uploadFile(lib, i)) {
               error = true;
            }

            if (cancel) {
               break;
            }
         }

         // The message appears only when no file failed, even when the run was cancelled after
         // some files.
         if (!error) {
            SwingUtilities.invokeLater(new ShowMsg("File(s) successfully uploaded to be evaluated. After evaluated the file(s) will be available via the Library."));
         }

         SwingUtilities.invokeLater(new UpdateStatus("Done"));

         SwingUtilities.invokeLater(new EnableBtns(true));
         // Cleared after the UI tasks are queued; those tasks still run later on the event thread.
         uploading = false;
      }
   }

   //
   // Show an informational message. Called from within Swing event thread.
   //
   class ShowMsg implements Runnable {
      String msg;

      public ShowMsg(String msg) {
         this.msg = msg;
      }

      public void run() {
         JOptionPane.showMessageDialog(UploadDlg.this, msg);
      }
   }

   //
   // The description of an uploaded file. Each file represents one
   // row in a table.
   //
   static class UploadFile {
      public String file;
      /**
       * Starts empty so the Description cell never shows null.
       */
      public String desc = "";
      public String status;

      public UploadFile(String file) {
         this.file = file;
         status = "Not Uploaded";
      }
   }

   //
   // A table model to display the files to be uploaded.
   //
   class UploadTableModel extends AbstractTableModel {
      Vector files = new Vector();

      //
      // Add a file
      //
      public void addFile(String file) {
         files.addElement(new UploadFile(file));
         fireTableRowsInserted(files.size() - 1, files.size() - 1);
      }

      //
      // Delete a file from the display.
      //
      public void deleteFile(int row) {
         files.removeElementAt(row);
         fireTableRowsDeleted(row, row);
      }

      //
      // Update the status column of a table. Called from
      // within the Swing event loop.
      //
      class UpdateStatus implements Runnable {
         String status;
         int row;

         public UpdateStatus(String status, int row) {
            this.status = status;
            this.row = row;
         }

         public void run() {
            // The row is looked up when the task runs on the event thread, not when it is queued.
            UploadFile file = (UploadFile) files.elementAt(row);

            file.status = status;
            // Column 2 is Status.
            fireTableCellUpdated(row, 2);
         }
      }

      //
      // Upload the file given by row.
      // Called from within the thread spawned by UploadDlg.
      //
      public boolean uploadFile(GamePluginLibrary lib, int row) {
         UploadFile file = (UploadFile) files.elementAt(row);
         boolean error = false;
         String username = GUB.getGUB().getUserName();
         String password = GUB.getGUB().getPassword();
         String status = "Successful";

         // Any Throwable marks only this row as Failed and lets the loop go on to the next file.
         try {
            lib.uploadFile(username, password, file.file, file.desc);
         } catch (Throwable e) {
            new ExceptionDlg(Util.getFirstFrame(table), "Upload Error",
                             "Problem uploading the file " + file.file, e, true);
            status = "Failed";
            error = true;
         }

         SwingUtilities.invokeLater(new UpdateStatus(status, row));
         // True means the upload failed.
         return error;
      }

      //
      // AbstractTableModel Methods
      //
      public int getColumnCount() {
         return 3;
      }

      public String getColumnName(int col) {
         switch (col) {
         case 0:
            return "File";

         case 1:
            return "Description";

         default:
            return "Status";
         }
      }

      public int getRowCount() {
         return files.size();
      }

      public boolean isCellEditable(int row, int col) {
         // Only Description is editable, so setValueAt is only ever called for column 1.
         if (col == 1) {
            return true;
         } else {
            return false;
         }
      }

      public void setValueAt(Object obj, int row, int col) {
         // Only the Description column can be edited.
         UploadFile file = (UploadFile) files.elementAt(row);

         file.desc = (String) obj;
         fireTableCellUpdated(row, col);
      }

      public Object getValueAt(int row, int col) {
         UploadFile file = (UploadFile) files.elementAt(row);

         switch (col) {
         case 0:
            return file.file;

         case 1:
            return file.desc;

         default:
            return file.status;
         }
      }
   }

   //
   // Save the bounds of the window if the window is
   // closed through other mechanisms.
   //
   class RestoreBounds extends WindowAdapter {
      public void windowClosing(WindowEvent e) {
         // Same rule as the Close button: the window stays open while uploading, and no cancel is
         // requested.
         if (!uploading) {
            Util.saveWindowBounds(UploadDlg.this, "UploadDlgBounds");
            Util.saveColumnWidths(table, "UploadDlgTableWidths");
            dispose();
         }
      }
   }
}
