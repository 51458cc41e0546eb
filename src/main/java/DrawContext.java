/**
 * Per-view drawing record built from a task handler and a kind. It holds a viewport, chunks, an
 * owner, body and root nodes, a scroll bar, overlays, a popup, a panel, a layout and a layer, plus
 * x and y offset tables and a size. It starts dirty and not ready, with side and threat at -1. Its
 * fixed arrays give three slots, two labels, two buttons and three icons, all null at first.
 */
public final class DrawContext {
    public TaskHandler handler;
    public int kind;
    public boolean ready;
    public boolean dirty = true;
    public boolean closed;
    public boolean hidden;
    public Viewport target;
    public Chunk source;
    public Chunk resources;
    public Player2 owner;
    public ClippedNode body;
    public ClippedNode root;
    public ScrollBar scroller;
    public Icon header;
    public Overlay background;
    public Overlay overlay;
    public Popup popup;
    public Panel panel;
    public InfoLayout layout;
    public RenderLayer layer;
    public short[] offsetsX;
    public short[] offsetsY;
    public byte side = -1;
    public byte threat = -1;
    public int height;
    public int width;
    public Slot[] slots = new Slot[3];
    public TextLabel[] labels = new TextLabel[2];
    public Button[] buttons = new Button[2];
    public Icon[] icons = new Icon[3];

    public DrawContext(TaskHandler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }
}
