public final class TileTable {
    public Tile[] buckets;
    public int size;
    public int capacity;
    public int loadFactor;
    public int growth;

    public TileTable(int capacity, int loadFactor, int growth) {
        this.buckets = new Tile[capacity];
        this.capacity = capacity;
        this.loadFactor = loadFactor;
        this.growth = growth;
    }
}
