// Stand-in for the outside library class pd.pfranz.ui.MenuUtil, written from its callers.
package pd.pfranz.ui;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MenuUtil
{
    /**
     * The item of the menu, or of one of its sub-menus, with the action command; null if none.
     */
    public static JMenuItem findActionItem(JPopupMenu menu, String command)
    {
        return UIUtil.findActionItem(menu.getComponents(), command);
    }
}
