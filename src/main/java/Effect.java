/**
 * A Drawable holding chunk arrays, chunk sets, entries and layer references. The no-argument
 * constructor gives 4 chunk slots, headerChunks starts with 8, and loadedLevel and slot both start
 * at -1.
 */
public class Effect extends Drawable {
    public Chunk[] chunks;
    public Chunk[] headerChunks = new Chunk[8];
    public short loadedLevel = -1;
    public short levelId;
    public boolean suppressed;
    public Chunk firstSet;
    public Chunk secondSet;
    public Chunk defaultSet;
    public int[] entries = new int[0];
    public TileMap tiles;
    public int frameIndex;
    public short mode;
    public int phase;
    public int slot = -1;
    public Widget view;
    public int transform;
    public RenderLayer layer;

    public Effect() {
        this(4);
    }

    public Effect(int size) {
        this.chunks = new Chunk[size];
    }
}
