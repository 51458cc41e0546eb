/**
 * Reference to a chunk; isValid requires the chunk to be present and its loaded flag to be set.
 */
public final class Ref {
    public Chunk data;

    public final boolean isValid() {
        return this.data != null && this.data.loaded;
    }
}
