/**
 * Holds a single unit reference.
 */
public final class Order {
    public Unit unit;
}
