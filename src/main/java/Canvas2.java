/*
 * Holder for a single MIDP Image, unset until assigned.
 */
import javax.microedition.lcdui.Image;

public final class Canvas2 {
    public Image image;
}
