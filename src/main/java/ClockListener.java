// the base of what the city's clock advances (Ui.attachState): widgets and controllers get their ticks here
public class ClockListener {
    public int period;
    public int ticks;
    public int elapsed;

    public void advance(int delta) {
        this.elapsed += delta;
        while (this.period > 0 && this.elapsed >= this.period) {
            this.elapsed -= this.period;
            this.ticks++;
            this.handleEvent(7, this.ticks);
        }
    }

    // a tick reaches the listener (Controller passes it on to what it controls)
    public void handleEvent(int type, int arg) {
    }
}
