import java.util.Vector;

/**
 * Display element holding a type, level, state, several widgets, an animation, a list and bounds.
 * All three constructors end up in the (type, level) constructor. The single-argument form uses
 * level 0, and the bounded form also sets x, y, width and height after that call.
 */
public final class QueueElement {
    public int type;
    public byte level;
    public int state;
    public Chunk chunk;
    public Sprite badge;
    public Widget frame;
    public Widget background;
    public Widget icon;
    public Widget leftIcon;
    public Widget rightIcon;
    public Widget overlay;
    public Widget label;
    public Animation animation;
    public Vector list;
    public Selection selection;

    public int x;
    public int y;
    public int width;
    public int height;

    public QueueElement(int x, int y, int width, int height, int type) {
        this(type, (byte) 0);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public QueueElement(int type) {
        this(type, (byte) 0);
    }

    public QueueElement(int type, byte level) {
        this.type = type;
        this.level = level;
    }
}
