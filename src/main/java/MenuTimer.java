/**
 * Plain holder for a resource file, a container, a one-slot animation array, a start time and a
 * running flag.
 */
public final class MenuTimer {
    public ResourceFile file;
    public Container list;
    public Animation[] animations = new Animation[1];
    public long startTime;
    public boolean running;
}
