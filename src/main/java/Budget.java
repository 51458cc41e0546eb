/**
 * Groups a ledger, funds, stats, meter and round sequence made with it, plus selection, layout and
 * lock integers.
 */
public final class Budget {
    public Ledger ledger = new Ledger();
    public int selected;
    public int layout;
    public Funds funds = new Funds();
    public int lockState;
    public Stats stats = new Stats();
    public Meter meter = new Meter();
    public Sequence round = new Sequence();
}
