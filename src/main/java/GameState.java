/**
 * Gathers the state of a running game: player, script, stats, clock, board layout, tasks and view
 * references. The constructor creates the player, script and stats, and installs a fresh clock
 * through setClock. The pairs clock and timer, and core and city, are aliases that setClock and
 * setCity keep pointing at the same object, so change them only through those setters.
 */
public final class GameState {
    public Player player;
    public Script script;
    public Clock clock;
    public boolean milestone;
    public Stats stats;
    // a panel's state (GameHelper.layoutPanel): its column board, a row board a column, and each slot's state
    public Board columns;
    public Board[] rows;
    public byte[][] cells = new byte[8][8];
    public ObjectQueue items;
    public Line menu;
    public RuleSet rules;
    public int seed;
    public int taskCount;
    /**
     * MapView.draw passes taskCount with this array as the number of tasks to draw.
     */
    public BaseTask[] tasks = new BaseTask[32];

    public TaskEntry[] availableItems;
    public AppCore core;
    public AppCore city;
    public CountdownTimer countdown = new CountdownTimer();
    public TaskHandler item;
    public StateView mainView;
    public Pane options;
    public Pane scroll;
    public Sequence sequence;
    public Settings settings;
    public Target target;
    public Selection selection;
    public Clock timer;
    public int level;

    public void setClock(Clock clock) {
        this.clock = clock;
        this.timer = clock;
    }

    public GameState() {
        this.player = new Player();
        this.script = new Script();
        this.stats = new Stats();
        this.setClock(new Clock());
    }

    public void setCity(AppCore city) {
        this.core = city;
        this.city = city;
    }

    public byte cellState(int column, int row) {
        // Indexed column first, then row, each from 0 to 7; anything outside throws
        // ArrayIndexOutOfBoundsException.
        return this.cells[column][row];
    }
}
