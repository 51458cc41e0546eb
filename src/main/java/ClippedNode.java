/**
 * A drawable container that keeps its children in a singly linked list from childFirst to
 * childLast through next, and paints them shifted by its position less its offset. When clipped is
 * set, the children are cut to where the node's own box meets the current clip. load reads
 * offsets, flags and children in sequence, attaching each child, and addChild and removeChild keep
 * both list ends in step. setHidden passes the flag down the list before applying it to itself and
 * dispatching event -122.
 */
public class ClippedNode extends Drawable {

    public byte linkFlag = -1;
    public boolean clipped;
    public short offsetX;
    public short offsetY;
    public Drawable childFirst;
    public Drawable childLast;

    @Override
    public void draw(RenderState state) {
        // The shift is position minus offset, so x=50 with offsetX=20 moves children by 30. It is
        // added to state.capacity and state.rectWidth for the paint and taken off afterwards, so
        // the caller gets the state back as it was.
        short dx = (short) (this.x - this.offsetX);
        short dy = (short) (this.y - this.offsetY);
        state.capacity += dx;
        state.rectWidth += dy;
        if (this.clipped) {
            short clipX = CityEngine.getClipLeft(state);
            short clipY = GameHelper.getClipTop(state);
            short clipW = state.gap;
            short clipH = state.maxH;
            // Intersects the box (offsetX, offsetY, width, height) with the clip by taking the
            // larger left and top edges and the smaller right and bottom edges. For example,
            // offsetX=10 and width=100 against a clip from 0 to 50 give left 10, right 50 and a
            // width of 40.
            int left = this.offsetX > clipX ? this.offsetX : clipX;
            int top = this.offsetY > clipY ? this.offsetY : clipY;
            int right = clipX + clipW < this.offsetX + this.width ? clipX + clipW : this.offsetX + this.width;
            int bottom = clipY + clipH < this.offsetY + this.height ? clipY + clipH : this.offsetY + this.height;
            short intW = (short) (right - left);
            short intH = (short) (bottom - top);
            // An empty or inverted intersection skips painting the children entirely.
            if (intW > 0 && intH > 0) {
                GameHelper.drawAt((short) left, (short) top, intW, intH, state);
                CityEngine.paintItems(state, this);
                // Puts the previous clip back, so siblings painted after this node are not cut to
                // its box.
                GameHelper.drawAt(clipX, clipY, clipW, clipH, state);
            }
        } else {
            CityEngine.paintItems(state, this);
        }
        // The shift is undone even when nothing was painted, which keeps the state balanced.
        state.capacity -= dx;
        state.rectWidth -= dy;
    }

    public final void setHidden(boolean hidden) {
        // propagate to children first, then self
        Drawable child = this.childFirst;
        while (child != null) {
            child.setHidden(hidden);
            child = child.next;
        }
        super.setHidden(hidden);
        CityEngine.dispatchEvent(this, -122, hidden ? 1 : 0, this);
    }

    @Override
    public void handleCommand(int cmd, boolean isClip, RenderLayer layer) {
        // Command 14 is handled in both modes. Every other command goes to the superclass.
        if (isClip) {
            switch (cmd) {
                case 14:
                    short[] rect = GameHelper.buildPalette(layer);
                    short rectX = rect[0];
                    short rectY = rect[1];
                    short rectW = rect[2];
                    short rectH = rect[3];
                    // The position is taken before setBounds, so moveObject receives the distance
                    // to the new rectangle origin; x 5 with rectX 12 moves by 7.
                    short ox = this.x;
                    short oy = this.y;
                    GameHelper.setBounds(rectX, rectY, rectW, rectH, this);
                    CityEngine.moveObject((short) (rectX - ox), (short) (rectY - oy), this);
                    return;
                default:
                    break;
            }
        } else {
            switch (cmd) {
                case 14:
                    // Outside clip mode, command 14 sets the layer's clip to this node's own
                    // rectangle.
                    CityEngine.setClipRect(x, y, width, height, layer);
                    return;
                default:
                    break;
            }
        }
        super.handleCommand(cmd, isClip, layer);
    }

    public void load(Buffer buf) {
        CityEngine.readEntry(buf, this);
        // After the base entry come the two offsets, a clip byte (nonzero means clipped), the link
        // flag, then a child count and that many children. The reads must keep this order to match
        // the data.
        this.offsetX = CityEngine.readVarShort(buf);
        this.offsetY = CityEngine.readVarShort(buf);
        this.clipped = GameHelper.readByte(buf.source) != 0;
        this.linkFlag = GameHelper.readByte(buf.source);
        short count = CityEngine.readVarShort(buf);
        for (int i = 0; i < count; i++) {
            // Each child is read with tag 67, cast to Drawable and linked to this node through
            // attachTo.
            Drawable child = (Drawable) CityEngine.readValue((byte) 67, true, buf);
            child.attachTo(this);
        }
    }

    public void addChild(Widget child) {
        if (child instanceof Drawable) {
            Drawable d = (Drawable) child;
            // Clearing next first stops a reused node from bringing an old tail into this list.
            // Widgets that are not Drawable are ignored.
            d.next = null;
            if (this.childLast == null) {
                this.childFirst = d;
            } else {
                this.childLast.next = d;
            }
            this.childLast = d;
        }
    }

    public void removeChild(Widget child) {
        Drawable prev = null;
        // Walks with a trailing prev. On a match it unlinks the node, moves childLast back if the
        // tail was removed, and clears the removed node's next. A child that is not in the list
        // leaves the list unchanged.
        for (Drawable d = this.childFirst; d != null; prev = d, d = d.next) {
            if (d == child) {
                if (prev == null) {
                    this.childFirst = d.next;
                } else {
                    prev.next = d.next;
                }
                if (this.childLast == d) {
                    this.childLast = prev;
                }
                d.next = null;
                return;
            }
        }
    }

    public Group group;
    public boolean selected;

    public void setChild(Drawable child) {
        // Children whose parent is this node are detached with setParent(null), and any others are
        // unlinked directly. The loop ends only if every pass takes childFirst out of the list.
        while (this.childFirst != null) {
            Drawable c = this.childFirst;
            if (c.parent == this) {
                c.setParent(null);
            } else {
                this.removeChild(c);
            }
        }
        // A null argument only empties the node.
        if (child != null) {
            child.setParent(this);
        }
    }
}
