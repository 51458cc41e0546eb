/**
 * A growable int list; the constructor makes values and data the same array of the given capacity.
 */
public final class IntList {
    public int[] values;
    public int[] data;
    public int count;
    public int size;
    public int growBy;

    public IntList(int capacity, int growBy) {
        this.values = this.data = new int[capacity];
        this.growBy = growBy;
    }
}
