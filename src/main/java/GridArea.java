/**
 * A positioned grid region with level, size, layer and cursor references; moveTo only sets x and
 * y.
 */
public final class GridArea {
    public int x;
    public int y;
    public byte level;
    public byte size;
    public TileLayer layer;
    public Deck field;
    public Board cursor;
    public Request selection = new Request();

    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
