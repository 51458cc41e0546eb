/**
 * Holds a text buffer and a clipped node, which setNode assigns directly.
 */
public final class Renderable {
    public TextBuffer text;
    public ClippedNode node;

    public void setNode(ClippedNode node) {
        this.node = node;
    }
}
