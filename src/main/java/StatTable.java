/**
 * Primary and secondary arrays of 42 ints each.
 */
public final class StatTable {
    public int[] primary = new int[42];
    public int[] secondary = new int[42];
}
