/**
 * The column and row counts of a grid, set by the constructor.
 */
public final class GridLayout {
    public int columns;
    public int rows;

    public GridLayout(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }
}
