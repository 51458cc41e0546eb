/**
 * Pairs a numeric id with a Resources collection.
 */
public final class ResourceFile {
    public int id;
    public Resources resources;
}
