/*
 * A StackWidget that keeps a selected index over its items, lays them end to end along its axis,
 * and draws an optional amber text under its children. Keys reach handleKey only through dispatch,
 * and only while the board is enabled and not frozen. handleKey moves the selection one step
 * inside the item count and the min and max limits, and passes other keys to the superclass. As
 * the root, paint clears its clip to black before drawing the tree.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class Board extends StackWidget {
    public Game world;
    public AppCore core;
    public Board owner;
    public ClippedNode root;
    public ClippedNode source;
    public ClippedNode viewport;
    public Widget focusOwner;
    public Group group;
    public Overlay overlay;
    public Map map;
    public Evaluator evaluator;
    public NodeList registry;
    public Vector tickers = new Vector();
    public Vector widgets = new Vector();
    public Vector layers = new Vector();
    public Icon nextArrow;
    public Icon prevArrow;
    public Button leftArrow;
    public Button rightArrow;
    public int itemCount;
    public int selected;
    public int selectedIndex;
    public int offset;
    public Menu menu;
    public int minValue;
    /**
     * Starts at the largest int, so until it is set only itemCount limits the selection from
     * above.
     */
    public int maxValue = Integer.MAX_VALUE;
    public int flags;
    public int phase;
    public int pendingAction;
    public int inputMode;
    public int theme;
    public long time;
    public long[] timestamps;
    public short[] values;
    public short textOffset;
    public TextBuffer text;
    public short clipLeft;
    public short clipTop;
    public short clipRight;
    public short clipBottom;
    public boolean centered;
    public boolean frozen;
    public boolean redraw;
    public boolean scaled;
    public ClippedNode node;

    public void draw(RenderState state) {
        if (this.text != null && state.graphics != null) {
            state.graphics.setColor(0xffcc00);
            // The text sits at state.capacity + x + textOffset across and state.rectWidth + y
            // down, and is drawn before the children, which paint over it.
            state.graphics.drawString(new String(toChars(this.text)), state.capacity + this.x + this.textOffset, state.rectWidth + this.y, Graphics.TOP | Graphics.LEFT);
        }
        super.draw(state);
    }

    /**
     * Narrows each TextBuffer entry to a char, for the first length() entries only.
     */
    private static char[] toChars(TextBuffer text) {
        char[] out = new char[text.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (char) text.chars[i];
        }
        return out;
    }

    // the root clears the clip it repaints, then draws its tree
    public void paint(RenderState state) {
        if (state.graphics != null) {
            state.graphics.setClip(state.cursorX, state.cursorY, state.gap, state.maxH);
            state.graphics.setColor(0);
            state.graphics.fillRect(state.cursorX, state.cursorY, state.gap, state.maxH);
        }
        this.draw(state);
        // The redraw flag is cleared only after the full paint has run.
        this.redraw = false;
    }

    public boolean dispatch(Drawable source, int type, int arg) {
        // A disabled or frozen board consumes no keys and returns false.
        return this.isEnabled() && !this.frozen && this.handleKey(source, type, arg);
    }

    // arrows move the selection along the board's axis (game-action codes -1 up, -2 down, -3 left, -4 right)
    public boolean handleKey(Drawable origin, int code, int flags) {
        // On a vertical board, -1 gives step -1 and -2 gives step 1, while -3 and -4 give 0 and go
        // to the superclass; a horizontal board uses -3 and -4 instead.
        int step = code == (this.vertical ? -1 : -3) ? -1 : code == (this.vertical ? -2 : -4) ? 1 : 0;
        if (step == 0 || this.itemCount == 0) {
            return super.handleKey(origin, code, flags);
        }
        int next = this.selectedIndex + step;
        // Moving past either end is refused without passing the key on: with 5 items at index 4, a
        // step of 1 gives 5 and returns false.
        if (next < 0 || next >= this.itemCount || next < this.minValue || next > this.maxValue) {
            return false;
        }
        // selected and selectedIndex are kept equal.
        this.selected = this.selectedIndex = next;
        this.invalidate();
        return true;
    }

    public void cancelPending() {
        this.pendingAction = 0;
        this.busy = false;
        this.phase = 0;
    }

    /**
     * Places items end to end from 0 using each item's height or width: heights 10 and 20 on a
     * vertical board give y 0 and 10.
     */
    public void relayout() {
        int pos = 0;
        for (int i = 0; i < this.itemCount; i++) {
            Widget item = this.items[i];
            if (this.vertical) {
                item.moveTo((short) 0, (short) pos);
                pos += item.height;
            } else {
                item.moveTo((short) pos, (short) 0);
                pos += item.width;
            }
        }
        this.invalidate();
    }

    public void reset() {
        super.reset();
        // Reset also drops any pending action and clears busy and phase before the selection and
        // scroll return to the start.
        this.cancelPending();
        this.selected = this.selectedIndex = 0;
        this.offset = 0;
        this.scrollOffset = 0;
        this.invalidate();
    }
}
