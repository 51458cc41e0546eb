/**
 * A clipped node that forwards keys and events to its delegate, which must be set before any input
 * arrives. update attaches it to a board only when its parent differs and then shows it, while
 * close hides and detaches it.
 */
public class DelegatingView extends ClippedNode {
    public Controller delegate;

    public boolean dispatchKey(Drawable origin, int code, int flags) {
        return this.delegate.handleKey(origin, code, flags);
    }

    public void dispatchEvent(int type, int arg) {
        this.delegate.handleEvent(type, arg);
    }

    public void setRenderTarget(RenderTarget target) {
        // A null target detaches the view; any target invalidates it.
        if (target == null && this.parent != null) {
            this.setParent(null);
        }
        this.invalidate();
    }

    public void update(Board board) {
        if (this.parent != board) {
            this.setParent(board);
        }
        this.setHidden(false);
    }

    public void close() {
        this.setHidden(true);
        this.setParent(null);
    }
}
