/**
 * Holds a settings IntList, an input grid, a player profile and a turn clock.
 */
public final class app {
    public IntList settings = new IntList(16, 16);
    public Grid input;
    public PlayerInfo profile;
    public Clock turnClock = new Clock();
}
