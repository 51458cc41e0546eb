/**
 * The constructor builds the map-view graph. It makes a Map with its own Game, uses that Map as
 * the view, and shares one Grid as both map.grid and objects. One TileLayer is shared by the map
 * owner, the cells' area and the lasso tool, so the selection set on it is seen by all three.
 * rebuild gives each of the first three cell stacks a fresh NodeList as both list and source. It
 * then re-adds every node of the matching cell list, head to tail.
 */
public final class Camera {
    public Map map;
    public Cell cell;
    public Cell cells;
    public Link link;
    public MapController controller;
    public LassoController lasso;
    public Grid objects;
    public MapView view;
    public Stats stats;
    public WorldMap world;
    public Ledger ledger;
    public Panel panel;
    public int motion;
    public Region zone;
    public AgentManager agents = new AgentManager();
    public boolean following;
    public boolean shaking;
    public int velocity;
    public int duration;
    public int intensity;
    public int elapsed;

    public Camera() {
        this.map = new Map();
        this.map.game = new Game();
        this.cell = new Cell();
        this.cells = new Cell();
        this.link = new Link();
        this.controller = new MapController();
        this.lasso = new LassoController();
        this.map.grid = this.objects = new Grid();
        this.view = this.map;
        this.stats = new Stats();
        this.world = new WorldMap();
        this.zone = new Region();
        this.map.owner = this.cells.area.layer = this.lasso.tool.layer = new TileLayer();
        this.map.owner.selection = new Selection();
        this.controller.selection = new ChannelData();
    }

    public void rebuild() {
        for (int i = 0; i < 3; i++) {
            Stack stack = this.cells.stacks[i];
            stack.list = stack.source = new NodeList();
            for (ChainNode node = this.cells.lists[i].head; node != null; node = node.next) {
                stack.add(node);
            }
        }
    }
}
