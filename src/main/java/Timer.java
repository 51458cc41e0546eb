/**
 * Holds a frame, a running flag, an owner command, a sprite, a start time and elapsed.
 */
public final class Timer {
    public int frame;
    public boolean running;
    public Command owner;
    public Sprite sprite;
    public long startTime;
    public int elapsed;
}
