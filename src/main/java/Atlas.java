/**
 * A sixteen-entry integer array of changes, all zero when created.
 */
public final class Atlas {
    public int[] changes = new int[16];
}
