/**
 * Holds a running flag, a pending Entity and a text field. start sets running and clears pending;
 * release clears all three.
 */
public final class Handler {
    public boolean locked;
    public int mode;
    public Entity pending;
    public int nextState;
    public TextField input;
    public boolean running;

    public final void setInput(TextField input) {
        this.input = input;
    }

    public final void start() {
        this.running = true;
        this.pending = null;
    }

    public final void release() {
        this.running = false;
        this.pending = null;
        this.input = null;
    }
}
