/**
 * Holds one game's world and UI objects, all created with it, plus an entries list, a phase and a
 * completion flag. reset, setComplete and refresh always set dirty; pop sets it only when it
 * removes entries.
 */
public final class Game {
    public Effect queue = new Effect();
    public ObjectQueue players = new ObjectQueue(8, 8);
    public Bar budgetBar = new Bar();
    public Cell cell = new Cell();
    public City city = new City();
    public Clock clock = new Clock();
    public Cursor cursor = new Cursor();
    public Effect effect = new Effect();
    public Effect effects = new Effect();
    public Grid grid = new Grid();
    /**
     * hud is the same object as effects, not a separate Effect. This works only because effects is
     * declared above it, since field initialisers run in order.
     */
    public Effect hud = this.effects;
    public MenuData menuState = new MenuData();
    public Panel panel = new Panel();
    public Player player = new Player();
    public Region region = new Region();
    public Schedule schedule = new Schedule();
    public Icon selectionIcon = new Icon();
    public app session = new app();
    public Settings settings = new Settings();
    public Toggle ui = new Toggle();
    public Progress progress = new Progress();
    public short[] tiles = new short[252 * 252];
    public Ordering order = new Ordering();
    public boolean dirty;
    public byte phase;
    public Selected entries = new Selected(64);
    public int[] cells = new int[64];
    public boolean complete;

    public void reset() {
        // Only size is zeroed, so the old values stay in the array.
        this.entries.size = 0;
        this.phase = 0;
        this.complete = false;
        this.dirty = true;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
        this.dirty = true;
    }

    public void pop() {
        // Removes entries four at a time. With fewer than four, size and dirty stay as they are:
        // size 6 becomes 2, but size 3 stays 3.
        if (this.entries.size >= 4) {
            this.entries.size -= 4;
            this.dirty = true;
        }
    }

    public void refresh(boolean clear) {
        if (clear) {
            this.entries.size = 0;
        }
        this.dirty = true;
    }
}
