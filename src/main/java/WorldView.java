/**
 * Paints the city's tiles in columns 84 to 167 and rows 42 to 125 as 2-pixel squares, coloured by
 * tile value. They are offset so that tile column 84 lands at capacity + x and row 42 at rectWidth
 * + y. When the highlight is shown it frames the city cursor with a 24-pixel white square, and
 * when the marker is shown it marks the focus with a 4-pixel square. Children are painted last
 * through super.draw, which still runs when there is no Graphics.
 */
public final class WorldView extends ClippedNode {
    public Focus focus = new Focus();
    public boolean moved;
    public StateView owner;
    public Drawable highlight;
    public Marker marker;
    public ResourceFile file;

    // the city's land, 2 pixels a tile (land, road, building); the highlight frames the city's cursor, the marker the focus
    public void draw(RenderState state) {
        javax.microedition.lcdui.Graphics g = state.graphics;
        Map map = CityEngine.getMapView();
        int left = state.capacity + this.x - 168, top = state.rectWidth + this.y - 84;
        for (int y = 42; g != null && y < 126; y++) {
            for (int x = 84; x < 168; x++) {
                int tile = CityEngine.tileAt(x, y, map.game);
                g.setColor(tile == 0 ? 0x285a1e : (tile & 0xff00) == 0x2a00 ? 0xc08040 : 0x808080);
                g.fillRect(left + x * 2, top + y * 2, 2, 2);
            }
        }
        Cursor cursor = Engine.screen.current.core.city.map.cursor;
        if (g != null && this.highlight != null && !this.highlight.hidden) {
            g.setColor(0xffffff);
            g.drawRect(left + cursor.x * 2 - 12, top + cursor.y * 2 - 12, 24, 24);
        }
        if (g != null && this.marker != null && !this.marker.hidden) {
            g.setColor(0xffcc00);
            g.fillRect(left + this.focus.column * 2 - 1, top + this.focus.row * 2 - 1, 4, 4);
        }
        super.draw(state);
    }
}
