/**
 * A metrics node that passes key events to its outer object when that object is a Controller, and
 * hides its panel on exit. The panel constructor also makes this screen the panel's delegate.
 */
public class Screen extends Metrics {

    public Panel2 panel;
    public int selection;
    public MenuList menuList;

    public Screen(Panel2 panel) {
        this.selection = -1;
        this.menuList = new MenuList(this);
        this.panel = panel;
        this.panel.delegate = this;
    }

    public Screen() {
        this.selection = -1;
        this.menuList = new MenuList(this);
    }

    public Screen(Metrics link) {
        this();
        this.link = link;
    }

    public boolean onEvent(Drawable source, int type, int arg) {
        // Returns false when outer is not a Controller.
        return this.outer instanceof Controller && ((Controller) this.outer).handleKey(source, type, arg);
    }

    public boolean handleKey(Drawable origin, int code, int flags) {
        return this.onEvent(origin, code, flags);
    }

    public void exit(int reason) {
        if (this.panel != null) {
            this.panel.setHidden(true);
        }
    }
}
