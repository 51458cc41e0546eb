/**
 * Short records and rows of int entries, both empty at first, with a count.
 */
public final class LookupTable {
    public short[] records = new short[0];
    public int[][] entries = new int[0][];
    public int count;
}
