/**
 * Groups a ground tile layer, a Core instance and a world map reference.
 */
public final class TileSet {
    public TileLayer ground = new TileLayer();
    public Core layer = new Core();
    public WorldMap map;
}
