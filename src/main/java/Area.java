/**
 * Rectangle by left, top, right and bottom, with a blocked flag that Block.apply reads and clears,
 * an origin, sectors and stacks.
 */
public final class Area {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public boolean blocked;
    public Waypoint origin = new Waypoint();
    public Sector[] sectors = new Sector[2];
    public Stack[] stacks = new Stack[2];
    public byte kind;
}
