/**
 * Builds 7056 cells for an 84 by 84 area starting at (84, 42). x runs in the outer loop, so a
 * cell's index is (x - 84) * 84 + (y - 42); for example, index 85 holds x 85 and y 43. Each cell
 * starts with no occupant and cost 0, and generation starts at 1.
 */
public final class Grid {
    
    public Cell[] cells;
    public Cursor cursor;
    public int extra;
    public int generation;
    public int originX;
    public int originY;
    public int width;
    public int height;
    public int cellSize = 1;
    public ResourceFile file;
    public GridLayout layout;
    public Layer layer;
    public DelegatingView target;

    public Grid() {
        Cell[] cellArray = new Cell[7056];
        for (int i = 0; i < 7056; ++i) {
            cellArray[i] = new Cell();
        }
        this.cells = cellArray;
        this.generation = 1;
        this.originX = 84;
        this.originY = 42;
        this.width = 84;
        this.height = 84;
        int index = 0;
        int startX = this.originX;
        int endX = this.originX + this.width;
        int startY = this.originY;
        int endY = this.originY + this.height;
        for (int x = startX; x < endX; ++x) {
            for (int y = startY; y < endY; ++y) {
                this.cells[index].occupant = null;
                this.cells[index].x = x;
                this.cells[index].y = y;
                this.cells[index].cost = 0;
                ++index;
            }
        }
    }
}
