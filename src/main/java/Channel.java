/**
 * Ties a Sound to a MIDP media Player; track starts out referring to itself.
 */
public final class Channel {
    public Sound source;
    public javax.microedition.media.Player player;
    public Channel track = this;
}
