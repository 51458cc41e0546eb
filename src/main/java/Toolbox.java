/**
 * Keeps a tile layer with minX, minY, maxX and maxY starting at -1, a four-int selection, a cost
 * cache, an owner controller, a game, mode and type.
 */
public final class Toolbox {
    public boolean active;
    public boolean released;
    public TileLayer layer;
    public short minX = -1;
    public short minY = -1;
    public short maxX = -1;
    public short maxY = -1;
    public Cache cost = new Cache();
    public MapController owner;
    public int[] selection = new int[4];
    public Game game;
    public byte mode;
    public byte type;
}
