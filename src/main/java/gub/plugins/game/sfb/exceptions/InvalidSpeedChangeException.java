/*
 * Checked exception whose message, supplied by the thrower, explains the rejected change.
 */
package gub.plugins.game.sfb.exceptions;

/**
 * A speed plot change that the movement rules do not allow.
 */
public class InvalidSpeedChangeException extends Exception
{
    public InvalidSpeedChangeException(String msg)
    {
        super(msg);
    }
}
