/**
 * Holds a parent zone, right and bottom values, width, height and a faction byte.
 */
public final class Zone {
    public Zone parent;
    public int right;
    public int bottom;
    public int width;
    public int height;
    public byte faction;
}
