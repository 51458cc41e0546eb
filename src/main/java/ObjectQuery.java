/**
 * Creates a cursor over the given entry list, positioned at the list's head.
 */
public final class ObjectQuery {
    public ListCursor cursor;

    public ObjectQuery(EntryList list) {
        this.cursor = new ListCursor();
        this.cursor.list = list;
        this.cursor.next = list.head;
    }
}
