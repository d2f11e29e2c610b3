/*
 * Table model for editing squadron speeds. submitChanges parses each squadron's entered text as an
 * integer and sets it as the actual speed of every fighter in that squadron.
 */
package gub.plugins.game.sfb;

import gub.GameController;

import java.util.Iterator;
import java.util.List;

public class ChangeSquadronSpeedTableModel extends ChangeFighterSquadronTableModel {

    static String[] colNames = new String[] {
        "Squadron", "Speed"  };

    
    
    public ChangeSquadronSpeedTableModel(GameController gc, List ids) {
        super(gc,ids);
    }
    
    
    @Override
    public String getColumnName(int col) {
        return colNames[col];
    }


    @Override
    public void submitChanges() {
        for (Iterator squadIt = squadrons.iterator(); squadIt.hasNext();) {
            SquadronInfo squad = (SquadronInfo) squadIt.next();
            // Empty text means no change, so those fighters keep their speed.
            if (squad.info.equals("")) {
                continue;
            }
            for (int i = 0 ; i < fighters.length ; i++) {
                if (squad.name.equals(fighters[i].squadron)) {
                    try {
                        // Text is trimmed first, so ' 12 ' sets 12. Any failure, such as text that
                        // is not a number, is swallowed; that fighter keeps its speed and the loop
                        // continues.
                        fighters[i].gp.setActualSpeed((Integer.valueOf(squad.info.trim())).intValue());
                    } catch (Throwable th) {
                        // ignore.
                    }
                }
            }
        }
    }
}
