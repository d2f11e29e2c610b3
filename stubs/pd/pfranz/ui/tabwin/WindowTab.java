// Stand-in for the outside library class pd.pfranz.ui.tabwin.WindowTab, written from its callers:
// the tab form of a TabWindow. This panel is the tab of the tabbed pane and holds the component.
package pd.pfranz.ui.tabwin;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class WindowTab extends JPanel implements TabWindow
{
    protected JTabbedPane tabs;
    protected String title;
    protected Component comp;

    /**
     * The tab is added to the tabbed pane at once.
     */
    public WindowTab(JTabbedPane tabs, String title, Component comp)
    {
        super(new BorderLayout());
        this.tabs = tabs;
        this.title = title;
        this.comp = comp;
        add(comp, BorderLayout.CENTER);
        makeVisible();
    }

    public Component getComponent()
    {
        return comp;
    }

    public String getTitle()
    {
        return title;
    }

    public void makeVisible()
    {
        if (tabs.indexOfComponent(this) < 0)
            tabs.addTab(title, this);
    }

    public void bringToFront()
    {
        makeVisible();
        tabs.setSelectedComponent(this);
    }

    public void remove()
    {
        tabs.remove(this);
    }
}
