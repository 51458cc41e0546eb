public final class EntryBundle {

    public int flags;
    public Icon handle;
    public Stream[] items = null;
    public TextBuffer pos;
    public int index;
    public Stream[] entries;
    public int count;
    public int saveSlot;
    public int version;

    public EntryBundle() {
    }

    public EntryBundle(TextBuffer buf, Stream[] items) {
        this.pos = new TextBuffer(buf);
        this.flags = 3;
        this.items = items;
        this.entries = items;
        this.count = items.length;
    }
}
