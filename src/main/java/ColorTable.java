/**
 * Sixteen integer colour values, zero until filled.
 */
public final class ColorTable {
    public int[] values = new int[16];
}
