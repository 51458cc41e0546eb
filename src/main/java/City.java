/**
 * City state: a pending object, a counter, thirty-two flags and a dirty marker, plus a selection,
 * region and terrain made with it.
 */
public final class City {
    public Object pending;
    public int counter;
    public boolean[] flags = new boolean[32];
    public boolean dirty;
    public Selection limits = new Selection();
    public Region summary = new Region();
    public Panel3 cursor;
    public Budget economy;
    public Terrain weather = new Terrain();
}
