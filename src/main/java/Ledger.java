/**
 * Eight totals with a selection and a counter cache.
 */
public final class Ledger {
    public ChannelData selection;
    public Cache counter;
    public int[] totals = new int[8];
}
