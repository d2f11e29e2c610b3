/*
 * Launches shuttles, fighters and drogues from one or more ships. getUI opens a
 * MultiShipShuttleLaunchPanel, and validate defers to its targeting check. save stores the panel's
 * map of ship id to a ShuttleTargetSelection array and logs it, and execute launches each stored
 * array from its ship. The shuttleOrders field carries the choices from save to execute, so
 * execute does nothing until save has stored a non-null map.
 */
package gub.plugins.game.sfb.iaction;

import gub.plugins.game.sfb.SFBGameBoardController;
import gub.plugins.game.sfb.gp.MultiShipShuttleLaunchPanel;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.ShuttleTargetSelection;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

/**
 * This class handles the ability to launch shuttles, fighters and drogues
 * from one or more ships.
 */
public class LaunchShuttlesAction extends ImpulseAction
{
    private static final long serialVersionUID = 4480510161977078105L;
    /**
     * Maps a ship id (String) to a ShuttleTargetSelection array. save sets it and execute reads
     * it.
     */
    Map shuttleOrders;

    @Override
    public JComponent getUI(SFBGameBoardController gc)
    {
        return new MultiShipShuttleLaunchPanel(gc, null);
    }

    @Override
    public boolean validate(SFBGameBoardController gc, JComponent comp)
    {
        MultiShipShuttleLaunchPanel panel = (MultiShipShuttleLaunchPanel)comp;
        return panel.validateTargeting();
    }

    @Override
    public ImpulseAction.TextOrder save(SFBGameBoardController gc, JComponent comp, boolean privateLog)
    {
        MultiShipShuttleLaunchPanel panel = (MultiShipShuttleLaunchPanel)comp;

        StringBuilder buf = new StringBuilder();
        StringBuilder details = new StringBuilder();
        
        // A null selection leaves both texts empty, and it also makes execute a no-op.
        shuttleOrders = panel.getTargetSelection();
        if (shuttleOrders != null)
        {
            Iterator iter = shuttleOrders.keySet().iterator();
            while (iter.hasNext())
            {
                String str = (String)iter.next();
                SFBShipGamePiece gp = (SFBShipGamePiece)gc.getGamePiece(str);
                ShuttleTargetSelection[] orders = (ShuttleTargetSelection[])shuttleOrders.get(str);
                buf.append(gp.getLabel());
                buf.append(" is launching ");
                // The summary gets one line per ship with its selection count, and the details get
                // one indented line per selection. A ship with 2 selections yields "... is
                // launching 2 shuttle(s)/..." plus two detail lines.
                buf.append(orders.length);
                buf.append(" shuttle(s)/fighter(s)/drogues(s)\n");
                
                for (ShuttleTargetSelection order : orders)
                {
                    details.append("  ");
                    details.append(gp.getLabel());
                    details.append(" launches ");
                    details.append(order.getName());
                    details.append(", Location: ");
                    // Each craft's location is logged as the launching ship's board location
                    // followed directly by the chosen facing, with no separator between them.
                    details.append(gp.getBoardLocationString());
                    details.append(order.getFacing());
                    details.append(" Speed: ");
                    details.append(order.getSpeed());
                    details.append("\n");
                }
            }
        }

        return new TextOrder(buf.toString(), details.toString());
    }

    @Override
    public void execute(SFBGameBoardController gc)
    {
        if (shuttleOrders != null)
        {
            Iterator iter = shuttleOrders.keySet().iterator();
            while (iter.hasNext())
            {
                String str = (String)iter.next();
                SFBShipGamePiece gp = (SFBShipGamePiece)gc.getGamePiece(str);
                // Passes the ship's whole stored array in one call, together with the fixed string
                // "Shuttle".
                gp.launchShuttles((ShuttleTargetSelection[])shuttleOrders.get(str), "Shuttle");
            }
        }
    }
}
