/**
 * load takes the file's resources and reset zeroes the offset; both set dirty.
 */
public class MenuContent {
    public Popup popup;
    public Resources resources;
    public int offset;
    public boolean dirty;

    public void load(ResourceFile file) {
        this.resources = file.resources;
        this.dirty = true;
    }

    public void reset() {
        this.offset = 0;
        this.dirty = true;
    }
}
