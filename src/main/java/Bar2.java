/*
 * Clipped node with content, three Animation buttons, a listener and an image, plus cursor, start
 * and flags.
 */
import javax.microedition.lcdui.Image;

public final class Bar2 extends ClippedNode {
    public ClippedNode content;
    public Animation[] buttons = new Animation[3];
    public Listener listener;
    public Image image;
    public int cursor;
    public int start;
    public boolean enabled;
    public boolean flashing;
}
