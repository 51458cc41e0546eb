/**
 * Adds a capped rate to a carry. At 100 it advances step, wrapping past limit to 1, sets rate and
 * lastStep from CityEngine.power of step and of step-2 (floored at 0), and updates model.taskA's
 * display. The timer view delegates back to this tracker.
 */
public final class ProgressTracker extends Metrics {

    private int carry;
    public TaskHandler model;
    public DelegatingView timer;
    public boolean enabled;
    public int step;
    public int count;
    public int total;
    public int limit;
    public int score;
    public int lastStep;
    public int bonus;
    public int rate;

    public ProgressTracker() {
        this.timer = new DelegatingView();
        this.timer.delegate = this;
    }

    public final void advance(int dt, int rawRate) {
        // Capped at 500, and at most one step advances per call. Any excess stays in carry, so a
        // rate of 250 from zero leaves 150.
        int rate = (rawRate > 500) ? 500 : rawRate;
        this.carry += rate;
        if (this.carry >= 100) {
            this.carry -= 100;
            this.step++;
            if (this.step > this.limit) {
                this.step = 1;
            }
            this.rate = CityEngine.power(this.step, 2);
            int prev = this.step - 2;
            if (prev < 0) {
                prev = 0;
            }
            this.lastStep = CityEngine.power(prev, 2);
            CityEngine.updateDisplay(this.model.taskA);
        }
    }
}
