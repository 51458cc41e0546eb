/**
 * A header DataFile with an eight-slot stream array and a stream count.
 */
public final class Archive {
    public DataFile header;
    public Stream[] streams = new Stream[8];
    public int streamCount;
}
