/**
 * Keeps its children in two structures at once: a singly linked sibling chain (firstChild,
 * lastChild and each child's nextSibling) and a growable array counted by childCount. addChild and
 * removeChild update both, after the base class call. selection is an index into the array. It is
 * shifted or clamped on removal so it keeps pointing at the same child or at a valid one. onEvent
 * moves it to a child that reports focus, and redraw marks every child dirty before invalidating
 * the container.
 */
public class Container extends ClippedNode {
    public Context context;
    public Widget firstChild;
    public Widget lastChild;
    public Widget[] children;
    public int childCount;
    public int selection;
    public short scrollOffset;
    public short scrollTarget;
    public boolean scrolling;
    public GridLayout layout;

    public Container() {
        this(4);
    }

    public Container(int capacity) {
        // A capacity of zero or less still gets one slot, so the doubling in addChild (childCount
        // * 2) can never produce an empty array.
        this.children = new Widget[capacity > 0 ? capacity : 1];
    }

    public void addChild(Widget child) {
        super.addChild(child);
        // The child becomes the new tail, so any link it kept from an earlier chain is cleared.
        child.nextSibling = null;
        if (this.lastChild == null) {
            this.firstChild = child;
        } else {
            this.lastChild.nextSibling = child;
        }
        this.lastChild = child;
        // The array doubles when full: with capacity 4 and four children it grows to 8 before the
        // fifth child is stored.
        if (this.childCount == this.children.length) {
            Widget[] grown = new Widget[this.childCount * 2];
            System.arraycopy(this.children, 0, grown, 0, this.childCount);
            this.children = grown;
        }
        this.children[this.childCount++] = child;
    }

    public void removeChild(Widget child) {
        super.removeChild(child);
        Widget prev = null;
        // The chain is walked with its predecessor tracked. Removing the head moves firstChild,
        // and removing the tail moves lastChild back to prev, which is null when it was the only
        // child.
        for (Widget w = this.firstChild; w != null; prev = w, w = w.nextSibling) {
            if (w == child) {
                if (prev == null) {
                    this.firstChild = w.nextSibling;
                } else {
                    prev.nextSibling = w.nextSibling;
                }
                if (this.lastChild == w) {
                    this.lastChild = prev;
                }
                w.nextSibling = null;
                break;
            }
        }
        int i = this.indexOf(child);
        if (i >= 0) {
            // Later children shift left to close the gap. If the selection was past the removed
            // index it moves down with its child: selection 3, remove index 1, selection becomes
            // 2. A selection left past the end is clamped: selection 4, count drops to 4,
            // selection becomes 3. An emptied list keeps selection 0.
            System.arraycopy(this.children, i + 1, this.children, i, this.childCount - i - 1);
            this.children[--this.childCount] = null;
            if (i < this.selection) {
                this.selection--;
            } else if (this.selection >= this.childCount && this.selection > 0) {
                this.selection = this.childCount - 1;
            }
        }
    }

    /**
     * Matches by identity and returns -1 when the widget is not in the array.
     */
    public int indexOf(Widget child) {
        for (int i = 0; i < this.childCount; i++) {
            if (this.children[i] == child) {
                return i;
            }
        }
        return -1;
    }

    // -127 focus, -128 activate: a focused child becomes the selection
    public boolean onEvent(Widget source, int event, int value) {
        // Only a focus event (-127 with value 1) from a direct child is consumed; anything else
        // returns false so the caller can handle it. Redraw runs only when the selection actually
        // changes.
        int i = this.indexOf(source);
        if (i < 0 || event != -127 || value != 1) {
            return false;
        }
        if (this.selection != i) {
            this.selection = i;
            this.redraw();
        }
        return true;
    }

    public void redraw() {
        for (int i = 0; i < this.childCount; i++) {
            this.children[i].dirty = true;
        }
        this.invalidate();
    }

    public void setLayout(GridLayout layout) {
        this.layout = layout;
        this.redraw();
    }
}
