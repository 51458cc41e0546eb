/**
 * The head, tail and count of a chain of ListNode entries.
 */
public final class EntryList {
    public ListNode head;
    public ListNode tail;
    public int count;
}
