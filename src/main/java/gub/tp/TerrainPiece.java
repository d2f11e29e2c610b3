/*
 * Wraps a TerrainPieceAttributes table; getId and getAttributes read through to it.
 */
package gub.tp;

/**
 * A piece of terrain on the board (a planet, a province...): its state is its attributes.
 */
public class TerrainPiece {
    protected TerrainPieceAttributes attribs;

    public TerrainPiece() {
    }

    /** A piece holding the attributes, as another player's terrain arrives. */
    public TerrainPiece(TerrainPieceAttributes attribs) {
        this.attribs = attribs;
        // The back-reference is set here because TerrainPieceAttributes.tp is transient, so it is
        // lost when the attributes are serialized.
        attribs.tp = this;
    }

    public TerrainPieceAttributes getAttributes() {
        return attribs;
    }

    public String getId() {
        return attribs.getId();
    }
}
