/**
 * Holds eight series of twelve monthly values and an 84 x 84 grid of tile kinds, and answers
 * value, single-tile and area-maximum queries.
 */
public final class Terrain {
    public int maxValue;
    public int total;
    public int[][] values = new int[8][12];
    public byte[] kinds = new byte[84 * 84];
    public boolean dirty;
    public int rainfall;

    public final int getValue(int type, int month, boolean change) {
        int v = this.values[type][month];
        // With change set, the result is the difference from the previous month; month 0 has no
        // previous month and returns the raw value.
        return change && month > 0 ? v - this.values[type][month - 1] : v;
    }

    public final int kindAt(int x, int y) {
        x -= 84;
        y -= 42;
        // Inputs are shifted by 84 and 42 before lookup, and any cell outside the grid reads as
        // kind 5.
        return x < 0 || y < 0 || x >= 84 || y >= 84 ? 5 : this.kinds[x * 84 + y];
    }

    public final int areaType(int x0, int y0, int x1, int y1) {
        int type = 0;
        // The rectangle is inclusive on both ends and the result is the largest kind found; an
        // empty rectangle (x0 > x1) returns 0.
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                int kind = this.kindAt(x, y);
                if (kind > type) {
                    type = kind;
                }
            }
        }
        return type;
    }
}
