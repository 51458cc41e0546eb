/**
 * A 252×252 int cell grid with matching width and height, a selection pair starting at -1, and an
 * object chain.
 */
public final class WorldMap {
    public int[] cells = new int[252 * 252];
    public int width = 252;
    public int height = 252;
    public ResourceFile file;
    public Panel panel;
    public int[] selection = {-1, -1};
    public LinkChain objects = new LinkChain();
}
