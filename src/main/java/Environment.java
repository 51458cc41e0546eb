/**
 * Holds one byte array per level in a jagged array.
 */
public final class Environment {
    public byte[][] levels;
}
