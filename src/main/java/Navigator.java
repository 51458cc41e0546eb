/**
 * Builds a path of grid steps that starts from an origin waypoint. extend appends a step only if
 * it is adjacent to the last step, or to the origin when the path is empty. It can also reject
 * diagonal moves and revisits, and it doubles both step arrays when they are full. rebuild sets a
 * new origin and empties the path.
 */
public final class Navigator {
    public Waypoint origin;
    public Section root = new Section();
    public short[] stepX = new short[64];
    public short[] stepY = new short[64];
    public int count;

    public Navigator(Waypoint origin) {
        this.origin = origin;
    }

    public boolean extend(int x, int y, boolean diagonal, boolean unique) {
        // With no steps, the reference point is the origin. With no origin as well, it is the new
        // point itself, so that first step always passes the adjacency test.
        int lastX = this.count > 0 ? this.stepX[this.count - 1] : (this.origin != null ? this.origin.x : x);
        int lastY = this.count > 0 ? this.stepY[this.count - 1] : (this.origin != null ? this.origin.y : y);
        int dx = Math.abs(x - lastX);
        int dy = Math.abs(y - lastY);
        // Example: from last step (5,5), the point (6,6) passes only when diagonal is true,
        // because dx+dy is 2; the point (7,5) always fails.
        if (dx > 1 || dy > 1 || (!diagonal && dx + dy > 1)) {
            return false;
        }
        if (unique) {
            for (int i = 0; i < this.count; i++) {
                if (this.stepX[i] == x && this.stepY[i] == y) {
                    return false;
                }
            }
        }
        if (this.count == this.stepX.length) {
            short[] gx = new short[this.count * 2];
            short[] gy = new short[this.count * 2];
            System.arraycopy(this.stepX, 0, gx, 0, this.count);
            System.arraycopy(this.stepY, 0, gy, 0, this.count);
            this.stepX = gx;
            this.stepY = gy;
        }
        // Coordinates are narrowed to short, so values outside the short range wrap.
        this.stepX[this.count] = (short) x;
        this.stepY[this.count] = (short) y;
        this.count++;
        return true;
    }

    public void rebuild(Route route, Waypoint origin) {
        this.origin = origin;
        this.count = 0;
    }
}
