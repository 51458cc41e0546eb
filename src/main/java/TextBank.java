/*
 * The constructor copies each element of the chunk's buffer data, in order, into the entries
 * vector and keeps the chunk.
 */
import java.util.Vector;

public final class TextBank {
    public Vector entries = new Vector();
    public Chunk chunk;

    public TextBank(Chunk chunk) {
        this.chunk = chunk;
        Object[] data = chunk.buffer.data;
        for (int i = 0; i < data.length; i++) {
            this.entries.addElement(data[i]);
        }
    }
}
