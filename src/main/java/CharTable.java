/**
 * A short array of chars that starts empty rather than null.
 */
public final class CharTable {
    public short[] chars = new short[0];
}
