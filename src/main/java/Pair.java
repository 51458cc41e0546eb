/**
 * Two short values, both zero unless they are passed to the constructor.
 */
public final class Pair {
    public short first;
    public short second;

    public Pair() {
    }

    public Pair(short first, short second) {
        this.first = first;
        this.second = second;
    }
}
