/**
 * A state value and an object array of 4 slots, with its count.
 */
public final class HandlerList {
    public int state;
    public Object[] items = new Object[4];
    public int count;
}
