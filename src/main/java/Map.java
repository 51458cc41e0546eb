public class Map extends MapView {
    public Game game;
    public Target entrance;
    public LinkChain regions = new LinkChain();
    public AgentList[] lists = new AgentList[2];
    public AgentList allPlayers = new AgentList();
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
