public final class Selected {
    public int[] data;
    public int size;

    public Selected(int capacity) {
        this.data = new int[capacity];
    }

    public void add(int a, int b, int c, int d) {
        if (this.size + 4 > this.data.length) {
            int[] grown = new int[this.data.length * 2 + 4];
            System.arraycopy(this.data, 0, grown, 0, this.size);
            this.data = grown;
        }
        this.data[this.size++] = a;
        this.data[this.size++] = b;
        this.data[this.size++] = c;
        this.data[this.size++] = d;
    }
}
