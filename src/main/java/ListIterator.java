/**
 * Wraps a Cursor built over the given LinkChain.
 */
public final class ListIterator {
    public Cursor cursor;

    public ListIterator(LinkChain list) {
        this.cursor = new Cursor(list);
    }
}
