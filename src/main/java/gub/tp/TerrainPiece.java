package gub.tp;

/**
 * A piece of terrain on the board (a planet, a province...): its state is its attributes.
 */
public class TerrainPiece {
    protected TerrainPieceAttributes attribs;

    public TerrainPiece() {
        attribs = createAttributes();
    }

    public TerrainPiece(TerrainPieceAttributes attribs) {
        this.attribs = attribs;
        attribs.tp = this;
    }

    protected TerrainPieceAttributes createAttributes() {
        return new TerrainPieceAttributes(this);
    }

    public TerrainPieceAttributes getAttributes() {
        return attribs;
    }

    public String getId() {
        return attribs.getId();
    }
}
