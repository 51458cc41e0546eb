/**
 * A selectable clipped node that draws a highlight and one frame of its picture, then its
 * children. clearSelection resets selected and pressed together. load reads the node, then applies
 * the frame through Ui.setFrame. setNode invalidates so the new node is redrawn.
 */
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

    // a slot is filled while it is selected, under what it shows: its picture's frame (squares left to right), its children
    public void draw(RenderState state) {
        if (state.graphics != null && this.selected) {
            state.graphics.setColor(0x3060c0);
            // state.capacity and state.rectWidth act as the x and y origin that the icon's
            // position is added to.
            state.graphics.fillRect(state.capacity + this.x, state.rectWidth + this.y, this.width, this.height);
        }
        // A frame is drawn only if the whole frame lies within the picture; for example, frame 2
        // at width 16 needs an image at least 48 pixels wide, otherwise nothing is drawn.
        if (state.graphics != null && this.image != null && this.width > 0 && (this.frame + 1) * this.width <= this.image.image.getWidth()) {
            state.graphics.drawRegion(this.image.image, this.frame * this.width, 0, this.width, this.height, 0, state.capacity + this.x, state.rectWidth + this.y, 0);
        }
        super.draw(state);
    }

    public void load(Buffer buf) {
        super.load(buf);
        // Runs after super.load, so the node's loaded fields are already in place.
        Ui.setFrame(this.frame, this);
    }

    public void clearSelection() {
        this.selected = false;
        this.pressed = false;
    }

    public void setNode(ClippedNode node) {
        this.node = node;
        this.invalidate();
    }
}
