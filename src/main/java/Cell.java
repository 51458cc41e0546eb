/**
 * Map cell built on a Region, holding a column and row, a path cost and count, and an occupant.
 * Only the no-argument constructor builds the three link chains and three stacks, and groups is
 * the same array object as lists, so a change made through either name shows in both. reset marks
 * the cell unplaced at -1, -1.
 */
public class Cell extends Region {
    public int column;
    public int row;
    public int cost;
    public int count;
    public int nextId;
    public Object occupant;
    public Game game;
    public Binding binding;
    public CellHandle handle;
    public Map map;
    public TileGrid grid;
    public LinkChain[] lists;
    public LinkChain[] groups;
    public Stack[] stacks;
    public int width;
    public boolean visible;
    public int kind;
    public byte style;
    public short[] samples;

    public Cell() {
        this.area = new GridArea();
        this.handle = new CellHandle();
        this.lists = new LinkChain[3];
        this.stacks = new Stack[3];
        for (int i = 0; i < 3; i++) {
            this.lists[i] = new LinkChain();
            this.stacks[i] = new Stack();
        }
        this.groups = this.lists;
    }

    public Cell(int x, int y) {
        super(x, y);
        this.column = x;
        this.row = y;
    }

    public final int getColumn() {
        return this.column;
    }

    public final int getRow() {
        return this.row;
    }

    public void reset() {
        this.column = -1;
        this.row = -1;
        this.count = 0;
        this.cost = 0;
        this.occupant = null;
    }

    public final boolean move(byte direction) {
        // step packs the column in the high 16 bits and the row in the low 16. A negative
        // direction, or a step outside columns 84-167 and rows 42-125, leaves the cell where it
        // was.
        int next = GameHelper.step(direction, this.column, this.row);
        int column = next >> 16;
        int row = (short) next;
        if (direction < 0 || column < 84 || column > 167 || row < 42 || row > 125) {
            return false;
        }
        this.column = column;
        this.row = row;
        return true;
    }
}
