/**
 * Each new View points screen, footer and model at itself, leaves panel and node null, and creates
 * its own clock, ledger and meter; getNode returns node, which stays null until assigned.
 */
public final class View {
    public View panel;
    public Chunk content;
    public int page;
    public View screen = this;
    public View footer = this;
    public Clock clock = new Clock();
    public Ledger lastValues = new Ledger();
    public byte event;

    public ClippedNode getNode() {
        return this.node;
    }

    public ClippedNode node;
    public View model = this;
    public Meter timer = new Meter();
    public Drawable hud;
}
