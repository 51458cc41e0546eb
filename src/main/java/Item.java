/**
 * An item's category, resource, amount and settled flag.
 */
public final class Item {
    public byte category;
    public Resource resource;
    public int amount;
    public boolean settled;
}
