public class ClockListener extends Controller {
    public int period;
    public int ticks;

    public void advance(int delta) {
        this.elapsed += delta;
        while (this.period > 0 && this.elapsed >= this.period) {
            this.elapsed -= this.period;
            this.ticks++;
            this.handleEvent(7, this.ticks);
        }
    }
}
