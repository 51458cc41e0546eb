/**
 * Each new cursor stores itself in the static last field, so last holds the most recent one built.
 */
public final class MapCursor {
    public static MapCursor last;
    public int index;
    public int width;

    public MapCursor(int width) {
        this.width = width;
        MapCursor.last = this;
    }
}
