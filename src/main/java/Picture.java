import javax.microedition.lcdui.Image;

/**
 * Wraps an MIDP Image together with a frame number.
 */
public final class Picture {
    public Image image;
    public int frame;

    public Picture(Image image) {
        this.image = image;
    }
}
