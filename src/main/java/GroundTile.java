/**
 * A tile's level, kind byte and short code.
 */
public final class GroundTile {
    public int level;
    public byte kind;
    public short code;
}
