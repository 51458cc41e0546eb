/**
 * File record built from a name and mode, holding data bytes, length, position, chunk, version and
 * an optional input stream.
 */
public final class DataFile {
    public TextBuffer name;
    public short mode;
    public int modified;
    public byte[] data;
    public int length;
    public int position;
    public int chunk;
    public java.io.InputStream input;

    public DataFile(TextBuffer name, short mode) {
        this.name = name;
        this.mode = mode;
    }
    public short version;
}
