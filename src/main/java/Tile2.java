/**
 * Holds a state view, a grid chunk, a header, an eight-slot row array and a list; rowCount returns
 * 8 unless rows is reassigned.
 */
public final class Tile2 {
    public int lastValue;
    public int event;
    public int events;
    public StateView view;
    public Chunk grid;
    public Board header;
    public Board[] rows = new Board[8];
    public Board2 list;

    public Tile2(StateView view) {
        this.view = view;
    }

    public int rowCount() {
        return this.rows.length;
    }
}
