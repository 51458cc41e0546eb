/**
 * Pane owned by a state view and built in one of two ways. Built with a kind, it gets a Menu for
 * kind 3 and a SubMenu for any other kind. Built with a focus, it gets a SubMenu and a default
 * Grid, and its kind stays 0.
 */
public final class Pane {
    public StateView owner;
    public int kind;
    public Focus focus;
    public Menu menu;
    public SubMenu subMenu;
    public Grid grid;
    public Grid defaultGrid;
    public int count;
    public boolean dirty;
    public boolean enabled = true;
    public ListCursor page;
    public Container items;

    public Pane(StateView owner, int kind) {
        this.owner = owner;
        this.kind = kind;
        if (kind == 3) {
            this.menu = new Menu();
        } else {
            this.subMenu = new SubMenu();
        }
    }

    public Pane(StateView owner, Focus focus) {
        this.owner = owner;
        this.focus = focus;
        this.subMenu = new SubMenu();
        this.defaultGrid = new Grid();
    }
}
