public final class BitArray {
    
    public int[] bits;
    
    public BitArray(int n) {
        this.bits = null;
        this.bits = new int[n + 31 >> 5];
    }
}
