/**
 * Holds a single short identifier.
 */
public final class Definition {
    public short id;
}
