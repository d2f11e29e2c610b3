/*
 * Fills a ship's expendable containers with default tournament loads through one static method.
 * setupExpendables runs first, then each drone rack gets a load chosen by box type and race.
 * Klingon and Kzinti ships with drone racks also get a six-drone scatter pack in their first
 * shuttle box assignment. Size-20 plasma launchers have their charges zeroed or limited, and each
 * plasma rack is filled to capacity. The drone rack, launcher and plasma rack vectors are written
 * back through the matching setters.
 */
package gub.plugins.game.sfb_tourn.gp;

import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableBoxDef;
import gub.plugins.game.sfb.expendable.PlasmaLauncher;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb_tourn.SFBTournPlugin;

import java.util.Vector;

public class TournamentShipSetup
{
    /**
     * The private constructor keeps this static helper from being instantiated.
     */
    private TournamentShipSetup()
    {
    }

    /**
     * Loads the default tournament expendables into the ship's drone racks,
     * shuttle box, plasma launchers and plasma racks.
     */
    static public void setupDroneRackLoads(SFBShipGamePiece gp)
    {
        // This runs before any list is read, so the vectors fetched below reflect its setup.
        gp.setupExpendables();

        Vector drone_racks = gp.getDroneRacks();

        if (drone_racks != null)
        {
            for (int i = 0; i < drone_racks.size(); i++)
            {
                ExpendableBox box = (ExpendableBox )drone_racks.elementAt(i);
                ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
                // The capacity is 20 when the box type has no definition. Each branch loads the
                // smaller of this and its own count, so a type-185 box whose definition allows 4
                // gets 4, not 6.
                int   max_size = 20;

                if (def != null)
                    max_size = def.getMaxNumOfContainers();

                // Klingon ships get 10 anti-drones plus 2 dogfight drones, a fixed 12 not limited
                // by max_size. Other races get min(max_size, 12) anti-drones.
                if (box.getBoxType() == 38)
                {
                    if ("Klingon".equals(gp.getRace()))
                    {
                        for (int j = 0; j < 10; j++)
                            box.addExpendable(SFBPlugin.createDefaultAntiDrone());

                        for (int j = 0; j < 2; j++)
                            box.addExpendable(SFBTournPlugin.createDefaultDogfightDrone());
                    }
                    else
                    {
                        int   size = Math.min(max_size, 12);

                        for (int j = 0; j < size; j++)
                            box.addExpendable(SFBPlugin.createDefaultAntiDrone());
                    }
                }
                else if (box.getBoxType() == 185)
                {
                    int   size = Math.min(max_size, 6);

                    for (int j = 0; j < size; j++)
                        box.addExpendable(SFBTournPlugin.createDefaultDeathBolt());
                }
                else if (SSD.isMassDriverBox(box.getBoxType()))
                {
                    int   size = Math.min(max_size, 6);

                    for (int j = 0; j < size; j++)
                        box.addExpendable(SFBTournPlugin.createDefaultMassDriver());
                }
                else if (SSD.isTEMBox(box.getBoxType()))
                {
                    int   size = Math.min(max_size, 5);

                    for (int j = 0; j < size; j++)
                        box.addExpendable(SFBTournPlugin.createDefaultTEM());
                }
                else if (SSD.isTachyonMissleBox(box.getBoxType()))
                {
                    // do nothing on purpose
                }
                else
                {
                    // Federation ships, named either way, get a fixed 2 drones and 4 anti-drones
                    // regardless of max_size. Other races get min(max_size, 6) drones.
                    if ("Federation".equals(gp.getRace()) || "Fed".equals(gp.getRace()))
                    {
                        for (int j = 0; j < 2; j++)
                            box.addExpendable(SFBTournPlugin.createDefaultDrone());

                        for (int j = 0; j < 4; j++)
                            box.addExpendable(SFBTournPlugin.createDefaultAntiDrone());
                    }
                    else
                    {
                        int   size = Math.min(max_size, 6);

                        for (int j = 0; j < size; j++)
                            box.addExpendable(SFBTournPlugin.createDefaultDrone());
                    }
                }

                // This runs once per rack inside the loop and writes back the same vector each
                // time.
                gp.setDroneRacks(drone_racks);
            }

            // This is reached only when the ship has drone racks. Element 0 is read with no size
            // check, so at least one shuttle box assignment must exist.
            if ("Klingon".equals(gp.getRace()) || "Kzinti".equals(gp.getRace()))
            {
                Vector su_racks = gp.getShuttleBoxAssignments();
                ShuttleBoxAssignment box = (ShuttleBoxAssignment )su_racks.elementAt(0);
                Vector contents = new Vector();

                box.setMission("Scatter Pack");

                for (int j = 0; j < 6; j++)
                    contents.addElement(SFBTournPlugin.createDefaultDrone());

                // The box gets a new vector of six drones instead of having drones added to its
                // existing load.
                box.setLoad(contents);
            }
        }

        Vector plasma_launchers = gp.getPlasmaLaunchers();

        if (plasma_launchers != null)
        {
            String   race = gp.getRace();
            String   prefix = gp.getRelatedCounterPrefix();
            // This counts size-20 launchers in list order so that the third and later ones can be
            // told apart.
            int      num_of_fs = 0;

            for (int i = 0; i < plasma_launchers.size(); i++)
            {
                PlasmaLauncher launcher = (PlasmaLauncher)plasma_launchers.elementAt(i);

                if (launcher.getLauncherSize() == 20)
                {
                    num_of_fs++;

                    // Ships of races other than Orion or Wyn, and without the TKE prefix, have
                    // every size-20 launcher set to 0. For the others only the first two keep
                    // their value: a third launcher makes num_of_fs 3 and is set to 0. Launchers
                    // of other sizes are untouched.
                    if (!"Orion".equals(race) && !"Wyn".equals(race) &&
                        !"TKE".equals(prefix))
                        launcher.setNumPptsLeft(0);
                    else if (num_of_fs > 2)
                        launcher.setNumPptsLeft(0);
                }
            }

            gp.setPlasmaLaunchers(plasma_launchers);
        }

        Vector plasma_racks = gp.getPlasmaRacks();

        if (plasma_racks != null)
        {
            for (int i = 0; i < plasma_racks.size(); i++)
            {
                ExpendableBox box = (ExpendableBox )plasma_racks.elementAt(i);
                ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
                // Unlike the drone racks, there is no fallback size here. Each rack is filled with
                // its definition's full container count.
                int   size = def.getMaxNumOfContainers();

                for (int j = 0; j < size; j++)
                    box.addExpendable(SFBPlugin.createDefaultPlasmaRackAmmo());
            }

            gp.setPlasmaRacks(plasma_racks);
        }
    }
}
