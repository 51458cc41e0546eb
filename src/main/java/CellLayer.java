/**
 * Holds 7056 integer cells with decay and value; getValue returns value.
 */
public final class CellLayer {
    public int decay;
    public int value;
    public int[] cells = new int[7056];

    public int getValue() {
        return this.value;
    }
}
