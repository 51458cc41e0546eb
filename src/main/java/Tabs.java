/**
 * Holds three button nodes, their background and icon cells, an asset chunk and a selected index.
 */
public final class Tabs {
    public ClippedNode[] buttons = new ClippedNode[3];
    public Cell3[] backgrounds = new Cell3[3];
    public Cell3[] icons = new Cell3[3];
    public Chunk assets;
    public int selected;
}
