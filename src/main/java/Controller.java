/**
 * Clock listener that forwards to its outer object. handleKey and handleEvent pass the call on
 * only when outer is another Controller, so a chain hands keys and ticks outward. A key returns
 * false at the first controller whose outer is not a Controller, and the outer != this check stops
 * a controller forwarding to itself. reset unbinds the source and zeroes elapsed time and track.
 */
public class Controller extends ClockListener {
    public MusicPanel panel;
    public GameState state;
    public int track;
    public Object outer;
    public Object bound;

    public Controller() {
    }

    public Controller(Object outer) {
        this.outer = outer;
    }

    public void bind(Object source) {
        this.bound = source;
    }

    public boolean handleKey(Drawable origin, int code, int flags) {
        return this.outer instanceof Controller && this.outer != this && ((Controller) this.outer).handleKey(origin, code, flags);
    }

    public void handleEvent(int type, int arg) {
        if (this.outer instanceof Controller && this.outer != this) {
            ((Controller) this.outer).handleEvent(type, arg);
        }
    }

    // time advances only while the controlled object is active
    public void update(boolean active, int delta) {
        if (active) {
            this.elapsed += delta;
        }
    }

    public void reset() {
        this.bound = null;
        this.elapsed = 0;
        this.track = 0;
    }
}
