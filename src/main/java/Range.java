/**
 * Range record that also keeps a lazily allocated 252 by 252 grid of marks. fillArea and clearArea
 * set or clear a rectangle of cells in that grid, and count tracks how many cells are set.
 */
public final class Range {
    public byte type;
    public byte status;
    public Block block;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int column;
    public int row;
    public boolean active;
    public byte kind = -1;
    public int start;
    public int end = -1;
    public byte[] marks;
    public int count;
    public int low;
    public int high;

    public void fillArea(int x, int y, int w, int h) {
        markArea(x, y, w, h, (byte) 1);
    }

    public void clearArea(int x, int y, int w, int h) {
        markArea(x, y, w, h, (byte) 0);
    }

    private void markArea(int x, int y, int w, int h, byte v) {
        if (this.marks == null) {
            this.marks = new byte[252 * 252];
        }
        // The rectangle extends down and left from (x, y): with x 5 and w 3 it covers columns 5, 4
        // and 3. Cells outside 0..251 are skipped. count changes only when a cell actually
        // changes, so refilling a cell that is already set does not count it twice.
        for (int j = y; j > y - h; j--) {
            for (int i = x; i > x - w; i--) {
                if (i >= 0 && j >= 0 && i < 252 && j < 252 && this.marks[i + j * 252] != v) {
                    this.marks[i + j * 252] = v;
                    this.count += v == 1 ? 1 : -1;
                }
            }
        }
    }
}
