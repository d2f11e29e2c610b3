/*
 * An unchecked exception for a range that has no defined value.
 */
package gub.board.rtracker;

/**
 * Thrown when a range cannot be measured because an end is not on the board.
 */
public class UndefinedRangeException extends RuntimeException
{
    public UndefinedRangeException(String msg)
    {
        super(msg);
    }
}
