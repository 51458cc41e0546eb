/**
 * Connects input to a screen's panel. A key scrolls the scroller to (0, value), and a commit
 * previews the slot of the selected budget entry modulo 12, so entry 14 shows slot 2. A select
 * applies the budget layout before showing the screen.
 */
public final class SelectionHandler extends Event {
    private Screen screen;

    public SelectionHandler(Screen screen) {
        this.screen = screen;
    }

    public final void onKey(int value) {
        this.screen.panel.scroller.scrollTo(0, value);
    }

    public final void onCommit() {
        Panel2 panel = this.screen.panel;
        panel.preview.show(panel.slots[Engine.display.screen.world.session.profile.budget.selected % 12]);
    }

    public final void onSelect() {
        Screen screen = this.screen;
        Panel2 panel = screen.panel;
        Engine.applyLayout(Engine.display.screen.world.session.profile.budget.layout, panel);
        Engine.showScreen(screen);
    }
}
