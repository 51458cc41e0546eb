/**
 * Holds one ObjectQueue of entries, null until assigned.
 */
public final class Catalog {
    public ObjectQueue entries;
}
