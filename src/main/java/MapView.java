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
    public Holder holder;
    public Chunk sprites;
    public Surface surface;

    // a tile file: its image (entry 0), then 8 shorts a frame for each tile set
    public static TileMap[] loadMaps(int id) {
        Object[] data = GameHelper.readEntries(id);
        TileMap[] maps = new TileMap[data.length - 1];
        for (int i = 0; i < maps.length; i++) {
            maps[i] = new TileMap();
            maps[i].image = ((Picture) data[0]).image;
            maps[i].frames = (short[]) data[i + 1];
        }
        return maps;
    }

    // the city's land (its game's tile codes) with the tile sets of file 63, the walkers with the sprites of file 64
    public void load(Game game) {
        this.holder = new Holder();
        this.holder.grid = game;
        this.holder.tiles = MapView.loadMaps(63);
        this.sprites = new Chunk();
        this.sprites.buffer = new ResourceBuffer();
        this.sprites.buffer.data = MapView.loadMaps(64);
        this.surface = new Surface();
        this.surface.clip = new ClippedNode();
    }

    // the view is centred on the motion's position (16.16, the cursor's cell as updateCursor sets it): the land's
    // tiles (84 x 84 from 84, 42), the walkers on them, then the tile cursor in both of its passes
    public void draw(RenderState state) {
        int scrollX = (this.motion.posX >> 16) - this.width / 2 - 98;
        int scrollY = (this.motion.posY >> 16) - this.height / 2 - 286;
        GameHelper.fillClippedRect(this.x, this.y, this.width, this.height, 40, 90, 30, state);
        for (int y = 42; this.holder != null && y < 126; y++) {
            for (int x = 84; x < 168; x++) {
                int sx = x * 14 - y * 14 - scrollX - 98;
                int sy = x * 7 + y * 7 - scrollY - 286;
                if (sx > -28 && sx < this.width + 28 && sy > -14 && sy < this.height + 28) {
                    GameHelper.drawTileAt(state, x, y, scrollX + 98, scrollY + 286, this.holder);
                }
            }
        }
        if (this.surface != null) {
            GameState game = Ui.getState();
            this.surface.clip.width = this.width;
            this.surface.clip.height = this.height;
            GameHelper.drawSprites(game.taskCount, game.tasks, state, scrollX + 98, scrollY + 286, (byte) 5, this.surface);
        }
        this.renderer.drawTile(state, scrollX, scrollY, (byte) 0);
        this.renderer.drawTile(state, scrollX, scrollY, (byte) 1);
        super.draw(state);
    }
}
