/**
 * Container adding an image panel and an integer level.
 */
public final class Badge extends Container {
    public ImagePanel image;
    public int level;
}
