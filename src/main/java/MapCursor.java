public final class MapCursor {
    public static MapCursor last;
    public int index;
    public int width;

    public MapCursor(int width) {
        this.width = width;
        MapCursor.last = this;
    }

    public int column() {
        return this.width == 0 ? this.index : this.index % this.width;
    }

    public int row() {
        return this.width == 0 ? 0 : this.index / this.width;
    }
}
