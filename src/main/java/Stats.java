/**
 * Adjustment, maximum, used and bonus values, state fields, a user clock, a level and an origin
 * waypoint.
 */
public final class Stats {
    public int adjustment;
    public int maximum;
    public int used;
    public int bonus;
    public int nextState;
    public Clock userStatus = new Clock();
    public int level;
    public int stateMode;
    public Waypoint origin = new Waypoint();
}
