/**
 * Site subtype with id, resource buffer, group, reference count, loaded flag and node root.
 */
public final class Chunk extends Site {
    public int id;
    public ResourceBuffer buffer;
    public int group;
    public int refCount;
    public boolean loaded;
    public NodeList root;
}
