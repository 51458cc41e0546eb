/**
 * A level indicator tied to a player, a meter and a bar, with three icon slots.
 */
public final class Gauge {
    public int level;
    public Player player;
    public Meter meter;
    public ResourceFile file;
    public Icon[] icons = new Icon[3];
    public Bar bar;
    public int offset;
    public int span;
}
