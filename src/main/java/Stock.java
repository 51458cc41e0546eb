/**
 * A kind plus three item parts.
 */
public final class Stock {
    public int kind;
    public Item[] parts = new Item[3];
}
