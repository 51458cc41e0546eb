/**
 * A short x and y with a direction byte and target position; the no-argument constructor leaves
 * them zero or null.
 */
public final class Waypoint {
    public short x;
    public short y;
    public byte direction;
    public Target position;

    public Waypoint() {
    }

    public Waypoint(short x, short y, byte direction) {
        this.x = x;
        this.y = y;
        this.direction = direction;
    }
}
