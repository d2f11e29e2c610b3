/*
 * Records each turn, impulse and phase state that nextImpulse passes through, starting at turn 1's
 * energy-allocation phase and stopping when the turn changes. It then checks that previousImpulse
 * revisits those states in exact reverse order.
 */
package gub.plugins.game.fc;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Prev Phase takes back each step of Next Phase through a whole turn.
 */
public class FCGameBoardAttributesTest
{
    @Test
    public void previousImpulseRetracesNextImpulse()
    {
        FCGameBoardAttributes attrs = new FCGameBoardAttributes("FC");
        attrs.setCurrentTurnImpulse(new FCGameBoardAttributes.TurnImpulse(1, 0, FCGameBoardAttributes.EA_PHASE));
        List<FCGameBoardAttributes.TurnImpulse> seen = new ArrayList<>();
        do
        {
            seen.add(attrs.getCurrentTurnImpulse());
            attrs.nextImpulse();
        } while(attrs.getCurrentTurnImpulse().getTurn() == 1);
        // Leaving turn 1 must wrap to the next turn's energy-allocation phase, which shows that
        // the forward walk covered one whole turn.
        assertEquals(FCGameBoardAttributes.EA_PHASE, attrs.getCurrentTurnImpulse().getPhase());
        for(int i = seen.size() - 1; i >= 0; i--)
        {
            attrs.previousImpulse();
            assertEquals("step " + i, seen.get(i), attrs.getCurrentTurnImpulse());
        }
    }
}
