/**
 * Panel that attach places in a column at row (index - 3) & 3.
 */
public final class StatEntry extends Panel {
    public int row;

    public void attach(Panel column, int index) {
        // Index 3 maps to row 0, index 4 to row 1 and index 2 to row 3, and the y position is that
        // row times the entry's own height.
        this.row = (index - 3) & 3;
        this.setParent(column);
        this.moveTo((short) 0, (short) (this.row * this.height));
    }
}
