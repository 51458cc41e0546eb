/**
 * A settings reference with eight byte values plus level and size bytes.
 */
public final class Bytes {
    public Settings options;
    public byte[] values = new byte[8];
    public byte level;
    public byte size;
}
