/**
 * Tracks a value against an optional limit. set stores value and elapsed and recomputes active,
 * setValue keeps the current elapsed, and reset zeroes both and reactivates.
 */
public final class Meter {
    public boolean active;
    public int speed;
    public int limit = -1;
    public int value;
    public int elapsed;

    public void set(int value, int elapsed) {
        this.value = value;
        this.elapsed = elapsed;
        // With the default limit of -1 this is always true; with limit 10, value 9 stays active
        // and value 10 does not.
        this.active = this.limit < 0 || value < this.limit;
    }

    public void setValue(int value) {
        this.set(value, this.elapsed);
    }

    public void reset() {
        this.value = 0;
        this.elapsed = 0;
        this.active = true;
    }
}
