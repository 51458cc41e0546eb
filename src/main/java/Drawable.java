/**
 * A widget that can be chained through next and that reads or writes its position, size or
 * visibility through a render layer's int buffer, with handleCommand passing straight to
 * applyState. attachTo, attach and add all only set the parent. setHidden invalidates only when
 * the value actually changes.
 */
public class Drawable extends Widget {
    public Drawable next;
    public boolean busy;

    public void draw(RenderState state) {
        this.dirty = false;
    }

    public void setHidden(boolean hidden) {
        if (this.hidden != hidden) {
            this.hidden = hidden;
            this.invalidate();
        }
    }

    public void attachTo(ClippedNode parent) {
        this.setParent(parent);
    }

    public void attach(ClippedNode parent) {
        this.setParent(parent);
    }

    public void handleCommand(int cmd, boolean isClip, RenderLayer layer) {
        this.applyState(cmd, isClip, layer);
    }

    // variant 0: position, 1: size, 2: visibility; decoded reads layer.buffer, otherwise writes buffer[4..]
    public void applyState(int variant, boolean decoded, RenderLayer src) {
        int[] buf = src.buffer;
        // A nonzero layer mode makes the read values offsets onto buf[4] and buf[5]; for example,
        // buf[0] 10 with buf[4] 30 moves x to 40. The write branches fill those same two slots.
        boolean rel = src.mode != 0;
        switch (variant) {
            case 0:
                if (decoded) {
                    this.moveTo((short) (buf[0] + (rel ? buf[4] : 0)), (short) (buf[1] + (rel ? buf[5] : 0)));
                } else {
                    buf[4] = this.x;
                    buf[5] = this.y;
                }
                return;
            case 1:
                if (decoded) {
                    this.width = (short) (buf[0] + (rel ? buf[4] : 0));
                    this.height = (short) (buf[1] + (rel ? buf[5] : 0));
                    this.layout();
                } else {
                    buf[4] = this.width;
                    buf[5] = this.height;
                }
                return;
            case 2:
                if (decoded) {
                    // Reading 0 hides and any other value shows. The write branch stores 1 for
                    // visible and 0 for hidden, so a written value read back restores the same
                    // state.
                    this.setHidden(buf[0] == 0);
                } else {
                    buf[4] = this.hidden ? 0 : 1;
                }
                return;
            default:
                return;
        }
    }

    public Palette palette;

    public void add(ClippedNode parent) {
        this.setParent(parent);
    }
}
