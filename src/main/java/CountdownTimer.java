public final class CountdownTimer extends Event {
    public int count;

    /** Fires the event if the count is already zero. */
    public final void reset(int deltaTime) {
        // Fires at once when the count is already zero and does nothing otherwise; deltaTime is
        // not used.
        if (count == 0) Engine.fireEvent(this);
    }

    /** Decrement timer; fires event when it reaches zero. */
    public final void tick() {
        // Counts down only while positive, so the event fires once per start; starting at zero or
        // below never fires here.
        if (count > 0) {
            count--;
            this.remaining = count;
            if (count == 0) {
                Engine.fireEvent(this);
            }
        }
    }
    public int remaining;

    public final void start(int count) {
        this.count = count;
        this.remaining = count;
    }
}
