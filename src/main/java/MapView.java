public class MapView extends Drawable {
    public int[] cells = new int[252 * 252];
    public Context motion = new Context();
    public TileRenderer renderer;
    public Terrain terrain = new Terrain();
    public Cursor cursor = new Cursor();

    public Area findArea(int left, int top, int right, int bottom) {
        Area area = new Area();
        area.left = Math.max(0, left);
        area.top = Math.max(0, top);
        area.right = this.width > 0 ? Math.min(this.width - 1, right) : right;
        area.bottom = this.height > 0 ? Math.min(this.height - 1, bottom) : bottom;
        return area;
    }
    public int baseValue;
}
