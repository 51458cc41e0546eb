/*
 * Wraps a single lcdui Image reference and has no behavior.
 */
import javax.microedition.lcdui.Image;

public final class Texture {
    public Image image;
}
