/**
 * Container with a frame, an icon, labels, and four-slot arrays of slots, frames and icons.
 * setChild removes the current child before adding the new one, so this method keeps at most one
 * child attached; passing null only removes the current one.
 */
public final class SlotPanel extends Container {
    public Widget frame;
    public Icon icon = new Icon();
    public TextLabel label;
    public TextLabel title;
    public TextLabel subtitle;
    public TextLabel value;
    public Group group;
    public ClippedNode child;
    public Slot[] slots = new Slot[4];
    public Slot slot;
    public Drawable[] frames = new Drawable[4];
    public Drawable[] icons = new Drawable[4];
    public Marker marker;
    public boolean busy;

    public boolean isBusy() {
        return this.busy;
    }

    public void setChild(ClippedNode node) {
        if (this.child != null) {
            this.removeChild(this.child);
        }
        this.child = node;
        if (node != null) {
            this.addChild(node);
        }
    }
}
