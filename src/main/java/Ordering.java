/**
 * Compares objects by an integer rank: a Block's value, an Integer's own value, Integer.MIN_VALUE
 * for null and 0 for anything else.
 */
public final class Ordering {
    public int[] values = new int[0];
    public int count;

    public int rank(Object o) {
        if (o instanceof Block) {
            return ((Block) o).value;
        }
        if (o instanceof Integer) {
            return ((Integer) o).intValue();
        }
        return o == null ? Integer.MIN_VALUE : 0;
    }

    public int compare(Object a, Object b) {
        int ra = this.rank(a), rb = this.rank(b);
        // Comparing instead of subtracting keeps extreme ranks from overflowing; ranking MIN_VALUE
        // against 1 still gives -1.
        return ra < rb ? -1 : ra > rb ? 1 : 0;
    }
}
