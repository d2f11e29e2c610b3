/*
 * Base for modal dialogs that edit one alarm. The constructor hands the alarm to init, and
 * wasCancelled stays true unless a subclass clears it when the user accepts.
 */
package gub.board.alarm;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Modal dialog that edits one alarm. Subclasses build their form in init and set wasCancelled to
 * false when the user accepts the changes.
 */
public class AlarmEditDlg extends JDialog {
    protected Alarm alarm;
    protected AlarmController ac;
    protected boolean wasCancelled = true;

    public AlarmEditDlg(Frame owner, String title, Alarm alarm, AlarmController ac) {
        super(owner, title, true);
        this.alarm = alarm;
        this.ac = ac;
        // init runs inside this constructor, before a subclass's own field initializers. A value
        // set in init would be overwritten by such an initializer.
        init(alarm);
    }

    protected void init(Alarm alarm) {
    }

    public boolean wasCancelled() {
        return wasCancelled;
    }
}
