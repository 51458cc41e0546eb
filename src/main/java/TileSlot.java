/**
 * Holds a tile map, a list node, a style byte and short samples.
 */
public final class TileSlot {
    public TileMap tileMap;
    public ListNode list;
    public byte style;
    public short[] samples;
}
