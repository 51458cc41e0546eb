/**
 * Gathers one player's data: colors, view, link, rank and status, inventory, progress, and stats
 * with sixteen stat values. It also holds a log vector, a map controller, difficulty bytes, a
 * calendar, a budget, the player and a Campaign constructed with 20.
 */
public final class PlayerInfo {
    public IntList colors;
    public View view;
    public Link link;
    public int rank;
    public int status;
    public Inventory inventory = new Inventory();
    public LevelProgress progress;
    public Stats stats = new Stats();
    public int[] statValues = new int[16];
    public java.util.Vector log = new java.util.Vector();
    public MapController controller = new MapController();
    public Bytes difficulty = new Bytes();
    public Clock calendar;
    public Budget budget;
    public Player player;
    public Campaign campaign = new Campaign(20);
}
