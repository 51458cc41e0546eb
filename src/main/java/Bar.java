/**
 * Clipped node holding a value and a max, which setValues stores unchecked, plus visible, flashing
 * and shown flags, level, timer and an optional tile map. isShown is true only when both shown and
 * visible are set.
 */
public final class Bar extends ClippedNode {
    public int value;
    public int max;
    public boolean visible;
    public boolean flashing;
    public boolean shown;

    public boolean isShown() {
        return this.shown && this.visible;
    }
    public int level;
    public int timer;
    public TileMap tiles;

    public Bar() {
    }

    public Bar(TileMap tiles) {
        this.tiles = tiles;
    }

    public void setValues(int value, int max) {
        this.value = value;
        this.max = max;
    }
}
