/**
 * Cell record linking other cells as linked, source and target, with data bytes, flags and
 * counters.
 */
public final class Cell2 {
    public Cell2 linked;
    public Cell2 source;
    public Cell2 target;
    public boolean autoRefresh;
    public boolean flagged;
    public byte[] data;
    public int kind;
    public int progress;
    public int id;
    public boolean active;
}
