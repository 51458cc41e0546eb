/**
 * Eight icon tile maps, a status slot, four bounds values and a visibility flag.
 */
public final class LayoutHolder {
    public TileMap[] icons = new TileMap[8];
    public Cell3 statusSlot = new Cell3();
    public int[] bounds = new int[4];
    public boolean visible = true;
    public StateView screen;
}
