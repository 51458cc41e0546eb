public final class ActionQueue {
    public Action[] items = new Action[8];
    public int size;

    public void add(Action action) {
        if (this.size == this.items.length) {
            Action[] grown = new Action[this.size * 2];
            System.arraycopy(this.items, 0, grown, 0, this.size);
            this.items = grown;
        }
        this.items[this.size++] = action;
    }

    public void clear() {
        for (int i = 0; i < this.size; i++) {
            this.items[i] = null;
        }
        this.size = 0;
    }
}
