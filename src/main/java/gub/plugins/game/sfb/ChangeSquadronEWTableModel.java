/*
 * Table model for editing fighter squadrons' EW. The flag given at construction chooses between
 * own EW and lent EW. submitChanges copies each squadron's entered value to every fighter in that
 * squadron, using the loaned or the normal EW setter.
 */
package gub.plugins.game.sfb;

import gub.GameController;

import java.util.Iterator;
import java.util.List;

public class ChangeSquadronEWTableModel extends ChangeFighterSquadronTableModel {

    static String[] colNames = new String[] {
        "Squadron", "EW"  };

    static String[] lentColNames = new String[] {
        "Squadron", "Lent EW" 
    };
    
    /**
     * Chooses both the column headers and which setter submitChanges calls.
     */
    boolean lentEW;
    
    
    public ChangeSquadronEWTableModel(GameController gc, List ids, boolean lent) {
        super(gc,ids);
        lentEW = lent;
    }
    
    
    @Override
    public String getColumnName(int col) {
        if (lentEW)
            return lentColNames[col];
        return colNames[col];
    }


    @Override
    public void submitChanges() {
        for (Iterator squadIt = squadrons.iterator(); squadIt.hasNext();) {
            SquadronInfo squad = (SquadronInfo) squadIt.next();
            for (int i = 0 ; i < fighters.length ; i++) {
                // Each squadron scans every fighter and matches by squadron name. The entered text
                // is passed on unparsed, empty text included.
                if (squad.name.equals(fighters[i].squadron)) {
                    if (lentEW) {
                        fighters[i].gp.setLoanedEWStatus(squad.info);
                    } else {
                        fighters[i].gp.setEWStatus(squad.info);
                    }
                }
            }
        }
    }
}
