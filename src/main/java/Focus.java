/**
 * Tracks a grid column and row and whether they changed. moveTo sets moved only when either
 * coordinate differs, and reset forces it to true. update returns the flag and clears it, so each
 * change is reported once.
 */
public final class Focus {
    public short column;
    public short row;
    public int command;
    public MapObject target;
    public StateView view;
    public boolean moved;

    public int getColumn() {
        return this.column;
    }

    public int getRow() {
        return this.row;
    }

    public void moveTo(int column, int row) {
        this.moved = this.column != column || this.row != row;
        this.column = (short) column;
        this.row = (short) row;
    }

    public void reset() {
        this.target = null;
        this.command = 0;
        this.moved = true;
    }

    public boolean update(int delta) {
        boolean moved = this.moved;
        this.moved = false;
        return moved;
    }
}
