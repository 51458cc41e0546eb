public final class DataFile {
    public String name;
    public short mode;
    public int modified;
    public byte[] data;
    public int length;
    public int position;
    public int chunk;
    public java.io.InputStream input;

    public DataFile(String name, short mode) {
        this.name = name;
        this.mode = mode;
    }
    public short version;
}
