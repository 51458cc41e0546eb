/**
 * A block holding a map object, its column and row, and a state.
 */
public final class Target extends Block {
    public MapObject object;
    public short column;
    public short row;
    public int state;
}
