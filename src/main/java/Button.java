/**
 * Drawable with style, height, indicator, node and listener; setNode swaps the node, then calls
 * invalidate.
 */
public final class Button extends Drawable {
    public int style;
    public int customHeight;
    public Drawable indicator;
    public ClippedNode node;
    public Controller listener;

    public final void setNode(ClippedNode node) {
        this.node = node;
        this.invalidate();
    }
}
