/*
 * Shows an editing dialog for an impulse alarm, built from a form resource whose named components
 * are looked up and wired after loading. init fills the turn list with 1 to 100 and the impulse
 * list with 1 to 8, then preselects both from the alarm's existing criteria; onok checks the
 * message and writes new criteria back into the alarm. Stored values come from combo indexes: the
 * turn is the index itself and the impulse is the index times four, so loading divides the impulse
 * by four to get the index back.
 */
package gub.plugins.game.fc.alarm;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmEditDlg;
import gub.plugins.game.fc.FCGameBoardAttributes;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import pd.foam.FoamLoader;

public class DlgImpAlarm extends AlarmEditDlg implements ActionListener
{
    private JButton ok, cancel;
    private JComboBox turn;
    private JComboBox impulse;
    private JTextField msg;


    /** Creates the impulse alarm dialog */
    public DlgImpAlarm(Frame owner, String title, Alarm alarm, AlarmController ac) 
    {
        super(owner, title, alarm, ac);
    }

    protected void init(Alarm alarm)
    {
        // Any failure while building the dialog is only printed, and the steps after it, such as
        // registering the button listeners, are skipped.
        try
        {
            JPanel panel = (JPanel)FoamLoader.loadResource("forms/fc/alarm/ImpAlarm.gui_xml");
            setContentPane( panel );

            ok = (JButton)DialogResource.getComponentByName(panel, "ok");
            cancel = (JButton)DialogResource.getComponentByName(panel, "cancel");
            turn = (JComboBox)DialogResource.getComponentByName(panel, "turn");
            impulse = (JComboBox)DialogResource.getComponentByName(panel, "impulse");
            msg = (JTextField)DialogResource.getComponentByName(panel, "msg");

            // Index i shows i+1, and onok saves that index, not the shown number, as the turn, so
            // a shown turn of 5 is stored as 4.
            Vector values = new Vector();
            for (int i = 0; i < 100; i++)
                values.addElement( new Integer(i+1) );
            turn.setModel( new DefaultComboBoxModel(values) );

            values = new Vector();
            for (int i = 0; i < 8; i++)
                values.addElement( new Integer(i+1) );
            impulse.setModel( new DefaultComboBoxModel(values) );

            if (alarm.getMessage() != null)
                msg.setText( alarm.getMessage() );
            if (alarm.getCriteria() != null)
            {
               ImpulseAlarmCriteria crit = (ImpulseAlarmCriteria)alarm.getCriteria(); 
               if (crit.getTurnImpulse() != null)
               {
                    // Round trip example: a stored impulse of 8 selects index 2, shown as 3; a
                    // value that is not a multiple of four rounds down, so 6 selects index 1,
                    // shown as 2.
                    turn.setSelectedIndex( crit.getTurnImpulse().turn );
                    impulse.setSelectedIndex( crit.getTurnImpulse().impulse / 4 );
               }
            }
            ok.addActionListener( this );
            cancel.addActionListener( this );
       
            pack();
            setLocationRelativeTo(getOwner());
            getRootPane().setDefaultButton( ok );
            DlgKeyHandler.addDefaultKeysHandler( this, ok, cancel );
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        } catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        DlgUtils.invokeHandler( this, e );
    }

    public void onok()
    {
        try
        {
            // An empty or null message keeps the dialog open and leaves the alarm unchanged.
            if ((msg.getText() == null) || (msg.getText().length() == 0))
            {
                JOptionPane.showMessageDialog( msg, "You must specify a notification message." );
                return;
            }

            alarm.setMessage( msg.getText() );
            alarm.setCriteria( new ImpulseAlarmCriteria(new FCGameBoardAttributes.TurnImpulse( turn.getSelectedIndex(),
                    impulse.getSelectedIndex() * 4 )) );
            // The alarm is saved as one-shot, and only this successful path clears wasCancelled;
            // oncancel just disposes the dialog.
            alarm.setRepeating( false );
    
            wasCancelled = false;
            dispose();
        } catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
    public void oncancel()
    { 
        dispose();
    }

}
