/**
 * The size and image of a picture, with width and height stored as shorts.
 */
public final class ImageInfo {
    public short width;
    public short height;
    public javax.microedition.lcdui.Image image;
}
