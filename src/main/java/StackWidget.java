/**
 * Panel with eight widget slots and a count, a column count starting at 1, a vertical flag
 * starting true, a clip, hint images and a scroll step.
 */
public class StackWidget extends Panel {
    public Session session;
    public Container clip;
    public ImageWidget selectionHint;
    public ImageWidget upScroller;
    public Widget[] items = new Widget[8];
    public int count;
    public int columns = 1;
    public short scrollStep;
    public int type;
    public boolean vertical = true;
}
