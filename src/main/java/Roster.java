/**
 * Base and current tables of two rows by sixteen ints, plus two bonus values.
 */
public final class Roster {
    public int[][] base = new int[2][16];
    public int[][] current = new int[2][16];
    public int[] bonus = new int[2];
}
