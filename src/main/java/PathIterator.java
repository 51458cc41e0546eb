/**
 * Copies a link chain into a new entry list, one list node for each chain node in the same order,
 * then places a cursor at the head of that list. Only the linking is new: each entry's value is
 * the chain node itself. Changes made to the chain later do not alter this list.
 */
public final class PathIterator {
    public ListCursor cursor;

    public PathIterator(LinkChain chain) {
        EntryList list = new EntryList();
        for (ChainNode node = chain.head; node != null; node = node.next) {
            ListNode entry = new ListNode();
            entry.value = node;
            entry.previous = list.tail;
            if (list.tail != null) {
                list.tail.next = entry;
            } else {
                list.head = entry;
            }
            list.tail = entry;
            list.count++;
        }
        this.cursor = new ListCursor();
        this.cursor.list = list;
        this.cursor.next = list.head;
    }
}
