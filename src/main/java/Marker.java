/**
 * A clipped node at a column and row, with a style and two flags.
 */
public final class Marker extends ClippedNode {
    public short style;
    public int column;
    public int row;
    public boolean flag;
    public boolean busy;
}
