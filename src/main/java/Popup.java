/**
 * Popup container owned by a state view. The three-argument constructor stores type and variant,
 * and for type 1 only it takes the loadout from the core player's inventory. The two-argument
 * constructor builds a type-2 popup with variant 0 and stores a choice. setNode removes any
 * previous child node before it adds the new one, so passing null just removes the old node.
 */
public final class Popup extends Container {
    public StateView owner;
    public int type;
    public byte variant;
    public int choice = -1;
    public Loadout loadout;
    public Selector selector = new Selector();
    public Widget[] buttons = new Widget[4];
    public Backdrop background;

    public Popup(StateView owner, int type, byte variant) {
        this.owner = owner;
        this.type = type;
        this.variant = variant;
        if (type == 1) {
            this.loadout = Core.getPlayer().inventory.loadout;
        }
    }

    public Popup(StateView owner, int choice) {
        this(owner, 2, (byte) 0);
        this.choice = choice;
    }
    public boolean visible;
    public ClippedNode node;

    public void setNode(ClippedNode node) {
        if (this.node != null) {
            this.removeChild(this.node);
        }
        this.node = node;
        if (node != null) {
            this.addChild(node);
        }
    }
    public int amount;
}
