/**
 * Central session object linking the world, game state, level progress, core, UI pieces and
 * records. The constructor creates the pending action, world view and game state, and installs a
 * new level progress. setCity stores the city as both core and player, copies its region and
 * passes the city on to the game state. setProgress keeps levelProgress and level pointing at the
 * same object.
 */
public final class Session {
    public boolean needsRedraw;
    public PendingAction pending;
    public boolean replay;
    public int selectedLevel;
    public int lastLevel;
    public WorldView world;
    public GameState state;
    public LevelProgress levelProgress;
    public LevelProgress level;
    public AppCore core;
    public AppCore player;
    public PlayerAction action;
    public Camera camera;
    public Canvas2 canvas;
    public Chat chat;
    public Clock clock;
    public Dialog dialog;
    public Effect effect = new Effect();
    public RetryGate gate = new RetryGate();
    public Settings options;
    public Settings settings;
    public Waypoint origin;
    public Overlay overlay;
    public Popup popup;
    public Mission quest;
    public Tutorial tutorial = new Tutorial();
    public Region region;
    public int saveSource;
    public Scenario scenario;
    public Board scoreBoard;
    public Stream status;
    public Timer timer;
    public ItemList records = new ItemList();

    public Session() {
        this.pending = new PendingAction();
        this.world = new WorldView();
        this.state = new GameState();
        // This has to run after state is built; afterwards the session and the state refer to the
        // same clock object.
        this.clock = this.state.clock;
        this.setProgress(new LevelProgress());
    }

    public void setCity(AppCore city) {
        this.core = city;
        this.player = city;
        this.region = city.region;
        if (this.state != null) {
            this.state.setCity(city);
        }
    }

    public void setProgress(LevelProgress progress) {
        this.levelProgress = progress;
        this.level = progress;
    }
}
