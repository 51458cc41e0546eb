/**
 * Holds references for a panel view: clip nodes, cells, animations, a scroller, a preview and
 * twelve text slots created up front. It has no behavior of its own.
 */
public final class Panel2 extends DelegatingView {

    public Cell3 cell;
    public ClippedNode clipA;
    public ClippedNode clipB;
    public Group group;
    public Chunk chunk;
    public Cell3 cellB;
    public TextBuffer[] slots;
    public ClippedNode clipC;
    public Animation anim;
    public Drawable drawable;
    public Animation animB;
    public ScrollView scroller;
    public TextView preview;

    public Panel2() {
        this.slots = new TextBuffer[12];
    }
}
