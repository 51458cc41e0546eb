/**
 * A capacity of 3 and a choice that starts at -1.
 */
public final class Loadout {
    public int capacity = 3;
    public int choice = -1;
}
