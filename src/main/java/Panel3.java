/**
 * State record for a panel tied to a unit, with a phase-based life cycle and a board position.
 * isOpen is true for phases 1 through 4 and isClosing only for phase 4, so a closing panel still
 * counts as open. update moves the unit's board through Engine only when the position actually
 * changes.
 */
public final class Panel3 {
    public short type;
    public int kind;
    public int variant;
    public int phase;
    public int exitMode;
    public int state;
    public int mode;
    public boolean visible;
    public int x;
    public int y;
    public Unit unit;
    public Unit partner;
    public Settings config;
    public Stats view;
    public Toolbox tool;
    public ItemList list;
    public ChannelData channel;
    public Range range = new Range();
    public Panel3 child;
    public Widget anchor;
    public boolean active;
    public Chunk icon;

    public final boolean isOpen() {
        return this.phase >= 1 && this.phase <= 4;
    }

    public final boolean isClosing() {
        return this.phase == 4;
    }

    public final void update(int x, int y) {
        if (this.x != x || this.y != y) {
            this.x = x;
            this.y = y;
            if (this.unit != null) {
                Engine.moveBoard(this.unit.board, x, y);
            }
        }
    }
}
