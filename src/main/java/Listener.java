/**
 * A font tile map, a character table, a plain flag and a colour value.
 */
public final class Listener {
    public TileMap font;
    public CharTable table;
    public boolean plain;
    public int color;
}
