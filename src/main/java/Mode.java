/**
 * Holds one node built from a selected level chunk's buffer, keyed by kind. load builds the node
 * through GameHelper, and attach records a parent and passes it on to the node. reset marks the
 * mode dirty, and refresh invalidates the node once for each dirty mark. unload detaches the node,
 * drops it and releases the chunk.
 */
public final class Mode {
    public byte kind;
    public Chunk selectedLevel;
    public ClippedNode node;
    public ClippedNode parent;
    public boolean dirty;
    public boolean open;
    public boolean ready;
    public int id;
    public int variant;

    public Mode() {
    }

    public Mode(byte kind) {
        this.kind = kind;
    }

    public void load() {
        if (this.selectedLevel != null) {
            this.node = (ClippedNode) GameHelper.loadObject(this.kind, this.selectedLevel.buffer);
        }
    }

    public void unload() {
        // Detaching while node is still set makes the node itself receive the null parent before
        // it is dropped.
        attach(null);
        this.node = null;
        if (this.selectedLevel != null) {
            GameHelper.releaseChunk(this.selectedLevel);
            this.selectedLevel = null;
        }
    }

    public void reset() {
        this.dirty = true;
    }

    public void attach(ClippedNode parent) {
        this.parent = parent;
        if (this.node != null) {
            this.node.attach(parent);
        }
    }

    public void refresh() {
        // A dirty mark set while no node is loaded stays pending until a node exists.
        if (this.dirty && this.node != null) {
            this.dirty = false;
            GameHelper.invalidate(this.node);
        }
    }
}
