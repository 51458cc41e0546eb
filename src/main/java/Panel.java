public class Panel extends Container {
    public Chunk chunk;
    public ClippedNode frame;
    public ClippedNode detailView;
    public Board mainBoard;
    public Board[] boards;
    public Board[] rows;
    public Board columns;
    public int previousColumn;
    public int[] previousRows;
    public Canvas2[] canvases;
    public Canvas2[] canvasesAlt;
    public TileMap[] tileMaps;
    public TileMap[] tileMapsAlt;
    public Controller controller;
    public boolean clipChildren;
    public byte kind;
    public RenderLayer activeLayer;
    public TileMap activeTiles;
    public TileMap focusTiles;
    public TileMap normalTiles;
    public Pane dialog;
    public Stream status;
    public Scenario scene;
    public View view;
    public Surface coverage;
    public boolean ready;

    public Panel() {
        this(null, 0, 0);
    }

    public Panel(Object owner, int rowCount, int columnCount) {
        this.outer = owner;
        this.rows = this.boards = new Board[rowCount];
        this.previousRows = new int[rowCount];
        this.canvases = new Canvas2[columnCount];
        this.canvasesAlt = new Canvas2[columnCount];
        this.tileMaps = new TileMap[columnCount];
        this.tileMapsAlt = new TileMap[columnCount];
    }

    public void attach(Chunk chunk) {
        this.chunk = chunk;
    }

    public boolean isReady() {
        return this.chunk != null && GameHelper.isAvailable(this.chunk);
    }

    public void init() {
        this.load();
        this.ready = true;
    }

    public void load() {
        this.previousColumn = 0;
        for (int i = 0; i < this.previousRows.length; i++) {
            this.previousRows[i] = -1;
        }
    }

    public void unload() {
        this.frame = null;
        this.mainBoard = null;
        this.columns = null;
        for (int i = 0; i < this.boards.length; i++) {
            this.boards[i] = null;
        }
        for (int i = 0; i < this.canvases.length; i++) {
            this.canvases[i] = this.canvasesAlt[i] = null;
            this.tileMaps[i] = this.tileMapsAlt[i] = null;
        }
    }

    public void dispose() {
        if (this.ready) {
            this.unload();
            this.ready = false;
        }
        if (this.chunk != null) {
            GameHelper.releaseChunk(this.chunk);
            this.chunk = null;
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        this.setHidden(!active);
    }

    public int getSlotCount() {
        return this.rows.length;
    }

    public int columnCount() {
        int n = this.columns == null ? 0 : this.columns.itemCount;
        return n < this.rows.length ? n : this.rows.length;
    }

    public void drawHover(Icon icon, boolean selected) {
        icon.selected = selected;
        icon.invalidate();
    }

    public void drawSlot(int row, int slot, Icon card, boolean selected) {
        card.selected = selected;
        card.invalidate();
    }

    public void refreshSlot(int row, int slot) {
        if (this.detailView != null) {
            this.detailView.invalidate();
        }
    }

    public void updateCell(int column, int row, Icon card, boolean selected) {
        this.drawSlot(column, row, card, selected);
    }

    public void updateHeader(Icon title, boolean selected) {
        this.drawHover(title, selected);
    }

    public void commitSelection(int column, int row) {
        this.previousColumn = column;
        this.previousRows[column] = row;
        this.refreshSlot(column, row);
    }

    // the view that shows the focused slot's caption and values
    public ViewModel detail() {
        return (ViewModel) this.detailView;
    }

    // shown over the screen (the new game's setup and map slots): the frame holds the rows of slots, then the detail view, headed by its caption
    public void open(Board root) {
        this.attach(GameHelper.getTileAt(-2144534468));
        this.init();
        this.setActive(true);
        this.frame.setParent(this);
        int last = this.getSlotCount() - 1;
        for (int i = 0; i <= last; i++) {
            this.boards[i].setParent(this.frame);
        }
        ViewModel detail = this.detail();
        detail.setParent(this.frame);
        detail.moveTo((short) 8, (short) (this.boards[last].y + this.boards[last].height + 4));
        detail.width = 160;
        detail.height = 80;
        if (detail.title == null) {
            detail.title = new TextLabel();
        }
        detail.title.setParent(detail);
        detail.title.width = 160;
        detail.title.height = 14;
        if (detail.valueLabel != null) {
            detail.valueLabel.setParent(detail);
            detail.valueLabel.moveTo((short) 0, (short) 16);
            detail.valueLabel.width = 160;
            detail.valueLabel.height = 14;
        }
        this.setParent(root);
        this.focus(0, 0);
    }

    public void close() {
        this.setParent(null);
        this.dispose();
    }

    // the arrows move the focus: up and down over the rows, left and right over the focused row's slots
    public void press(int key) {
        int row = this.previousColumn;
        int slot = this.previousRows[row];
        if (key == 1 || key == 2) {
            row += key == 1 ? -1 : 1;
            slot = 0;
        } else if (key == 3 || key == 4) {
            slot += key == 3 ? -1 : 1;
        }
        if (row >= 0 && row < this.getSlotCount() && slot >= 0 && slot < this.boards[row].childCount) {
            this.focus(row, slot);
        }
    }

    public void focus(int row, int slot) {
        int was = this.previousRows[this.previousColumn];
        if (was >= 0) {
            Icon old = (Icon) this.boards[this.previousColumn].children[was];
            this.updateCell(this.previousColumn, was, old, false);
            old.selected = false;
        }
        Icon icon = (Icon) this.boards[row].children[slot];
        this.updateCell(row, slot, icon, true);
        icon.selected = true;
        this.commitSelection(row, slot);
        this.invalidate();
    }

    public Metrics metrics;
    public Handler handler;

    public void assignHandler(Handler handler) {
        this.handler = handler;
    }

    public void loadEntry(Resources res, int index) {
        Object entry = Core.getResource(index, res);
        if (entry instanceof Widget) {
            ((Widget) entry).setParent(this);
        }
    }
}
