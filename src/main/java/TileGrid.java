/**
 * Allocates 1985 flag ints, enough bits for 252×252 cells, and 42336 tile slots.
 */
public final class TileGrid {
    public int[] flags = new int[252 * 252 / 32 + 1];
    public boolean dirty;
    public GroundTile[] tiles = new GroundTile[252 * 168];
}
