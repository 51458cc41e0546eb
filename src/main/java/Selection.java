/**
 * Selection state: kind, result, step, layer, a 64-slot coordinate array, four targets, row and
 * bounds, a range, a cursor, a view, and a slot starting at -1.
 */
public final class Selection {
    public int kind;
    public byte result;
    public int step;
    public byte state;
    public boolean valid;
    public Layer layer;
    public int count;
    public int[] coords = new int[64];
    public int[] targets = new int[4];
    public int row;
    public int maxY;
    public int minY;
    public Range range = new Range();
    public Cursor cursor = new Cursor();
    public int minX;
    public int maxX;
    public int slot = -1;
    public StateView view;
}
