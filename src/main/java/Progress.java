/**
 * Holds current and best arrays of sixteen ints each, plus a tutorial.
 */
public final class Progress {
    public int[] current = new int[16];
    public int[] best = new int[16];
    public Tutorial tutorial;
}
