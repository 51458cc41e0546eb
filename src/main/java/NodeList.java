/**
 * Doubly linked list that appends at the tail and counts its nodes. When the list is empty, add
 * points head, first and base at the new node through setHead. Otherwise it links the node after
 * the current tail.
 */
public final class NodeList {
    public ListNode head;
    public ListNode first;
    public ListNode base;
    public ListNode tail;
    public int count;

    public void setHead(ListNode node) {
        this.head = this.first = this.base = node;
    }

    public void add(Object value) {
        ListNode node = new ListNode();
        node.value = value;
        node.previous = this.tail;
        if (this.tail != null) {
            this.tail.next = node;
        } else {
            this.setHead(node);
        }
        this.tail = node;
        this.count++;
    }
}
