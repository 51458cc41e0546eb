public final class Screen extends Metrics {

    public Panel2 panel;
    public int selection;
    public MenuList menuList;

    public Screen(Panel2 panel) {
        this.selection = -1;
        this.menuList = new MenuList(this);
        this.panel = panel;
        this.panel.delegate = this;
    }
}
