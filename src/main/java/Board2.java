/**
 * Sets up a board with 200 two-short rows and two 200-bit arrays when it is built, and keeps the
 * parent; refresh hands the whole board to GameHelper.refreshBoard.
 */
public final class Board2 extends Event {

    public short[][] grid;
    public int depth;
    public Parent parent;
    public BitArray[] cells;
    public TileMap first;
    public TileMap second;

    public Board2(Parent parent) {
        short[][] board = new short[200][];
        for (int i = 0; i < 200; i++) {
            board[i] = new short[2];
        }
        this.grid = board;
        this.cells = new BitArray[2];
        this.parent = parent;
        for (int i = 0; i < 2; i++) {
            this.cells[i] = new BitArray(200);
        }
    }

    public final void refresh() {
        GameHelper.refreshBoard(this);
    }
}
