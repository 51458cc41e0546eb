/**
 * Holds a game, a planner, a route, current and previous coordinates, and a valid flag.
 */
public final class PathState {
    public Game game;
    public Navigator planner;
    public Route route;
    public int x;
    public int y;
    public int prevX;
    public int prevY;
    public boolean valid;
}
