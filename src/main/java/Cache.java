/**
 * Integer counters such as total, spent, used, score and threshold, four values, and its own Slots
 * and Progress.
 */
public final class Cache {
    public int total;
    public int spent;
    public int used;
    public int score;
    public int threshold;
    public int recoveries;
    public int percent;
    public int range;
    public int[] values = new int[4];
    public Slots slots = new Slots();
    public Progress progress = new Progress();
}
