// Stand-in for the outside library interface pd.pfranz.ui.tabwin.TabWindow, written from its
// callers: a holder of one component shown either as a tab (WindowTab) or as its own window,
// so that a panel can be moved between the two.
package pd.pfranz.ui.tabwin;

import java.awt.Component;

public interface TabWindow
{
    /** the component shown */
    public Component getComponent();

    public String getTitle();

    /** shows the tab or window if it is not shown */
    public void makeVisible();

    /** shows it and puts it in front of the others */
    public void bringToFront();

    /** takes the tab or window away for good */
    public void remove();
}
