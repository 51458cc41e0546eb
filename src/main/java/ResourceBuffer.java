/**
 * Buffer subclass that adds nothing of its own.
 */
public final class ResourceBuffer extends Buffer {
}
