/**
 * The head, tail and size of a chain of ChainNode entries.
 */
public final class LinkChain {
    public ChainNode head;
    public ChainNode tail;
    public int size;
}
