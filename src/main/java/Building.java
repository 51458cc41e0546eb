/**
 * MapObject subtype adding only a short kind.
 */
public final class Building extends MapObject {
    public short kind;
}
