import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads single values from a DataInputStream and returns -1 for any IOException. A stored value of
 * -1 and a failed read therefore give the same result.
 */
public final class ResourceReader {
    public DataInputStream in;

    public int readByte() {
        try {
            return this.in.readByte();
        } catch (IOException e) {
            return -1;
        }
    }

    public int readShort() {
        try {
            return this.in.readShort();
        } catch (IOException e) {
            return -1;
        }
    }
}
