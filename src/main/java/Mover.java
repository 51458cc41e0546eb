/**
 * Pairs a state view with an x and y position that are set after construction.
 */
public final class Mover {
    public StateView view;
    public int x;
    public int y;

    public Mover(StateView view) {
        this.view = view;
    }
}
