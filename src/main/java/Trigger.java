/**
 * A block carrying a meter, a gauge and an initial integer.
 */
public final class Trigger extends Block {
    public Meter counter;
    public Gauge gauge;
    public int initial;
}
