/**
 * Carries read state for a stream source plus slots for children, owner and flags; readShorts
 * reads count variable-length shorts in order through CityEngine.readVarShort.
 */
public class Buffer {

    public Object[] data;
    public int offset;
    public byte mode;
    public int length;
    public int tag;
    public Stream source;
    public Object[] extra;
    public int ready;
    public int position;
    public short id;
    public int flags;
    public Buffer[] children;
    public Ref owner;
    public int state;
    public Stream stream;

    public Buffer() {
        this.mode = 0;
    }

    public final short[] readShorts(int count) {
        // A count of zero returns an empty array; a negative count throws
        // NegativeArraySizeException before anything is read.
        short[] buf = new short[count];
        for (int i = 0; i < count; i++) {
            buf[i] = CityEngine.readVarShort(this);
        }
        return buf;
    }
}
