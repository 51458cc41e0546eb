/**
 * Holds an amount, the amount spent, and a clock.
 */
public final class Funds {
    public int amount;
    public int spent;
    public Clock clock;
}
