package gub.tp;

/**
 * A piece of terrain on the board (a planet, a province...): its state is its attributes.
 */
public class TerrainPiece {
    protected TerrainPieceAttributes attribs;

    public TerrainPieceAttributes getAttributes() {
        return attribs;
    }

    public String getId() {
        return attribs.getId();
    }
}
