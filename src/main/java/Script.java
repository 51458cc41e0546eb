/**
 * Script step that links to current and path scripts and moves a target from start to end
 * coordinates, with deltas, over a duration that defaults to 1.
 */
public final class Script {
    public Script current;
    public Script path;
    public byte type;
    public boolean skip;
    public MapObject target;
    public int track;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int deltaX;
    public int deltaY;
    public int duration = 1;
}
