/**
 * Clipped node with a texture and its own parent field.
 */
public final class ScrollBar extends ClippedNode {
    public Texture texture;
    public ClippedNode parent;
}
