// Stand-in for the outside library class pd.sgbeal.ui.BonusJTextArea, written from its callers:
// a read-only text area that keeps the newest appended text in view.
package pd.sgbeal.ui;

import javax.swing.JTextArea;

public class BonusJTextArea extends JTextArea
{
    public BonusJTextArea()
    {
        setEditable(false);
    }

    public void append(String s)
    {
        super.append(s);
        setCaretPosition(getDocument().getLength());
    }
}
