/**
 * A fixed array of 8 item slots with a count. refresh compacts it in place and keeps the order: A,
 * null, B with count 3 becomes A, B, null with count 2.
 */
public final class ItemList {
    public Item[] entries = new Item[8];
    public int count;

    public int count() {
        return this.count;
    }

    public void refresh() {
        int n = 0;
        for (int i = 0; i < this.count; i++) {
            if (this.entries[i] != null) {
                this.entries[n++] = this.entries[i];
            }
        }
        for (int i = n; i < this.count; i++) {
            this.entries[i] = null;
        }
        this.count = n;
    }
}
