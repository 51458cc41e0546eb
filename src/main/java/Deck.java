/**
 * Growable store with int, byte and offset arrays of one capacity and a growth step. The
 * no-argument form also makes its own four-slot pile, whose pile is null. clear resets count and
 * clears the pile, leaving array contents in place.
 */
public final class Deck {
    public int[] data;
    public int count;
    public int growBy;
    public byte[] cards;
    public int[] offsets;
    public Object[] items = new Object[4];
    public Deck pile;

    public Deck() {
        this(4, 4);
        this.pile = new Deck(4, 4);
    }

    public Deck(int capacity, int growBy) {
        this.data = new int[capacity];
        this.cards = new byte[capacity];
        this.offsets = new int[capacity];
        this.growBy = growBy;
    }

    public final void clear() {
        this.count = 0;
        if (this.pile != null) {
            this.pile.clear();
        }
    }
}
