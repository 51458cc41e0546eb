/**
 * A clipped node whose constructor records its type in kind and chooses a layer setup from it.
 * Types 0, 1 and 2 initialise the layer with slotIdx, type 4 uses layer 14, and any other type
 * uses layer 16. Types 1 and 2 also create the objects they need, and fields that no case sets
 * stay null, apart from the three-entry labels and icons arrays.
 */
public final class ViewModel extends ClippedNode {
    public int count;
    public short state;
    public short kind; // selects the layer setup in the constructor
    public Cell3[] buffers;
    public Cell3[] lists;
    public Animation aux;
    public Animation third;
    public Animation first;
    public Animation second;
    public Deck cell;
    public Bar[] rects;
    public Bar slot1;
    public Bar bounds;
    public Cell3 main;
    public Listener inventory;
    public Listener fourth;
    public Board game;
    public ClippedNode parent;
    public TextBuffer extra;
    public ClippedNode owner;
    public short type;
    public int row;
    public short customHeight;
    public IntList table;
    public ClippedNode header;
    public ClippedNode body;
    public ClippedNode content;
    public Board board;
    public Animation frame;
    public Animation label;
    public Listener listener;
    public Bar bar;
    public Badge badge;
    public TextLabel valueLabel;
    public TextLabel title;
    public TextLabel[] labels = new TextLabel[3];
    public Icon[] icons = new Icon[3];
    public Icon highlight;
    public Marker marker;
    public TextView textView;
    public TextFont font;

    public ViewModel(int slotIdx, int type) {
        this.kind = (short) type;
        // Type 3 has no case of its own and so falls to the default branch.
        switch (type) {
            case 0:
                Engine.initLayer(slotIdx, this);
                break;
            case 1:
                Engine.initLayer(slotIdx, this);
                this.third = new Animation();
                break;
            case 2:
                Engine.initLayer(slotIdx, this);
                this.main = new Cell3();
                this.third = new Animation();
                this.aux = new Animation();
                this.first = new Animation();
                this.buffers = new Cell3[3];
                this.lists = new Cell3[3];
                this.rects = new Bar[3];
                // buffers and lists get a Cell3 in each of their three entries, while rects is
                // created with three null entries.
                for (int i = 0; i < 3; i++) {
                    this.buffers[i] = new Cell3();
                    this.lists[i] = new Cell3();
                }
                this.title = new TextLabel();
                this.valueLabel = new TextLabel();
                this.badge = new Badge();
                break;
            // Type 4 ignores slotIdx and always uses layer 14.
            case 4:
                Engine.initLayer(14, this);
                break;
            default:
                Engine.initLayer(16, this);
                break;
        }
    }
}
