/**
 * Linked sound entry with clip and channel, a gain starting at 256, looping and active flags, and
 * a sink.
 */
public final class Sound {
    public int state;
    public boolean looping;
    public Channel clip;
    public Channel channel;
    public int gain = 256;
    public Sound next;
    public boolean active;
    public Sink sink;
}
