public final class AppCore {
    public byte kind;
    public Metrics metrics;
    public boolean cheatEnabled;
    public boolean actionTaken;
    public boolean locked;
    public ControlBar controls;
    public Selection selection;
    public Toolbox build = new Toolbox();
    public Grid2 grid;
    public Grid2 sideGrid = new Grid2(4);
    public Grid2 budgetGrid = new Grid2(4);
    public GridBase mapGrid = new GridBase();
    public boolean tutorial;
    public Region region;
    public Budget game;
    public AppCore backup;
    public AppCore city;
    public Bytes settings;
    public Clock clock;
    public byte orientation;
    public Command command = new Command();
    public MapView map;
    public Camera camera;
    public Attachment attachment;
    public GameState state;
    public LinkPanel link;
    public Player2 player;
    public Slots slots = new Slots();
    public CursorState cursor = new CursorState();
    public Target target;
    public Roster roster;
    public Mode mode;
    public Bytes flags;
    public Object pending;
    public int counter;
    public boolean dirty;

    public AppCore(int kind) {
        this(new Bytes());
        this.kind = (byte) kind;
    }

    public AppCore(Bytes settings) {
        this.settings = settings;
        this.city = this;
        this.controls = new ControlBar();
        this.selection = new Selection();
        this.metrics = new Metrics();
        this.game = new Budget();
        this.clock = new Clock();
        this.camera = new Camera();
        this.attachment = new Attachment();
        this.region = new Region();
        this.flags = new Bytes();
        this.mode = new Mode();
    }
}
