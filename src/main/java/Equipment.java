/**
 * Pairs an Item with four byte slots allocated with the object.
 */
public final class Equipment {
    public Item item;
    public byte[] slots = new byte[4];
}
