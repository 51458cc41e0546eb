/**
 * Pairs a cell with a game, both set by the constructor.
 */
public final class Binding {
    public Cell cell;
    public Game game;

    public Binding(Cell cell, Game game) {
        this.cell = cell;
        this.game = game;
    }
}
