/**
 * An index paired with a cell.
 */
public final class Selector {
    public int index;
    public Cell cell;
}
