/**
 * Linked media sink wrapping an MMAPI player, with a mime type, a state, a retry count and a name.
 */
public final class Sink {
    public Sink next;
    public Sink target;
    public javax.microedition.media.Player player;
    public String mimeType;
    public int state;
    public boolean pending;
    public int retries;
    public String name;
}
