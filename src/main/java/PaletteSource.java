/**
 * Holds a cell and an array of short data.
 */
public final class PaletteSource {
    public Cell cell;
    public short[] data;
}
