/**
 * Holds an lcdui image, a frames array that starts empty, and metrics.
 */
public final class TileMap {
    public javax.microedition.lcdui.Image image;
    public short[] frames = new short[0];
    public short[] metrics;
}
