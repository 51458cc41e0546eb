public class DelegatingView extends ClippedNode {
    public Controller delegate;

    public boolean dispatchKey(Drawable origin, int code, int flags) {
        return this.delegate.handleKey(origin, code, flags);
    }

    public void dispatchEvent(int type, int arg) {
        this.delegate.handleEvent(type, arg);
    }

}
