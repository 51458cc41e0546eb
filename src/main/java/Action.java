/**
 * Plain record of an action's codes, source chunk, catalog and queue elements.
 */
public final class Action {
    public int type;
    public int kind;
    public Chunk source;
    public Catalog config;
    public QueueElement current;
    public QueueElement element;
    public QueueElement secondary;
}
