/**
 * Wraps one cursor created over a new link chain.
 */
public final class ObjectSet {
    public Cursor cursor = new Cursor(new LinkChain());
}
