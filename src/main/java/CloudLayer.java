/**
 * Holds a single target Block reference and nothing else.
 */
public final class CloudLayer {
    public Block target;
}
