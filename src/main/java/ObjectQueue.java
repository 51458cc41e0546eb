/**
 * Object array with a size, capacity and grow step; the constructor only allocates the array and
 * records both numbers, with size starting at zero.
 */
public final class ObjectQueue {
    public Object[] elements;
    public int size;
    public int capacity;
    public int growBy;

    public ObjectQueue(int capacity, int growBy) {
        this.elements = new Object[capacity];
        this.capacity = capacity;
        this.growBy = growBy;
    }
}
