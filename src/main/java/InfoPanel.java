/**
 * Keeps an info panel's cells and funds label up to date. update adds up delta and calls refresh
 * once 1000 has built up, or at once when dirty is set. refresh refreshes each cell, sets the
 * funds text from the owner's game, and clears dirty.
 */
public final class InfoPanel {
    public StateView owner;
    public InfoLayout layout = new InfoLayout();
    public EntryCell[] cells = new EntryCell[11];
    public int[] selections = new int[13];
    public ClockListener listener = new ClockListener();
    public ScrollView focusList = new ScrollView();
    public boolean dirty;
    public int elapsed;
    public TextLabel funds = new TextLabel();

    public InfoPanel(StateView owner) {
        this.owner = owner;
    }

    public void refresh() {
        for (int i = 0; i < this.cells.length; i++) {
            // The cells array starts empty, so null slots are skipped.
            if (this.cells[i] != null) {
                this.cells[i].refresh();
            }
        }
        // the HUD's funds: what a placement cost and a cheat code gave show within the second
        if (this.owner.core != null) {
            this.funds.setText(new TextBuffer(this.owner.core.game.funds.amount));
        }
        this.dirty = false;
    }

    public void update(int time, int delta) {
        this.elapsed += delta;
        if (this.dirty || this.elapsed >= 1000) {
            // elapsed is reset to 0 rather than reduced by 1000, so any excess is dropped; with
            // deltas of 400, the third call refreshes and the extra 200 is lost.
            this.elapsed = 0;
            this.refresh();
        }
    }
}
