/**
 * A node that records the last command, changed flag and layer given to refreshLayer. When a label
 * is set, it passes them on to the label's handleCommand. tick adds each delta to time.
 */
public class Link {
    public ClippedNode parent;
    public byte theme;
    public Cell cell;
    public Effect badge;
    public ClippedNode label;
    public TextLabel caption;
    public TileGrid ground;
    public ObjectSet objects;
    public int command;
    public boolean changed;
    public RenderLayer source;
    public int time;

    public void refreshLayer(int command, boolean changed, RenderLayer layer) {
        this.command = command;
        this.changed = changed;
        this.source = layer;
        if (this.label != null) {
            this.label.handleCommand(command, changed, layer);
        }
    }

    public void tick(int t, int delta) {
        this.time += delta;
    }

    public void setParent(ClippedNode parent) {
        this.parent = parent;
    }
}
