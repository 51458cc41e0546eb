/**
 * Int array of a given capacity, with a size starting at zero.
 */
public final class Selected {
    public int[] data;
    public int size;

    public Selected(int capacity) {
        this.data = new int[capacity];
    }
}
