/**
 * Holds tile buckets with size, capacity, loadFactor and growth integers.
 */
public final class TileTable {
    public Tile[] buckets;
    public int size;
    public int capacity;
    public int loadFactor;
    public int growth;
}
