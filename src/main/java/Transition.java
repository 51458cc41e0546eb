/**
 * Holds a target chunk, elapsed and duration counters and a running flag.
 */
public final class Transition {
    public Chunk target;
    public int elapsed;
    public int duration;
    public boolean running;
}
