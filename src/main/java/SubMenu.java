/**
 * Adds each update's delta to elapsed and, when refreshPending is set, clears the flag before
 * passing itself to Core.bindSubMenu, so one request binds once.
 */
public final class SubMenu extends Menu {
    public boolean refreshPending;
    public int elapsed;

    public void update(int time, int delta) {
        this.elapsed += delta;
        if (this.refreshPending) {
            this.refreshPending = false;
            Core.bindSubMenu(this);
        }
    }
}
