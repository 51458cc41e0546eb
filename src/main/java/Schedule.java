import java.util.Vector;

/**
 * Task vector with a position, a running flag, a status and a clock.
 */
public final class Schedule {
    public Vector tasks = new Vector();
    public int position;
    public boolean running;
    public int status;
    public Clock clock;
}
