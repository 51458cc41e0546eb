/**
 * Holds cells, a site item, an extra ref, a value, a kind, an icon and a tile map.
 */
public final class Slot {
    public Cell[] cells;
    public Site item;
    public Ref extra;
    public int value;
    public byte kind;
    public Icon icon;
    public TileMap map;
}
