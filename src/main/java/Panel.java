/**
 * Shows a selection grid on the screen: a vertical board of column headers, one horizontal board
 * of slots per column inside a frame, and a detail view beside them. open attaches a chunk, resets
 * the remembered rows, puts the boards and the detail view under the frame, sizes the detail view
 * to the root and hands the panel to layoutPanel. commitSelection then shows only the chosen
 * column's row and records which row was picked in it. close detaches the panel and disposes it,
 * which clears the board, canvas and tile-map references and releases the chunk. The state's rows,
 * rows and boards are one shared array.
 */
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
        this.state = new GameState();
        // One array of length rowCount backs state.rows, rows and boards, so unload's clearing of
        // boards also empties the state's rows; commitSelection indexes this array by column.
        this.state.rows = this.rows = this.boards = new Board[rowCount];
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
        // A panel is ready only once a chunk is attached and GameHelper reports it available;
        // init's ready flag is separate.
        return this.chunk != null && GameHelper.isAvailable(this.chunk);
    }

    public void init() {
        this.load();
        // ready is set only after load has reset the remembered rows, and dispose reads this flag
        // to decide whether unload must run.
        this.ready = true;
    }

    public void load() {
        this.previousColumn = 0;
        for (int i = 0; i < this.previousRows.length; i++) {
            // -1 marks a column that has no remembered row yet.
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
        // unload runs only if init ran, but the chunk is released on its own, so a panel that was
        // attached and never initialised still frees it.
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
        // The count is clamped to the number of row boards: 6 header items over 4 row boards gives
        // 4, and a null column board gives 0.
        int count = this.columns == null ? 0 : this.columns.itemCount;
        return count < this.rows.length ? count : this.rows.length;
    }

    public void drawHover(Icon icon, boolean selected) {
        // The default drawing only invalidates the icon; updateHeader and updateCell set the
        // selected flag before calling these.
        icon.invalidate();
    }

    public void drawSlot(int row, int slot, Icon card, boolean selected) {
        card.invalidate();
    }

    public void refreshSlot(int row, int slot) {
        if (this.detailView != null) {
            this.detailView.invalidate();
        }
    }

    // layoutPanel's hooks: a slot and a column's header drawn as (not) selected; the selected column's row shows its slots
    public void updateCell(int column, int row, Icon card, boolean selected) {
        card.selected = selected;
        this.drawSlot(column, row, card, selected);
    }

    public void updateHeader(Icon title, boolean selected) {
        title.selected = selected;
        this.drawHover(title, selected);
    }

    public void commitSelection(int column, int row) {
        // Only the first columnCount rows are shown or hidden; column must also be a valid index
        // into previousRows, or the store below throws.
        for (int i = 0; i < this.columnCount(); i++) {
            this.rows[i].setHidden(i != column);
        }
        this.previousColumn = column;
        this.previousRows[column] = row;
        this.refreshSlot(column, row);
    }

    // the view that shows the focused slot's caption and values
    public ViewModel detail() {
        return (ViewModel) this.detailView;
    }

    // shown over the screen (the new game's setup and map slots): the frame holds the rows of slots, the column headers over them,
    // then the detail view (the slot's name, its caption and value), laid out by layoutPanel
    public void open(Board root) {
        this.attach(GameHelper.getTileAt(-2144534468));
        this.init();
        this.setActive(true);
        this.frame.setParent(this);
        // The column board is laid out vertically and also stored in the state's columns.
        this.state.columns = Panel.fill(this.columns, true);
        for (int i = 0; i < this.columnCount(); i++) {
            // Each row board up to columnCount becomes a horizontal board under the frame, with
            // the column board added after them.
            Panel.fill(this.boards[i], false).setParent(this.frame);
        }
        this.columns.setParent(this.frame);
        ViewModel detail = this.detail();
        detail.setParent(this.frame);
        GameHelper.configureViewModel(detail);
        // The detail view stretches to the root's right and bottom edges: a root 240 wide with
        // detail.x at 100 gives a width of 140.
        detail.width = (short) (root.width - detail.x);
        detail.height = (short) (root.height - detail.y);
        if (detail.title == null) {
            detail.title = new TextLabel();
        }
        if (detail.label == null) {
            detail.label = new TextLabel();
        }
        // title and label are created above if missing; valueLabel is not, so a null one is
        // skipped and the remaining lines keep their slots at y 0, 14 and 28.
        Animation[] lines = {detail.title, detail.valueLabel, detail.label};
        for (int i = 0; i < 3; i++) {
            if (lines[i] != null) {
                lines[i].setParent(detail);
                lines[i].moveTo((short) 0, (short) (i * 14));
                lines[i].maxWidth = detail.width;
            }
        }
        // The panel joins the root before layoutPanel runs, so the layout works on a panel that is
        // already on screen.
        this.setParent(root);
        GameHelper.layoutPanel(this);
    }

    // a board's items are the slot icons its tree gave it; the column board runs down, a row across
    static Board fill(Board board, boolean vertical) {
        // The board's items alias its children array rather than copying it, so a later change to
        // the children shows in the items.
        board.items = board.children;
        board.itemCount = board.childCount;
        board.vertical = vertical;
        return board;
    }

    public void close() {
        // The panel leaves its parent before dispose clears its boards and releases the chunk.
        this.setParent(null);
        this.dispose();
    }

    public Metrics metrics;
    public Handler handler;

    public void assignHandler(Handler handler) {
        this.handler = handler;
    }

    public void loadEntry(Resources res, int index) {
        Object entry = Core.getResource(index, res);
        // Only Widget resources are parented to the panel; any other kind is loaded and ignored.
        if (entry instanceof Widget) {
            ((Widget) entry).setParent(this);
        }
    }
}
