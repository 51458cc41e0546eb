/**
 * A tile layer 252 cells wide with parts, stacks and a lookup table. settle sets alpha straight to
 * targetAlpha, with no steps in between.
 */
public final class Layer {
    public int alpha;
    public int targetAlpha;
    public Node[] parts = new Node[1];
    public ObjectQueue items;
    public short[] tiles = new short[252 * 252];
    public int width = 252;
    public LayoutHolder holder;
    public Stack[] stacks = new Stack[3];
    public LookupTable table;

    public void settle() {
        this.alpha = this.targetAlpha;
    }
}
