public final class Icon extends ClippedNode {
    public Canvas2 canvas;
    public TileMap tiles;
    public ClippedNode node;
    public Picture image;
    public int frame;
    public short offset;
    public byte kind;
    public boolean active = true;
    public boolean pressed;
    public boolean selected;
    public boolean selectable = true;
    public Trigger[] triggers;

    public void clearSelection() {
        this.selected = false;
        this.pressed = false;
    }

    public void setNode(ClippedNode node) {
        this.node = node;
        this.invalidate();
    }
}
