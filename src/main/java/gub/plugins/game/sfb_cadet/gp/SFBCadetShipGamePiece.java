/*
 * Ship piece for Cadet games. It removes the change-speed-plot item from the inherited popup menu.
 * It also fills the ship's drone racks with anti-drones or default drones, and its plasma racks
 * with default plasma rack ammo.
 */
package gub.plugins.game.sfb_cadet.gp;

import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableBoxDef;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb_cadet.SFBCadetPlugin;

import java.util.Vector;

import javax.swing.JMenuItem;

import pd.pfranz.ui.MenuUtil;

/**
* The SFBCadetShipGamePiece class represents a ship in a Cadet game.
 */
public class SFBCadetShipGamePiece extends SFBShipGamePiece
{    
    public SFBCadetShipGamePiece(String name, String lbl, String shipDefFile)
    {
        super(name, lbl, shipDefFile);
    }

    public SFBCadetShipGamePiece(GamePieceAttributes attribs)
    {
        super(attribs);
    }
    
    public SFBCadetShipGamePiece()
    {
    }

    /**
    * Overrides createPopupMenu to remove the Change Speed Plot command.
     */
    protected GamePiecePopupMenu createPopupMenu()
    {
        GamePiecePopupMenu menu = super.createPopupMenu();
        // If the inherited menu lacks this item, the lookup gives null and the menu is returned
        // unchanged.
        JMenuItem plotMenu = MenuUtil.findActionItem( menu, ACTION_CHANGE_SPEED_PLOT);
        if( plotMenu != null)
            menu.remove(plotMenu);
        return menu;
    }
    
    public void setupDroneRackLoads()
    {
        // Called before the racks are read, so the rack lists below come after this setup.
        setupExpendables();
        Vector droneRacks   = getDroneRacks();
        // box type 38 racks get 12 anti-drones, every other drone rack 6 default drones
        if(droneRacks != null)
        {
            for(int i = 0; i < droneRacks.size(); i++)
            {
                ExpendableBox rack = (ExpendableBox)droneRacks.elementAt(i);
                // Each rack gets a fixed count by type: 12 items for type 38 and 6 for any other
                // type.
                if( rack.getBoxType() == 38)
                {
                    for(int j = 0; j < 12; j++)
                        rack.addExpendable(SFBPlugin.createDefaultAntiDrone());
                } else {
                    for(int j = 0; j < 6; j++)
                        rack.addExpendable(SFBCadetPlugin. createDefaultDrone());
                }
                // Called once per rack with the same vector, so three racks give three calls.
                setDroneRacks(droneRacks);
            }
        }

        // each plasma rack is filled with default plasma rack ammo
        getPlasmaLaunchers();
        // getPlasmaLaunchers is called first, and its result is not used.
        Vector plasmaRacks = getPlasmaRacks();
        if(plasmaRacks != null)
        {
            for(int i = 0; i < plasmaRacks.size(); i++)
            {
                ExpendableBox rack = (ExpendableBox)plasmaRacks.elementAt(i);
                ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition( rack.getBoxType());
                // The count comes from the rack type's definition. For example, a definition
                // allowing 4 containers adds 4 rounds.
                for(int j = 0; j < boxDef.getMaxNumOfContainers(); j++)
                    rack.addExpendable(SFBPlugin.createDefaultPlasmaRackAmmo());
            }
            setPlasmaRacks(plasmaRacks);
        }
    }
}
