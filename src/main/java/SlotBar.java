/**
 * Holds an array of slots.
 */
public final class SlotBar {
    public Slot[] slots;
}
