// Stand-in for the outside library class pd.sgbeal.ui.UIUtils, written from its callers.
package pd.sgbeal.ui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

public class UIUtils
{
    public static void centerDialog(Window window)
    {
        centerFrame(window);
    }

    public static void centerFrame(Window window)
    {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();
        window.setLocation(Math.max(0, (screen.width - size.width) / 2),
            Math.max(0, (screen.height - size.height) / 2));
    }
}
