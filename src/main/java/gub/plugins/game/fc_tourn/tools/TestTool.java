/*
 * Provides a minimal Swing window that satisfies SSDUserInterface without drawing anything, and
 * opens it as a small frame when launched as a tool.
 */
package gub.plugins.game.fc_tourn.tools;

import gub.plugins.game.sfb.SSDUserInterface;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JFrame;

public class TestTool
    extends JFrame
    implements SSDUserInterface
{
    public TestTool()
    {
        super ("This is a test Tool");
    }
    public void paintBoxes (Graphics g, Rectangle vis2, double zoom, double iso)
    {
        // Do nothing for now
    }

    /**
     * Start as tool from inside an other Java-application.
     */
    public static void startTool()
    {
        createFrame(false);
    }

    public static void createFrame(boolean asApplication)
    {
        JFrame frame = new TestTool();
        // The size is set before the frame is shown, so it first appears at 100 by 100 pixels.
        frame.setSize(new Dimension(100, 100));
        frame.show();
    }

}
