/**
 * Packs bits 32 to an int, rounded up: size 33 gives (33 + 31) >> 5 = 2 ints.
 */
public final class BitArray {
    
    public int[] bits;
    
    public BitArray(int size) {
        this.bits = new int[size + 31 >> 5];
    }
}
