import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {
    public DataInputStream in;

    public ResourceReader(InputStream in) {
        this.in = new DataInputStream(in);
    }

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

    public int readInt() {
        try {
            return this.in.readInt();
        } catch (IOException e) {
            return -1;
        }
    }
}
