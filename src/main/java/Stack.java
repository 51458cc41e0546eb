/**
 * Holds a node list, with source initialised to that same list object, plus cursor and value
 * fields; add appends to list only.
 */
public final class Stack {
    public NodeList list = new NodeList();
    public NodeList source = this.list;
    public ListNode next;
    public ListNode node;
    public ListNode cursor;
    public ListNode top;
    public Object current;
    public Object last;
    public Object result;
    public Object owner;

    public void add(Object value) {
        this.list.add(value);
    }
}
