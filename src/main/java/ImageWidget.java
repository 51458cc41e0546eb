/**
 * A clipped node with an orientation value.
 */
public final class ImageWidget extends ClippedNode {
    public int orientation;
}
