/**
 * Wraps a Panel with a dirty flag set on construction. refresh invalidates the panel through Core
 * when one is set, and it clears the flag even when the panel is null.
 */
public final class EntryCell {
    public Panel entry;
    public boolean dirty;

    public EntryCell(Panel entry) {
        this.entry = entry;
        this.dirty = true;
    }

    public void refresh() {
        if (this.entry != null) {
            Core.invalidate(this.entry);
        }
        this.dirty = false;
    }
}
