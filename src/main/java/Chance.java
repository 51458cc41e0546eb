/**
 * The seed is the low 32 bits of the current time in milliseconds.
 */
public final class Chance {
    public int seed = (int) System.currentTimeMillis();
}
