/**
 * Pairs a new list cursor with a pending entry list.
 */
public final class ScanContext {
    public ListCursor cursor = new ListCursor();
    public EntryList pending;
}
