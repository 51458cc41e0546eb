/**
 * Container holding one clipped content node plus drawing bounds. setNode swaps the content: it
 * detaches the previous node only when a different node replaces it, then parents the new node to
 * this overlay. close clears the content, marks it cleared and hides the overlay. draw skips all
 * drawing while visible is false.
 */
public final class Overlay extends Container {
    public Bar indicator;
    public ClippedNode content;
    public boolean cleared;
    public int count;

    public void setNode(ClippedNode node) {
        if (this.content != null && this.content != node) {
            this.content.setParent(null);
        }
        this.content = node;
        if (node != null) {
            node.setParent(this);
        }
    }
    public Frame frame = new Frame();
    public RenderLayer layer;
    public int startX;
    public int startY;
    public int endX;
    public int endY;

    public void close() {
        this.setNode(null);
        this.cleared = true;
        this.setHidden(true);
    }
    public boolean visible = true;

    public void draw(RenderState state) {
        if (this.visible) {
            super.draw(state);
        }
    }
}
