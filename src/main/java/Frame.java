/**
 * A clipped node that links a section, its background resources and an image.
 */
public final class Frame extends ClippedNode {
    public Section section;
    public Resources background;
    public ImageInfo image;
}
