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

    /**
     * kind is narrowed to a byte; isBuildMode reads 1 and 2 as build kinds.
     */
    public AppCore(int kind) {
        this(new Bytes());
        this.kind = (byte) kind;
    }

    public AppCore(Bytes settings) {
        this.settings = settings;
        // A core is its own city until enter() gives it a separate one.
        this.city = this;
        this.controls = new ControlBar();
        this.selection = new Selection();
        this.metrics = new Metrics();
        this.game = new Budget();
        this.clock = new Clock();
        this.camera = new Camera();
        this.attachment = new Attachment();
        this.region = new Region();
        this.region.range = new Range();
        this.region.range.block = new Block();
        this.region.line = new Line();
        this.region.line.target = new Target();
        this.region.cloud = new CloudLayer();
        this.region.cloud.target = new Target();
        this.region.stock = new Stock();
        this.region.route = new Route();
        this.flags = new Bytes();
        this.mode = new Mode();
        this.target = new Target();
    }

    // entering a level: the one place that builds the city model, then the city screen on it
    public static StateView enter(Grid2 grid) {
        Board board = Engine.screen.current;
        // The board's core is created once and kept across levels; only its city is replaced.
        if (board.core == null) {
            board.core = new AppCore(new Bytes());
        }
        AppCore core = board.core;
        core.city = new AppCore(core.settings);
        // The city shares the core's Clock object, so join's reset to day 0 also rewinds the
        // core's clock.
        core.city.clock = core.clock;
        // join must run before open: show() reads city.state and city.map, and join is where both
        // are bound.
        join(board);
        return AppCore.open(grid);
    }

    // the city screen on the board's city (a resumed city comes back through it)
    public static StateView open(Grid2 grid) {
        Board board = Engine.screen.current;
        AppCore core = board.core;
        StateView view = Engine.viewFor(-16, grid);
        // the view it replaces takes its funds label off the HUD
        if (board.state.mainView != null) {
            board.state.mainView.info2.funds.setParent(null);
        }
        board.state.mainView = view;
        show(view, core.city);
        GameHelper.updateCursor(false, true, false, view);
        return view;
    }

    // the city screen shows the board's city: its core, map view, tile cursor and control bar
    public static void show(StateView view, AppCore city) {
        view.mode = view.state;
        view.core = city;
        // A null sidebar marks a view that was never shown, so the whole widget set is built only
        // once per view.
        if (view.sidebar == null) {
            view.sidebar = new Pane(view, 4);
            view.toolbar = new Pane(view, 4);
            view.hotbar = new Pane(view, 4);
            view.frame = new Frame();
            view.layout = new LayoutHolder();
            view.slots = new SlotPanel[20];
            view.layer = new Renderable();
            view.panel = new Panel2();
            view.panel.delegate = view;
            view.overlay = new Overlay();
            view.ambience = new Ambience();
        } else {
            // a reset level: the new city's map view and label take the old ones' place
            view.mapView.setParent(null);
            view.speedBar.label.setParent(null);
        }
        // Each city keeps its own label, created the first time that city is shown.
        if (city.controls.label == null) {
            city.controls.label = new TextLabel();
        }
        // the control bar's label (the speed keys 4-6 set it) is part of the HUD
        city.controls.label.setParent((Panel) Engine.screen.current.context.hudPanel);
        view.info2.funds.setParent((Panel) Engine.screen.current.context.hudPanel);
        view.info2.funds.moveTo((short) 0, (short) 14);
        view.info2.refresh();
        // key 0 pauses the city into its options: the sidebar's list (the menu file's entry 328), closed until then
        view.sidebar.items = (Container) Core.getResource(328, Core.openFile(1245222).resources);
        CityEngine.setOpen(false, false, view.sidebar.items);
        city.state.options = view.sidebar;
        // the day label (Ui.getDayLabel): the date and hour the clock has reached (Ui.onHourPassed), under the funds
        Context context = Engine.screen.current.context;
        // One day label per context, kept across cities; Ui.showDate then writes the new clock's
        // date into it.
        if (context.dayLabel == null) {
            context.dayLabel = new TextLabel((Panel) context.hudPanel, null, new Text(""), (short) 28);
        }
        Ui.showDate(city.clock);
        view.speedBar = city.controls;
        view.mapView = city.camera.view;
        view.gameView.camera = city.camera;
        // The renderer is rebuilt for each city so that its level is this city's map cursor.
        view.mapView.renderer = new TileRenderer(new TileMap());
        view.mapView.renderer.level = city.map.cursor;
        // the cursor's tiles: the tile layer's file (its image, then 8 shorts a tile: source x, y, w, h, offset x, y)
        ResourceFile file = Core.openFile(524304);
        view.mapView.renderer.layer.image = ((Picture) Core.getResource(0, file.resources)).image;
        // With 8 shorts per tile, tile 5's width and height sit at indexes 42 and 43.
        view.mapView.renderer.layer.frames = (short[]) Core.getResource(1, file.resources);
        view.mapView.load(city.camera.map.game);
        // the map view lies first in the screen's overlay (under its HUD), over the whole root
        Board board = Engine.screen.current;
        view.mapView.setParent(view.overlay);
        // Sized to the whole board, not to the view.
        view.mapView.width = board.width;
        view.mapView.height = board.height;
        city.slots.effect.setParent(view.overlay);
    }

    // every name the code reads the city model by (state.core/city, session.core/player, the world's clock,
    // cursor, budget and settings) points at the board's one city
    public static AppCore join(Board board) {
        if (board.context == null) {
            board.context = new Context();
        }
        // The context's session must already exist; only the context and the world are created
        // here when missing.
        Session session = board.context.session;
        GameState state = session.state;
        board.session = session;
        board.state = state;
        if (board.world == null) {
            board.world = new Game();
        }
        Game world = board.world;
        AppCore city = board.core.city;
        // a new city (a level entered, a reset): day 1 on empty land, without the old one's walkers and countdown, on the
        // funds the setup panel names for the level it starts on (ResultPanel.setActive)
        city.clock.day = city.clock.hour = city.clock.elapsed = 0;
        city.game.funds.amount = ResultPanel.startingFunds(0);
        java.util.Arrays.fill(world.tiles, (short) 0);
        // Actors are removed while taskCount still counts them; zeroing the count first would
        // leave the old walkers in Engine.liveActors.
        for (int i = 0; i < state.taskCount; i++) {
            Engine.liveActors.removeElement(state.tasks[i].actor);
        }
        state.taskCount = 0;
        state.countdown.start(0);
        session.setCity(city);
        city.state = state;
        city.metrics = board.core.metrics;
        // A metrics object with no link links to itself, so reads through metrics.link
        // (isEnergyMode) always find an object.
        if (city.metrics.link == null) {
            city.metrics.link = city.metrics;
        }
        state.selection = city.selection;
        state.target = city.target;
        city.selection.range.type = 9;
        state.setClock(city.clock);
        // Session, world, funds and city all share one Clock, so a timer reached through a
        // budget's funds.clock moves the city's clock.
        session.clock = world.clock = city.game.funds.clock = city.clock;
        session.camera = city.camera;
        city.camera.cell.visible = true;
        if (session.scenario == null) {
            session.scenario = new Scenario();
        }
        session.scenario.game = city.camera.map.game = world;
        session.scenario.config = state.player.status;
        city.map = board.map = city.camera.map;
        Cursor cursor = city.map.cursor;
        // the cursor starts at the centre of the city's 84 x 84 land (Terrain.kindAt)
        cursor.x = cursor.posX = 126;
        cursor.y = cursor.posY = 84;
        // One Cursor object is shared by the city, its controls, its selection and the world, so a
        // move through any of them is seen by all.
        city.cursor = city.controls.cursor = city.selection.cursor = world.cursor = cursor;
        world.city.economy = city.game;
        world.player = state.player;
        // the player's target is the city's land: the actors on it move while it stands (Actor.interpolate)
        world.player.target = new Target();
        world.player.target.object = new Tile();
        world.panel.view = new View();
        world.panel.view.hud = board;
        world.panel.coverage = new Surface();
        // 252 * 252 = 63504 bits, one per cell at index y * 252 + x, the layout
        // CityEngine.isCovered reads.
        world.panel.coverage.mask = new BitArray(252 * 252);
        city.camera.cells.map = city.camera.map;
        city.camera.cells.grid = new TileGrid();
        world.city.summary.atlas = world.region.atlas = new Atlas();
        city.command.info = new HintInfo();
        state.clock.running = true;
        PlayerInfo profile = board.context.account;
        board.context.profile = world.session.profile = profile;
        profile.budget = city.game;
        profile.player = state.player;
        profile.calendar = world.session.turnClock = city.clock;
        // The current/next pair is created only once per Clock, so a shared clock keeps its pair
        // across resets.
        if (city.clock.current == null) {
            city.clock.current = new Clock();
            city.clock.next = new Clock();
        }
        // A settings object already on the state wins over the session's.
        if (state.settings == null) {
            state.settings = session.settings;
        }
        world.settings = city.command.settings = state.settings;
        board.core.settings.options = board.context.vibration;
        state.item = new TaskHandler(0);
        state.availableItems = TaskEntry.codes();
        // the build menu's decks 4-10 (its options 1-7) hold the build types listed in the menu's file
        Resources menu = Core.openFile(1245222).resources;
        // Resource ids 321 to 327 feed decks 4 to 10. Each deck is sized to its list, and each
        // short is narrowed to a byte card, so only -128..127 survive unchanged.
        for (int d = 4; d < 11; d++) {
            short[] types = (short[]) Core.getResource(317 + d, menu);
            Deck deck = city.attachment.decks[d] = new Deck(types.length, 4);
            for (int i = 0; i < types.length; i++) {
                deck.cards[deck.count++] = (byte) types[i];
            }
        }
        // When a main view is already up it is rebound to this city; without one, nothing is shown
        // here.
        if (state.mainView != null) {
            show(state.mainView, city);
        }
        return city;
    }
}
