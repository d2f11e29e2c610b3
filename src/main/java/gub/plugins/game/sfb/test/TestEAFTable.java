/*
 * Builds a small Swing window around an EafTableModel. Its four buttons start a turn, submit the
 * turn, save the model's Eaf and load it back. Save serializes the Eaf with Java object
 * serialization and keeps the bytes as a hex string in the static field str. Load turns that
 * string back into bytes and an Eaf and hands it to the model, so Load only has something to
 * restore after a Save in the same run. Every widget and the model sit in static fields that the
 * main method and the listener classes share.
 */
package gub.plugins.game.sfb.test;

import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.EafTableModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.util.HexUtil;
import pd.pfranz.util.StreamUtil;

public class TestEAFTable 
{
  public static JFrame w = new JFrame();
  public static EafTableModel eafModel;
  public static JTable eaf;
  public static JScrollPane scroller;
  public static JButton button = new JButton("Start Turn");
  public static JButton submit = new JButton("Submit EAF");
  public static JButton save = new JButton("Save");
  public static JButton load = new JButton("Load");
  /**
   * Holds the hex text of the last Save, in memory only; Load reads it, so the saved state is gone
   * when the program exits.
   */
  public static String str;

  public static void main(String argv[])
  {
    JPanel panel = new JPanel();
    JPanel panel2 = new JPanel();
    // The same table model backs the JTable and is the target of every button, so turn changes and
    // loads show up in the table directly.
    eafModel = new EafTableModel( "test.eaf", ".", false );
    eaf = new JTable( eafModel );
    scroller = new JScrollPane( eaf );
    panel.setLayout( new BorderLayout() );
    button.addActionListener( new StartTurn() );
    panel.add( button, "West");
    submit.addActionListener( new Submit() );
    panel.add( submit, "East");
    panel.add( panel2, "Center");
    save.addActionListener(new Save());
    panel2.add(save, "West");
    load.addActionListener(new Load());
    panel2.add(load, "East");

    eaf.setLocation(10, 10 );
    w.setSize( 500, 470 );
    w.getContentPane().setLayout( new BorderLayout() );
    w.getContentPane().add( scroller, "North" );
    w.getContentPane().add( panel, "South" );
    w.show();
  }

  public static class StartTurn implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      eafModel.startTurn();
    }
  }

  public static class Submit implements ActionListener
  {
    /**
     * Marks the model as being during the turn; nothing here clears that flag again.
     */
    public void actionPerformed(ActionEvent e)
    {
      eafModel.setDuringTurn(true);
    }
  }

  public static class Save implements ActionListener
  {
    /**
     * Serializes the model's current Eaf to a byte array and stores it as hex text in str. A
     * failure at any step is caught and leaves str as it was.
     */
    public void actionPerformed(ActionEvent ae)
    {
      try {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        ObjectOutputStream outputStream = new ObjectOutputStream(byteStream);
        outputStream.writeObject(eafModel.getEaf());
        // Flushing and closing before toByteArray makes sure the object stream's buffered bytes
        // reach the byte array.
        outputStream.flush();
        outputStream.close();
        byte bEaf[] = byteStream.toByteArray();
        str = HexUtil.convertByteArrayToHexString(bEaf);
        System.out.println("str = <"+str+">");
      }catch(Throwable t){};
    }
  }

  public static class Load implements ActionListener
  {
    /**
     * Reverses Save: hex text to bytes to an Eaf read through StreamUtil's stream, then replaces
     * the model's Eaf.
     */
    public void actionPerformed(ActionEvent ae)
    {
      try {
        byte byteEAF[] = HexUtil.convertHexStringToByteArray(str);
        ByteArrayInputStream das = new ByteArrayInputStream(byteEAF);
        ObjectInputStream dis = StreamUtil.createObjInpStream(das);
        Eaf eaf = (Eaf)dis.readObject();
        eafModel.setEaf( eaf );
      }catch( Throwable t ){};
    }
  }
}
