/**
 * A position in an EntryList: current and next nodes and an index.
 */
public final class ListCursor {
    public EntryList list;
    public ListNode current;
    public ListNode next;
    public int index;
}
