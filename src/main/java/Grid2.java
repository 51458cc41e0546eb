/**
 * A node holding a cell, a focus and child slots. The slot-count constructor makes the node its
 * own parent and gives each slot a fresh Grid2 whose parent is this node, so a root can be told
 * apart by parent == this.
 */
public class Grid2 {
    public Grid2 parent;
    public Grid2 target;
    public Grid2[] slots;
    public Focus focus = new Focus();
    public StateView overlay;
    public Cell2 cell;
    public Effect effect;
    public Region region;
    public boolean enabled = true;
    public boolean active;
    public boolean sound;
    public boolean frozen;
    public boolean locked;
    public int mode;
    public int stage;
    public String source;
    public Stream stream;
    public int version;
    public int count;
    public int[] offsets;

    public Grid2() {
        this.cell = new Cell2();
    }

    public Grid2(int slotCount) {
        this();
        this.parent = this;
        this.slots = new Grid2[slotCount];
        for (int i = 0; i < slotCount; i++) {
            this.slots[i] = new Grid2();
            this.slots[i].parent = this;
        }
    }
    public java.util.Vector views = new java.util.Vector();
}
