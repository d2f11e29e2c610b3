/*
 * Moves the game to a fixed turn and impulse. The TurnImpulse is supplied at construction or
 * through setTurnImpulse. execute hands it to the plugin and then clears the impulse status. getUI
 * and save throw UnsupportedOperationException and validate always returns false, so execute is
 * the only method here that does any work.
 */
package gub.plugins.game.sfb.iaction;

import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBGameBoardController;
import gub.plugins.game.sfb.SFBPlugin;

import javax.swing.JComponent;

/**
 * This class is used to set a particular turn/impulse
 */
public class SetImpulseAction extends ImpulseAction
{
    static final long serialVersionUID = 6198133183782724143L;
    /**
     * The turn and impulse to apply. It can be replaced through setTurnImpulse before execute
     * runs.
     */
    private SFBGameBoardAttributes.TurnImpulse turnImpulse;
    
    public SetImpulseAction(SFBGameBoardAttributes.TurnImpulse ti)
    {
        setTurnImpulse(ti);
    }
    
    @Override
    public JComponent getUI(SFBGameBoardController gc)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean validate(SFBGameBoardController gc, JComponent comp)
    {
        return false;
    }

    @Override
    public TextOrder save(SFBGameBoardController gc, JComponent comp, boolean privateLog)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Applies the stored turn/impulse first, passing false as the plugin's second argument, and
     * only then clears the impulse status.
     */
    @Override
    public void execute(SFBGameBoardController gc)
    {
        ((SFBPlugin)gc.getGamePlugin()).setTurnImpulse(turnImpulse, false);
        ((SFBPlugin)gc.getGamePlugin()).clearImpulseStatus();
    }

    /**
     * @return the turnImpulse
     */
    public SFBGameBoardAttributes.TurnImpulse getTurnImpulse()
    {
        return turnImpulse;
    }

    /**
     * @param ti the turnImpulse to set
     */
    public void setTurnImpulse(SFBGameBoardAttributes.TurnImpulse ti)
    {
        this.turnImpulse = ti;
    }
}
