/*
 * Holds the two ends given at construction and hands them back. No method here changes them, so
 * changing an end means making a new link.
 */
package gub.gp;

/**
 * A link from one piece to another, such as a tractor beam or a seeking weapon's target. Either
 * end may be null when that piece is gone.
 */
public class GamePieceLink
{
    protected GamePiece from;
    protected GamePiece to;

    public GamePieceLink(GamePiece from, GamePiece to)
    {
        this.from = from;
        this.to = to;
    }

    public GamePiece getFrom()
    {
        return from;
    }

    public GamePiece getTo()
    {
        return to;
    }
}
