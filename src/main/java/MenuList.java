/**
 * A menu list owned by a Screen, enabled from the start until setEnabled changes it.
 */
public final class MenuList {
    public Screen owner;
    public boolean enabled = true;

    public MenuList(Screen owner) {
        this.owner = owner;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
