/**
 * Holds one Target reference.
 */
public final class Line {
    public Target target;
}
