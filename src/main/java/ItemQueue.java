/**
 * A count and four Panel3 slots.
 */
public final class ItemQueue {
    public int count;
    public Panel3[] panels = new Panel3[4];
}
