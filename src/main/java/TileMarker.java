/**
 * Links a tile to a resource file, a picture and a frame number.
 */
public final class TileMarker {
    public Tile tile;
    public ResourceFile file;
    public Picture image;
    public int frame;
}
