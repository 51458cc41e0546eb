/**
 * A map object linked to a next tile, with icon, caption, content, style and flags; isActive needs
 * active, which starts true, set and the inherited removed flag clear.
 */
public final class Tile extends MapObject {
    public Tile next;
    public boolean active = true;
    public boolean blocked;
    public boolean removable;
    public ImageWidget icon;
    public Object content;
    public TextWidget caption;
    public byte style;
    public int flags;

    public boolean isActive() {
        return this.active && !this.removed;
    }

    public boolean isBlocked() {
        return this.blocked;
    }

    public boolean isRemovable() {
        return this.removable;
    }
}
