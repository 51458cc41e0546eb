/**
 * Scroll offset for a view container. scrollTo stores the offset and moves the view to its
 * negation, so scrolling to (10, 20) places the view at (-10, -20), cast to short.
 */
public final class ScrollView {
    public ClockListener content;
    public ControlBar controls;
    public ViewModel source;
    public Container view;
    public int offsetX;
    public int offsetY;

    public void scrollTo(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
        if (this.view != null) {
            this.view.moveTo((short) -x, (short) -y);
        }
    }
}
