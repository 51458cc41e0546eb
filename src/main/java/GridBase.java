/**
 * A Grid2 whose selection starts at -1 and direction at 1, with a dirty flag.
 */
public final class GridBase extends Grid2 {
    public int selected = -1;
    public int direction = 1;
    public int offset;
    public boolean dirty;
}
