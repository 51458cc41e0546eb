/**
 * Clipped node with two tile maps, an index, a bounds list and a style byte.
 */
public final class Cell3 extends ClippedNode {
    public TileMap tileMap;
    public int index;
    public IntList bounds;
    public TileMap image;
    public byte style;
}
