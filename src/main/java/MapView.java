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

    // the view is centred on the motion's position (16.16, the cursor's cell as updateCursor sets it); the tile cursor
    // is drawn in both of its passes
    public void draw(RenderState state) {
        int scrollX = (this.motion.posX >> 16) - this.width / 2 - 98;
        int scrollY = (this.motion.posY >> 16) - this.height / 2 - 286;
        this.renderer.drawTile(state, scrollX, scrollY, (byte) 0);
        this.renderer.drawTile(state, scrollX, scrollY, (byte) 1);
        super.draw(state);
    }
}
