/**
 * Pairs a cell with a game; unlike Binding, it sets neither in a constructor.
 */
public final class CellHandle {
    public Cell cell;
    public Game game;
}
