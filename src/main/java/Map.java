public class Map extends MapView {
    public Game game;
    public Target entrance;
    public LinkChain regions = new LinkChain();
    // the buildings that take power (0) and water (1): the queues computeBudget hands a supply building's output to
    public TaskBoard board = new TaskBoard(2);
    public ObjectQueue[] lists = this.board.queues;
    public ObjectQueue allPlayers = new ObjectQueue(4, 4);
    public Grid grid;
    public TileLayer owner;
    public Deck[] decks;
    public java.util.Vector zones = new java.util.Vector();
    public EntryList objects;
    public int difficulty;
    public IconTable icons;
    public Area[] areas = new Area[0];
    public Sector sectors;
}
