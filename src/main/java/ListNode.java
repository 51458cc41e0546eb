/**
 * A doubly linked node with next and previous references and an Object value.
 */
public class ListNode {
    public ListNode next;
    public ListNode previous;
    public Object value;
}
