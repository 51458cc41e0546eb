/**
 * Sixteen item bytes with matching counts, plus a selection, a loadout and a visibility flag.
 */
public final class Inventory {
    public byte[] items = new byte[16];
    public int[] counts = new int[16];
    public int selection;
    public Loadout loadout = new Loadout();
    public Container content;
    public boolean visible;
}
