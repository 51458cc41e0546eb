import java.util.Vector;

/**
 * A movable group of items in a Vector, with a counter, frame, timing and pause state. moveTo and
 * restart both set dirty. restart also unpauses and clears the cleared flag, but leaves items and
 * startTime untouched.
 */
public final class Group {
    public Vector items = new Vector();
    public int count;
    public boolean cleared;
    public long startTime;
    public boolean paused;
    public boolean dirty;
    public int x;
    public int y;
    public int frame;

    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
        this.dirty = true;
    }

    public void restart(int frame, int count) {
        this.frame = frame;
        this.count = count;
        this.paused = false;
        this.cleared = false;
        this.dirty = true;
    }
}
