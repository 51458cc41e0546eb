/**
 * Eight gauge slots with eight matching values and a toolbar.
 */
public final class Dashboard {
    public Gauge[] gauges = new Gauge[8];
    public int[] values = new int[8];
    public Bar toolbar;
}
