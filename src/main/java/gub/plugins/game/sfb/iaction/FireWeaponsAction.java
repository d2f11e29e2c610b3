/*
 * Lets a player fire weapons during an impulse. getUI builds a WeaponsFirePanel from the last
 * saved fire map, and validate commits any open table edit and rejects weapons marked to fire with
 * no target. save takes the panel's map of piece id to a WeaponsFire list and turns it into a
 * per-weapon detail log plus a grouped per-piece summary, and execute applies that stored map to
 * each piece's system boxes. The weaponFire field is the state shared between save and execute, so
 * save must run first; execute does nothing while the field is null. Phaser capacitor use is
 * figured similarly in both: the fired-as box definition's usage, times the pulse count for modes
 * such as "3 Pulse".
 */
package gub.plugins.game.sfb.iaction;

import gub.gp.GamePiece;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBGameBoardController;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.WeaponsFire;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.ui.WeaponsFirePanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * The Fire Weapons Impulse Action allows a player to fire weapons on an impulse
 */
public class FireWeaponsAction extends ImpulseAction
{
    private static final long serialVersionUID = -9179944804206457895L;
    /**
     * Maps a piece id (String) to an ArrayList of WeaponsFire. save fills it and execute reads it,
     * and it stays null until save has run; getUI passes its current value to the panel.
     */
    HashMap weaponFire;
    
    @Override
    public JComponent getUI(SFBGameBoardController gc)
    {
        return new WeaponsFirePanel((SFBPlugin)gc.getGamePlugin(), weaponFire);
    }

    @Override
    public boolean validate(SFBGameBoardController gc, JComponent comp)
    {
        WeaponsFirePanel panel = (WeaponsFirePanel)comp;
        // Stopping an active cell edit first commits the value still being typed into the model,
        // so the target check below sees it; otherwise a just-entered target could be missed.
        if (panel.getTable().isEditing())
        {
            panel.getTable().getCellEditor().stopCellEditing();
        }
        
        if (panel.getTable().getWeaponsFireModel().hasFiringButNoTarget())
        {
            JOptionPane.showMessageDialog(comp, "There is one or more weapons selected to fire but no target specified",
                                          "User Error",
                                          JOptionPane.ERROR_MESSAGE);
            // Returns false only after the error dialog, so the caller gets a rejection the player
            // has been told about.
            return false;
        }
        
        return true;
    }

    /**
     * Groups one piece's fires that share mode, weapon type and target, counting them and summing
     * their phaser capacitor use for one summary entry.
     */
    static class SummaryInfoCount
    {
        private int count;
        
        private double phaserCap;
        private String mode;
        private String weaponType;
        private GamePiece target;
        
        public void incrementCount()
        {
            setCount(getCount()+1);
        }

        public int getCount()
        {
            return count;
        }

        public void setCount(int count)
        {
            this.count = count;
        }

        public String getMode()
        {
            return mode;
        }

        public void setMode(String mode)
        {
            this.mode = mode;
        }

        public String getWeaponType()
        {
            return weaponType;
        }

        public void setWeaponType(String weaponType)
        {
            this.weaponType = weaponType;
        }

        public GamePiece getTarget()
        {
            return target;
        }

        public void setTarget(GamePiece target)
        {
            this.target = target;
        }
        
        /**
         * Equality compares only mode, weaponType and target, not count or phaserCap, so indexOf
         * in save finds an existing group for a fresh instance built from a new fire.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof SummaryInfoCount))
            {
                return false;
            }
            
            if (obj == null)
            {
                return false;
            }
            
            SummaryInfoCount sc = (SummaryInfoCount)obj;
            // Each field is compared null-safely: both null counts as equal, exactly one null is a
            // mismatch, and otherwise equals decides.
            if (sc.mode == null && mode != null ||
                sc.mode != null && mode == null)
            {
                return false;
            }
            
            if (sc.mode != null)
            {
                if (!sc.mode.equals(mode))
                {
                    return false;
                }
            }
            
            if (sc.weaponType == null && weaponType != null ||
                sc.weaponType != null && weaponType == null)
            {
                return false;
            }
            
            if (sc.weaponType != null)
            {
                if (!sc.weaponType.equals(weaponType))
                {
                    return false;
                }
            }
            
            if (sc.target == null && target != null ||
                sc.target != null && target == null)
            {
                return false;
            }
            
            if (sc.target != null)
            {
                if (!sc.target.equals(target))
                {
                    return false;
                }
            }
            
            return true;
        }
        
        @Override
        public String toString()
        {
            // With count 2, weapon type W and a target labelled A this gives "2 Ws at A". An "s"
            // is appended only when the count exceeds 1, so count 1 gives "1 W at A".
            StringBuilder builder = new StringBuilder();
            
            builder.append(count);
            builder.append(" ");
            builder.append(weaponType);
            if (count > 1)
            {
                builder.append("s");
            }
            builder.append(" at ");
            builder.append(target.getLabel());
            
            return builder.toString();
        }

        public double getPhaserCap()
        {
            return phaserCap;
        }

        public void setPhaserCap(double phaserCap)
        {
            this.phaserCap = phaserCap;
        }
        
        /**
         * Adds the capacitor use of each fire merged into this group, so the group holds their
         * total.
         */
        public void addPhaserCap(double amt)
        {
            phaserCap += amt;
        }
    }
    
    @Override
    public TextOrder save(SFBGameBoardController gc, JComponent comp, boolean privateLog)
    {
        WeaponsFirePanel panel = (WeaponsFirePanel)comp;

        // Keeps the panel's map in the field so that execute later applies the same fires that
        // were logged here.
        weaponFire = panel.getTable().getWeaponsFireModel().getWeaponsFire();

        Set keys = weaponFire.keySet();
        Iterator iter = keys.iterator();
        StringBuilder buf = new StringBuilder();
        Map<GamePiece, List<SummaryInfoCount>> summary = new HashMap<GamePiece, List<SummaryInfoCount>>();
        while (iter.hasNext())
        {
            String id = (String)iter.next();
            ArrayList fire = (ArrayList)weaponFire.get(id);

            GamePiece gp = gc.getGamePiece(id);
            List<SummaryInfoCount> summaryList = new ArrayList<SummaryInfoCount>();
            
            // Ids that no longer resolve to a piece are skipped, so they appear in neither the
            // detail text nor the summary.
            if (gp == null)
            {
                continue;
            }
            
            // One group list per piece, keyed by the piece itself. Because summary is a HashMap,
            // the summary lines come out in no fixed piece order.
            summary.put(gp, summaryList);

            for (int i = 0; i < fire.size(); i++)
            {
                WeaponsFire targetFire = (WeaponsFire)fire.get(i);
                buf.append(gp.getLabel());
                buf.append(" fires ");
                // Each fire gives one detail line: the piece label, " fires " and the order text
                // from WeaponsFire, ended by the newline at the bottom of this loop.
                buf.append(targetFire.getOrder(gp, gc, privateLog));
                
                WeaponsFire.SummaryInfo summInfo = targetFire.getSummaryInfo(gp, gc, privateLog);
                SummaryInfoCount sic = new SummaryInfoCount();
                sic.setMode(summInfo.getMode());
                sic.setTarget(summInfo.getTarget());
                sic.setWeaponType(summInfo.getWeaponType());
                // If a group with the same mode, type and target exists, this fire reuses it and
                // only the count and capacitor total grow. Otherwise the new group is appended, so
                // groups keep first-seen order.
                int index = summaryList.indexOf(sic);
                if (index < 0)
                {
                    summaryList.add(sic);
                }
                else
                {
                    sic = summaryList.get(index);
                }
                
                // Count starts at 0, so a newly added group reaches 1 here.
                sic.incrementCount();
                
                double amtPhaserCapUsed = 0.0;
                // Capacitor use starts from the box definition of the fired-as type and stays 0
                // when there is no definition.
                SSD.BoxDefinition def = SSD.getBoxDefinition(targetFire.getFiredAs());
                if (def != null)
                {
                    amtPhaserCapUsed = def.getPhaserCapacitorUsage();
                }
                // The test reads the group's mode, which equals this fire's mode because groups
                // only match on equal modes.
                if (targetFire.getFiredAs() == 134 &&
                    sic.getMode() != null &&
                    sic.getMode().equals("ADD"))
                {
                    // Fired in ADD mode, so no phaser capacitor power is used
                    amtPhaserCapUsed = 0;
                }
                if (sic.getMode() != null && sic.getMode().endsWith(" Pulse"))
                {
                    // The pulse count is the text before the first space. A mode of "3 Pulse"
                    // gives 3, so a definition usage of 1.0 becomes 3.0.
                    String num = sic.getMode().substring(0, sic.getMode().indexOf(' '));
                    int pulses = Integer.valueOf(num).intValue();
                    amtPhaserCapUsed *= pulses;
                }
                
                sic.addPhaserCap(amtPhaserCapUsed);
                
                buf.append("\n");
            }
        }
        
        // This second pass writes one line per piece. Groups with capacitor totals 2.0 and 0 give
        // "L fires 2 Ws at A, 1 V at B - Phaser Cap Used = 2.0", and the cap suffix appears only
        // when the total is above zero.
        Iterator<GamePiece> iterGamePiece = summary.keySet().iterator();
        StringBuilder summaryBuilder = new StringBuilder();
        while (iterGamePiece.hasNext())
        {
            GamePiece gp = iterGamePiece.next();
            List<SummaryInfoCount> summaryList = summary.get(gp);
            
            boolean first = true;
            double phaserCapUsed = 0.0;
            summaryBuilder.append(gp.getLabel());
            summaryBuilder.append(" fires ");
            for (SummaryInfoCount sic : summaryList)
            {
                if (!first)
                {
                    summaryBuilder.append(", ");
                }
                else
                {
                    first = false;
                }
                
                summaryBuilder.append(sic.toString());
                
                phaserCapUsed += sic.getPhaserCap();
            }

            if (phaserCapUsed > 0.0)
            {
                summaryBuilder.append(" - Phaser Cap Used = " + phaserCapUsed);
            }
            summaryBuilder.append("\n");
        }
        
        // The summary text goes first and the per-weapon detail second. privateLog only reaches
        // the WeaponsFire order and summary calls.
        return new TextOrder(summaryBuilder.toString(), buf.toString());
    }

    @Override
    public void execute(SFBGameBoardController gc)
    {

        // Nothing has been saved yet, so there is nothing to apply.
        if (weaponFire == null)
        {
            return;
        }
        
        Iterator iter = weaponFire.keySet().iterator();
        // Every box updated in this call is stamped with this same current turn and impulse.
        SFBGameBoardAttributes.TurnImpulse turnImp = ((SFBPlugin)gc.getGamePlugin()).getCurrentTurnImpulse();

        System.out.println("turn.impulse = " 
                           + turnImp.turn
                           + "."
                           + turnImp.impulse);

        while (iter.hasNext())
        {
            String id = (String)iter.next();
            // Each saved id that still resolves is an SFBMovingGamePiece; ids that no longer
            // resolve to a piece are skipped, as in save.
            SFBMovingGamePiece gp = (SFBMovingGamePiece)gc.getGamePiece(id);
            if (gp == null)
            {
                continue;
            }
            SystemBoxStatus[] boxes = gp.getSystemBoxStatus();
            ArrayList weapons = (ArrayList)weaponFire.get(id);

            for (int j = 0; j < weapons.size(); j++)
            {
                WeaponsFire fire = (WeaponsFire)weapons.get(j);
                // The search does not stop at the first match, so every box equal to the fire's
                // box records the turn, impulse, mode and fired-as type and has its use count
                // increased.
                for (int i = 0; i < boxes.length; i++)
                {
                    
                    if (boxes[i].equals(fire.getBox()))
                    {
                        boxes[i].setLastUsedTurn(turnImp.turn);
                        boxes[i].setLastUsedImpulse(turnImp.impulse);
                        boxes[i].setLastUsedMode(fire.getMode());
                        boxes[i].setUsedAs(fire.getFiredAs());
                        boxes[i].incrementUse();
                        
                        System.out.println("fired weapon " + boxes[i].getLabel());

                        // Kind 67, and any kind SSD.isADDBox accepts, always fire as ADD. Kind 134
                        // does so only when the fire's mode is exactly "ADD". Every other kind
                        // goes on to the phaser or plasma handling.
                        boolean fireAdd = false;
                        if (boxes[i].getKind() == 67)
                        {
                            fireAdd = true;
                        }
                        else if (boxes[i].getKind() == 134)
                        {
                            if (fire.getMode() != null &&
                                fire.getMode().equals("ADD"))
                            {
                                fireAdd = true;
                            }
                        }
                        else if (SSD.isADDBox(boxes[i].getKind()))
                        {
                            fireAdd = true;
                        }
                        
                        if (fireAdd)
                        {
                            gp.fireAdd(boxes[i].getX(),
                                       boxes[i].getY(),
                                       boxes[i].getDesignation());
                        }
                        else
                        {
                            // Phaser boxes charge the piece's capacitor with the definition usage
                            // times the pulse count, worked out as in save. Non-ADD boxes that are
                            // neither phaser nor plasma get only the box updates above.
                            if (SSD.isPhaserBox(boxes[i].getKind()))
                            {
                                // Subtract phaser capacitor power
                                double amtPhaserCapUsed = 0.0;
                                SSD.BoxDefinition def = SSD.getBoxDefinition(fire.getFiredAs());
                                if (def != null)
                                {
                                    amtPhaserCapUsed = def.getPhaserCapacitorUsage();
                                }
                                if (fire.getMode() != null && fire.getMode().endsWith(" Pulse"))
                                {
                                    String num = fire.getMode().substring(0, fire.getMode().indexOf(' '));
                                    int pulses = Integer.valueOf(num).intValue();
                                    amtPhaserCapUsed *= pulses;
                                }
                                
                                gp.markPhaserCapacitorUse(amtPhaserCapUsed);
                            }        
                            else if (SSD.isPlasmaBox(boxes[i].getKind()) || SSD.isPlasmaRackBox(boxes[i].getKind()))
                            {
                                gp.boltPlasma(boxes[i].getX(),
                                              boxes[i].getY(),
                                              boxes[i].getDesignation());
                            }
                        }
                    }
                }
            }

            // Called once per piece after all its fires are applied, so the change is announced
            // once per piece rather than once per box.
            gp.fireSystemBoxStatusChange();
        }
    }
}
