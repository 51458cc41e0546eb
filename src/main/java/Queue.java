/**
 * An item array of eight slots with a size and a matching capacity of 8.
 */
public final class Queue {
    public Object[] items = new Object[8];
    public int size;
    public int capacity = 8;
}
