/**
 * A screen with a row of icons and a text pane. Activating it attaches both boards, lays out the
 * icons, shows text resource 7 in the pane and selects icon 0. Confirming the selected icon loads
 * the text resource at its slot plus 7, so slot 2 shows resource 9, and redraws the selection.
 * Other events go to the pane and then to StateView.
 */
public final class BattleScreen extends StateView {
    private Board battle;
    private Board result;

    public BattleScreen() {
        super(15, 1081377, 8, (byte)0);
    }

    public final void loadResources() {
        super.loadResources();
        this.battle = (Board)Util.getResource(6, this.resources);
        this.result = (Board)Util.getResource(4, this.resources);
    }

    // the icon row takes the keys as the screen's list, once it hangs in the screen's painter
    public final void activate() {
        this.list = null;
        super.activate();
        this.battle.attach(this.painter);
        this.list = this.battle;
        this.result.attach(this.subtitle);
        Engine.layoutPanels(this.battle, 0, 4);
        Util.setSpacing((short)7, (short)6, this.battle);
        TextBuffer text = (TextBuffer)Util.getResource(7, this.resources);
        Engine.initTileView(this.result, text);
        // the text pane leaves with the screen (Ui.releaseScreen)
        this.contentPanel = this.result;
        this.mark(0);
    }

    // the icon whose text is shown is drawn selected
    private void mark(int slot) {
        for (int i = 0; i < this.battle.childCount; i++) {
            Util.iconAt(i, this.battle).selected = i == slot;
        }
        this.battle.invalidate();
    }

    public final boolean onEvent(Drawable source, int type, int arg) {
        boolean handled = false;
        if (type == -127) {
            Icon icon = (Icon)source;
            int slot = this.battle.selection;

            Icon current = Util.iconAt(slot, this.battle);
            if (icon == current && arg == 1) {
                TextBuffer text = (TextBuffer)Util.getResource(slot + 7, this.resources);
                Engine.initTileView(this.result, text);
                this.mark(slot);
                handled = true;
            }
        }

        // Handled events stop here. Events of type -125 never reach the pane, and the pane's
        // dispatch result decides whether StateView sees the event.
        return handled || type != -125 && this.result != null && this.result.dispatch(source, type, arg) || super.onEvent(source, type, arg);
    }

    public final void refresh() {
        super.refresh();
        this.battle.relayout();
    }
}
