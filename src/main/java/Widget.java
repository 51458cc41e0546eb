/**
 * Base for on-screen controls: a position with derived bounds, a parent link and state flags.
 * moveTo and layout keep x, posX and left equal, and set right and bottom to x plus width and y
 * plus height. Each change calls invalidate, so drawable widgets are queued for repaint.
 */
public abstract class Widget extends Controller {
    public int index;
    public ObjectQueue buffer;
    {
        this.index = -1;
        this.buffer = new ObjectQueue(2, 1);
    }

    public int id;
    public short x;
    public short y;
    public short width;
    public short height;
    public short posX;
    public short posY;
    public short top;
    public short left;
    public short right;
    public short bottom;
    public short anchor;
    public ClippedNode parent;
    public Widget nextSibling;
    public boolean hidden;
    public boolean enabled = true;
    public boolean active;
    public boolean pressed;
    public boolean dirty;

    public void setParent(ClippedNode parent) {
        // The widget is invalidated before leaving its old parent and again after joining the new
        // one, so both the old and the new spot are marked.
        if (this.parent != null) {
            this.invalidate();
            this.parent.removeChild(this);
        }
        this.parent = parent;
        if (parent != null) {
            parent.addChild(this);
        }
        this.invalidate();
    }

    public void moveTo(short x, short y) {
        this.x = this.posX = this.left = x;
        this.y = this.posY = this.top = y;
        this.right = (short) (x + this.width);
        this.bottom = (short) (y + this.height);
        this.invalidate();
    }

    public boolean isVisible() {
        // Visible only if neither this widget nor any ancestor is hidden; a widget with no parent
        // is visible when it is not hidden.
        return !this.hidden && (this.parent == null || this.parent.isVisible());
    }

    public boolean isEnabled() {
        return this.enabled && !this.hidden;
    }

    public void invalidate() {
        this.dirty = true;
        // Only Drawable widgets reach the repaint list, and only once Engine.canvas exists; others
        // just set dirty.
        if (this instanceof Drawable && Engine.canvas != null) {
            GameHelper.markDirty((Drawable) this);
        }
    }

    public void layout() {
        this.right = (short) (this.x + this.width);
        this.bottom = (short) (this.y + this.height);
        this.posX = this.left = this.x;
        this.posY = this.top = this.y;
        this.invalidate();
    }

    public void refresh() {
        this.layout();
    }

    public void update(int value) {
        // Any nonzero value activates the widget.
        this.active = value != 0;
        this.invalidate();
    }
}
