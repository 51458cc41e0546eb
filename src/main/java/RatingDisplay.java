/**
 * Holds a row, a column, an owner chunk and three tile slots.
 */
public final class RatingDisplay {
    public int row;
    public int column;
    public Chunk owner;
    public TileSlot[] slots = new TileSlot[3];
}
