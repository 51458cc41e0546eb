/**
 * Map section data: resources, two layers, a group, a map view, a tile index and table, a count,
 * and a valid flag starting true.
 */
public final class Section {
    public Resources resources;
    public Layer[] layers = new Layer[2];
    public boolean valid = true;
    public Group group;
    public MapView map;
    public Tile tileIndex;
    public TileTable tileTable;
    public int count;
    public Resources content;
}
