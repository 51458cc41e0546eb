/**
 * Plain linked record holding forward and back links, an effect, an enabled flag, flag bits and a
 * drawable handle.
 */
public final class Node {
    public Node linked;
    public Node backLink;
    public Effect effect;
    public boolean enabled;
    public int flags;
    public Drawable handle;
}
