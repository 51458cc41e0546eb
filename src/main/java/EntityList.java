/**
 * The first and last Entity of a chain and a count; nothing here updates them.
 */
public final class EntityList {
    public Entity first;
    public Entity last;
    public int count;
}
