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
        return ra < rb ? -1 : ra > rb ? 1 : 0;
    }

    public void add(int position, int flags) {
        if ((this.count + 1) << 2 > this.values.length) {
            int[] grown = new int[(this.count + 8) << 2];
            System.arraycopy(this.values, 0, grown, 0, this.values.length);
            this.values = grown;
        }
        this.values[this.count << 2] = position;
        this.values[(this.count << 2) + 1] = flags;
        this.count++;
    }
}
