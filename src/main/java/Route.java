/**
 * Holds one Mode created with its default constructor.
 */
public final class Route {
    public Mode flags = new Mode();
}
