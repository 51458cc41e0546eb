/**
 * Chain node describing a map region: position, span, ownership, blocking flag, and attached
 * areas, routes and steps. The (x, y) constructor sets owner to 0, while the default constructor
 * keeps -1. isPlayer tests whether the instance is a Player2, and isOwned additionally requires a
 * non-negative owner. The remaining methods return fields directly.
 */
public class Region extends ChainNode {
    public int x;
    public int y;
    public short from;
    public short to = -1;
    public int start;
    public int length;
    public int extent = 1;
    public int margin;
    public int mode;
    public int current;
    public byte owner = -1;
    public boolean blocking = true;
    public GridArea area;
    public CloudLayer cloud;
    public Line line;
    public Range range;
    public Stock stock;
    public Route route;
    public int stepCount;
    public Pair[] steps = new Pair[4];
    public Region entry;
    public Waypoint gate;
    public StateView view;
    public Atlas atlas;

    public Region() {
    }

    public Region(int x, int y) {
        this.x = x;
        this.y = y;
        this.owner = 0;
    }

    public final boolean isPlayer() {
        return this instanceof Player2;
    }

    public final boolean isOwned() {
        return this.owner >= 0 && this.isPlayer();
    }

    public final boolean isBlocking() {
        return this.blocking;
    }

    public final int size() {
        return this.extent;
    }

    public final int padding() {
        return this.margin;
    }
}
