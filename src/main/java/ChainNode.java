/**
 * Base for doubly linked chains; each node keeps next and previous links.
 */
public class ChainNode {
    public ChainNode next;
    public ChainNode prev;
}
