/**
 * An id with an array of values and a count.
 */
public final class ScoreEntry {
    public int id;
    public int[] values;
    public int count;
}
