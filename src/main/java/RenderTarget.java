import javax.microedition.lcdui.Graphics;

/**
 * Bundles an MIDP Graphics context with x and y drawing offsets.
 */
public final class RenderTarget {
    public int offsetX;
    public int offsetY;
    public Graphics graphics;
}
