/**
 * Id and type of one resource, with availability and loaded flags.
 */
public final class Resource {
    public int id;
    public int type;
    public boolean available;
    public boolean loaded;
}
