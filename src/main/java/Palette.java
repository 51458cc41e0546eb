/**
 * Effect that refers to a byte bank, a start offset, a length and a palette source.
 */
public final class Palette extends Effect {
    public byte[] bank;
    public int start;
    public short length;
    public PaletteSource source;
}
